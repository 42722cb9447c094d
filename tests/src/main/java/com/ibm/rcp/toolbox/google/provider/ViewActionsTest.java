/*
 * Drives the provider's toolbar actions end to end through the workbench: each test serves a
 * gadget spec from the loopback server in Gadgets, triggers an action contributed to the palette
 * or browser view, and polls until the palette or browser shows the expected result. runViewAction
 * only queues the action on the UI thread, so every check goes through window or waitFor rather
 * than asserting at once. All tests share one palette store, so they look at the last palette item
 * instead of counting items.
 */
package com.ibm.rcp.toolbox.google.provider;

import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.DIRECTORY;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.click;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.find;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.folder;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.hideBrowser;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.lastPalleteItem;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.page;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.runViewAction;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.serve;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.shownUrl;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.spec;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.ui;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.waitFor;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.window;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ibm.rcp.toolbox.internal.host.BrowserView;
import com.ibm.rcp.toolbox.internal.host.PalleteView;
import com.ibm.rcp.toolbox.internal.util.BrowserHelper;
import com.ibm.rcp.ui.browser.launcher.BrowserLauncher;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class ViewActionsTest {
	@Test
	void addGadgetByUrlFromThePalette() throws Exception {
		// A fresh folder keeps a cached download from another test from answering this url.
		String url = serve(folder() + "/u.xml", spec("title=\"By URL\"", "", ""));
		// showView returns the palette view whose toolbar holds the action; the dialog it opens
		// appears only after this call returns.
		runViewAction(ui(() -> page().showView(PalleteView.ID)), "com.ibm.rcp.toolbox.google.provider.addGadgetByURL");
		// Blocks until the input dialog is the active shell.
		InputDialog dialog = window(InputDialog.class);
		ui(() -> {
			// The first Text control in the dialog is the url field; null text lets any Text
			// match.
			find(dialog.getShell(), Text.class, null).setText(url);
			click(dialog.getShell(), IDialogConstants.OK_LABEL);
			return null;
		});
		// The new gadget is appended, so the last palette item is the one just added, and its
		// toString is the spec title.
		waitFor("the gadget in the palette", () -> "By URL".equals(lastPalleteItem().toString()));
	}

	@Test
	void searchOpensTheGadgetDirectory() throws Exception {
		// With no browser view, shownUrl returns null until the search opens one, so a directory
		// left showing by an earlier test cannot satisfy the wait.
		hideBrowser();
		runViewAction(ui(() -> page().showView(PalleteView.ID)), "com.ibm.rcp.toolbox.google.provider.searchForGadget");
		waitFor("the directory", () -> DIRECTORY.equals(shownUrl()));
	}

	@Test
	void addsTheGadgetOfADirectoryPage() throws Exception {
		String module = serve(folder() + "/d.xml", spec("title=\"From the directory\"", "", ""));
		// The directory page names its gadget in an encoded url parameter, which the add action
		// reads back.
		String gadgetPage = DIRECTORY + "&url=" + URLEncoder.encode(module, StandardCharsets.UTF_8);
		ui(() -> {
			// Opening the page in the embedded browser makes it the browser view's selection,
			// which the add action works from.
			BrowserLauncher.getLauncher().launchURLasEmbedded(gadgetPage, page(), new HashMap<>());
			return null;
		});
		waitFor("the gadget's page", () -> gadgetPage.equals(shownUrl()));
		runViewAction(ui(() -> page().findView(BrowserView.ID)), "com.ibm.rcp.toolbox.google.provider.addGadget");
		waitFor("the gadget in the palette", () -> "From the directory".equals(lastPalleteItem().toString()));

		// A bare Action only records the enabled state the delegate sets on it.
		Action action = new Action() {
		};
		// The plain directory url has no url parameter, so the delegate must disable the action.
		new AddGadgetViewActionDelegate().selectionChanged(action, new BrowserHelper.HTMLDocument(DIRECTORY, null));
		assertFalse(action.isEnabled(), "a page that names no gadget");
	}
}
