/*
 * Looks up display strings by key in one resource bundle, which is loaded once when the class
 * initializes.
 */
package com.ibm.rcp.toolbox.google.provider;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.rcp.toolbox.google.provider.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped rather than throwing, so "x" shows as "!x!".
			return '!' + key + '!';
		}
	}
}
