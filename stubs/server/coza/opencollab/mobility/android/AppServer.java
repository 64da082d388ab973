/*
 * Stand-in for the application server that ServerUtilities posts to (test scope, not in the app).
 * It listens on loopback at the port and path of a context URL, answers each request with 200 and
 * keeps every body it got, by path; it can be told to answer the next requests with an error.
 */
package coza.opencollab.mobility.android;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AppServer {

	private final HttpServer server;
	private final Map<String, List<String>> bodies = new ConcurrentHashMap<>();
	private final AtomicInteger failures = new AtomicInteger();

	public AppServer(String contextUrl) throws IOException {
		URI uri = URI.create(contextUrl);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext(uri.getPath(), this::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		received(exchange.getRequestURI().getPath()).add(body);
		boolean fail = failures.getAndUpdate(n -> Math.max(0, n - 1)) > 0;
		exchange.sendResponseHeaders(fail ? 503 : 200, -1);
		exchange.close();
	}

	/** The bodies received at a path, in order. */
	public List<String> received(String path) {
		return bodies.computeIfAbsent(path, key -> new CopyOnWriteArrayList<>());
	}

	/** Answers the next count requests with 503. */
	public void failNext(int count) {
		failures.set(count);
	}

	public void stop() {
		server.stop(0);
	}
}
