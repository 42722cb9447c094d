/*
 * Stand-in for the toolbox host's provider registry (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The providers and wizard contributions registered on the stand-in's extension points.
 */
public class ProviderRegistry {
	private static final ProviderRegistry INSTANCE = new ProviderRegistry();
	private List<WidgetProvider> providers;

	public static ProviderRegistry getInstance() {
		return INSTANCE;
	}

	public synchronized WidgetProvider getProvider(String id) {
		if (providers == null) {
			providers = createAll("providers", WidgetProvider.class); //$NON-NLS-1$
		}
		for (WidgetProvider provider : providers) {
			if (provider.getId().equals(id)) {
				return provider;
			}
		}
		return null;
	}

	/**
	 * Creates the class of each element of one of the stand-in's extension points.
	 */
	public static <T> List<T> createAll(String extensionPoint, Class<T> type) {
		List<T> result = new ArrayList<>();
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.ibm.rcp.toolbox", extensionPoint)) { //$NON-NLS-1$
			try {
				result.add(type.cast(element.createExecutableExtension("class"))); //$NON-NLS-1$
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
