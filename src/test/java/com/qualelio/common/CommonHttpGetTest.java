/*
 * Checks the three outcomes of CommonHttpGet.sendGet. It returns a reply body carrying a numeric
 * user_id, "exp" when the connection is refused or the id is empty, and "timeout" when a socket
 * accepts but never answers.
 */
package com.qualelio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonHttpGetTest {

	@Test
	public void bodyOrExpOrTimeout() throws Exception {
		CommonHttpGet get = new CommonHttpGet();
		String body = get.sendGet("http://account.example/login", "id=http-get-test");
		assertTrue(body, CommonJson.doJson(body, "user_id").matches("\\d+"));
		assertEquals("exp", get.sendGet("http://127.0.0.1:1/login", "id=x"));
		assertEquals("exp", get.sendGet("http://account.example/login", "id="));
		// The socket is bound but never accepted, so the connection opens yet no reply comes,
		// which sendGet reports as "timeout".
		try (ServerSocket silent = new ServerSocket(0)) {
			assertEquals("timeout", get.sendGet("http://127.0.0.1:" + silent.getLocalPort() + "/", "id=x"));
		}
	}
}
