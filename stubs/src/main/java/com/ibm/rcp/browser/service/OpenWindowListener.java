/*
 * Stand-in for the host's browser service (the toolbox is not served anywhere).
 */
package com.ibm.rcp.browser.service;

public interface OpenWindowListener {
	/**
	 * A page asks for a new window; the listener hands a browser for it to the event.
	 */
	void open(WindowEvent event);
}
