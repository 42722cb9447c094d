/*
 * Checks the GadgetUtils helpers: adding a gadget to the shared palette by url, recognizing
 * directory urls that name a module and extracting it, replacing __MSG_ keys from a Properties
 * table, and mapping a Java locale to a gadget locale. The add test compares the palette length
 * before and after, so items left by other tests do not matter.
 */
package com.ibm.rcp.toolbox.google.provider.internal;

import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.folder;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.serve;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.spec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcp.toolbox.Widget;
import com.ibm.rcp.toolbox.internal.stores.PalleteStore;

import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class GadgetUtilsTest {
	@Test
	void addGadgetByUrlAddsOnlyReadableGadgets() throws Exception {
		// Taken first because the store is shared and may already hold items.
		int before = PalleteStore.getInstance().getPalleteItems().length;
		GadgetUtils.addGadgetByUrl(serve(folder() + "/g.xml", spec("title=\"Added\"", "", "")));
		Widget[] items = PalleteStore.getInstance().getPalleteItems();
		assertEquals(before + 1, items.length);
		assertEquals("Added", items[items.length - 1].toString());

		// An empty url and a url the server answers with 404 must both leave the palette
		// unchanged.
		GadgetUtils.addGadgetByUrl("");
		// Serving x.txt starts the server and fixes the folder; renaming to missing.xml gives a
		// url in that folder with no file behind it.
		GadgetUtils.addGadgetByUrl(serve(folder() + "/x.txt", "").replace("x.txt", "missing.xml"));
		assertEquals(before + 1, PalleteStore.getInstance().getPalleteItems().length);
	}

	@Test
	void directoryUrlsNameTheirModule() {
		// A module is named either by a url parameter or, as in the next line, by moduleurl; a
		// directory url with neither, or null, is not a module url.
		assertTrue(GadgetUtils.isModuleDirectoryUrl("http://h/ig/directory?synd=open&url=http%3A%2F%2Fx%2Fg.xml&lang=en"));
		assertTrue(GadgetUtils.isModuleDirectoryUrl("http://h/ig/adde?moduleurl=x.xml"));
		assertFalse(GadgetUtils.isModuleDirectoryUrl("http://h/ig/directory?synd=open"));
		assertFalse(GadgetUtils.isModuleDirectoryUrl(null));
		assertEquals("http://x/g.xml", GadgetUtils.getModuleURL("http://h/d?synd=open&url=http%3A%2F%2Fx%2Fg.xml&lang=en"));
		assertEquals("x.xml", GadgetUtils.getModuleURL("http://h/ig/adde?moduleurl=x.xml"));
	}

	@Test
	void localizeReplacesKeysLiterally() {
		Properties messages = new Properties();
		// The surrounding spaces must be trimmed and the $1 inserted literally, not read as a
		// regex group reference.
		messages.put("price", " $1 ");
		assertEquals("Cost: $1.", GadgetUtils.localize(messages, "Cost: __MSG_price__."));
		// For an unknown key the whole message takes the key's place, so "a __MSG_none__" becomes
		// "a a __MSG_none__".
		assertEquals("a a __MSG_none__", GadgetUtils.localize(messages, "a __MSG_none__"), "unknown key: the whole message");
		assertEquals("__MSG_x__", GadgetUtils.localize(messages, "__MSG_x__"), "one-character keys are not keys");
	}

	@Test
	void gadgetLocalesCombineLanguageAndCountry() {
		// The UK locale becomes a language of "en-gb", while Germany comes back equal to
		// Locale.GERMANY.
		assertEquals("en-gb", GadgetUtils.toGadgetLocale(Locale.UK).getLanguage());
		assertEquals(Locale.GERMANY, GadgetUtils.toGadgetLocale(Locale.GERMANY));
	}
}
