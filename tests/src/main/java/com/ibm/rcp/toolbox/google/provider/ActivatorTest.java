/*
 * Checks that the provider bundle is active and that its preference store reports the gadget
 * directory, terms and module base urls, all on localhost:18080.
 */
package com.ibm.rcp.toolbox.google.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.core.runtime.Preferences;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

class ActivatorTest {
	@Test
	void bundleStartsAndReadsItsGadgetUrls() {
		assertEquals(Bundle.ACTIVE, Activator.getDefault().getBundle().getState());
		// getString on the Eclipse Preferences API gives the default value when no value has been
		// stored, so these asserts check the defaults after the product's customization.
		Preferences preferences = Activator.getDefault().getPluginPreferences();
		// The product's preference customization points the defaults at this machine.
		assertEquals("http://localhost:18080/directory.html?synd=open",
				preferences.getString(Activator.GADGET_DIRECTORY_URL));
		assertEquals("http://localhost:18080/terms.html", preferences.getString(Activator.GADGET_TERMS_URL));
		assertEquals("http://localhost:18080/ig/ifr?", preferences.getString(Activator.GMODULE_BASE_URL));
	}
}
