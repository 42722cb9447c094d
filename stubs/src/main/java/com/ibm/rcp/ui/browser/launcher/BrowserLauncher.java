/*
 * Stand-in for the host's browser launcher (the toolbox is not served anywhere).
 */
package com.ibm.rcp.ui.browser.launcher;

import com.ibm.rcp.toolbox.internal.host.BrowserView;

import java.util.Map;

import org.eclipse.swt.program.Program;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class BrowserLauncher {
	private static final BrowserLauncher LAUNCHER = new BrowserLauncher();

	public static BrowserLauncher getLauncher() {
		return LAUNCHER;
	}

	/**
	 * Opens the stand-in browser view in the page at the url.
	 */
	public void launchURLasEmbedded(String url, IWorkbenchPage page, Map options) {
		try {
			((BrowserView) page.showView(BrowserView.ID)).setUrl(url);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the url to the desktop's own browser.
	 */
	public void launchURLasExternal(String url) {
		Program.launch(url);
	}
}
