/*
 * Stand-in for the toolbox host's palette item model (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox;

import java.util.UUID;

/**
 * A palette item: id, title, url, description, thumbnail url, preferences and its provider. The
 * constructors only assign fields, so subclasses may override any method.
 */
public class Widget {
	private String id;
	private String title;
	private String url;
	private String description;
	private String thumbnailUrl;
	private WidgetPreference[] preferences = new WidgetPreference[0];
	protected WidgetProvider provider;

	public Widget() {
		id = UUID.randomUUID().toString();
	}

	public Widget(String id, String title, String url, String description, WidgetProvider provider) {
		this.id = id;
		this.title = title;
		this.url = url;
		this.description = description;
		this.provider = provider;
	}

	public String getID() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public WidgetPreference[] getPreferences() {
		return preferences;
	}

	public void setPreferences(WidgetPreference[] preferences) {
		this.preferences = preferences;
	}

	public WidgetProvider getProvider() {
		return provider;
	}
}
