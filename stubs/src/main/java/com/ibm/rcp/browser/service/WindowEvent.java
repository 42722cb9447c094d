/*
 * Stand-in for the host's browser service (the toolbox is not served anywhere).
 */
package com.ibm.rcp.browser.service;

public class WindowEvent {
	private WebBrowser browser;

	public WebBrowser getBrowser() {
		return browser;
	}

	public void setBrowser(WebBrowser browser) {
		this.browser = browser;
	}
}
