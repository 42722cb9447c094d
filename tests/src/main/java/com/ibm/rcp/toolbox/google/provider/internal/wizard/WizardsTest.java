/*
 * Walks the gadget wizards through their dialogs: the getting started wizard launched from the
 * palette toolbar, the builder wizard opened directly on a directory url, and the wizard
 * contribution found through ProviderRegistry. Dialogs open asynchronously and are found with
 * window, then a whole sequence of clicks and page checks runs inside one ui call so each check
 * sees the state right after its click. The pages run from the getting started page to the terms
 * page, whose Next reads the gadget, and on to the creator page.
 */
package com.ibm.rcp.toolbox.google.provider.internal.wizard;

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
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcp.toolbox.ProviderRegistry;
import com.ibm.rcp.toolbox.google.provider.Messages;
import com.ibm.rcp.toolbox.google.provider.internal.GoogleWidgetWizardContribution;
import com.ibm.rcp.toolbox.internal.host.PalleteView;
import com.ibm.rcp.toolbox.internal.util.BrowserHelper.HTMLDocument;
import com.ibm.rcp.toolbox.internal.wizard.WizardDialogWithBuilderCount;
import com.ibm.rcp.toolbox.wizards.BaseBuilderWizard;
import com.ibm.rcp.toolbox.wizards.WidgetWizardContribution;
import com.ibm.rcp.toolbox.wizards.pages.WidgetCreatorPage;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class WizardsTest {
	/**
	 * Runs the palette's getting started action and waits for its wizard dialog to become the
	 * active shell.
	 */
	private static WizardDialogWithBuilderCount startGettingStarted() throws InterruptedException {
		runViewAction(ui(() -> page().showView(PalleteView.ID)), "com.ibm.rcp.toolbox.google.provider.gettingStarted");
		return window(WizardDialogWithBuilderCount.class);
	}

	@Test
	void gettingStartedAddsTheGadgetAtATypedUrl() throws Exception {
		String url = serve(folder() + "/g.xml", spec("title=\"Started\"", "", ""));
		WizardDialogWithBuilderCount dialog = startGettingStarted();
		ui(() -> {
			// Choosing the by-url option leaves the page unable to advance until a url is typed.
			click(dialog.getShell(), GadgetGettingStartedPage.BYURL_LABEL);
			assertFalse(dialog.getCurrentPage().canFlipToNextPage(), "no URL yet");
			find(dialog.getShell(), Text.class, null).setText(url);
			click(dialog.getShell(), IDialogConstants.NEXT_LABEL);
			assertTrue(dialog.getCurrentPage() instanceof GoogleTermsPage);
			// Next on the terms page reads the gadget; reaching the creator page shows it was
			// read.
			click(dialog.getShell(), IDialogConstants.NEXT_LABEL);
			assertTrue(dialog.getCurrentPage() instanceof WidgetCreatorPage, "the gadget was downloaded");
			click(dialog.getShell(), IDialogConstants.FINISH_LABEL);
			return null;
		});
		// True only once finishing has completed.
		assertTrue(dialog.getFinishDone());
		assertEquals("Started", lastPalleteItem().toString());
	}

	@Test
	void gettingStartedBrowsesTheDirectory() throws Exception {
		// Hidden first so a browser left showing the directory by another test cannot satisfy the
		// wait.
		hideBrowser();
		WizardDialogWithBuilderCount dialog = startGettingStarted();
		ui(() -> {
			// Finishing without choosing a url browses the directory.
			click(dialog.getShell(), IDialogConstants.FINISH_LABEL);
			return null;
		});
		waitFor("the directory", () -> DIRECTORY.equals(shownUrl()));
	}

	@Test
	void termsPageReportsAGadgetThatCannotBeRead() throws Exception {
		// A url in a served folder with no file behind it, answered with 404.
		String missing = serve(folder() + "/x.txt", "").replace("x.txt", "missing.xml");
		GadgetBuilderWizard wizard = new GadgetBuilderWizard();
		// The wizard starts on a directory page naming the missing module.
		wizard.setUrl(DIRECTORY + "&url=" + URLEncoder.encode(missing, StandardCharsets.UTF_8));
		// open blocks until the dialog closes, so it is queued on the UI thread and the dialog
		// found afterwards with window.
		Display.getDefault().asyncExec(() -> new WizardDialogWithBuilderCount(null, wizard).open());
		WizardDialogWithBuilderCount dialog = window(WizardDialogWithBuilderCount.class);
		ui(() -> {
			click(dialog.getShell(), IDialogConstants.NEXT_LABEL);
			// Reading fails, so Next leaves the wizard on the terms page with the failure message
			// shown.
			assertTrue(dialog.getCurrentPage() instanceof GoogleTermsPage, "stays on the page");
			assertEquals(Messages.getString("GoogleTermsPage.failed"), ((GoogleTermsPage) dialog.getCurrentPage()).getErrorMessage());
			// The wizard's url has already been replaced by the module url taken from the
			// directory page.
			assertEquals(missing, wizard.getUrl(), "the module of the directory page");
			// close returns a value, which serves as the callable's result.
			return dialog.close();
		});
	}

	@Test
	void contributionMakesWizardsFromDirectoryPages() {
		// The first registered contribution is taken; the next assertion confirms it is the Google
		// one.
		WidgetWizardContribution contribution = ProviderRegistry.createAll("wizardContributions", WidgetWizardContribution.class).get(0);
		HTMLDocument directoryPage = new HTMLDocument(DIRECTORY + "&url=x.xml", "A gadget");

		assertTrue(contribution instanceof GoogleWidgetWizardContribution);
		// A directory url naming a module is accepted; an ordinary page is refused.
		assertTrue(contribution.canCreateWidgetFromSelection(null, directoryPage));
		assertFalse(contribution.canCreateWidgetFromSelection(null, new HTMLDocument("http://localhost/page.html", "Page")));
		// Both wizard kinds receive the directory page url itself, not the module url.
		assertEquals(directoryPage.getURL(), contribution.getCreateWidgetSidebarWizard(null, directoryPage).getUrl());
		BaseBuilderWizard fromNode = (BaseBuilderWizard) contribution.getCreateWidgetWizardNodes(null, directoryPage)[0].getWizard();
		assertEquals(directoryPage.getURL(), fromNode.getUrl());
		assertTrue(contribution.getGettingStartedWidgetWizardNode().getWizard() instanceof GadgetGettingStartedWizard);
	}
}
