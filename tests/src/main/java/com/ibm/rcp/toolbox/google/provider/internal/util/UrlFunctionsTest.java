/*
 * Checks that urlEncode escapes only spaces and commas, leaves slashes and question marks, and
 * turns null into an empty string.
 */
package com.ibm.rcp.toolbox.google.provider.internal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UrlFunctionsTest {
	@Test
	void encodesSpacesAndCommasOnly() {
		assertEquals("a%20b%2Cc/d?e", UrlFunctions.urlEncode("a b,c/d?e"));
		assertEquals("", UrlFunctions.urlEncode(null));
	}
}
