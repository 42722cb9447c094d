/*
 * Adds a localized gadget with a required enum preference to the palette, then reads the saved
 * palette file into a second PalleteStore and checks that type, title, url and preference state
 * survive as after a restart. The second store is built through the private File constructor by
 * reflection, so the shared singleton is left as it was.
 */
package com.ibm.rcp.toolbox.google.provider.internal;

import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.folder;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.messages;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.serve;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.spec;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcp.toolbox.Widget;
import com.ibm.rcp.toolbox.WidgetPreference;
import com.ibm.rcp.toolbox.internal.Toolbox;
import com.ibm.rcp.toolbox.internal.stores.PalleteStore;

import java.io.File;
import java.lang.reflect.Constructor;

import org.junit.jupiter.api.Test;

class PalleteStoreTest {
	@Test
	void gadgetsComeBackAfterARestart() throws Exception {
		String dir = folder();
		// The title comes from m.xml, resolved relative to the spec's folder.
		serve(dir + "/m.xml", messages("Localized"));
		String url = serve(dir + "/p.xml", spec("title=\"__MSG_title__\"", "<Locale messages=\"m.xml\"/>",
				"<UserPref name=\"units\" datatype=\"enum\" required=\"true\" value=\"f\"><EnumValue value=\"c\" display_value=\"C\"/>"
						+ "<EnumValue value=\"f\" display_value=\"F\"/></UserPref>"));
		GadgetUtils.addGadgetByUrl(url);
		Widget[] items = PalleteStore.getInstance().getPalleteItems();
		// The id of the newly appended item finds the same gadget in the reloaded store.
		String id = items[items.length - 1].getID();

		// A restart reads the saved palette into a new store.
		Constructor<PalleteStore> restart = PalleteStore.class.getDeclaredConstructor(File.class);
		// The File constructor is not public.
		restart.setAccessible(true);
		// The running store must already have written pallete.xml in the toolbox state location by
		// the time addGadgetByUrl returns.
		Widget item = restart.newInstance(Toolbox.getDefault().getStateLocation().append("pallete.xml").toFile())
				.getPalleteItem(id);

		// It must come back as a Module, not a generic widget.
		assertTrue(item instanceof Module);
		// The title is localized again after reading.
		assertEquals("Localized", item.toString());
		assertEquals(url, item.getUrl());
		WidgetPreference units = item.getPreferences()[0];
		assertTrue(units.isEnum() && units.isRequired());
		// The saved value f, not a default, is restored.
		assertEquals("f", units.getValue());
		assertArrayEquals(new String[] { "C", "F" }, units.getEnumDisplayValues());
	}
}
