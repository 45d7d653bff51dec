/*
 * Stands in for the app's backend server: the API host (dev/index.php?r=/android/...), the upload
 * host (/android/case/caseUpload) and the paths of the older request classes, all answered on one
 * port. Plain JDK HttpServer and Gson, data in memory (Store), operator data from seed.json.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class BackendServer {

	/** One endpoint: returns the object to send as JSON (a Map, a List or a Gson element). */
	public interface Handler {
		Object handle(Req req) throws Exception;
	}

	private final Map<String, Handler> routes = new HashMap<>();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private HttpServer server;
	private ExecutorService executor;
	public final Store store;

	public BackendServer() {
		store = new Store(System.getProperty("gzq.seed", "stubs/backend/seed.json"));
		AccountEndpoints.register(this);
		ContentEndpoints.register(this);
		SearchEndpoints.register(this);
		InteractionEndpoints.register(this);
		DetailEndpoints.register(this);
		PublishEndpoints.register(this);
		ShopEndpoints.register(this);
		IdentityEndpoints.register(this);
		DiscoverEndpoints.register(this);
		OrderEndpoints.register(this);
		OwnEndpoints.register(this);
		FriendEndpoints.register(this);
		FeedEndpoints.register(this);
	}

	/** Adds an endpoint under its route name, e.g. "/android/login/doLogin" (case does not matter). */
	public void route(String name, Handler handler) {
		routes.put(name.toLowerCase(), handler);
	}

	/** Starts on the given port (0 picks a free one) and returns the bound port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// one thread: the endpoints see the store one call at a time
		executor = Executors.newSingleThreadExecutor();
		server.setExecutor(executor);
		server.createContext("/", this::serve);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		BackendServer backend = new BackendServer();
		port = backend.start(port);
		System.out.println("Backend stand-in at http://127.0.0.1:" + port + "/");
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				serveFile(ex, path.substring("/files/".length()));
				return;
			}
			Req req = new Req(ex, readBody(ex), store);
			Handler handler = routes.get(req.route.toLowerCase());
			Object result;
			if (handler == null) {
				send(ex, 404, "application/json; charset=utf-8", json(Req.failure("no such endpoint: " + req.route), req));
				return;
			}
			try {
				result = handler.handle(req);
			} catch (Req.Fail fail) {
				result = Req.failure(fail.getMessage());
			}
			send(ex, 200, "application/json; charset=utf-8", json(result, req));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Stored URLs start with "{host}"; it becomes the base URL the caller reached us by. */
	private byte[] json(Object result, Req req) {
		return gson.toJson(result).replace(Store.HOST, req.base).getBytes(StandardCharsets.UTF_8);
	}

	private void serveFile(HttpExchange ex, String name) throws IOException {
		Store.FileData file = store.file(name);
		if (file == null) {
			send(ex, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, file.contentType, file.bytes);
		}
	}

	private static byte[] readBody(HttpExchange ex) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		}
		byte[] body = out.toByteArray();
		// A body labelled "Content-Encoding: gzip" is read as gzip, as a server honouring the header does.
		if (body.length > 0 && "gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
			try (InputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(body))) {
				out.reset();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				body = out.toByteArray();
			}
		}
		return body;
	}

	private static void send(HttpExchange ex, int code, String contentType, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
