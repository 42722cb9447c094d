/*
 * Stand-in for the toolbox host's widget preference (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox;

import org.eclipse.ui.IMemento;

/**
 * One setting of a palette item.
 */
public class WidgetPreference {
	private String name;
	private String displayName;
	private String value;
	private String defaultValue;
	private String dataType = "string"; //$NON-NLS-1$
	private boolean required;
	private boolean hidden;
	private boolean isEnum;
	private String[] enumValues;
	private String[] enumDisplayValues;

	public WidgetPreference(String displayName, String name) {
		this.displayName = displayName;
		this.name = name;
	}

	public WidgetPreference(WidgetPreference other) {
		name = other.name;
		displayName = other.displayName;
		value = other.value;
		defaultValue = other.defaultValue;
		dataType = other.dataType;
		required = other.required;
		hidden = other.hidden;
		isEnum = other.isEnum;
		enumValues = other.enumValues == null ? null : other.enumValues.clone();
		enumDisplayValues = other.enumDisplayValues == null ? null : other.enumDisplayValues.clone();
	}

	@Override
	public WidgetPreference clone() {
		return new WidgetPreference(this);
	}

	/**
	 * Writes the preference as attributes of the memento.
	 */
	public IMemento save(IMemento memento) {
		memento.putString("name", name); //$NON-NLS-1$
		memento.putString("display_name", displayName); //$NON-NLS-1$
		memento.putString("value", value); //$NON-NLS-1$
		memento.putString("default_value", defaultValue); //$NON-NLS-1$
		memento.putString("datatype", dataType); //$NON-NLS-1$
		memento.putString("required", Boolean.toString(required)); //$NON-NLS-1$
		return memento;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isEnum() {
		return isEnum;
	}

	public void setEnum(boolean isEnum) {
		this.isEnum = isEnum;
	}

	public String[] getEnumValues() {
		return enumValues;
	}

	public void setEnumValues(String[] enumValues) {
		this.enumValues = enumValues;
	}

	public String[] getEnumDisplayValues() {
		return enumDisplayValues;
	}

	public void setEnumDisplayValues(String[] enumDisplayValues) {
		this.enumDisplayValues = enumDisplayValues;
	}
}
