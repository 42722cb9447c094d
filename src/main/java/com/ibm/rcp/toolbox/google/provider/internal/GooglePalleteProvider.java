/*
 * Plugs Google gadgets into the toolbox widget provider framework. It reports the provider id, a
 * localized title and the bundle id, and builds the gadget objects: Module widgets and UserPref
 * preferences. loadWidget rebuilds a Module from known ids, title and location, while createWidget
 * makes a fresh Module from only a gadget URI.
 */
package com.ibm.rcp.toolbox.google.provider.internal;

import com.ibm.rcp.toolbox.Widget;
import com.ibm.rcp.toolbox.WidgetPreference;
import com.ibm.rcp.toolbox.WidgetProvider;
import com.ibm.rcp.toolbox.google.provider.Activator;
import com.ibm.rcp.toolbox.google.provider.Messages;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * Gadget palette provider.
 */
public class GooglePalleteProvider extends WidgetProvider {
	/**
	 * Provider ID.
	 */
	public final static String ID = "com.ibm.rcp.toolbox.google.provider.internal.GooglePalleteProvider";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rcp.toolbox.WidgetProvider#getId()
	 */
	public String getId() {
		return ID;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rcp.toolbox.WidgetProvider#getTitle()
	 */
	public String getTitle() {
		// The title comes from the messages bundle, so a missing key shows as the key wrapped in
		// exclamation marks.
		return Messages.getString("GooglePalleteProvider.googleGadgets"); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rcp.toolbox.WidgetProvider#getBundleId()
	 */
	public String getBundleId() {
		return Activator.PLUGIN_ID;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.rcp.toolbox.WidgetProvider#createWidgetPreference(org.w3c.dom
	 * .Element)
	 */
	public WidgetPreference createWidgetPreference(Element element) {
		return new UserPref(element);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.rcp.toolbox.WidgetProvider#loadWidget(java.lang.String,
	 * java.lang.String, java.lang.String, java.lang.String)
	 */
	public Widget loadWidget(String widgetId, String id, String location,
			String title) {
		// Argument order differs here: Module takes title before location, the reverse of this
		// method's parameters.
		return new Module(widgetId, id, title, location, this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rcp.toolbox.WidgetProvider#createWidget(java.lang.String,
	 *      java.lang.String, java.lang.String,
	 *      com.ibm.rcp.toolbox.WidgetPreference[], java.util.Map)
	 */
	public Widget createWidget(String id, String gadgetURI, String title,
			WidgetPreference[] preferences, Map options) {
		// Only gadgetURI is used; id, title, preferences and options are ignored.
		// GadgetUtils.addGadgetByUrl sets the url on the result afterwards and adds it to the
		// palette only when its title is non-null.
		final Module module = new Module(this);
		module.setDescription(gadgetURI);
		return module;
	}
}
