/*
 * Stand-in for the toolbox host's bundle activator (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.internal;

import com.ibm.rcp.toolbox.internal.host.GadgetServer;
import com.ibm.rcp.toolbox.internal.stores.FileCache;
import com.ibm.rcp.ui.launcher.SwitcherService;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Starts the stand-in host: its file cache, its SwitcherService and its loopback gadget server.
 */
public class Toolbox extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.ibm.rcp.toolbox"; //$NON-NLS-1$
	private static Toolbox toolbox;
	private FileCache fileCache;
	private GadgetServer gadgetServer;

	public static Toolbox getDefault() {
		return toolbox;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		toolbox = this;
		fileCache = new FileCache(getStateLocation().append("cache").toFile()); //$NON-NLS-1$
		context.registerService(SwitcherService.class, new SwitcherService(), null);
		gadgetServer = GadgetServer.start(getBundle());
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		if (gadgetServer != null) {
			gadgetServer.stop();
		}
		toolbox = null;
		super.stop(context);
	}

	public FileCache getFileCache() {
		return fileCache;
	}
}
