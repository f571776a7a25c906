/*
 * Stand-in for the app's backend server (ApplicationEx.ipOfServer): a small HTTP server on
 * 127.0.0.1 that answers the API form posts (opt, hdr, _json, v, client, sign) at
 * http://127.0.0.1:PORT/gardeBex/api, the multipart picture upload (opt=upload&hdr=Upload in the
 * query) and the files under http://127.0.0.1:PORT/gardeBex/<relative path> (the placeholder images,
 * web pages and update package in stubs/apiserver/img/, found by file name, and the uploads; the event
 * site at .../gardeBex/event and every page below it is event.html). A payment service's notice
 * (query out_trade_no, the order number) at .../gardeBex/notify_url.jsp marks that order paid.
 *
 * It is written on a plain ServerSocket because the app's upload puts raw JSON (quotes, braces)
 * in the query of its URL, which com.sun.net.httpserver refuses with 400 before any handler runs.
 *
 * Start alone:  java -cp <classes>:<gson.jar> apiserver.ApiServer [port]
 * Settings: port from args[0] or system property server.port (default 8089, 0 = any free port);
 * sign key from system property server.key (default "YOUR_API_KEY", the value of ApplicationEx.key).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ApiServer {

	public static final String CONTEXT = "/gardeBex/";

	private final ServerSocket serverSocket;
	private final String key;
	private final Store store;
	private volatile boolean running = true;

	private ApiServer(int port, String key) throws IOException {
		this.key = key;
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		this.store = new Store(getBaseUrl());
		Thread acceptThread = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		}, "apiserver-accept");
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	/** Starts the server on 127.0.0.1:port (0 = any free port). */
	public static ApiServer start(int port) {
		try {
			return new ApiServer(port, System.getProperty("server.key", "YOUR_API_KEY"));
		} catch (IOException e) {
			throw new RuntimeException("cannot start the API server on port " + port, e);
		}
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** http://127.0.0.1:PORT/gardeBex/ , the shape of ApplicationEx.ipOfServer. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + CONTEXT;
	}

	public void stop() {
		running = false;
		try {
			serverSocket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("server.port", "8089"));
		ApiServer server = start(port);
		System.out.println("API server stand-in at " + server.getBaseUrl() + " (API at " + server.getBaseUrl() + "api)");
		while (true) {
			Thread.sleep(60000);
		}
	}

	private void acceptLoop() {
		while (running) {
			try {
				final Socket socket = serverSocket.accept();
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						serve(socket);
					}
				}, "apiserver-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!running) {
					return;
				}
			}
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(Socket socket) {
		try {
			socket.setSoTimeout(30000);
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			String requestLine = readLine(in);
			if (requestLine == null || requestLine.length() == 0) {
				return;
			}
			Map<String, String> headers = new HashMap<String, String>();
			String line;
			while ((line = readLine(in)) != null && line.length() > 0) {
				int c = line.indexOf(':');
				if (c > 0) {
					headers.put(line.substring(0, c).trim().toLowerCase(Locale.ROOT), line.substring(c + 1).trim());
				}
			}
			byte[] body = new byte[0];
			String length = headers.get("content-length");
			if (length != null) {
				body = readFully(in, Integer.parseInt(length));
			} else if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
				body = readChunked(in);
			}
			String[] parts = requestLine.split(" ");
			String target = parts.length > 1 ? parts[1] : "/";
			handle(parts[0], target, headers, body, out);
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void handle(String method, String target, Map<String, String> headers, byte[] body, OutputStream out)
			throws IOException {
		String path = target;
		String query = "";
		int q = target.indexOf('?');
		if (q >= 0) {
			path = target.substring(0, q);
			query = target.substring(q + 1);
		}
		path = decode(path, false);
		if (!path.startsWith(CONTEXT)) {
			send(out, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String rel = path.substring(CONTEXT.length());
		if (rel.replaceFirst("^/+", "").equals("notify_url.jsp")) {
			Map<String, String> params = new HashMap<String, String>();
			parseForm(query, params);
			boolean paid;
			synchronized (store) {
				paid = store.actions.notice(params.get("out_trade_no"));
			}
			send(out, 200, "text/plain; charset=UTF-8", (paid ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (rel.equals("api")) {
			Map<String, String> params = new HashMap<String, String>();
			parseForm(query, params);
			String type = headers.get("content-type");
			String boundary = null;
			if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
				int b = type.indexOf("boundary=");
				boundary = b >= 0 ? type.substring(b + 9).replace("\"", "").trim() : null;
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			}
			JsonObject reply = api(params, boundary, body);
			send(out, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (rel.equals("event") || rel.startsWith("event/")) {
			rel = "event.html";
		}
		byte[] file = store.file(rel);
		if (file == null) {
			send(out, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			String lower = rel.toLowerCase(Locale.ROOT);
			String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".html") ? "text/html; charset=UTF-8"
					: lower.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg";
			send(out, 200, type, "HEAD".equals(method) ? null : file);
		}
	}

	private JsonObject api(Map<String, String> params, String boundary, byte[] body) {
		String opt = params.get("opt");
		String hdr = params.get("hdr");
		String json = params.get("_json");
		String text = "opt=" + opt + "&hdr=" + hdr + "&v=" + params.get("v") + "&client=" + params.get("client")
				+ "&_json=" + json;
		if (opt == null || hdr == null || json == null || !md5Hex(text + key).equals(params.get("sign"))) {
			return Store.failure("签名错误");
		}
		JsonObject request;
		try {
			JsonElement e = JsonParser.parseString(json);
			request = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			return Store.failure("请求数据格式错误");
		}
		try {
			if ("upload".equals(opt) && "Upload".equals(hdr)) {
				return upload(request, boundary, body);
			}
			return store.call(opt, hdr, request);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return Store.failure("服务器错误: " + e);
		}
	}

	private JsonObject upload(JsonObject request, String boundary, byte[] body) {
		if (boundary == null) {
			return Store.failure("没有上传文件");
		}
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, sep, 0);
		while (start >= 0) {
			int headStart = start + sep.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			if (headEnd < 0) {
				break;
			}
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4;
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), dataStart);
			if (next < 0) {
				break;
			}
			int f = head.indexOf("filename=\"");
			if (f >= 0) {
				String fileName = head.substring(f + 10, head.indexOf('"', f + 10));
				byte[] data = new byte[next - dataStart];
				System.arraycopy(body, dataStart, data, 0, data.length);
				JsonArray items = request.has("data") && request.get("data").isJsonArray()
						? request.getAsJsonArray("data") : new JsonArray();
				String type = items.size() > 0 && items.get(0).isJsonObject() && items.get(0).getAsJsonObject().has("type")
						? items.get(0).getAsJsonObject().get("type").getAsString() : "";
				return store.upload(fileName, type, data, request);
			}
			start = next + 2;
		}
		return Store.failure("没有上传文件");
	}

	private static void send(OutputStream out, int code, String type, byte[] body) throws IOException {
		int length = body == null ? 0 : body.length;
		String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\n"
				+ "Content-Type: " + type + "\r\n"
				+ "Content-Length: " + length + "\r\n"
				+ "Connection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		if (body != null) {
			out.write(body);
		}
		out.flush();
	}

	// ---------------------------------------------------------------- helpers

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				break;
			}
			if (c != '\r') {
				b.write(c);
			}
		}
		if (c == -1 && b.size() == 0) {
			return null;
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	private static byte[] readFully(InputStream in, int length) throws IOException {
		byte[] data = new byte[length];
		int read = 0;
		while (read < length) {
			int n = in.read(data, read, length - read);
			if (n < 0) {
				throw new SocketException("short body");
			}
			read += n;
		}
		return data;
	}

	private static byte[] readChunked(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		while (true) {
			String size = readLine(in);
			if (size == null) {
				break;
			}
			int n = Integer.parseInt(size.split(";")[0].trim(), 16);
			if (n == 0) {
				readLine(in);
				break;
			}
			b.write(readFully(in, n));
			readLine(in);
		}
		return b.toByteArray();
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int e = pair.indexOf('=');
			if (e > 0) {
				params.put(decode(pair.substring(0, e), true), decode(pair.substring(e + 1), true));
			}
		}
	}

	/** URL-decodes leniently: a '%' not followed by two hex digits stays as it is. */
	private static String decode(String s, boolean plusIsSpace) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] raw = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < raw.length; i++) {
			byte c = raw[i];
			if (c == '%' && i + 2 < raw.length && Character.digit(raw[i + 1], 16) >= 0 && Character.digit(raw[i + 2], 16) >= 0) {
				b.write(Character.digit(raw[i + 1], 16) * 16 + Character.digit(raw[i + 2], 16));
				i += 2;
			} else if (c == '+' && plusIsSpace) {
				b.write(' ');
			} else {
				b.write(c);
			}
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static String md5Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte d : digest) {
				sb.append(String.format("%02x", d & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
