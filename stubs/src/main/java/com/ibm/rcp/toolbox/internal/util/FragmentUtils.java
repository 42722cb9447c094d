/*
 * Stand-in for the toolbox host's fragment utilities (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.internal.util;

import com.ibm.rcp.toolbox.ProviderRegistry;
import com.ibm.rcp.toolbox.ViewWidget;
import com.ibm.rcp.toolbox.WidgetPreference;
import com.ibm.rcp.toolbox.WidgetProvider;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.ui.IMemento;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FragmentUtils {
	public static String urlDecode(String value) {
		return URLDecoder.decode(value, StandardCharsets.UTF_8);
	}

	/**
	 * The preferences stored as children of a memento, made by the provider the memento names;
	 * null when no such provider is registered.
	 */
	public static WidgetPreference[] memementoToPrefs(IMemento memento) {
		WidgetProvider provider = ProviderRegistry.getInstance().getProvider(memento.getString("providerId")); //$NON-NLS-1$
		if (provider == null) {
			return null;
		}
		IMemento[] children = memento.getChildren(ViewWidget.PREFERENCE);
		WidgetPreference[] prefs = new WidgetPreference[children.length];
		for (int i = 0; i < children.length; i++) {
			prefs[i] = provider.createWidgetPreference(toElement(children[i]));
		}
		return prefs;
	}

	/**
	 * Stores each preference as a child of the memento, as memementoToPrefs reads them.
	 */
	public static void prefsToMemento(IMemento memento, WidgetPreference[] prefs) {
		if (prefs != null) {
			for (WidgetPreference pref : prefs) {
				pref.save(memento.createChild(ViewWidget.PREFERENCE));
			}
		}
	}

	/**
	 * Sets the value of the preference with that name; false when none has it.
	 */
	public static boolean setPreference(WidgetPreference[] prefs, String name, String value) {
		if (prefs != null) {
			for (WidgetPreference pref : prefs) {
				if (pref.getName().equals(name)) {
					pref.setValue(value);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Copies a memento, with its attributes and children, into a DOM element.
	 */
	public static Element toElement(IMemento memento) {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element element = copy(document, memento);
			document.appendChild(element);
			return element;
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Element copy(Document document, IMemento memento) {
		Element element = document.createElement(memento.getType());
		for (String key : memento.getAttributeKeys()) {
			element.setAttribute(key, memento.getString(key));
		}
		for (IMemento child : memento.getChildren()) {
			element.appendChild(copy(document, child));
		}
		return element;
	}
}
