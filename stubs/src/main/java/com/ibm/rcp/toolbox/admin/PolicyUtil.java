/*
 * Stand-in for the toolbox host's product policy (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.admin;

public class PolicyUtil {
	/**
	 * The stand-in product has no live text.
	 */
	public static boolean productSupportsLiveText() {
		return false;
	}
}
