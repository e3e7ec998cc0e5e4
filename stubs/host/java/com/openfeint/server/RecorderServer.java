// Stand-in for the play-session recorder server, which can't be had here: HTTP on loopback that
// answers POST /recorder/save.json with 200 and keeps the rows ("@"-separated in arg0) it was sent.
package com.openfeint.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecorderServer {

	private final HttpServer server;
	private final List<String> rows = new CopyOnWriteArrayList<String>();

	public RecorderServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/recorder/save.json", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				int status = 405;
				if ("POST".equals(exchange.getRequestMethod())) {
					String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
					for (String pair : body.split("&")) {
						if (pair.startsWith("arg0=")) {
							for (String row : URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8).split("@")) {
								if (!row.isEmpty()) {
									rows.add(row);
								}
							}
						}
					}
					status = 200;
				}
				exchange.sendResponseHeaders(status, -1);
				exchange.close();
			}
		});
		server.start();
	}

	/** The base address to point the client at. */
	public String url() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	public List<String> rows() {
		return rows;
	}

	public void stop() {
		server.stop(0);
	}
}
