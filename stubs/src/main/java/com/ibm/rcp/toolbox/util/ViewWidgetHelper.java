/*
 * Stand-in for the toolbox host's view widget helper (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.util;

import com.ibm.rcp.toolbox.WidgetPreference;
import com.ibm.rcp.toolbox.internal.util.FragmentUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;

/**
 * Hands the memento the host made when it opened a palette item to the view it opened, and
 * saves a view's state under the keys that view reads back.
 */
public class ViewWidgetHelper {
	private static final ViewWidgetHelper INSTANCE = new ViewWidgetHelper();
	private final Map<String, IMemento> stashed = new ConcurrentHashMap<>();

	public static ViewWidgetHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * Keeps the memento for the view that is about to open with that secondary id.
	 */
	public void stash(String secondaryId, IMemento memento) {
		stashed.put(secondaryId, memento);
	}

	/**
	 * The workbench's memento, or when it passes none the one stashed for this view.
	 */
	public IMemento preInit(IViewPart view, IViewSite site, IMemento memento) {
		if (memento != null) {
			return memento;
		}
		return site.getSecondaryId() == null ? null : stashed.remove(site.getSecondaryId());
	}

	public void postInit(IViewPart view, IViewSite site, boolean initialized) {
	}

	public void saveState(IMemento memento, String url, String title, WidgetPreference[] prefs, String providerId,
			String viewImageUrl, String itemId) {
		memento.putString("url", url); //$NON-NLS-1$
		memento.putString("title", title); //$NON-NLS-1$
		memento.putString("providerId", providerId); //$NON-NLS-1$
		memento.putString("viewImageUrl", viewImageUrl); //$NON-NLS-1$
		memento.putString("id", itemId); //$NON-NLS-1$
		FragmentUtils.prefsToMemento(memento, prefs);
	}

	public void dispose(IViewPart view) {
	}
}
