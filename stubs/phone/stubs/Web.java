package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

/**
 * Stand-in for the web (the studio's ad server, its ad-network list, geoplugin): an HTTP proxy on
 * 127.0.0.1 that serves stubs/web/HOST/PATH, one request at a time. androidad_studio.php?adid=N
 * answers the line "N;imageUrl;marketUrl" of ad N from androidad_studio.txt beside it; anything
 * else is 404.
 */
public class Web implements HttpHandler {
	private final HttpServer mServer;

	public Web() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	@Override
	public synchronized void handle(HttpExchange exchange) {
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
			File file = new File("stubs/web/" + host + uri.getPath());
			byte[] body = null;
			if (file.getName().equals("androidad_studio.php") && uri.getQuery() != null) {
				String adId = uri.getQuery().replace("adid=", "");
				for (String line : Files.readAllLines(new File(file.getParentFile(), "androidad_studio.txt").toPath()))
					if (line.startsWith(adId + ";"))
						body = (line + "\n").getBytes("UTF-8");
			} else if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			}
			System.out.println("Web stand-in: " + uri + (body == null ? " not found" : " served"));
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		} catch (Exception e) {
			System.out.println("Web stand-in: " + e);
		} finally {
			exchange.close();
		}
	}
}
