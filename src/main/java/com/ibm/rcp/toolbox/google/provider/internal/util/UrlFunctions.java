package com.ibm.rcp.toolbox.google.provider.internal.util;

/**
 * Utilities class for create and manipulating urls
 * 
 */
public class UrlFunctions
{
    /**
     * replace blank spaces and commas with their percent-encoded forms
     * 
     * @param value
     *            string to format
     * @return formatted url, or an empty string for null
     */
	public static String urlEncode(final String value)
    {
		if (value == null) {
			return ""; //$NON-NLS-1$
		}
        // Encodes only spaces and commas: "a b,c" becomes "a%20b%2Cc".
        return value.replaceAll(" ", "%20").replaceAll(",", "%2C"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
}
