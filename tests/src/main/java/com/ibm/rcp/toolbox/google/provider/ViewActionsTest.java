package com.ibm.rcp.toolbox.google.provider;

import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.click;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.find;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.folder;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.page;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.runViewAction;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.serve;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.spec;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.ui;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.waitFor;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.window;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ibm.rcp.toolbox.Widget;
import com.ibm.rcp.toolbox.internal.host.BrowserView;
import com.ibm.rcp.toolbox.internal.host.PalleteView;
import com.ibm.rcp.toolbox.internal.stores.PalleteStore;
import com.ibm.rcp.toolbox.internal.util.BrowserHelper;
import com.ibm.rcp.ui.browser.launcher.BrowserLauncher;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.junit.jupiter.api.Test;

class ViewActionsTest {
	private static final String DIRECTORY = "http://localhost:18080/directory.html?synd=open";

	private static Widget last() {
		Widget[] items = PalleteStore.getInstance().getPalleteItems();
		return items[items.length - 1];
	}

	private static String shownUrl() {
		IViewPart browser = page().findView(BrowserView.ID);
		return browser == null ? null : BrowserHelper.getUrlAsString(browser.getSite().getSelectionProvider().getSelection());
	}

	@Test
	void addGadgetByUrlFromThePalette() throws Exception {
		String url = serve(folder() + "/u.xml", spec("title=\"By URL\"", "", ""));
		runViewAction(ui(() -> page().showView(PalleteView.ID)), "com.ibm.rcp.toolbox.google.provider.addGadgetByURL");
		InputDialog dialog = window(InputDialog.class);
		ui(() -> {
			find(dialog.getShell(), Text.class, null).setText(url);
			click(dialog.getShell(), IDialogConstants.OK_LABEL);
			return null;
		});
		waitFor("the gadget in the palette", () -> "By URL".equals(last().toString()));
	}

	@Test
	void searchOpensTheGadgetDirectory() throws Exception {
		ui(() -> {
			if (page().findView(BrowserView.ID) != null) {
				page().hideView(page().findView(BrowserView.ID));
			}
			return null;
		});
		runViewAction(ui(() -> page().showView(PalleteView.ID)), "com.ibm.rcp.toolbox.google.provider.searchForGadget");
		waitFor("the directory", () -> DIRECTORY.equals(shownUrl()));
	}

	@Test
	void addsTheGadgetOfADirectoryPage() throws Exception {
		String module = serve(folder() + "/d.xml", spec("title=\"From the directory\"", "", ""));
		String gadgetPage = DIRECTORY + "&url=" + URLEncoder.encode(module, StandardCharsets.UTF_8);
		ui(() -> {
			BrowserLauncher.getLauncher().launchURLasEmbedded(gadgetPage, page(), new HashMap<>());
			return null;
		});
		waitFor("the gadget's page", () -> gadgetPage.equals(shownUrl()));
		runViewAction(ui(() -> page().findView(BrowserView.ID)), "com.ibm.rcp.toolbox.google.provider.addGadget");
		waitFor("the gadget in the palette", () -> "From the directory".equals(last().toString()));

		Action action = new Action() {
		};
		new AddGadgetViewActionDelegate().selectionChanged(action, new BrowserHelper.HTMLDocument(DIRECTORY, null));
		assertFalse(action.isEnabled(), "a page that names no gadget");
	}
}
