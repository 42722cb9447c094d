/*
 * Stand-in for the toolbox host's shelf helper (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.internal.util;

import org.eclipse.ui.IWorkbenchPart;

public class ShelfHelper {
	/**
	 * The stand-in host has no shelf.
	 */
	public static boolean isShelfPage(IWorkbenchPart part) {
		return false;
	}
}
