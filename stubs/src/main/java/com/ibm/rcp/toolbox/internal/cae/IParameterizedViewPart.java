/*
 * Stand-in for the toolbox host's parameterized view interface (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.internal.cae;

import com.ibm.rcp.toolbox.WidgetPreference;

/**
 * A view whose settings can be read and changed by name.
 */
public interface IParameterizedViewPart {
	WidgetPreference[] getParameters();

	boolean setParameter(String name, String value);
}
