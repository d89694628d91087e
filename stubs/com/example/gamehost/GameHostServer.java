// Stand-in for the download server www.gamehost.example: serves a folder over HTTP on 127.0.0.1
// (404 for a missing file) and points this JVM's https URLs at itself.
package com.example.gamehost;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;

public class GameHostServer
{
	/** A property: the URL handler is set once per JVM, and test sandboxes load this class anew. */
	private static final String PORT = "gamehost.port";

	public static HttpServer start(File folder) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath());
			boolean found = file.isFile();
			try (exchange)
			{
				exchange.sendResponseHeaders(found ? 200 : 404, found ? file.length() : -1);
				if (found)
				{
					Files.copy(file.toPath(), exchange.getResponseBody());
				}
			}
		});
		server.start();
		if (System.getProperty(PORT) == null)
		{
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler()
			{
				@Override
				protected URLConnection openConnection(URL url) throws IOException
				{
					return new URL("http", "127.0.0.1", Integer.getInteger(PORT), url.getFile()).openConnection();
				}
			});
		}
		System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
		return server;
	}
}
