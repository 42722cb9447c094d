/*
 * Stand-in for the toolbox host's settings form (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.internal.util;

import com.ibm.rcp.toolbox.WidgetPreference;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * One input per visible preference (a combo for an enum), filled from its value or default.
 */
public class UserPrefsComposite extends Group {
	private final Map<WidgetPreference, Control> inputs = new HashMap<>();

	public UserPrefsComposite(Composite parent, WidgetPreference[] prefs, String title, Listener listener) {
		super(parent, SWT.NONE);
		setText(title);
		setLayout(new GridLayout(2, false));
		setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		for (WidgetPreference pref : prefs) {
			if (pref.isHidden()) {
				continue;
			}
			new Label(this, SWT.NONE).setText(pref.getDisplayName() != null ? pref.getDisplayName() : pref.getName());
			String value = pref.getValue() != null && !pref.getValue().isEmpty() ? pref.getValue() : pref.getDefaultValue();
			Control input;
			if (pref.isEnum()) {
				Combo combo = new Combo(this, SWT.READ_ONLY);
				combo.setItems(pref.getEnumDisplayValues());
				combo.select(Arrays.asList(pref.getEnumValues()).indexOf(value));
				combo.addListener(SWT.Modify, listener);
				input = combo;
			} else {
				Text text = new Text(this, SWT.BORDER);
				text.setText(value != null ? value : ""); //$NON-NLS-1$
				text.addListener(SWT.Modify, listener);
				input = text;
			}
			input.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			inputs.put(pref, input);
		}
	}

	/**
	 * False while a required input is empty.
	 */
	public boolean validatePreferences() {
		for (Map.Entry<WidgetPreference, Control> entry : inputs.entrySet()) {
			if (entry.getKey().isRequired() && input(entry.getKey()).isEmpty()) {
				return false;
			}
		}
		return true;
	}

	public void applyUserPrefs() {
		for (WidgetPreference pref : inputs.keySet()) {
			pref.setValue(input(pref));
		}
	}

	private String input(WidgetPreference pref) {
		Control input = inputs.get(pref);
		if (input instanceof Combo) {
			int index = ((Combo) input).getSelectionIndex();
			return index < 0 ? "" : pref.getEnumValues()[index]; //$NON-NLS-1$
		}
		return ((Text) input).getText();
	}

	@Override
	protected void checkSubclass() {
	}
}
