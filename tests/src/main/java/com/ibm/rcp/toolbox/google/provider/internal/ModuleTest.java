/*
 * Builds Module instances as the builder wizard does, through Gadgets.create on specs served over
 * loopback, and checks their title, thumbnail, user preferences and localization. Titles are
 * computed from __UP_ and __MSG_ placeholders, so the tests vary preference values, message-bundle
 * locations and the com.ibm.rcp.toolbox.gadget.locale system property, then read the title back.
 * One test localizes UserPref objects straight from parsed DOM documents to check that what the
 * user edited survives localization.
 */
package com.ibm.rcp.toolbox.google.provider.internal;

import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.create;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.folder;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.messages;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.serve;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.spec;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcp.toolbox.WidgetPreference;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

class ModuleTest {
	/**
	 * Three preferences: required with a default, an enum whose second value has no display text,
	 * and a hidden one with a fixed value.
	 */
	private static final String PREFS = "<UserPref name=\"city\" display_name=\"City\" required=\"true\" default_value=\"Paris\"/>"
			+ "<UserPref name=\"units\" display_name=\"Units\" datatype=\"enum\" default_value=\"c\">"
			+ "<EnumValue value=\"c\" display_value=\"Celsius\"/><EnumValue value=\"f\"/></UserPref>"
			+ "<UserPref name=\"key\" datatype=\"hidden\" value=\"k1\"/>";

	@Test
	void readsTitleThumbnailAndPreferencesFromTheSpec() throws Exception {
		String dir = folder();
		// The thumbnail is a relative path, to be resolved against the spec's url.
		Module module = create(serve(dir + "/w.xml",
				spec("title=\"Weather in __UP_city__\" directory_title=\"Weather\" thumbnail=\"img/t.png\"", "", PREFS)));

		// __UP_city__ has no value yet, so its default_value Paris fills the title.
		assertEquals("Weather in Paris", module.getTitle(), "default substituted");
		// The relative thumbnail resolves against the spec's folder, so it ends with that folder
		// and img/t.png.
		assertTrue(module.getThumbnailUrl().endsWith("/" + dir + "/img/t.png"), module.getThumbnailUrl());
		WidgetPreference[] prefs = module.getPreferences();
		assertEquals(3, prefs.length);
		assertTrue(prefs[0].isRequired());
		// The default feeds the title only; the required preference's own value stays empty.
		assertEquals("", prefs[0].getValue());
		assertTrue(prefs[1].isEnum());
		assertArrayEquals(new String[] { "c", "f" }, prefs[1].getEnumValues());
		// An EnumValue without display_value shows its value, here f.
		assertArrayEquals(new String[] { "Celsius", "f" }, prefs[1].getEnumDisplayValues());
		assertTrue(prefs[2].isHidden());
		assertEquals("k1", prefs[2].getValue());

		// Once set, the value wins over the default, and toString gives the same title as
		// getTitle.
		prefs[0].setValue("Rome");
		assertEquals("Weather in Rome", module.toString(), "value before default");
		// $ and backslash are special in regex replacement strings; they must appear in the title
		// verbatim.
		prefs[0].setValue("$1 \\");
		assertEquals("Weather in $1 \\", module.getTitle(), "taken literally");
	}

	@Test
	void localizationLeavesWhatTheUserChanged() throws Exception {
		// Both enum values carry modified="false", as a saved, unedited preference would.
		String units = "<UserPref name=\"units\" display_name=\"Units\" datatype=\"enum\"><EnumValue value=\"c\" display_value=\"C\" modified=\"false\"/>"
				+ "<EnumValue value=\"f\" display_value=\"F\" modified=\"false\"/></UserPref>";
		// The localized document holds the same preference with a German display name and long
		// display values.
		Document localized = parse("<Module>" + units.replace("Units", "Einheiten").replace("\"C\"", "\"Celsius\"").replace("\"F\"", "\"Fahrenheit\"") + "</Module>");
		UserPref saved = new UserPref(parse(units).getDocumentElement());
		UserPref.localizePrefsFromDoc(new UserPref[] { saved }, localized);
		// Values saved as not modified take the localized text.
		assertArrayEquals(new String[] { "Celsius", "Fahrenheit" }, saved.getEnumDisplayValues(), "saved as not modified");

		UserPref edited = new UserPref(parse(units).getDocumentElement());
		// These setters mark the display name and the changed first value as user edits; the
		// unchanged F still takes Fahrenheit.
		edited.setDisplayName("Scale");
		edited.setEnumDisplayValues(new String[] { "Centigrade", "F" });
		// The clone must carry the edit marks just as the original does.
		for (UserPref pref : new UserPref[] { (UserPref) edited.clone(), edited }) {
			UserPref.localizePrefsFromDoc(new UserPref[] { pref }, localized);
			assertEquals("Scale", pref.getDisplayName());
			assertArrayEquals(new String[] { "Centigrade", "Fahrenheit" }, pref.getEnumDisplayValues());
		}
	}

	private static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	@Test
	void screenshotStandsInForAMissingThumbnail() throws Exception {
		// Without a thumbnail attribute, the screenshot url is used unchanged.
		Module module = create(serve(folder() + "/s.xml", spec("title=\"S\" screenshot=\"http://localhost/shot.png\"", "", "")));

		assertEquals("http://localhost/shot.png", module.getThumbnailUrl());
	}

	@Test
	void localizesFromAbsoluteServerRelativeAndGadgetRelativeMessages() throws Exception {
		String dir = folder();
		// Three bundle locations: an absolute url, a path relative to the spec's folder, and a
		// path from the server root.
		String absolute = serve(dir + "/abs.xml", messages("Absolute"));
		serve(dir + "/rel.xml", messages("Relative"));
		serve("server.xml", messages("Server"));

		assertEquals("Absolute", localizedTitle(dir + "/a.xml", absolute));
		assertEquals("Relative", localizedTitle(dir + "/b.xml", "rel.xml"));
		// The leading slash resolves against the host, not the spec's folder, which is why
		// server.xml is served outside dir.
		assertEquals("Server", localizedTitle(dir + "/c.xml", "/server.xml"));
	}

	private static String localizedTitle(String path, String messagesUrl) throws Exception {
		// The spec's only Locale entry points at messagesUrl, and its title is the __MSG_title__
		// key.
		return create(serve(path, spec("title=\"__MSG_title__\"", "<Locale messages=\"" + messagesUrl + "\"/>", ""))).getTitle();
	}

	@Test
	void choosesTheMessagesOfThePreferredLocale() throws Exception {
		String dir = folder();
		// An ALL entry, a language-only entry and a language-country entry.
		String locales = "<Locale lang=\"ALL\" messages=\"all.xml\"/><Locale lang=\"de\" messages=\"de.xml\"/>"
				+ "<Locale lang=\"pt-br\" messages=\"ptbr.xml\"/>";
		String url = serve(dir + "/l.xml", spec("title=\"__MSG_title__\"", locales, ""));
		serve(dir + "/all.xml", messages("Hello"));
		serve(dir + "/de.xml", messages("Hallo"));
		serve(dir + "/ptbr.xml", messages("Ola"));
		try {
			// de_AT has no entry of its own, so the de entry is used.
			System.setProperty("com.ibm.rcp.toolbox.gadget.locale", "de_AT");
			assertEquals("Hallo", create(url).getTitle(), "language without its country");
			// pt-BR matches the lower-case pt-br entry.
			System.setProperty("com.ibm.rcp.toolbox.gadget.locale", "pt-BR");
			assertEquals("Ola", create(url).getTitle(), "gadget-specific locale");
			// fr matches nothing, so the ALL entry applies.
			System.setProperty("com.ibm.rcp.toolbox.gadget.locale", "fr");
			assertEquals("Hello", create(url).getTitle(), "no match: the entry for all");
		} finally {
			// Cleared in finally so later tests see the default locale even after a failed
			// assertion.
			System.clearProperty("com.ibm.rcp.toolbox.gadget.locale");
		}
	}

	@Test
	void unreadableSpecLeavesNoTitle() throws Exception {
		// A truncated spec and an HTML page both yield a null title instead of an exception, and a
		// spec with no placeholders needs no localization.
		assertEquals(null, create(serve(folder() + "/bad.xml", "<Module><ModulePrefs")).getTitle());
		assertEquals(null, create(serve(folder() + "/page.html", "<html></html>")).getTitle(), "an HTML page");
		assertFalse(create(serve(folder() + "/n.xml", spec("", "", ""))).isLocalizationRequired(), "nothing to localize");
	}
}
