/* Stand-in for the game engine (placeholder until written). */
