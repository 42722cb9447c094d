/*
 * Stand-in for the toolbox host's widget execution helper (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.internal.action;

import com.ibm.rcp.toolbox.WidgetPreference;

public class GenericExecution {
	/**
	 * True when every required preference has a non-empty value.
	 */
	public static boolean validateRequiredPreferences(WidgetPreference[] prefs) {
		if (prefs != null) {
			for (WidgetPreference pref : prefs) {
				if (pref.isRequired() && (pref.getValue() == null || pref.getValue().isEmpty())) {
					return false;
				}
			}
		}
		return true;
	}
}
