/*
 * Stand-in for the host's embedded browser (the toolbox is not served anywhere); it hands on to
 * SWT's Browser.
 */
package com.ibm.rcp.browser.service;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class WebBrowser extends Composite {
	private final Browser browser;

	/**
	 * The browser type is the host's choice of engine; the stand-in always uses SWT's default.
	 */
	public WebBrowser(Composite parent, int style, String type) {
		super(parent, style);
		setLayout(new FillLayout());
		browser = new Browser(this, SWT.NONE);
	}

	public boolean setText(String html) {
		return browser.setText(html);
	}

	/**
	 * A page's request for a new window reaches the listener; the browser the listener sets on
	 * the event receives the new window.
	 */
	public void addOpenWindowListener(final OpenWindowListener listener) {
		browser.addOpenWindowListener(swtEvent -> {
			WindowEvent event = new WindowEvent();
			listener.open(event);
			if (event.getBrowser() != null) {
				swtEvent.browser = event.getBrowser().browser;
			}
		});
	}
}
