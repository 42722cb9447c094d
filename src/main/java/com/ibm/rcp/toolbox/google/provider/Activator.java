package com.ibm.rcp.toolbox.google.provider;

import com.ibm.rcp.ui.launcher.SwitcherService;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Gadget provider bundle activator.
 */
public class Activator extends AbstractUIPlugin {
	/**
	 * Plugin ID.
	 */
	public static final String PLUGIN_ID = "com.ibm.rcp.toolbox.google.provider";

	/**
	 * Preferences: Url to gadget directory.
	 */
	public static final String GADGET_DIRECTORY_URL = "gadget.directory.url";
	/**
	 * Preferences: Default url to gadget directory.
	 */
	public static final String GADGET_DIRECTORY_URL_DEFAULT = "http://www.google.com/ig/directory?synd=open";
	/**
	 * Preferences: Url to gadget term of use page.
	 */
	public static final String GADGET_TERMS_URL = "gadget.terms.url";
	/**
	 * Preferences: Default url to gadget term of use page.
	 */
	public static final String GADGET_TERMS_URL_DEFAULT = "http://www.google.com/webmasters/gadgets/terms.html";

	/**
	 * Preferences: Prefix to gadget module urls.
	 */
	public static final String GMODULE_BASE_URL = "gadget.base.url";
	/**
	 * Preferences: Default prefix to gadget module urls.
	 */
	public static final String GMODULE_BASE_URL_DEFAULT = "http://gmodules.com/ig/ifr?";

	// The shared instance
	private static Activator plugin;

	private BundleContext context;
	private ServiceTracker switcherServiceTracker;

	/**
	 * The constructor
	 */
	public Activator() {
		// The constructor publishes the shared instance, so getDefault returns this object until
		// stop clears it.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Kept for getSwitcherService, which builds its tracker from it; it is null before start
		// and after stop.
		this.context = context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault already returns null while the bundle shuts
		// down.
		plugin = null;
		super.stop(context);
		this.context = null;
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Returns the switcher service.
	 * 
	 * @return The service if available, <code>null</code> otherwise.
	 */
	public SwitcherService getSwitcherService() {
		// The tracker is created and opened on the first call only, and later calls reuse it. This
		// needs start to have set the context first.
		if (switcherServiceTracker == null) {
			switcherServiceTracker = new ServiceTracker(context,
					SwitcherService.class.getName(), null);
			switcherServiceTracker.open();
		}
		// ServiceTracker.getService returns null while no SwitcherService is registered, so
		// callers must handle null.
		return switcherServiceTracker != null ? (SwitcherService) switcherServiceTracker
				.getService()
				: null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#initializeDefaultPreferences(org
	 * .eclipse.jface.preference.IPreferenceStore)
	 */
	@Override
	public final void initializeDefaultPreferences(IPreferenceStore store) {
		// These defaults apply only where the user has stored no value under these keys.
		store.setDefault(GADGET_DIRECTORY_URL, GADGET_DIRECTORY_URL_DEFAULT);
		store.setDefault(GADGET_TERMS_URL, GADGET_TERMS_URL_DEFAULT);
		store.setDefault(GMODULE_BASE_URL, GMODULE_BASE_URL_DEFAULT);
	}

}
