/*
 * Shows a web gadget inside an Eclipse view by loading a generated HTML page into an embedded web
 * browser. `init` and `setState` restore the gadget's URL, title, preferences and icon URL from a
 * memento. `createPartControl` builds a grid that holds the browser and an options panel, and only
 * one of the two is shown at a time. The page holds a script tag whose source is a module URL
 * built from a preference base URL, the encoded user preferences, the view height, the title and
 * the locale. The fields `_createPartControlCompleted` and `restartCase` let `init` act on
 * controls that already exist, or put off the first render until `createPartControl` has run.
 */
package com.ibm.rcp.toolbox.google.provider;

import com.ibm.rcp.browser.service.OpenWindowListener;
import com.ibm.rcp.browser.service.WebBrowser;
import com.ibm.rcp.browser.service.WindowEvent;
import com.ibm.rcp.toolbox.Widget;
import com.ibm.rcp.toolbox.WidgetPreference;
import com.ibm.rcp.toolbox.google.provider.internal.GadgetUtils;
import com.ibm.rcp.toolbox.google.provider.internal.Module;
import com.ibm.rcp.toolbox.internal.Toolbox;
import com.ibm.rcp.toolbox.internal.action.GenericExecution;
import com.ibm.rcp.toolbox.internal.cae.IParameterizedViewPart;
import com.ibm.rcp.toolbox.internal.stores.PalleteStore;
import com.ibm.rcp.toolbox.internal.util.FragmentUtils;
import com.ibm.rcp.toolbox.internal.util.ShelfHelper;
import com.ibm.rcp.toolbox.internal.util.UserPrefsComposite;
import com.ibm.rcp.toolbox.util.ViewWidgetHelper;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.UIJob;

public class GadgetContainerView extends ViewPart implements
			IParameterizedViewPart {

	public static final String ID = "com.ibm.rcp.toolbox.google.provider.GadgetContainerView";//$NON-NLS-1$
	private IActionBars _actionBars;
	private Composite _controlComposite;
	private WebBrowser browser;
	private GridData browserLayoutData;
	private Composite _optionsComposite;
	private GridData _optionsGridData;	
	private UserPrefsComposite _userPrefComposite;
	private Button _userPrefsOkButton;
	private boolean _createPartControlCompleted;
	private IMemento memoryData = null;	
	private boolean showOptionsAction = true;
	protected WidgetPreference[] userPreferences;
	private Module module;
	private boolean showOptionsOnCreate = false;
	private static ImageRegistry imageReg;
	private String viewImageUrl;
	private Image scaledTitleImage;
	private String itemId;
	private static final int IMAGE_SIZE = 16;
	
	/**
	 * Builds the static registry on the first call, so every instance of this view shares one
	 * registered icon. The registry owns the returned image, so callers do not dispose it.
	 */
	private Image getDefaultGadgetImage() {
		if(imageReg == null) {
			imageReg = new ImageRegistry();	
			ImageDescriptor imageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(
					Activator.PLUGIN_ID, "icons/google.gif"); //$NON-NLS-1$
			imageReg.put("titleIcon", imageDescriptor); //$NON-NLS-1$
		}
		return imageReg.get("titleIcon"); //$NON-NLS-1$
	}
	
	

	/**
	 * Runs in a background job started by `setState`. It records the URL and id in fields that
	 * `saveState` writes back, then fetches the image through the toolbox file cache, keyed by the
	 * item id. Any failure, including a null or malformed URL, returns null, so the default icon
	 * stays in place.
	 */
	private Image getGadgetImage(IMemento memento){
		String url = memento.getString("viewImageUrl"); //$NON-NLS-1$
		String itemId = memento.getString("id"); //$NON-NLS-1$
		viewImageUrl = url;
		this.itemId = itemId;
		
		try {
			URL imageUrl = new URL(url);
			URL cache = Toolbox.getDefault().getFileCache().fetchAndCache(imageUrl, itemId);
			if(cache == null) {
				return null;
			}
			ImageDescriptor  imageDescriptor = ImageDescriptor.createFromURL(cache);
			if(imageDescriptor == null) {
				return null;
			}
			return imageDescriptor.createImage();
		} catch (Exception e) {
			return null;
		}
		
		
	}
	
	/**
	 * A null image changes nothing. The perspective switcher icon is set only for non-shelf pages
	 * that have a known window and perspective, while the title image is set for any non-null
	 * image.
	 */
	private void setViewImage(Image image, boolean isShelfPage, IWorkbenchWindow workbenchWindow, IPerspectiveDescriptor perspectiveDescriptor) {
		if(image != null && !isShelfPage && workbenchWindow != null && perspectiveDescriptor != null){
			Activator.getDefault().getSwitcherService().setIcon(workbenchWindow, perspectiveDescriptor, image);
		}
		if(image != null) {	
			// The title image is a new scaled copy, e.g. a 32x32 icon becomes 16x16; the switcher
			// gets the unscaled image. The copy set before is disposed once replaced.
			Image oldTitleImage = scaledTitleImage;
			scaledTitleImage = new Image(image.getDevice(), image.getImageData().scaledTo(IMAGE_SIZE, IMAGE_SIZE));
			setTitleImage(scaledTitleImage);
			if (oldTitleImage != null)
				oldTitleImage.dispose();
		}
	}
	
	/**
	 * Both children are created before `showOptions` and `showBrowser` run, because those methods
	 * read their layout data. `_createPartControlCompleted` is set only after the controls exist,
	 * so later `init` calls know they can act on them directly.
	 */
	public void createPartControl(Composite parent) {
		_controlComposite = new Composite(parent, SWT.NONE);
		_controlComposite.setLayout(new GridLayout());	
		
		createBrowser(_controlComposite);			
		createOptionsComposite(_controlComposite);		
		showOptions(showOptionsOnCreate);	
		showBrowser(!showOptionsOnCreate);
		contributeToActionBars();
				
		_createPartControlCompleted = true;	
		// In the restart case the browser's first render is put off to a UI job.
		// `showBrowser(true)` above skips its own update when `restartCase` is set and options are
		// not shown, so the page is rendered once, not twice.
		if(restartCase && !showOptionsOnCreate) {
			UIJob updateBrowserUIJob = new UIJob("updateBrowser") { //$NON-NLS-1$
	            @Override
	            public IStatus runInUIThread(IProgressMonitor monitor) {		
	    			updateBrowser();
	    			restartCase = false;
	                return Status.OK_STATUS;
	            }
	        };
	        updateBrowserUIJob.schedule();
		}
	}
	
	/**
	 * The browser fills both directions of the grid, and its layout data is kept in a field so
	 * that `showBrowser` can exclude it from layout.
	 */
	public void createBrowser(Composite parent){	
		browser = new WebBrowser(parent, SWT.NONE, "ie");
		addOpenListener(browser);		
		browserLayoutData = new GridData();
		browserLayoutData.grabExcessHorizontalSpace = true;
		browserLayoutData.grabExcessVerticalSpace = true;
		browserLayoutData.horizontalAlignment = GridData.FILL;
		browserLayoutData.verticalAlignment = GridData.FILL;
		browser.setLayoutData(browserLayoutData);
		browser.setLayout(new FillLayout());
		browser.setBounds(_controlComposite.getClientArea());
		
		browser.addControlListener(new ControlListener() {				
			public void controlResized(ControlEvent e) {
				try {
					/*
					 * Keep the browser sized to the client area of the control composite.
					 */
					browser.setBounds(_controlComposite.getClientArea()); 
					
				} catch (Exception el) {
					el.printStackTrace();
				}
				
			}			
			public void controlMoved(ControlEvent e) {
				//nothing
			}
		});

	}
		
	/**
	 * Each pop-up request gets a new shell parented to this browser's shell, with the workbench
	 * window's images and the product name as its title. The listener is added to the new browser
	 * in turn, so pop-ups opened from pop-ups are handled the same way. `setBrowser` gives the new
	 * browser to the engine to load the requested page.
	 */
	private void addOpenListener(final WebBrowser browser) {
		browser.addOpenWindowListener(new OpenWindowListener() {
			public void open(WindowEvent event) {
	           	final Shell shell = new Shell(browser.getShell());
	           	shell.setImages(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getImages());
	           	shell.setLayout(new FillLayout());
	           	final WebBrowser webBrowser = new WebBrowser(shell, SWT.NONE,"ie");
				shell.setText(Platform.getProduct().getName());						
				addOpenListener(webBrowser);
				event.setBrowser(webBrowser);
				shell.open();
			}
		});
		
		
	}
	/**
	 * Does nothing until `setState` has stored a URL. A title that still holds an "__MSG"
	 * placeholder triggers localization first. The page is then regenerated from the current
	 * preferences and size.
	 */
	private void updateBrowser() {		
		if(!initialized())
			return;
		
		if(_title.indexOf("__MSG") > -1) //$NON-NLS-1$
			updateTitle();
		if(!_controlComposite.isDisposed())
		{	
			browser.setText(getHTMLForRendering());
		}			

	}

	
    private static final String BEGIN_HTML = "<html>\n";
    private static final String BODY_ONLOAD = "<body onload=\"onload();\"> \n";
    /**
     * The wrapper div starts hidden, and the script at the end of the page clears its visibility
     * once it has laid out the gadget's iframe.
     */
    private static final String BEGIN_DIV = "<div id=\"toolbox_gadget_container\" style=\"visibility:hidden\"> \n";
    /**
     * The script reads the window size through three browser-specific fallbacks. On load and on
     * every resize it removes the body margin, hides the first two table rows of the gadget
     * markup, and sizes the first iframe to the window minus 5 pixels of width and 30 of height;
     * for example, a 400x300 window gives a 395x270 iframe. If either row is missing, it returns
     * early and keeps the gadget's own layout.
     */
    private static final String END_DIV_AND_SCRIPT = "\t</div> \n\t" +
    		"<script language=\"javascript\" type=\"text/javascript\"> \n\t" +
    		"window.onresize= reSize; \n\t" +
    		"var myWidth = 0, myHeight = 0; \n\t" +
    		"getSize(); \n\t" +
    		"var scrollX = 0; scrollY=0; \n\n\t" +
    		
    		"function getSize() { \n\t" +
    		"  if( typeof( window.innerWidth ) == 'number' ) { \n\t" +
    		"    //Non-IE \n\t" +
    		"    myWidth = window.innerWidth; \n\t" +
    		"    myHeight = window.innerHeight; \n\t" +
    		"  } else if( document.documentElement && ( document.documentElement.clientWidth || document.documentElement.clientHeight ) ) { \n\t" +
    		"    //IE 6+ in 'standards compliant mode' \n\t" +
    		"    myWidth = document.documentElement.clientWidth; \n\t" +
    		"    myHeight = document.documentElement.clientHeight; \n\t" +
    		"  } else if( document.body && ( document.body.clientWidth || document.body.clientHeight ) ) { \n\t" +
    		"    //IE 4 compatible \n\t" +
    		"    myWidth = document.body.clientWidth; \n\t" +
    		"    myHeight = document.body.clientHeight; \n\t" +
    		"  } \n\t" +
    		"} \n\t" +
    		"function reSize()  \n\t{ \n\t\t" +
    		"getSize();   \n\t\t" +
    		"var screenHeight = myHeight - 30; \n\t\t" +
    		"var screenWidth = myWidth -5; \n\t\t" +
    		"var body = document.getElementsByTagName(\"body\")[0]; \n\t\t" +
    		"var title_tr = document.getElementsByTagName(\"tr\")[0]; \n\t\t" +
    		"var space_tr= document.getElementsByTagName(\"tr\")[1]; \n\t\t" +
    		"var iframe = document.getElementsByTagName(\"iframe\")[0]; \n\t\t" +
    		"//this can be brittle if Google changes this to not use a table.... \n\t\t" +
    		"// so if either ones of these is null we abort and use their default layout. \n\t\t" +
    		"if(title_tr == null || space_tr == null) \n\t\t\treturn; \n\t\t" +
    		"body.style.margin=\"0px\"; \n\t\t" +
    		"body.style.offset=\"0px\"; \n\t\t" +
    		"//hide the first two rows of the table \n\t\t" +
    		"title_tr.style.display = \"none\"; \n\t\t" +
    		"space_tr.style.display = \"none\"; \n\t\t" +
    		"if(iframe == null ) \n\t\t\treturn; \n\t\t" +
    		"iframe.parentNode.style.border=\"0px\"; \n\t\t" +
    		"iframe.parentNode.style.padding=\"0px\"; \n\t\t" +
    		"iframe.style.height = screenHeight; \n\t\t" +
    		"iframe.style.width = screenWidth; \n\t\t" +
    		"iframe.border=\"0px\"; \n\t\t" +
    		"iframe.padding=\"0px\"; \n\t\t" +
    		"var divWrapper = document.getElementById(\"toolbox_gadget_container\"); \n       " +
    		"// clear the display:none so we show it \n\t\tdivWrapper.style.visibility = \"\";  \n\t} \n\t" +
    		"function onload(){ \n\t\treSize(); \n\t} \n\t" +
    		"</script> \n";
    		
	private static String END_BODY =    
			" </body> \n\t" +
			"</html>\t"; 
	/**
	 * Opens the script tag that `getModuleScriptTag` completes with the module URL and closing
	 * tag.
	 */
	private static final String BEGIN_SCRIPT_TAG = "<script src=\"";

	/**
	 * A fixed parameter, already URL-encoded, so it is appended to every module URL without
	 * passing through `URLEncoder`.
	 */
	private static final String NO_BORDER = "border=%23ffffff%7C3px%2C1px+solid+%23999999";  //$NON-NLS-1$

	/**
	 * Order matters: the module script tag sits inside the hidden div that END_DIV_AND_SCRIPT
	 * closes, and the body's onload runs the script that reveals it.
	 */
	private String getHTMLForRendering() {				
		StringBuilder buf = new StringBuilder();
		buf.append(BEGIN_HTML);
		buf.append(BODY_ONLOAD);
		buf.append(BEGIN_DIV);
		// The module script sits inside the hidden div, so whatever it writes appears only when
		// the resize script reveals the div.
		buf.append(getModuleScriptTag());
		buf.append("\n").append(END_DIV_AND_SCRIPT).append(END_BODY); //$NON-NLS-1$
		return buf.toString();	
	}
	
	/**
	 * `url` starts as an empty string, so any render requested before `setState` stores a URL is
	 * skipped.
	 */
	private boolean initialized() {
		if (url == null || url.equals("")) //$NON-NLS-1$
			return false;
		return true;

	}
	
	/**
	 * The panel's resize listener keeps it sized to the control composite's client area. The
	 * preference form is built here only when options are shown on creation; otherwise
	 * `toggleOptions` builds it later.
	 */
	private Composite createOptionsComposite(Composite parent) {
		_optionsGridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, true );
		_optionsComposite = new Composite(parent,SWT.NONE);
		_optionsComposite.addControlListener(new ControlListener() {
			
			public void controlResized(ControlEvent e) {
				_optionsComposite.setBounds(_controlComposite.getClientArea());				
			}
			
			public void controlMoved(ControlEvent e) {				
			}
		});
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 0;
		_optionsComposite.setLayout(layout);
		_optionsComposite.setLayoutData(_optionsGridData);
		if (showOptionsOnCreate) {
			updateUserPreferencesComposite();
		}
		
		return _optionsComposite;
	}
	
	/**
	 * Does nothing until preferences are restored and the panel exists. Each call rebuilds the
	 * form from the current `userPreferences` array, so values set through `setParameter` show up
	 * the next time options open.
	 */
	private void updateUserPreferencesComposite() {
		if (userPreferences != null && _optionsComposite != null) {
			// The previous form and its button row are disposed before new ones are built, so only
			// one is shown.
			if (_userPrefComposite != null) {
				_userPrefComposite.dispose();
				// The OK button's parent is the button row created below, so disposing that parent
				// removes both the row and the button.
				_userPrefsOkButton.getParent().dispose();
			}
			// Every change event from the form revalidates the preferences and enables OK only
			// when `validatePreferences` returns true.
			Listener l = new Listener() {
				public void handleEvent(Event event) {
					if (_userPrefsOkButton != null) {
						_userPrefsOkButton.setEnabled(_userPrefComposite
								.validatePreferences());
					}
				}
			};
			_userPrefComposite = new UserPrefsComposite(_optionsComposite,
					userPreferences, Messages
							.getString("GadgetContainerView.settings"), l);
			Composite _buttonComp = new Composite(_optionsComposite, SWT.NONE);
			_buttonComp.setLayout(new GridLayout(1, false));
			_buttonComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			_buttonComp.setBackground(_optionsComposite.getDisplay()
					.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			_userPrefsOkButton = new Button(_buttonComp, SWT.NONE);
			GridData buttonGridData = new GridData(SWT.RIGHT, SWT.BOTTOM, true,
					false, 1, 1);
			buttonGridData.widthHint = computeButtonSize(_userPrefsOkButton);
			_userPrefsOkButton.setLayoutData(buttonGridData);
			_userPrefsOkButton.setText(IDialogConstants.OK_LABEL);
			_userPrefsOkButton.addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent e) {
					//nothing
				}

				// Applying the values and then switching back to the browser regenerates the page,
				// because `showBrowser(true)` calls `updateBrowser` once `restartCase` is clear.
				public void widgetSelected(SelectionEvent e) {
					_userPrefComposite.applyUserPrefs();
					toggleOptions(false);
					updateTitle();
				}

			});
			// OK starts disabled until the first change event validates the form.
			_userPrefsOkButton.setEnabled(false);

			// Lays out the panel again so the newly created form and button row get their
			// positions.
			_optionsComposite.layout();
		}
	}
	
	/**
	 * Returns 0 for a disposed button; otherwise it returns the larger of 61 horizontal dialog
	 * units in the parent's font and the button's natural width. With an average character width
	 * of 6 pixels, 61 units come to about 92 pixels. The GC is disposed as soon as the font
	 * metrics have been read.
	 */
	private static int computeButtonSize(Button button) {
		if (button.isDisposed()) {
			return 0;
		}
		GC gc = new GC(button.getParent());
		FontMetrics fontMetrics = gc.getFontMetrics();
		gc.dispose();
		return Math.max(Dialog.convertHorizontalDLUsToPixels(fontMetrics, 61),
				button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
	}
	
	/**
	 * `exclude` keeps the hidden panel from taking grid space, and `layout(true, true)` recomputes
	 * every descendant of the control composite so the change takes effect.
	 */
	private void showOptions(boolean showIt) {
		_optionsGridData.exclude = !showIt;
		_optionsComposite.setVisible(showIt);
		_optionsComposite.getParent().layout(true, true);
	}
	
	/**
	 * Returns early when the options panel does not exist yet, that is, before `createPartControl`
	 * has run.
	 */
	private void showBrowser(boolean showIt) {
		if(_optionsComposite == null)
			return;
		
		/*
		 * Give the browser the full bounds of the control composite.
		 */
		browser.setBounds(_controlComposite.getBounds());		
		browser.setVisible(showIt);		
		browserLayoutData.exclude = !showIt;
		// Renders every time the browser is shown, except in the restart case without options,
		// which the UI job in `createPartControl` handles. After rendering, `restartCase` is
		// cleared so that later calls render normally.
		if (showIt && (!restartCase || showOptionsOnCreate)) {  ///So we dont get updateBrowser twice
			updateBrowser();
			restartCase = false;
		}
	}

	/**
	 * When options open, the form is rebuilt from the current preferences before the browser is
	 * hidden and the panel is shown.
	 */
	private void toggleOptions(boolean showOptions) {
		if (showOptions) {
			updateUserPreferencesComposite();
			showBrowser(false);
			showOptions(true);
		} else {
			showOptions(false);
			showBrowser(true);
		}
		
	}
	
	/**
	 * Keeps the action bars so that `clearLocalToolbar` can empty the view toolbar when the
	 * memento asks to hide the options action.
	 */
	private void contributeToActionBars() {
		_actionBars = getViewSite().getActionBars();		
	}
	
	private void clearLocalToolbar()
	{
		IToolBarManager manager =_actionBars.getToolBarManager();	
		manager.removeAll();		
	}
	
	/**
	 * A title still holding an "__MSG" placeholder is sent as null, so no title parameter is
	 * added. The URL is joined with "&amp;" because it goes into an HTML attribute.
	 */
	protected String getModuleScriptTag() {
		String realTitle = _title;
		if (_title.indexOf("__MSG") > -1) //$NON-NLS-1$
			realTitle = null;
		// The separator is "&amp;" because the URL is placed inside the src attribute of an HTML
		// script tag.
		String scriptTag = BEGIN_SCRIPT_TAG
				+ createGModuleUrl(getUrl(), realTitle, getWidth(),
						getHeight(), "&amp;") + "&amp;output=js\"></script>"; //$NON-NLS-1$ //$NON-NLS-2$

		return scriptTag;
	}
	
	/**
	 * Appends "url=" directly to the base value from the plugin preferences, so that value must
	 * already end where a query parameter can start. It then adds one "up_" parameter for each
	 * preference, followed by `synd`, `w`, `h`, the optional title, the border parameter, and the
	 * language and country. For example, preference color=red with height 200 gives
	 * "...url=<encoded>&amp;up_color=red&amp;synd=open&amp;w=auto&amp;h=200&amp;" before the
	 * title.
	 */
	private String createGModuleUrl(String baseUrl, String title, int width,
			int height, String part) {

		String sFullUrl = Activator.getDefault().getPluginPreferences()
				.getString(Activator.GMODULE_BASE_URL);
		try {
			sFullUrl = sFullUrl + "url=" + URLEncoder.encode(baseUrl, "UTF-8");//$NON-NLS-1$ //$NON-NLS-2$
			// `userPreferences` must be non-null here; each name and value is form-encoded as
			// UTF-8.
			for (int i = 0; i < userPreferences.length; i++) {
				String key = userPreferences[i].getName();
				String value = userPreferences[i].getValue();
				String _pref = "up_" + key; //$NON-NLS-1$				
				sFullUrl = sFullUrl + part
						+ URLEncoder.encode(_pref, "UTF-8") + "=" //$NON-NLS-1$ //$NON-NLS-2$
						+ URLEncoder.encode(value, "UTF-8"); //$NON-NLS-1$
			}
			// The separator after the height lets the title, or the border parameter when there is
			// no title, follow without adding another one.
			sFullUrl = sFullUrl + part + "synd=open" + part + "w=auto" + part + "h=" + height + part; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

			if (title != null) {
				sFullUrl = sFullUrl + "title=" + URLEncoder.encode(title, "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			sFullUrl = sFullUrl + part + NO_BORDER;
		
			Locale loc = getLocale();
			// An empty country is skipped, so a language-only locale sends "lang" alone.
			if (loc != null) {
				String lang = loc.getLanguage();
				String country = loc.getCountry();
				if (lang != null) {
					sFullUrl = sFullUrl + part + "lang=" + URLEncoder.encode(lang, "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		        }
				if ((country != null) && (country.length() > 0)) {
					sFullUrl = sFullUrl + part + "country=" + URLEncoder.encode(country, "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		        }
		    }
			
		} catch (UnsupportedEncodingException e) {
		}

		// Java requires UTF-8 support, so the encoding exception does not occur, and the URL built
		// so far is returned.
		return sFullUrl;
	}
	
	private Locale getLocale() {
		return GadgetUtils.getGoogleLocale();
	}
	
	private String url = ""; //$NON-NLS-1$
	/**
	 * Restored from the memento, and it may hold an "__MSG" placeholder until the module is
	 * localized.
	 */
	private String _title;
	/**
	 * Kept only so that `saveState` can write it back.
	 */
	private String _providerID;
	/*
	 * Set when the state is restored before the part control exists; the browser
	 * is then updated once, after the control has been created.
	 */
	private boolean restartCase;
	
	public void setFocus() {
		if(_controlComposite != null && !_controlComposite.isDisposed())
			_controlComposite.setFocus();
		
		
	}
	
	private void setUrl(String url) {
		this.url = url;
		
	}

	/**
	 * Both size getters read the control composite, so building the module URL requires
	 * `createPartControl` to have run.
	 */
	public int getHeight() {
		return _controlComposite.getClientArea().height;
	}

	public int getWidth() {
		return _controlComposite.getClientArea().width;
	}

	public String getUrl() {		
		return url;		
	}
	
	/**
	 * `preInit` may return a different memento, and that memento is the one passed to
	 * `super.init`. With no memento or rejected state, the method returns before `postInit`. If
	 * the controls exist and the options action is hidden, the toolbar is cleared and the browser
	 * shown; otherwise options open unless the required preferences are already valid. If the
	 * controls do not exist yet, it records which panel to show first and sets `restartCase`.
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		memoryData = ViewWidgetHelper.getInstance().preInit(this, site, memento);
		super.init(site, memoryData);
		if (memoryData == null)
			return;
		else {
			if (!setState(memoryData))
				return;
		}

		if (_createPartControlCompleted) {
			if (!showOptionsAction){				
				clearLocalToolbar();
				showBrowser(true);
			}
			else{
				/* validateRequiredPreferences returns true only when preferences are already set correctly */
				if (GenericExecution.validateRequiredPreferences(userPreferences)) {
					toggleOptions(false);
				}			
				else {
					toggleOptions(true);
				}
			}
		}
		else {		
			showOptionsOnCreate = !GenericExecution.validateRequiredPreferences(userPreferences);			
			restartCase = true;
		}
			
		ViewWidgetHelper.getInstance().postInit(this, site, true);
	}

	/**
	 * `Boolean.parseBoolean` treats a missing or non-"true" `hideOptions` value as false, so the
	 * options action stays enabled. An empty URL rejects the state before the title, icon or
	 * preferences are read. The default icon is set at once, and a custom icon is fetched in the
	 * background.
	 */
	public boolean setState(IMemento memento) {
		
		_providerID = memento.getString("providerId"); //$NON-NLS-1$
		String hideOptionsAction = memento.getString("hideOptions"); //$NON-NLS-1$
		showOptionsAction = !Boolean.parseBoolean(hideOptionsAction);		
		String memUrl = memento.getString("url"); //$NON-NLS-1$
		if (memUrl == null || memUrl.equals("")) { //$NON-NLS-1$
			return false;
		}
		setUrl(memUrl);

		_title = memento.getString("title"); //$NON-NLS-1$
		
		final String imageUrl = memento.getString("viewImageUrl"); //$NON-NLS-1$
		IWorkbenchWindow workbenchWindow = getViewSite().getWorkbenchWindow();
		IWorkbenchPage workbenchPage = getViewSite().getPage();
		IPerspectiveDescriptor pp = null;
		if (workbenchPage != null){
			pp = workbenchPage.getPerspective();
		}
		final IPerspectiveDescriptor perspectiveDescriptor = pp;
		// Held in final locals because the job's anonymous classes read them later.
		final boolean isShelfPage =  ShelfHelper.isShelfPage(this);
		setViewImage(getDefaultGadgetImage(), isShelfPage, workbenchWindow, perspectiveDescriptor);
	
		if(imageUrl != null && imageUrl.length() >0 ) {
			Job job = new Job("setViewImageJob") {//$NON-NLS-1$

				@Override
				protected IStatus run(IProgressMonitor monitor) {					
					// The image is fetched off the UI thread, and only applying it to widgets is
					// scheduled as a UI job.
					final Image image = getGadgetImage(memento);
					if(image != null){
						UIJob updatePageImageUIJob = new UIJob("updatePageImage") { //$NON-NLS-1$
				            @Override
				            public IStatus runInUIThread(IProgressMonitor monitor) {		
				    			
				            	
				            	setViewImage(image, isShelfPage, workbenchWindow, perspectiveDescriptor);
				    			
				                return Status.OK_STATUS;
				            }
				        };
				        updatePageImageUIJob.schedule();
					}
					
					return Status.OK_STATUS;
				}				
			};
			job.schedule();
		}
		
		userPreferences = FragmentUtils.memementoToPrefs(memento);		
		String moduleId = memento.getString(Module.ITEM_ID);
		Widget item = PalleteStore.getInstance().getPalleteItem(moduleId);
		// `instanceof` is also false when the store returns null, which leads to the fallback
		// module below.
		if (item instanceof Module) {
			module = (Module) item;
		}
		else {
			module = null;
		}
		if (module == null) {
			String name = memento.getString("title");  // need title before trying to localize module's title //$NON-NLS-1$
			String description = memento.getString("description"); //$NON-NLS-1$
			// Builds a module from the memento's title and description, with this view's URL and
			// preferences, when the palette store has none.
			module = new Module(moduleId, name, null, description, null);
			module.setUrl(memUrl);
			module.setPreferences(userPreferences);
		}
		else {
			// A module from the palette store is updated with this view's preference array.
			module.updatePrefReference(userPreferences);
		}
						
		updateTitle();

		// The title is updated before this check, so a failed restore can still rename the view.
		if (userPreferences == null) {
			System.err.println("setState() failed");
			return false;
		}	
		return true;
	}
	
	/**
	 * Does nothing when the module or its title is null. A placeholder title that needs
	 * localization is localized in a background job, and the part name is set in a UI job
	 * afterwards. Any other non-empty title is applied only when it differs from the current
	 * title.
	 */
	private void updateTitle() {
		if (module != null) {
			String title = module.getTitle();
			if (title != null) {
					if (title.indexOf("__MSG") > -1 && module.isLocalizationRequired()) { //$NON-NLS-1$
						Job job = new Job("localize module") { //$NON-NLS-1$
							protected IStatus run(IProgressMonitor monitor) {
								module.localize();
								final String title = module.getTitle();
								UIJob updateGadgetTitleUIJob = new UIJob("update gadget title") { //$NON-NLS-1$
						            @Override
						            public IStatus runInUIThread(IProgressMonitor monitor) {
						            	setPartName(title);
						                return Status.OK_STATUS;
						            }
						        };
						        updateGadgetTitleUIJob.schedule();
								return Status.OK_STATUS;
							}
						}; 	
						job.schedule();
					}
					else if (!title.equals("") && !title.equals(getTitle())){ //$NON-NLS-1$
						setPartName(title);
					}
			}
		}
	}
	
	/**
	 * Returns the same array the view uses to build module URLs, so changes to its elements affect
	 * the next render.
	 */
	public WidgetPreference[] getParameters() {
		return userPreferences;
	}
	
	/**
	 * Rejects an empty name, and any name that `FragmentUtils` does not set. Once the controls
	 * exist, a UI job hides the options and re-renders the browser; before that, the new value is
	 * simply picked up by the first render.
	 */
	public boolean setParameter(String name, String newValue) {
		if (name == null || name.equals("")) //$NON-NLS-1$
			return false;
		
		if(!FragmentUtils.setPreference(userPreferences, name, newValue))
			return false;		
		
		if(_createPartControlCompleted) {

			UIJob updateBrowserUIJob = new UIJob("updateBrowserUIJob") { //$NON-NLS-1$
	            @Override
	            public IStatus runInUIThread(IProgressMonitor monitor) {		
	    			
	    			showOptions(false);
	    			showBrowser(true);		
	                return Status.OK_STATUS;
	            }
	        };
	        updateBrowserUIJob.schedule();
		}			
		
		return true;
	}
	

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#saveState(org.eclipse.ui.IMemento)
	 */
	public void saveState(IMemento memento) {
		// The module id is written separately, and `ViewWidgetHelper` stores the rest of the
		// restored state so that `setState` can read it back.
		super.saveState(memento);		
		if (module != null) {	
			memento.putString(Module.ITEM_ID, module.getID());
		}		
		ViewWidgetHelper.getInstance().saveState(memento, url, _title, userPreferences,_providerID, viewImageUrl, itemId);		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#dispose()
	 */
	public void dispose() {		
		// The scaled title image belongs to this view and is disposed last, after the helper and
		// the superclass have released the part.
		ViewWidgetHelper.getInstance().dispose(this);
		super.dispose();
		if (scaledTitleImage != null)
			scaledTitleImage.dispose();
	}
	
	public WebBrowser getWebBrowser()
	{
		// Null until `createPartControl` has run.
		return browser;
	}	
}
