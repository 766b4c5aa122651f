/* Part of the stand-in server (stubs/java/stubserver/StubServer.java). */
package stubserver;

final class WeiboShareHandler {

	private WeiboShareHandler() {
	}

	static void register() {
	}
}
