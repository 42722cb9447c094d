/*
 * Stand-in for the toolbox host's locale utilities (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.internal.util;

import java.util.Locale;

public class LocaleUtils {
	/**
	 * "en", "en_GB" or "en-gb" (a variant may follow) to a Locale; null when it is not of that
	 * form.
	 */
	public static Locale toLocale(String value) {
		if (value == null) {
			return null;
		}
		String[] parts = value.trim().split("[_-]", 3); //$NON-NLS-1$
		if (!parts[0].matches("\\p{Alpha}{2,3}")) { //$NON-NLS-1$
			return null;
		}
		if (parts.length == 1) {
			return new Locale(parts[0].toLowerCase(Locale.ROOT));
		}
		if (!parts[1].matches("\\p{Alpha}{2}|\\d{3}")) { //$NON-NLS-1$
			return null;
		}
		return new Locale(parts[0].toLowerCase(Locale.ROOT), parts[1].toUpperCase(Locale.ROOT),
				parts.length == 3 ? parts[2] : ""); //$NON-NLS-1$
	}
}
