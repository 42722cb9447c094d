package com.ibm.rcp.toolbox.google.provider.internal;

import com.ibm.rcp.toolbox.ProviderRegistry;
import com.ibm.rcp.toolbox.Widget;
import com.ibm.rcp.toolbox.google.provider.Activator;
import com.ibm.rcp.toolbox.internal.stores.PalleteStore;
import com.ibm.rcp.toolbox.internal.util.FragmentUtils;
import com.ibm.rcp.toolbox.internal.util.LocaleUtils;
import com.ibm.rcp.ui.browser.launcher.BrowserLauncher;
import com.ibm.rcp.ui.launcher.SwitcherService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class GadgetUtils {
	
	/**
	 * Such an awkward list of languages to be kept up to date for preferred Google gadget
	 * specific locale identifiers.
	 */
	private final static String[] gadgetSpecificLanguages = new String[] {
		"en-gb",
		"en-us",
		"pt-br",
		"pt-pt",
		"zh-cn",
		"zh-tw"
		};
	
	/**
	 * Group 1 is the key, which must start and end with a letter or digit and may hold underscores
	 * inside. So "__MSG_title__" yields "title", while a one-character key never matches.
	 */
	private final static Pattern localizedKeyPattern =
		Pattern.compile("__MSG_([\\p{Alpha}\\p{Digit}][\\p{Alpha}\\p{Digit}_]*[\\p{Alpha}\\p{Digit}])__");
	
	public static boolean isModuleDirectoryUrl(String url) {
		if (url == null) {
			return false;
		}
		// The test uses index > 0, so a match at position 0 does not count. "url=" is also found
		// inside "moduleurl=".
		if ( (url.indexOf("synd=open") > 0 && url.indexOf("url=") > 0)
			|| url.indexOf("moduleurl=") > 0 ) {
			return true;
		}
		return false;
	}
	
	public static String getModuleURL(String url) {
		// The value runs from the first "url=" to the next '&' or the end, then is decoded. For
		// example, "?synd=open&url=http%3A%2F%2Fx&lang=en" passes "http%3A%2F%2Fx" to urlDecode.
		int startIndex = url.indexOf("url=") + 4;
		int endIndex = url.indexOf("&", startIndex);	
		if (endIndex == -1) {
			return FragmentUtils.urlDecode(url.substring(startIndex));
		}
		return FragmentUtils.urlDecode(url.substring(startIndex, endIndex));
	}
	
	/**
	 * Creates the gadget at the url through the registered provider, which reads its spec, and
	 * adds it to the palette. As GoogleTermsPage judges a created widget, a gadget without a title
	 * could not be read, and nothing is added.
	 */
	public static void addGadgetByUrl(String url) {
		Widget widget = ProviderRegistry.getInstance().getProvider(GooglePalleteProvider.ID)
				.createWidget(null, url, null, null, new HashMap());
		widget.setUrl(url);
		if (widget.getTitle() != null) {
			PalleteStore.getInstance().addPalleteItem(widget);
		}
	}

	/**
	 * Opens the gadget directory in an embedded browser.
	 */
	static public void openGadgetDirectory() {
		SwitcherService switcherService = Activator.getDefault()
				.getSwitcherService();
		IWorkbenchWindow window = null;
		// The switcher's default window is preferred, and the active workbench window is the
		// fallback.
		if (switcherService != null) {
			window = switcherService.getDefaultWindow();
		}
		if (window == null) {
			window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		}
		IWorkbenchPage page = window.getActivePage();
		// This preference falls back to GADGET_DIRECTORY_URL_DEFAULT, set in
		// Activator.initializeDefaultPreferences.
		String url = Activator.getDefault().getPluginPreferences()
				.getString(Activator.GADGET_DIRECTORY_URL);
		BrowserLauncher
				.getLauncher()
				.launchURLasEmbedded(url, page, new HashMap());
	}

	public static Locale toGadgetLocale(final Locale locale) {
		Locale modifiedLocale = locale;
		if (modifiedLocale == null)
			return null;
		final String language = modifiedLocale.getLanguage();
		final String country = modifiedLocale.getCountry();
		// For example, Locale("en", "GB") gives "en-gb", which is listed, so the result is new
		// Locale("en-gb", "GB"). A locale with no country gives "en-", never matches, and is
		// returned unchanged.
		final String identifier = language.toLowerCase(Locale.US) + "-" + country.toLowerCase(Locale.US);
		for (int i = 0; i < gadgetSpecificLanguages.length; i++) {
			if (gadgetSpecificLanguages[i].equals(identifier)) {
				modifiedLocale = new Locale(identifier, country);
				break;
			}
		}
		return modifiedLocale;
	}
	
	/**
	 * Expends variables from the properties in the given text and returns the
	 * whole thing. If a key is not found, the whole text is used in its place.
	 * 
	 * @param properties
	 * @param msg
	 * @return
	 */
	public static String localize(final Properties properties, final String msg) {
		// Null or empty input is returned as given.
		if (properties == null || msg == null || msg.length() == 0)
			return msg;

		final Matcher matcher = localizedKeyPattern.matcher(msg);
		final StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			// When a key has no property, the whole trimmed msg replaces that placeholder.
			// quoteReplacement keeps '$' and '\' in values literal.
			final String pattern = properties.getProperty(matcher.group(1));
			matcher.appendReplacement(sb, Matcher.quoteReplacement(
					(pattern == null) ? msg.trim() : pattern.trim()));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
	
	/**
	 * @return the preferred locale to be used to localize gadgets
	 * Normally returns <code>Locale.getDefault()</code>
	 */
	public static Locale getPreferredLocale() {
		Locale locale = null;
		// This system property overrides the JVM default locale. If it cannot be converted, the
		// default is used.
		final String localeProperty = System.getProperty("com.ibm.rcp.toolbox.gadget.locale");
		if (localeProperty != null) {
			locale = LocaleUtils.toLocale(localeProperty);
		}
		if (locale == null) {
			locale = Locale.getDefault();
		}
		return locale;
	}

	public static Locale getGoogleLocale() {
		return toGadgetLocale(getPreferredLocale());
	}
	
}
