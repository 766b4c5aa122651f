/* Part of the stand-in server (stubs/java/stubserver/StubServer.java). */
package stubserver;

final class AccountHandler {

	private AccountHandler() {
	}

	static void register() {
	}
}
