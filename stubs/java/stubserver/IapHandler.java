/* Part of the stand-in server (stubs/java/stubserver/StubServer.java). */
package stubserver;

final class IapHandler {

	private IapHandler() {
	}

	static void register() {
	}
}
