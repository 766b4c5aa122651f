/*
 * A JUnit RunListener whose testRunStarted calls StubServer.start once per run; it acts only if
 * registered with the runner.
 */
package stubserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Starts the stand-in server (stubs/) in the test JVM before the first test; it ends with the JVM. */
public class StubServerListener extends RunListener {
	@Override
	public void testRunStarted(Description description) throws Exception {
		StubServer.start();
	}
}
