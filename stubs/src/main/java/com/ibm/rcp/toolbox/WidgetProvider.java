/*
 * Stand-in for the toolbox host's palette item provider (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * Makes and restores the palette items of one kind. Providers register on the
 * com.ibm.rcp.toolbox.providers extension point.
 */
public abstract class WidgetProvider {
	public abstract String getId();

	public abstract String getTitle();

	public abstract String getBundleId();

	public abstract WidgetPreference createWidgetPreference(Element element);

	/**
	 * Rebuilds a saved item from its id, title, url and description.
	 */
	public abstract Widget loadWidget(String id, String title, String url, String description);

	public abstract Widget createWidget(String id, String url, String title, WidgetPreference[] preferences,
			Map options);
}
