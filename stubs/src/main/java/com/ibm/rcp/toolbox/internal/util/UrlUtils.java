/*
 * Stand-in for the toolbox host's url utilities (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.internal.util;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtils {
	/**
	 * "scheme://host[:port]" of the url; null when it is not a url.
	 */
	public static String getServerURL(String url) {
		try {
			URL u = new URL(url);
			return u.getProtocol() + "://" + u.getAuthority(); //$NON-NLS-1$
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * The folder of the url followed by the path, which starts with "/".
	 */
	public static String createRelativeUrl(String url, String path) {
		String base = url.replaceAll("[?#].*", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return base.substring(0, base.lastIndexOf('/')) + path;
	}
}
