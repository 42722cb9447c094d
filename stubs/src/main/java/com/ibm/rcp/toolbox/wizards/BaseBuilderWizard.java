/*
 * Stand-in for the toolbox host's widget builder wizard (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.wizards;

import com.ibm.rcp.toolbox.ProviderRegistry;
import com.ibm.rcp.toolbox.Widget;
import com.ibm.rcp.toolbox.internal.stores.PalleteStore;
import com.ibm.rcp.toolbox.internal.wizard.WizardDialogWithBuilderCount;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Builds a palette item from a url through the provider it names; finishing adds the item to
 * the palette.
 */
public abstract class BaseBuilderWizard extends Wizard {
	private String widgetProviderId;
	private String url;
	private String widgetTitle;
	private Widget widget;

	/**
	 * The stand-in's builder pages offer no options, so they have no settings to take.
	 */
	public void setPageSetting(String key, boolean value) {
	}

	public void setWidgetProviderId(String widgetProviderId) {
		this.widgetProviderId = widgetProviderId;
	}

	/**
	 * The part and selection the wizard was started from.
	 */
	public void init(IWorkbenchPart part, ISelection selection) {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWidgetTitle(String widgetTitle) {
		this.widgetTitle = widgetTitle;
	}

	/**
	 * Runs the operation in the wizard's container; a failure is reported, not thrown.
	 */
	public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable) {
		try {
			getContainer().run(fork, cancelable, runnable);
		} catch (InvocationTargetException | InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes the item through the provider, then sets its url.
	 */
	public Widget createWidget() {
		widget = ProviderRegistry.getInstance().getProvider(widgetProviderId).createWidget(null, url, widgetTitle,
				null, new HashMap<>());
		widget.setUrl(url);
		return widget;
	}

	@Override
	public boolean performFinish() {
		if (widget == null) {
			return false;
		}
		PalleteStore.getInstance().addPalleteItem(widget);
		if (getContainer() instanceof WizardDialogWithBuilderCount) {
			((WizardDialogWithBuilderCount) getContainer()).setFinishDone();
		}
		return true;
	}
}
