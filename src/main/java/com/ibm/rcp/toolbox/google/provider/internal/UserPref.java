package com.ibm.rcp.toolbox.google.provider.internal;

import com.ibm.rcp.toolbox.Widget;
import com.ibm.rcp.toolbox.WidgetPreference;
import com.ibm.rcp.toolbox.internal.stores.PalleteStore;
import com.ibm.rcp.toolbox.internal.util.LocaleUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.eclipse.ui.IMemento;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents a user preference for a Google gadget.
 * 
 */
public class UserPref extends WidgetPreference
{
	/**
	 * Attribute names used both when reading the gadget XML and when saving to an IMemento, so the
	 * two formats share keys.
	 */
	public static final String NAME = "name"; //$NON-NLS-1$

	public static final String DISPLAY_NAME = "display_name"; //$NON-NLS-1$

	public static final String DEFAULT_VALUE = "default_value"; //$NON-NLS-1$

	public static final String REQUIRED = "required"; //$NON-NLS-1$

	public static final String DATATYPE = "datatype"; //$NON-NLS-1$

	public static final String ENUM = "enum"; //$NON-NLS-1$

	public static final String ENUM_VALUE = "EnumValue"; //$NON-NLS-1$

	public static final String ENUM_DISPLAY_VALUE = "display_value"; //$NON-NLS-1$

	public static final String HIDDEN = "hidden"; //$NON-NLS-1$

	public static final String VALUE = "value"; //$NON-NLS-1$

	public static final String MODIFIED = "modified"; //$NON-NLS-1$

	public static final String LOCALE = "locale"; //$NON-NLS-1$

	private Module module;

	protected boolean modified;
	/**
	 * Enum values whose display text the user changed; localization leaves these entries alone.
	 */
	protected ArrayList enumModified = new ArrayList();

	protected Locale locale;

	/**
	 * Copy constructor
	 * 
	 * @param userPref
	 *            the user preference to copy from.
	 */
	public UserPref(UserPref userPref) {
		super(userPref);
		module = userPref.getModule();
		locale = userPref.getLocale();
		modified = userPref.isModified();
		enumModified = new ArrayList(userPref.enumModified);
	}

	/**
	 * Constructs an UserPref from an element from an XML document.
	 * 
	 * @param userPref
	 *            an element from an XML document.
	 */
	public UserPref(Element userPref)
	{
		// The element must carry a name attribute; a missing one fails here.
		super(getDisplayName(userPref), userPref.getAttributes()
				.getNamedItem(NAME).getNodeValue());
		//
		// Required attributes
		//
		this.setDefaultValue(getAttrib(userPref, DEFAULT_VALUE));
		// Only a value Boolean.valueOf accepts, "true" in any case, marks the preference required.
		if ((userPref.getAttributes().getNamedItem(REQUIRED) != null)
				&& Boolean.valueOf(
						userPref.getAttributes().getNamedItem(REQUIRED)
								.getNodeValue()).booleanValue())
				this.setRequired(true);

		//
		// Modified attribute
		//
		Node modifiedAttr = userPref.getAttributes().getNamedItem(MODIFIED);
		if (modifiedAttr != null && Boolean.valueOf(modifiedAttr.getNodeValue()))
			modified = true;

		//
		// 'Value' attribute
		//
		Node valueAttr = userPref.getAttributes().getNamedItem(VALUE);
		// A missing value attribute becomes an empty string, never null.
		if (valueAttr == null)
			this.setValue(""); //$NON-NLS-1$
		else
			this.setValue(valueAttr.getNodeValue());

		//
		// DataType attribute
		//
		Node dataTypeAttr = userPref.getAttributes().getNamedItem(DATATYPE);
		if (dataTypeAttr != null)
		{
			this.setDataType(dataTypeAttr.getNodeValue());
		}

		//
		// Locale attribute
		//
		Node localeAttr = userPref.getAttributes().getNamedItem(LOCALE);
		if (localeAttr != null) {
			locale = LocaleUtils.toLocale(localeAttr.getNodeValue());
		}

		//
		// Enumeration values
		//
		if ((dataTypeAttr != null) && dataTypeAttr.getNodeValue().equals(ENUM))
		{
			this.setEnum(true);

			// Only EnumValue children count, in document order, so values and display values share
			// the same index.
			NodeList nl = userPref.getChildNodes();
			List values = new LinkedList();
			List displayValues = new LinkedList();
			for(int i=0;i<nl.getLength();++i)
			{
				Node enumValue = userPref.getChildNodes().item(i);
				if (enumValue.getNodeName().equals(ENUM_VALUE))
				{
					String value = getUserPrefEnumValue(enumValue);
					values.add(value);
					// An entry without a display_value shows its value instead.
					displayValues.add(getUserPrefEnumDisplayValue(enumValue, value));

					Node modifiedAttrib = enumValue.getAttributes().getNamedItem(MODIFIED);
					if (modifiedAttrib != null && Boolean.valueOf(modifiedAttrib.getNodeValue())) {
						enumModified.add(value);
					}
				}
			}
			this.setEnumValues((String[]) values.toArray(new String[0]));
			// Calls the superclass setter directly so the initial display values are not recorded
			// as user changes in enumModified.
			super.setEnumDisplayValues((String[]) displayValues.toArray(new String[0]));
		}
		else if ((dataTypeAttr != null) && dataTypeAttr.getNodeValue().equals(HIDDEN))
		{
			this.setHidden(true);
		}
	}

	/**
	 * Localizes the existing user preferences in place. These are based on the messages in 
	 * the locale-specific XML files.
	 * 
	 * @param prefs user preferences.
	 * @param doc the XML document.
	 */
	static void localizePrefsFromDoc(UserPref [] prefs, Document doc) {

		//
		// The list of prefs and the children of the document should map 1-1
		//
		NodeList userPrefElements = doc.getElementsByTagName("UserPref"); //$NON-NLS-1$
		// Precondition: prefs holds at least as many entries as the document has UserPref
		// elements, in the same order, since index i pairs them.
		for (int i = 0; i < userPrefElements.getLength(); ++i)
		{
			Element userPrefElem = (Element) userPrefElements.item(i);
			localizePrefFromNode(prefs[i], userPrefElem);
		}
	}

	private static void localizePrefFromNode(UserPref userPref, Element prefElem) {
		//
		// Localize the display names (if it wasn't already changed by the user)
		//
		if (!userPref.isModified()) {
			// Uses the superclass setter so a localized name does not set the modified flag.
			userPref.setDisplayName(getDisplayName(prefElem), true);
		}

		//
		// Fix any 'enum' settings
		//
		Node dataTypeAttr = prefElem.getAttributes().getNamedItem(DATATYPE);
		if ((dataTypeAttr != null) && dataTypeAttr.getNodeValue().equals(ENUM))
		{
			NodeList enumChildren = prefElem.getChildNodes();
			// Counts only EnumValue children, matching the index order the constructor used to
			// build the enum arrays.
			int enumValueLoc = 0;
			for(int i=0;i<enumChildren.getLength();++i)
			{
				Node enumValue = prefElem.getChildNodes().item(i);
				if (enumValue.getNodeName().equals(ENUM_VALUE))
				{

					String value = getUserPrefEnumValue(enumValue);
					if (!userPref.enumModified.contains(value)) {
						String displayValue = getUserPrefEnumDisplayValue(enumValue, value);
						// Writes into the superclass array, because in non-proxy mode this class's
						// getter returns a new localized array that would drop the write.
						userPref.getEnumDisplayValues(true)[enumValueLoc] = displayValue;
					}

					enumValueLoc++;
				}
			}
		}
	}

	/**
	 * Returns the value of an enumeration entry.
	 * 
	 * @param enumValue
	 *            an element from an XML document for the user preference.
	 */
	static String getUserPrefEnumValue(Node enumValue)
	{
		return enumValue.getAttributes().getNamedItem(VALUE).getNodeValue();
	}

	/**
	 * Returns the display value of an enumeration entry, or the given default if it has none.
	 * 
	 * @param enumValue
	 *            an element from an XML document for the user preference.
	 */
	static String getUserPrefEnumDisplayValue(Node enumValue, String defaultValue)
	{
		Node displayValueNode = enumValue.getAttributes().getNamedItem(ENUM_DISPLAY_VALUE); 
		return displayValueNode == null ? defaultValue : displayValueNode.getNodeValue();
	}

	/**
	 * Returns the display name of a user preference.
	 * 
	 * @param userPref
	 *            an element from an XML document for the user preference.
	 */
	static String getDisplayName(Element userPref) 
	{
		return getAttrib(userPref, DISPLAY_NAME);
	}

	/**
	 * Returns an attribute given a node and the attribute name.
	 * 
	 * @param node
	 *            an element from an XML document.
	 * @param attribName
	 *            the name of an attribute.
	 */
	private static String getAttrib(Node node, String attribName)
	{
		// Returns null when the node has no attribute map or lacks the named attribute.
		final NamedNodeMap attrs = node.getAttributes();
		if (attrs == null)
			return null;
		final Node theNode = attrs.getNamedItem(attribName);
		if (theNode == null)
			return null;
		return theNode.getNodeValue();
	}

	/**
	 * Returns the display name of the user preferences. This may be a localized name if the Google 
	 * Provider is out of proxy mode.
	 * 
	 * @return The display name of the user preferences.
	 */
	@Override public String getDisplayName() {
		Widget item = null;
		if (module != null) {
			item = PalleteStore.getInstance().getPalleteItem(module.getID());			
		}

		// Localizes only outside proxy cache mode and only when the module is found in the palette
		// store.
		if (!Module.useGoogleGadgetSpecProxyCache() && item != null) {
			return localize(super.getDisplayName());
		}
		else {
			return super.getDisplayName();
		}
	}

	private void setDisplayName(String displayName, boolean raw) {
		if (raw) {
			super.setDisplayName(displayName);
		}
		else {
			this.setDisplayName(displayName);
		}
	}

	@Override public void setDisplayName(String value) {

		String oldValue = getDisplayName();
		// Compares against the possibly localized name; only a real change sets the modified flag.
		if 	((oldValue == null && value != null) ||
				(oldValue != null && !oldValue.equals(value))) {
			super.setDisplayName(value);
			modified = true;
		}
	}

	private String [] getEnumDisplayValues(boolean raw) {
		if (raw) {
			return super.getEnumDisplayValues();
		}
		else {
			return this.getEnumDisplayValues();
		}
	}

	/**
	 * Returns the display values for the enumeration. These may be localized strings if the Google
	 * Provider is out of proxy mode.
	 * 
	 * @return The display values of the enumeration.
	 */
	@Override public String [] getEnumDisplayValues() {
		// Are we in the proxy?
		if (Module.useGoogleGadgetSpecProxyCache()) {
			return super.getEnumDisplayValues();
		}
		else {
			// Returns a new array outside proxy mode, so edits to the result do not reach the
			// stored values.
			String [] enumDisplayValues = super.getEnumDisplayValues(); 
			if (enumDisplayValues == null) return null;
			final String [] returnValues = new String[enumDisplayValues.length];
			for (int i = 0; i < returnValues.length; i++) {
				returnValues[i] = localize(enumDisplayValues[i]);
			}
			return returnValues;
		}
	}

	@Override
	public void setEnumDisplayValues(String[] strings) {
		String [] existingValues = getEnumDisplayValues();
		int existingLen = existingValues == null ? 0 : existingValues.length; 
		String [] newValues = new String[strings.length];

		for (int i = 0; i < newValues.length; i++) {
			// An entry that differs from the current display value, or lies past its end, is taken
			// as a user edit and recorded in enumModified.
			if (existingLen <= i ||
					((existingValues[i] == null && strings[i] != null) ||
							(existingValues[i] != null && !strings[i].equals(existingValues[i])))) {
				// New value that's not default
				newValues[i] = strings[i];
				enumModified.add(getEnumValues()[i]);
			}
			else {
				// Existing value
				newValues[i] = getEnumDisplayValues()[i];
			}
		}

		super.setEnumDisplayValues(newValues);
	}

	/* (non-Javadoc)
	 * @see com.ibm.rcp.toolbox.WidgetPreference#clone()
	 */
	@Override
	public WidgetPreference clone()
	{
		return new UserPref(this);
	}

	private String localize(String s) {
		if (module != null) {
			return module.localizeString(s, true);
		}
		return s;
	}

	public IMemento save(IMemento memento) {

		memento.putString(NAME, this.getName());
		memento.putString(DEFAULT_VALUE, this.getDefaultValue());
		memento.putString(DATATYPE, this.getDataType());
		// Stores the superclass name, not the localized one this class returns.
		memento.putString(DISPLAY_NAME, super.getDisplayName());
		memento.putString(REQUIRED, Boolean.toString(this.isRequired()));
		memento.putString(VALUE, this.getValue());
		memento.putString(MODIFIED, Boolean.toString(modified));
		if (this.getLocale() != null) {
			memento.putString(LOCALE, this.getLocale().toString());
		}

		if (this.getDataType().equals(ENUM)) {
			for (int i = 0; i < this.getEnumValues().length; i++) {
				IMemento child = memento.createChild(ENUM_VALUE);
				child.putString(VALUE, this.getEnumValues()[i]);
				// Raw superclass display values are saved, each paired with its value and its
				// per-entry modified flag.
				child.putString(ENUM_DISPLAY_VALUE, super.getEnumDisplayValues()[i]);
				child.putString(MODIFIED, Boolean.toString(enumModified.contains(this.getEnumValues()[i])));
			}
		}

		return memento;

	}

	void setModule(Module module) {
		this.module = module;
	}

	private Module getModule() {
		return module;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}
}
