/*
 * Stand-in for the toolbox host's browser selection helper (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.internal.util;

import org.eclipse.jface.viewers.ISelection;

/**
 * Reads the selection that the stand-in browser view publishes: the page it shows.
 */
public class BrowserHelper {
	public static class HTMLDocument implements ISelection {
		private final String url;
		private final String title;

		public HTMLDocument(String url, String title) {
			this.url = url;
			this.title = title;
		}

		public String getURL() {
			return url;
		}

		public String getTitle() {
			return title;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}
	}

	public static boolean isBrowserSelection(ISelection selection) {
		return selection instanceof HTMLDocument;
	}

	public static HTMLDocument getHTMLDocument(ISelection selection) {
		return isBrowserSelection(selection) ? (HTMLDocument) selection : null;
	}

	/**
	 * The page's url, or null for any other selection.
	 */
	public static String getUrlAsString(ISelection selection) {
		return isBrowserSelection(selection) ? ((HTMLDocument) selection).getURL() : null;
	}
}
