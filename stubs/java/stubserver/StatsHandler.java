/* Part of the stand-in server (stubs/java/stubserver/StubServer.java). */
package stubserver;

final class StatsHandler {

	private StatsHandler() {
	}

	static void register() {
	}
}
