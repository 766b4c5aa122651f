/*
 * Base class for the game tests. Before each test it copies System.out into a shared buffer and
 * starts MoleVillage through its full activity lifecycle; after each test it restores the real
 * System.out. Tests read the buffer with engineOutput, wait on it with awaitOutput, and empty it
 * between phases with clearOutput.
 */
package com.qualelio.molevillage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game as the launcher does, with the engine stand-in, and keeps what the engine's
 * natives print on System.out. Every shell test runs in this one sandbox set-up (native graphics),
 * since the engine library can be loaded by one class loader only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ShellTest {
	/**
	 * Static so the static helpers can reach it. Every access locks on it, because output also
	 * arrives from the background and GL threads.
	 */
	private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
	private PrintStream systemOut;
	protected ActivityController<MoleVillage> controller;
	protected MoleVillage activity;

	@Before
	public void startGame() {
		systemOut = System.out;
		clearOutput();
		// Each byte goes to the real stream first and then to the buffer. Autoflush is on and the
		// text is UTF-8, matching how engineOutput decodes it.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				systemOut.write(b);
				synchronized (OUT) {
					OUT.write(b);
				}
			}
		}, true, StandardCharsets.UTF_8));
		// Reset before each start so one test's forced touch interception does not carry into the
		// next.
		CustomRelativeLayout.isForceInterceptTouch = false;
		// setup() takes the activity through create, start, resume and visible before the test
		// body runs.
		controller = Robolectric.buildActivity(MoleVillage.class).setup();
		activity = controller.get();
	}

	@After
	public void restoreOut() {
		System.setOut(systemOut);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void clearOutput() {
		synchronized (OUT) {
			OUT.reset();
		}
	}

	static String engineOutput() {
		synchronized (OUT) {
			return new String(OUT.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** Runs the main looper (background and GL threads run on their own) until a whole line holds text. */
	static String awaitOutput(String text) throws InterruptedException {
		// Allows 20 s of wall time, polling every 20 ms.
		long deadline = System.currentTimeMillis() + 20000;
		String out;
		// Waits for both the text and a newline after it, so a line still being printed does not
		// count. For example, a product line counts only once its line has ended.
		while ((out = engineOutput()).indexOf(text) < 0 || out.indexOf('\n', out.indexOf(text)) < 0) {
			// The failure message carries the whole output, so a missing line is easy to find.
			assertTrue("no \"" + text + "\" in:\n" + engineOutput(), System.currentTimeMillis() < deadline);
			Thread.sleep(20);
			idle();
		}
		return out;
	}
}
