package ipcserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * REPLACEMENT, not the real thing: a small HTTP server for the IPC info service. It answers
 * GET /IPC/getIpcInfo.php?ipcid=N with {"cameraId":N,"p2p_type":T,"p2p_uid":"UID"} for a camera of
 * its data file (lines "cameraId p2p_type p2p_uid", stubs/ipc-cameras.txt) and 404 for an unknown
 * or missing id. Run: java -cp target/classes ipcserver.IpcInfoServer [port] [data file]
 */
public class IpcInfoServer {
	public static HttpServer start(int port, String dataFile) throws IOException {
		final Map<String, String> cameras = new HashMap<String, String>();
		for (String line : Files.readAllLines(Paths.get(dataFile))) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 3 && !line.startsWith("#")) {
				cameras.put(f[0], "{\"cameraId\":" + f[0] + ",\"p2p_type\":" + f[1] + ",\"p2p_uid\":\"" + f[2] + "\"}");
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/IPC/getIpcInfo.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getQuery();
				String id = query != null && query.startsWith("ipcid=") ? query.substring(6) : "";
				String answer = cameras.get(id);
				byte[] body = (answer != null ? answer : "unknown camera").getBytes("UTF-8");
				exchange.sendResponseHeaders(answer != null ? 200 : 404, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port, args.length > 1 ? args[1] : "stubs/ipc-cameras.txt");
		System.out.println("IPC info server on 127.0.0.1:" + port);
	}
}
