/*
 * Stand-in for the gadget server and the gadget directory (not rebuilt: a plain loopback
 * server). It answers the gadget view's script request and serves the stand-in's site/ folder.
 */
package com.ibm.rcp.toolbox.internal.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.Bundle;

public class GadgetServer {
	/**
	 * The port the product's preference customization points the gadget urls at.
	 */
	public static final int PORT = 18080;
	private final HttpServer server;

	private GadgetServer(HttpServer server) {
		this.server = server;
	}

	public static GadgetServer start(Bundle bundle) {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
			server.createContext("/ig/ifr", exchange -> { //$NON-NLS-1$
				Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
				send(exchange, 200, "text/javascript", script(query.get("url"), query.get("title"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			});
			server.createContext("/", exchange -> { //$NON-NLS-1$
				URL entry = bundle.getEntry("site" + exchange.getRequestURI().getPath()); //$NON-NLS-1$
				if (entry == null || exchange.getRequestURI().getPath().endsWith("/")) { //$NON-NLS-1$
					send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}
				try (InputStream in = entry.openStream()) {
					String type = URLConnection.guessContentTypeFromName(entry.getPath());
					send(exchange, 200, type != null ? type : "text/plain", in.readAllBytes()); //$NON-NLS-1$
				}
			});
			server.start();
			return new GadgetServer(server);
		} catch (IOException e) {
			System.err.println("GadgetServer: cannot listen on port " + PORT + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Script that writes a table of a title row, a spacer row and a cell holding an iframe at the
	 * gadget's url, the layout the gadget view's page script expects.
	 */
	static byte[] script(String url, String title) {
		return ("document.write('<table><tr><td></td></tr><tr><td></td></tr><tr><td><iframe frameborder=\"0\"></iframe></td></tr></table>');\n" //$NON-NLS-1$
				+ "document.getElementsByTagName('td')[0].textContent = " + jsString(title) + ";\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "document.getElementsByTagName('iframe')[0].src = " + jsString(url) + ";\n") //$NON-NLS-1$ //$NON-NLS-2$
				.getBytes(StandardCharsets.UTF_8);
	}

	private static String jsString(String value) {
		StringBuilder result = new StringBuilder("\""); //$NON-NLS-1$
		for (char c : (value == null ? "" : value).toCharArray()) { //$NON-NLS-1$
			if (Character.isLetterOrDigit(c) && c < 128 || ":/.?=&%_-".indexOf(c) >= 0) { //$NON-NLS-1$
				result.append(c);
			} else {
				result.append(String.format("\\u%04x", (int) c)); //$NON-NLS-1$
			}
		}
		return result.append('"').toString();
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> result = new HashMap<>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) { //$NON-NLS-1$
			String[] parts = pair.split("=", 2); //$NON-NLS-1$
			result.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
					parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : ""); //$NON-NLS-1$
		}
		return result;
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType); //$NON-NLS-1$
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
