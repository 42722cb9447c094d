package com.ibm.rcp.toolbox.google.provider.internal;

import com.ibm.rcp.threading.monitor.ThreadingViolationMonitor;
import com.ibm.rcp.toolbox.ViewWidget;
import com.ibm.rcp.toolbox.WidgetPreference;
import com.ibm.rcp.toolbox.WidgetProvider;
import com.ibm.rcp.toolbox.google.provider.GadgetContainerView;
import com.ibm.rcp.toolbox.google.provider.Messages;
import com.ibm.rcp.toolbox.internal.Toolbox;
import com.ibm.rcp.toolbox.internal.stores.FileCache;
import com.ibm.rcp.toolbox.internal.util.UrlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Module implements the static model of a GoogleGadget widget.
 */
public class Module extends ViewWidget {
	
    public static final String ITEM_ID = "itemID"; //$NON-NLS-1$
	
    private static final String HTTP_GMODULES_COM = "http://gmodules.com/"; //$NON-NLS-1$
	private static final String IG_MODULES = "/ig/modules/"; //$NON-NLS-1$
	
    private String _directory_title; 
    public static String GOOGLE_GADGET_DEFAULT = Messages.getString("GooglePalleteProvider.googleGadget"); //$NON-NLS-1$
    
    private Document _document;
	private Properties messageProperties;
	/**
	 * Set once localization has been tried; it is never reset.
	 */
	private boolean hasLoadedLocale = false;
    protected boolean modified;
    
    FileCache fileCache = Toolbox.getDefault().getFileCache();
    
    // True when the Module was created with only a provider.
    // The first setUrl call then fetches the gadget specification document.
    boolean fetchOnSetURL = false;
    
    // Used to store unlocalized form of the title so it can be localized again
    public static String NON_TRANSLATED_TITLE = "nonTranslatedTitle";  //$NON-NLS-1$
   

	/**
	 * Construct a new google gadget module with the given fields.
	 */
    public Module(String id, String title, String description,
			String url, WidgetProvider provider) {
	    super(id, title, url, description, provider);
	}

	/**
	 * Construct a new google gadget module whose fields are read
	 * from the gadget specification once the URL is set.
	 */
    public Module(WidgetProvider provider) {
    	this.provider = provider;
    	this.fetchOnSetURL = true;
    }

    /**
     * Override the setting of the url to go ahead and parse the google extension
     * information.
     */
    public void setUrl(String url) {
    	// Any exception is logged and swallowed, so setUrl never throws. The spec is fetched over
    	// the network if it is not cached.
    	try {
    		super.setUrl(url);
    		if (fetchOnSetURL) {
    			Document doc = getGadgetSpecDocument(url, true);
    			if (doc != null) {
    				updateFieldsFromDoc(doc);
					// If we're using the google proxy, we've already fetched any
					// localization related info. Otherwise, we need to fetch it
					// here.
    				if (!useGoogleGadgetSpecProxyCache())
    					localize();
    			}
    			else {
    				// Add to error log
    				System.err.println(
    						Messages.getString("Module.parseError") + url); //$NON-NLS-1$
    			}
    		}
    	}
    	catch (Exception e) {
    		// Add to error log
    		System.err.println(
    				Messages.getString("Module.parseError") + url); //$NON-NLS-1$
    		e.printStackTrace();
    	}
    	finally {
    		// Reset on every path, so only the first setUrl after Module(provider) reads the spec,
    		// even if that read failed.
    		fetchOnSetURL = false;
    	}
    }

    
	/**
	 * Returns the url, wrapped in the gmodules proxy url when the
	 * proxy cache setting is on.
	 */
	private String getGoogleProxyUrl(String url) {
		if (!useGoogleProxyCache())
			return url;
		else {
			return HTTP_GMODULES_COM+"ig/proxy?url="+URLEncoder.encode(url, StandardCharsets.UTF_8); //$NON-NLS-1$
		}
	}

    /**
     * On unless the system property is set to "true", in any case.
     */
    static boolean useGoogleProxyCache() {
	    return !Boolean.getBoolean("com.ibm.toolbox.google.provider.GoogleProxyCache.disable"); //$NON-NLS-1$
    }

	/**
	 * Off unless the system property is set to "true".
	 */
	static boolean useGoogleGadgetSpecProxyCache() {
		return Boolean.getBoolean("com.ibm.toolbox.google.provider.GoogleGadgetSpecProxyCache.enabled"); //$NON-NLS-1$
	}

	// By default the gadget specification is read directly, without the
	// gadget spec proxy.
	static String getGadgetSpecProxyUrl(String originalURL) {
        if (useGoogleGadgetSpecProxyCache()) {
            // Only the language is sent as hl; the country is dropped.
            String lang = GadgetUtils.getGoogleLocale().getLanguage();
            return HTTP_GMODULES_COM+"ig/gadgetspec?url="+URLEncoder.encode(originalURL, StandardCharsets.UTF_8)+"&hl="+lang; //$NON-NLS-1$ //$NON-NLS-2$
        }
        else
            return originalURL;
    }

	/**
	 * Update the module fields and user preferences from the gadget specification.
	 * @param document
	 */
	private void updateFieldsFromDoc(Document document) {
		updateModuleFieldsFromDoc(document);
        // Calls super directly because createUserPrefs has already pointed each UserPref at this
        // module.
        super.setPreferences(createUserPrefs(document));
	}

	/**
	 * The title comes from the spec only while setTitle has not changed it. The directory title
	 * and thumbnail are always overwritten. The screenshot is used only when the thumbnail
	 * attribute is absent, not when it is empty.
	 */
	private void updateModuleFieldsFromDoc(Document document) {
		if (!modified){
			// If the module hasn't been modified, then
			// we can reset the title from the document.
			String title = getModulePrefAttrib(document, "title"); //$NON-NLS-1$
			super.setTitle(title); 
		}
        this._directory_title = getModulePrefAttrib(document, "directory_title"); //$NON-NLS-1$
        String thumbnailUrl = getModulePrefAttrib(document, "thumbnail");  //$NON-NLS-1$
        if (thumbnailUrl == null)
            thumbnailUrl = getModulePrefAttrib(document, "screenshot");  //$NON-NLS-1$
        super.setThumbnailUrl(thumbnailUrl);
	}

	/**
	 * Fetch the message info and parse it.
	 */
	private boolean loadMessageProperties(String url, boolean doNetworkRequest) {
		try {
			Document document = getGadgetSpecDocument(url, doNetworkRequest);
			// With no network request allowed, a cache miss leaves hasLoadedLocale unset, so a
			// later call that may fetch can still try. Once a fetch was possible, the flag is set
			// whether or not it succeeded.
			if (document == null) {
				// Failed to get the gadget spec document, so error out.
				if (doNetworkRequest)
					// We had enough info to have tried a network 
					// request, so answer the question.
					hasLoadedLocale = true;
                return false;
			}
			
			// Localization info is in the Locale elements.
	        NodeList localeList = document.getElementsByTagName("Locale");  //$NON-NLS-1$
            if (localeList != null && localeList.getLength() > 0)
				messageProperties =
						getModuleMessages(url, localeList, doNetworkRequest);
			else {
				// Nothing to get for localization, we checked.
				hasLoadedLocale = true;
			}
	        
			// Ensure we're done.  We will not want to keep trying, if
			// we've failed to retrieve or parse the messages xml file.
			if (messageProperties != null) {
				// Well.. we successfully retrieved and parsed the messages
				// file.  It doesn't matter if there are no entries, we tried.
				hasLoadedLocale = true;
				return true;
			} else if (doNetworkRequest) {
				// We had enough info to have tried a network 
				// request, so answer the question.
				hasLoadedLocale = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (doNetworkRequest)
				// We had enough info to have tried a network 
				// request, so answer the question.
				hasLoadedLocale = true;
        }
        // False tells localizeString to return its input unchanged.
        return false;
	}

    /**
     * Synchronized on the module, so fetches for this module run one at a time. The UI thread
     * check runs before the network fetch.
     */
    private synchronized URL getLocalGadgetSpecDocumentWithNetRequest(String url) {
        ThreadingViolationMonitor.getInstance().checkUIThreadAccess(true);
        return fileCache.fetchAndCache(url, getID());
    }

    /**
     * Creates a document builder factory that does not resolve external
     * entities or external DTDs.
     */
    private static DocumentBuilderFactory newDocumentBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
        } catch (ParserConfigurationException e) {
            // The parser does not support these features.
        }
        // If one setFeature call throws, the features after it are not set.
        return factory;
    }

    /**
     * Create a document from the given url.
     * @param url
     * @param doFetch - if true then a network request should be made
     * 					if the file is not in the cache.
     * @return null if the document is not in the cache and doFetch is false,
     * 				if fetching it failed, or if the content is HTML.
     */
    private Document getGadgetSpecDocument(String url, boolean doFetch) throws IOException, ParserConfigurationException, SAXException {

        // The first parsed spec is cached and returned for every later call, whatever url is
        // passed, so doFetch has no effect once a parse has succeeded.
        if (_document != null)
            return _document;

        // Try to fetch the gadget specification document.
        String urlToGet = url;

        InputStream is = null;
        try {
            // The gadget spec proxy takes precedence. The cache lookup is keyed on the final
            // urlToGet, so changing the proxy properties looks up a different entry.
            if (useGoogleGadgetSpecProxyCache())
                urlToGet = getGadgetSpecProxyUrl(url);            
            else if (useGoogleProxyCache())
                urlToGet = getGoogleProxyUrl(url);

            // Get from the local cache to verify it's already there if we don't
            // want to pull it off the network in this call.
            URL localUrl = fileCache.getFromLocalCache(urlToGet);
            if (localUrl == null)
            	if (doFetch) {
            		// User wants to try and fetch the file, if we've
            		// gotten to here, and there is no local file.
                    localUrl = getLocalGadgetSpecDocumentWithNetRequest(urlToGet);
            	}
            	else {
            		// User only wants the file if it's in the cache.
            		return null;
            	}
            
            if (localUrl == null) {
                // The fetch failed; inform the caller that
                // the document doesn't exist yet.
                return null;
            }
            
            // Local files are exempt from the UI thread check.
			boolean isLocalFile = localUrl.getProtocol().equals("file");  //$NON-NLS-1$
            if (!isLocalFile) {
                ThreadingViolationMonitor.getInstance().checkUIThreadAccess(true);
            }
            URLConnection uc = localUrl.openConnection();
            // An HTML response is reported as no document rather than as a parse error.
            if (uc.getContentType().equals("text/html")) { //$NON-NLS-1$
                return null;
            }
            
            is = uc.getInputStream();

            // parse gadget spec xml
            DocumentBuilderFactory factory = newDocumentBuilderFactory();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// _document is assigned only after a successful parse, so a failed or skipped parse
			// leaves it null and a later call tries again.
			_document = builder.parse(new InputSource(is));
			return _document;
		} catch (IOException ie) {
		    // Add to error log
			System.err.println(Messages.getString("GoogleTermsPage.failed") +  urlToGet);  //$NON-NLS-1$
			// Failures are logged with the url actually requested and then rethrown. The finally
			// block closes the stream on every path.
			throw ie;
		} catch (ParserConfigurationException e) {
		    // Add to error log
			System.err.println(Messages.getString("Module.parseError") + urlToGet); //$NON-NLS-1$
			throw e;
		} catch (SAXException e) {
			// Add to error log
			System.err.println(Messages.getString("Module.parseError") + urlToGet); //$NON-NLS-1$
			// Only SAXParseException carries a position, so other SAX errors get just the log
			// line.
			if (e instanceof SAXParseException) {
				SAXParseException spe = (SAXParseException) e;
				String errorText = spe.toString()+
					"\n  Line number: " + spe.getLineNumber() + //$NON-NLS-1$
					"\nColumn number: " + spe.getColumnNumber() + //$NON-NLS-1$
					"\n Public ID: " + spe.getPublicId() + //$NON-NLS-1$
					"\n System ID: " + spe.getSystemId(); //$NON-NLS-1$
				System.out.println(errorText);
			}
			throw e;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
    }

	/**
	 * Until hasLoadedLocale is set, each call tries to load the messages again. With doFetch
	 * false, only the local cache is read, so the getters never start a network request.
	 */
	String localizeString(String s, boolean doFetch) {

		boolean doLocalize = true;
		if (!hasLoadedLocale)
			doLocalize = loadMessageProperties(getUrl(), doFetch);

        if (doLocalize)
			return GadgetUtils.localize(messageProperties, s);
		
		// There are no localized messages that we can find
		// searching and parsing the localization xml file per this module.
		// 
		// This could be because they haven't fetched it yet,
		// (because doFetch is false, or they aren't set.)
		// or because they aren't provided and the gadget doesn't need 
		// them.
		//
		// In this case, we assume there are no localizations for the module,
		// and return the given un-localized string as is.
		return s;
	}

	/**
	 * Match order is: exact language and country ignoring case, then the first entry with the same
	 * language, then the language cut at its first dash, then the entry with no language or
	 * country (ALL or missing counts as empty), then the first entry. For example, a desired
	 * language of "pt-br" with entries "pt" and "ALL" matches "pt" on the third pass. The result
	 * is null only for an empty list.
	 */
	private Node findLocaleNode(NodeList messages, Locale locale) {
		int len = messages.getLength();
		if (len == 0)
			return null;

		int indexOfAll = -1;
		Locale[] locales = new Locale[len];
		for (int i = 0; i < len; i++) {
			Node messagesNode = messages.item(i);
			NamedNodeMap attrs = messagesNode.getAttributes();
			Node langAttr = attrs.getNamedItem("lang"); //$NON-NLS-1$
			Node countryAttr = attrs.getNamedItem("country"); //$NON-NLS-1$
			String lang = langAttr != null ? langAttr.getNodeValue() : ""; //$NON-NLS-1$
			String country = countryAttr != null ? countryAttr.getNodeValue() : ""; //$NON-NLS-1$
			if ("ALL".equals(lang)) //$NON-NLS-1$
				lang = "";  		//$NON-NLS-1$
			if ("ALL".equals(country)) //$NON-NLS-1$
				country = "";  		//$NON-NLS-1$
			locales[i] = new Locale(lang, country);

			// If several entries have neither language nor country, the last one is used as the
			// fallback.
			if (lang.equals("") && country.equals("")) //$NON-NLS-1$ //$NON-NLS-2$
				indexOfAll = i;
		}

		int index = -1;
		String lang = locale.getLanguage();
		String country = locale.getCountry();
		for (int i = 0; i < len; i++) {
			if (lang.equalsIgnoreCase(locales[i].getLanguage())
					&& country.equalsIgnoreCase(locales[i].getCountry())) {
				index = i;
				break;
			}
		}
		// If lang matches, but not country, use first one for the lang
		if (index < 0) {
			for (int i = 0; i < len; i++) {
				if (lang.equalsIgnoreCase(locales[i].getLanguage())) {
					index = i;
					break;
				}
			}
		}
		
		// Various locales can be  _ or - , so try using first part.
		int dash = lang.indexOf('-');
		// A dash at index 0 or 1 leaves the language whole, so at least two characters must come
		// before the dash.
		if (dash > 1) {
			// Use the first part of the language, up to first dash
			lang = lang.substring(0, dash);
		}
		
		// Still no index?  Try matching just the language
		if (index < 0) {
			for (int i = 0; i < len; i++) {
				if (lang.equalsIgnoreCase(locales[i].getLanguage())) {
					index = i;
					break;
				}
			}
		}
		if (index >= 0)
			return messages.item(index);
		else if (indexOfAll != -1)
			return messages.item(indexOfAll);

		// Default on the first entry
		return messages.item(0);
	}
    
	/**
	 * Returns null when no Locale node is found, or when its messages attribute is missing or
	 * empty.
	 */
	private Properties getModuleMessages(String moduleGadgetURL, NodeList localeList, boolean doFetch) throws Exception {

		Locale locale = GadgetUtils.getPreferredLocale();
		Locale desiredLocale = GadgetUtils.toGadgetLocale(locale);

		Node messagesNode = findLocaleNode(localeList, desiredLocale);
		if (messagesNode == null)
			return null;

		// get non-context-relative url to module messages file
		String url = null;
		NamedNodeMap attrs = messagesNode.getAttributes();
		if (attrs != null) {
			Node messagesAttr = attrs.getNamedItem("messages"); //$NON-NLS-1$
			if (messagesAttr != null) {
				url = messagesAttr.getNodeValue();
				if ((url == null) || (url.length() <= 0)) {
					url = null;
				} else {
					// Values starting with HTTP in any case are used as they are. A value starting
					// with "/" is appended to the server url of the gadget. Anything else is
					// resolved against the gadget url with a leading "/" added.
					if (url.toUpperCase().startsWith("HTTP")) { //$NON-NLS-1$
						// do nothing
					} else if (!url.startsWith("/")) {
						url = UrlUtils.createRelativeUrl(moduleGadgetURL,
								"/" + url); //$NON-NLS-1$
					} else {
						url = UrlUtils.getServerURL(moduleGadgetURL) + url;
					}
				}
			}
		}

		if (url == null)
			return null;

        // The messages file is always requested through getGoogleProxyUrl, never through the
        // gadget spec proxy.
        String urlToGet = getGoogleProxyUrl(url);            

        InputStream is = null;
        try {

            // Get from the local cache to verify it's already there if we don't
            // want to pull it off the network in this call.
            URL localUrl = fileCache.getFromLocalCache(urlToGet);
            // Without doFetch, a cache miss returns null and makes no network request.
            if (localUrl == null)
            	if (doFetch) {
        			ThreadingViolationMonitor.getInstance().checkUIThreadAccess(true);

        			// User wants to try and fetch the file, if we've
            		// gotten to here, and there is no local file.
                    localUrl = fileCache.fetchAndCache(urlToGet, getID());
                    
                    if (localUrl == null) {
                        // The fetch failed; inform the caller that
                        // the document doesn't exist yet.
                        return null;
                    }
            	}
            	else {
            		// User only wants the file if it's in the cache.
            		return null;
            	}

			// Local files are exempt from the UI thread check.
			boolean isLocalFile = localUrl.getProtocol().equals("file");  //$NON-NLS-1$
            if (!isLocalFile) {
                ThreadingViolationMonitor.getInstance().checkUIThreadAccess(true);
            }
            is = localUrl.openStream();
			
			// parse messages xml
			DocumentBuilderFactory factory = newDocumentBuilderFactory();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(is);

            NodeList msgList = document.getElementsByTagName("msg");  //$NON-NLS-1$
            NodeList nodeList = document.getChildNodes();
            NodeList msgBundle = nodeList.item(0).getChildNodes();
            // Each msg element's name becomes a key and its text the value. A repeated name keeps
            // the last text.
            messageProperties = new Properties();
            for (int i = 0; i < msgList.getLength(); i++) {
					messageProperties.put(msgList.item(i).getAttributes().
							getNamedItem("name").getNodeValue(), msgList.item(i) //$NON-NLS-1$ 
							.getTextContent());
            }
            // Fall back to scanning the children of the root element
            if (msgList.getLength() == 0) {
	            for (int i = 0; i < msgBundle.getLength(); i++) {
			            if (msgBundle.item(i).getNodeName().equals("msg")) //$NON-NLS-1$
			             messageProperties.put(msgList.item(i).getAttributes()
			              .getNamedItem("name").getNodeValue(), msgList.item( //$NON-NLS-1$
									i).getTextContent());
	               }
             }
	        return messageProperties;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	// ========================================================
	// IMemento save and load
	// ========================================================
	public void saveData(IMemento memento) {
		// Stores the raw superclass title, neither localized nor substituted, so loadData can
		// localize it again.
		memento.putString("directory_title", _directory_title); //$NON-NLS-1$
		memento.putString(NON_TRANSLATED_TITLE, 
                super.getTitle());
	}

	public boolean loadData(Element element) {
	    _directory_title = getAttrib(element, "directory_title"); //$NON-NLS-1$
	    String title = getAttrib(element, NON_TRANSLATED_TITLE);
	    // A missing or empty saved title keeps the current one. super.setTitle does not set
	    // modified.
	    if (title != null && title.length() > 0)
	    	super.setTitle(title);
	    return true;
	}

	private String getAttrib(Node n, String name) {
		NamedNodeMap attrs = n.getAttributes();
		if (attrs == null)
			return null;
		Node attr = attrs.getNamedItem(name);
		if (attr == null)
			return null;
		return attr.getNodeValue();
	}

	// ========================================================
	// Getters and Setters
	// ========================================================
	public String toString() {
		// getTitle may localize from the cache only, so this never fetches over the network.
		if (getTitle() != null) {
			// Defer to the Module title which will localize, etc.
			return getTitle();
		}
		if (getDirectoryTitle() != null) {
			return getDirectoryTitle();
		}
		// we have no name
		return GOOGLE_GADGET_DEFAULT;
	}

	public void localize() {
		localize(true);
	}
	
	/**
	 * With the gadget spec proxy, the spec already holds localized values, so the fields and
	 * preferences are refreshed from it. Otherwise the message properties are loaded.
	 */
	public void localize(boolean doFetch) {
        if (isLocalizationRequired())
        	if (useGoogleGadgetSpecProxyCache()) {
    			try {
    				Document document = getGadgetSpecDocument(getUrl(), doFetch);
    				// With doFetch false, a cache miss leaves hasLoadedLocale unset.
    				if (document == null) {
    					if (doFetch)
    						// Let's abort fetching the locale info, so future
    						// requests don't try again.
    						hasLoadedLocale = true;
    				} else {
    	    			updateModuleFieldsFromDoc(document);
    	                localizePrefsFromDoc(document);
    				}
    				
    			} catch (Exception e) {
    				e.printStackTrace();
					if (doFetch)
						hasLoadedLocale = true;
    			}
			} else {
				// Always passes true, so this path may fetch over the network even when
				// localize(false) was called.
				loadMessageProperties(getUrl(), true);
			}
	}

	private void localizePrefsFromDoc(Document document) {
        UserPref.localizePrefsFromDoc(
                (UserPref[]) getPreferences(), document);
	}

	/**
	 * Need to check whether we've localized, or should.
	 * @return true if the localization info has not been loaded yet
	 */
	public boolean isLocalizationRequired() {
		return !hasLoadedLocale;
	}

	public String getTitle() {
		if (useGoogleGadgetSpecProxyCache()) {
			// The google gadget specification proxy returns out
			// localized titles, doesn't need parsing.
			if (!hasLoadedLocale) {
				// Retrieving the gadget document with our localized
				// title also fills in the localized fields.
				localize(false);
				// The flag is forced on even when localize(false) found nothing in the cache, so
				// the getters never try to localize again.
				hasLoadedLocale = true;
			}
			return substituteUserPrefs(super.getTitle());
		} else {
			String s = substituteUserPrefs(super.getTitle());
			return localizeString(s, false);
		}
	}

	/**
	 * Each placeholder is __UP_name__. The preference value is used if it is non-empty, then the
	 * default value. If both are blank, the placeholder is left in the string.
	 */
	private String substituteUserPrefs(String s) {
		if (s == null) {
		    return null;
		}
		
		WidgetPreference[] userPrefs = getPreferences();
		if (userPrefs == null) {
		    return s;
		}
		
		for (int i = 0; i < userPrefs.length; i++) {
			WidgetPreference up = userPrefs[i];
			// This only checks for the bare name, as a quick test before the replace is attempted.
			if (s.indexOf(up.getName()) >= 0) {
				String settingStr; 
				if (up.getValue() != null && !up.getValue().equals(""))  //$NON-NLS-1$
					settingStr = up.getValue();
				else 
					if (up.getDefaultValue() != null && !up.getDefaultValue().equals(""))  //$NON-NLS-1$
						settingStr = up.getDefaultValue();
					else
						settingStr = ""; //$NON-NLS-1$

				if (!settingStr.trim().equals("")){ //$NON-NLS-1$
				    // The placeholder and the value are taken literally.
				    s = s.replace("__UP_"+up.getName()+"__", settingStr); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return s;
	}

    /**
     * The new title is compared, trimmed, against getTitle(), which is localized and substituted,
     * so setting the displayed title again changes nothing. A null title after a non-null one
     * counts as a change.
     */
    public void setTitle(String title) {
        
        String prevTitle  = getTitle();
        if (prevTitle != null)
        	prevTitle = prevTitle.trim();
        if (title != null) 
        	title = title.trim();

        if (prevTitle == null && title != null
                || (prevTitle != null && !prevTitle.equals(title))) {
            super.setTitle(title); 
            // Once set, this stops updateModuleFieldsFromDoc from replacing the title with the one
            // in the spec.
            modified = true;
        }
    }

    public String getThumbnailUrl() {
		if (useGoogleGadgetSpecProxyCache() && !hasLoadedLocale) {
			// This branch of code will be hit if the Module was
			// deserialized rather than having setUrl called on it.
			// 
			// Retrieving the localized gadget document here keeps
			// the module state consistent.
			localize(false);
			hasLoadedLocale = true;
		}

        String url = substituteUserPrefs(super.getThumbnailUrl());
        
        if (url != null) {
        	try {
				URL gadgetURL = new URL(getUrl());
				if (url.indexOf("http://") < 0) { //$NON-NLS-1$
					
					// Figure out what base URL is
					if (url.indexOf(IG_MODULES) == 0) {
						URL gadgetSpecBase = new URL(HTTP_GMODULES_COM);
						url = new URL(gadgetSpecBase, url).toString();
					}
					else
						url = new URL(gadgetURL, url).toString();
				}
				else
					url = new URL(url).toString();
			} catch (MalformedURLException e) {
				// On a malformed url, the substituted but unresolved value is returned.
				e.printStackTrace();
			}
        }
        
		// Without the gadget spec proxy, the url is localized after resolving, from cached
		// messages only.
		if (!useGoogleGadgetSpecProxyCache()) {
			// Localize the url with the gadget's message properties,
			// if they are available.
			url = localizeString(url, false);
		}
        return url;
    }
    
    private String getDirectoryTitle(){
        if (useGoogleGadgetSpecProxyCache()) {
        	// The google gadget specification proxy returns out
        	// localized titles, doesn't need parsing.
			if (!hasLoadedLocale) {
				// Retrieving the gadget document with our localized
				// title also fills in the localized fields.
				localize(false);
				hasLoadedLocale = true;
			}
			return substituteUserPrefs(_directory_title);
		} else {
			// Without the gadget spec proxy the stored title
			// is localized on each get.
			return localizeString(_directory_title, false);
		}
    }
    
    /**
     * Only the first ModulePrefs element is read. Returns null when that element or the attribute
     * is absent.
     */
    private String getModulePrefAttrib(Document document, String attrName){
    	NodeList modulePrefsList = document.getElementsByTagName("ModulePrefs");  //$NON-NLS-1$
    	if (modulePrefsList.getLength() == 0)
    	    return null;
        Node modulePrefs = modulePrefsList.item(0);
    	NamedNodeMap attrs = modulePrefs.getAttributes();
    	if (attrs == null)
    	    return null;
    	Node aNode = attrs.getNamedItem(attrName);
    	if (aNode == null)
    	    return null;
    	return aNode.getNodeValue();
    }

    /**
     * Builds one UserPref per UserPref element, in document order. The array is empty when there
     * are none.
     */
    private WidgetPreference[] createUserPrefs(Document document) {
        NodeList userPrefList = document.getElementsByTagName("UserPref");  //$NON-NLS-1$
        UserPref[] result = new UserPref[userPrefList.getLength()];
        for (int i = 0; i < userPrefList.getLength(); i++) {
        	result[i] = new UserPref((Element)userPrefList.item(i));
        	result[i].setModule(this);		
        }
        return result;
    }
    
	/**
	 * Every entry must be a UserPref, or the cast throws.
	 */
	public void updatePrefReference(WidgetPreference[] prefs) {
		for (int i = 0; i < prefs.length; i++) {
			((UserPref) prefs[i]).setModule(this);
		}
	}
	
    /**
     * Sets the preferences and points each of them back at this module.
     */
    public void setPreferences(WidgetPreference[] preferences) {
        // preferences must be non-null and hold only UserPref instances, or this throws after
        // super has already stored them.
        super.setPreferences(preferences);
        // if prefs get changed, let's update the module reference to that pref
        for (int i = 0; i < preferences.length; i++) {
        	((UserPref) preferences[i]).setModule(this);
        }
    }
    
    public IMemento toViewStateMemento(String wizardID,
			WidgetPreference[] prefs) {
    	// Localize before saving the view state, running the work
    	// in a modal context on the default display.
    	if (isLocalizationRequired()) {
    		Display display = Display.getDefault();
			try {
				// With fork set to true, localize runs in a separate thread while this call waits
				// on the display. A failure is printed and the memento is still built.
				ModalContext.run(new IRunnableWithProgress() {
					public void run(IProgressMonitor pm) throws InvocationTargetException, InterruptedException {
						Module.this.localize();
					}
				}, true, new NullProgressMonitor(), display);
			} catch (InvocationTargetException e1) {
				e1.printStackTrace();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
    	}

        IMemento memento = super.toViewStateMemento(wizardID, prefs);
        memento.putString(ITEM_ID, getID());
        return memento;
    }
    
    public String getSidebarViewClass() {
		return "com.ibm.rcp.toolbox.google.provider.GadgetContainerView"; //$NON-NLS-1$
	}

	public String getViewId() {
		return GadgetContainerView.ID;
	}
	
	/** 
	 * The path to the image that will be used in the sidebar for this module.
	 */
	public String getSidebarViewImagePath() {
    	return "icons/google.gif"; //$NON-NLS-1$
    }

	/**
	 * The perspectiveID that the new view should be added to.
	 */
	public String getPerspectiveId() {
		return "com.ibm.rcp.toolbox.google.provider.internal.GoogleGadgetPerspective"; //$NON-NLS-1$
	}
}
