/*
 * Stand-in for the toolbox host's palette store (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.internal.stores;

import com.ibm.rcp.toolbox.ProviderRegistry;
import com.ibm.rcp.toolbox.ViewWidget;
import com.ibm.rcp.toolbox.Widget;
import com.ibm.rcp.toolbox.WidgetProvider;
import com.ibm.rcp.toolbox.internal.Toolbox;
import com.ibm.rcp.toolbox.internal.util.FragmentUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

/**
 * The palette's items, saved to the host's state folder on each change and read back on first
 * use through each item's provider.
 */
public class PalleteStore {
	private static PalleteStore instance;
	private final List<Widget> items = new ArrayList<>();
	private final ListenerList<Runnable> listeners = new ListenerList<>();
	private final File file;

	private PalleteStore(File file) {
		this.file = file;
		if (file.isFile()) {
			load();
		}
	}

	public static synchronized PalleteStore getInstance() {
		if (instance == null) {
			instance = new PalleteStore(Toolbox.getDefault().getStateLocation().append("pallete.xml").toFile()); //$NON-NLS-1$
		}
		return instance;
	}

	public synchronized Widget getPalleteItem(String id) {
		for (Widget item : items) {
			if (item.getID().equals(id)) {
				return item;
			}
		}
		return null;
	}

	public void addPalleteItem(Widget item) {
		synchronized (this) {
			items.add(item);
			save();
		}
		listeners.forEach(Runnable::run);
	}

	public synchronized Widget[] getPalleteItems() {
		return items.toArray(new Widget[0]);
	}

	/**
	 * The listener runs after each change, on the thread that made it.
	 */
	public void addChangeListener(Runnable listener) {
		listeners.add(listener);
	}

	private void save() {
		XMLMemento root = XMLMemento.createWriteRoot("pallete"); //$NON-NLS-1$
		for (Widget item : items) {
			IMemento child = root.createChild("item"); //$NON-NLS-1$
			child.putString("providerId", item.getProvider().getId()); //$NON-NLS-1$
			child.putString("id", item.getID()); //$NON-NLS-1$
			child.putString("title", item.getTitle()); //$NON-NLS-1$
			child.putString("url", item.getUrl()); //$NON-NLS-1$
			child.putString("description", item.getDescription()); //$NON-NLS-1$
			if (item instanceof ViewWidget) {
				((ViewWidget) item).saveData(child);
			}
			FragmentUtils.prefsToMemento(child, item.getPreferences());
		}
		try (Writer writer = new FileWriter(file)) {
			root.save(writer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void load() {
		try (Reader reader = new FileReader(file)) {
			for (IMemento child : XMLMemento.createReadRoot(reader).getChildren("item")) { //$NON-NLS-1$
				WidgetProvider provider = ProviderRegistry.getInstance().getProvider(child.getString("providerId")); //$NON-NLS-1$
				if (provider == null) {
					continue;
				}
				Widget item = provider.loadWidget(child.getString("id"), child.getString("title"), //$NON-NLS-1$ //$NON-NLS-2$
						child.getString("url"), child.getString("description")); //$NON-NLS-1$ //$NON-NLS-2$
				item.setPreferences(FragmentUtils.memementoToPrefs(child));
				if (item instanceof ViewWidget) {
					((ViewWidget) item).loadData(FragmentUtils.toElement(child));
				}
				items.add(item);
			}
		} catch (IOException | WorkbenchException e) {
			e.printStackTrace();
		}
	}
}
