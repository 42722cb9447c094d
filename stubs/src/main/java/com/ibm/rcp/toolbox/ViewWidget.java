/*
 * Stand-in for the toolbox host's view-backed palette item (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox;

import com.ibm.rcp.toolbox.internal.util.FragmentUtils;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import org.w3c.dom.Element;

/**
 * A palette item that opens as a view. toViewStateMemento builds the memento the view's init
 * receives.
 */
public abstract class ViewWidget extends Widget {
	public static final String PREFERENCE = "preference"; //$NON-NLS-1$

	public ViewWidget() {
	}

	public ViewWidget(String id, String title, String url, String description, WidgetProvider provider) {
		super(id, title, url, description, provider);
	}

	public abstract String getViewId();

	public abstract String getSidebarViewClass();

	public abstract String getSidebarViewImagePath();

	public abstract String getPerspectiveId();

	public abstract void saveData(IMemento memento);

	public abstract boolean loadData(Element element);

	public IMemento toViewStateMemento(String wizardID, WidgetPreference[] prefs) {
		XMLMemento memento = XMLMemento.createWriteRoot("viewState"); //$NON-NLS-1$
		memento.putString("url", getUrl()); //$NON-NLS-1$
		memento.putString("title", getTitle()); //$NON-NLS-1$
		memento.putString("description", getDescription()); //$NON-NLS-1$
		memento.putString("providerId", provider.getId()); //$NON-NLS-1$
		memento.putString("id", getID()); //$NON-NLS-1$
		memento.putString("viewImageUrl", getThumbnailUrl()); //$NON-NLS-1$
		FragmentUtils.prefsToMemento(memento, prefs);
		return memento;
	}
}
