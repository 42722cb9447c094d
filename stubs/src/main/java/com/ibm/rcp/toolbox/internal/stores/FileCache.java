/*
 * Stand-in for the toolbox host's download cache (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.internal.stores;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Downloads urls into a cache folder, one file per url, kept across restarts.
 */
public class FileCache {
	private final File folder;

	public FileCache(File folder) {
		this.folder = folder;
		folder.mkdirs();
	}

	/**
	 * Downloads the url into the cache; the file's url, or null when the download fails.
	 */
	public URL fetchAndCache(URL url, String id) {
		File file = fileFor(url.toString());
		try (InputStream in = url.openStream()) {
			File part = new File(folder, file.getName() + ".part"); //$NON-NLS-1$
			Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
			Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return file.toURI().toURL();
		} catch (IOException e) {
			System.err.println("FileCache: cannot fetch " + url + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
	}

	public URL fetchAndCache(String url, String id) {
		try {
			return fetchAndCache(new URL(url), id);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * The cached file's url, or null when the url was never fetched.
	 */
	public URL getFromLocalCache(String url) {
		File file = fileFor(url);
		try {
			return file.isFile() ? file.toURI().toURL() : null;
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * The file is named by a digest of the url, keeping the url's file extension so that its
	 * content type can be told.
	 */
	private File fileFor(String url) {
		String path = url.replaceAll("[?#].*", ""); //$NON-NLS-1$ //$NON-NLS-2$
		String extension = path.replaceAll(".*/", "").replaceAll("^[^.]*", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(url.getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			return new File(folder, HexFormat.of().formatHex(digest) + extension);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
