/*
 * Stand-in for the app's backend server (the "echoproj" service that network/ApiRequest,
 * http/RequestBuilder and http/RequestSender talk to), which cannot be reached here.
 * A small working replacement on the JDK's com.sun.net.httpserver, listening on 127.0.0.1 only,
 * state in memory (StandInState). It speaks the app's own wire form: request "data" is
 * Base64(DESede) under the shared first key or the key derived from the client id, signed with
 * SHA-1 over cId + data + secretKey; answers are {"requestId","data":Base64(DESede(json))} or
 * {"requestId","error":{code,memo,message}}; /register/client answers whole under the first key.
 * The app finds it through the file simida/protal on external storage (see writeSetting).
 */
package com.zalvafen.echo.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class BackendStandIn {
	/** The shared first key, the same text as ApiRequest.keyFirst. */
	static final String KEY_FIRST = "REPLACE_WITH_24BYTE_KEY!";
	static final String PREFIX = "/echoproj";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** Endpoints whose request data the app encrypts with the first key rather than its default key. */
	private static final Set<String> KEY_FIRST_REQUEST = Set.of("GET /api/validate/open", "GET /api/packages",
			"GET /api/center/getruleinfo", "POST /api/packages", "POST /api/push/clientid");
	/** Endpoints whose answer the app decrypts with the first key. */
	private static final Set<String> KEY_FIRST_ANSWER = Set.of("GET /api/packages", "GET /api/center/getruleinfo",
			"POST /api/push/clientid");

	private static HttpServer server;
	private static StandInState state;
	private static int boundPort;

	private BackendStandIn() {
	}

	/** Starts the server on 127.0.0.1 (0 = any free port) and returns the bound port; a running server is kept. */
	public static synchronized int start(int port) {
		if (server != null) {
			return boundPort;
		}
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			s.createContext(PREFIX + "/", BackendStandIn::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend-standin");
				t.setDaemon(true);
				return t;
			}));
			state = new StandInState();
			s.start();
			server = s;
			boundPort = s.getAddress().getPort();
			System.out.println("[standin] backend stand-in at " + baseUrl());
			return boundPort;
		} catch (IOException e) {
			throw new IllegalStateException("backend stand-in cannot listen on port " + port, e);
		}
	}

	/** Stops the server; its state is dropped, so the next start begins empty. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
			state = null;
		}
	}

	/** The base URL the app must be pointed at, e.g. http://127.0.0.1:PORT/echoproj. */
	public static synchronized String baseUrl() {
		return "http://127.0.0.1:" + boundPort + PREFIX;
	}

	/** The last auth code issued by /api/validate/open for this phone number, or null. */
	public static synchronized String lastAuthCode(String phone) {
		return state == null ? null : state.lastAuthCode(phone);
	}

	/** For tests only: the phone's open order is paid, as the pay gateway would report it; nothing else calls this. */
	public static synchronized void markPaidForTest(String phone) {
		state.markPaid(phone);
	}

	/** Writes the app's own server setting, simida/protal under the given external storage root. */
	public static void writeSetting(File externalStorageRoot) throws IOException {
		File f = new File(externalStorageRoot, "simida" + File.separator + "protal");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), baseUrl().getBytes(StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws InterruptedException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(baseUrl());
		new CountDownLatch(1).await();
	}

	private static void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String body;
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getRawPath().substring(PREFIX.length());
		try {
			Map<String, String> params = new HashMap<String, String>();
			List<byte[]> files = new ArrayList<byte[]>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			byte[] raw = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/")) {
				parseMultipart(raw, type, params, files);
			} else if (raw.length > 0) {
				String text = new String(raw, StandardCharsets.UTF_8).trim();
				if (text.startsWith("{") || text.startsWith("%7B") || text.startsWith("%7b")) {
					for (Map.Entry<String, JsonElement> e : JsonParser.parseString(pct(text)).getAsJsonObject().entrySet()) {
						JsonElement v = e.getValue();
						params.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
					}
				} else {
					parseForm(text, params);
				}
			}
			synchronized (BackendStandIn.class) {
				if (state == null) {
					throw new IOException("stopped");
				}
				if ("/register/client".equals(path)) {
					JsonElement info = params.get("data") == null ? new JsonObject() : JsonParser.parseString(params.get("data"));
					body = encrypt(KEY_FIRST, GSON.toJson(state.registerClient(info)));
				} else if ("/pay/logon".equals(path)) {
					body = GSON.toJson(state.payLogon(params));
				} else if ("/pay/order".equals(path) || "/pay/epay".equals(path)) {
					body = state.payPage(params);
				} else {
					body = answer(method, path, params, files);
					if (body == null) {
						status = 404;
						body = "{\"error\":{\"code\":404,\"memo\":\"no such endpoint\",\"message\":\"no such endpoint\"}}";
					}
				}
			}
		} catch (Exception e) {
			status = 500;
			body = "{\"error\":{\"code\":500,\"memo\":\"server error\",\"message\":\"" + e.getClass().getSimpleName() + "\"}}";
		}
		System.out.println("[standin] " + method + " " + path + " -> " + status + (body.contains("\"error\"") ? " " + body : ""));
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", (body.startsWith("<") ? "text/html" : "application/json") + ";charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Checks client and sign, decrypts the request data, runs the endpoint and builds the envelope; null = unknown path. */
	private static String answer(String method, String path, Map<String, String> params, List<byte[]> files) {
		String route = method + " " + path;
		JsonObject out = new JsonObject();
		out.addProperty("requestId", params.get("requestId") == null ? "" : params.get("requestId"));
		try {
			if (!state.knows(route)) {
				return null;
			}
			StandInState.Client client = state.client(params.get("cId"));
			if (client == null) {
				throw new StandInState.Fail(401, "客户端未注册，请重新启动应用");
			}
			String data = params.get("data");
			String signed = client.id + (data == null ? "null" : data) + client.secret;
			String sign = String.valueOf(params.get("sign"));
			if (!sign.equalsIgnoreCase(sha1Hex(signed)) && !sign.equalsIgnoreCase(sha1Hex(method + signed))) {
				throw new StandInState.Fail(403, "请求签名校验失败");
			}
			String key = null;
			JsonElement plain = null;
			if (data != null && !data.isEmpty()) {
				if (data.startsWith("{") || data.startsWith("[")) {
					plain = JsonParser.parseString(data);
				} else {
					for (String k : new String[] { derivedKey(client.id), KEY_FIRST }) {
						plain = parseJson(decrypt(k, data));
						if (plain != null) {
							key = k;
							break;
						}
					}
					if (plain == null) {
						throw new StandInState.Fail(400, "请求数据无法解密");
					}
				}
			}
			StandInState.Req req = new StandInState.Req(route, plain == null ? new JsonObject() : plain, files, client);
			JsonElement result = state.dispatch(req);
			String answerKey = KEY_FIRST_ANSWER.contains(route) ? KEY_FIRST
					: key != null && !KEY_FIRST_REQUEST.contains(route) ? key : derivedKey(client.id);
			out.addProperty("data", encrypt(answerKey, GSON.toJson(result)));
		} catch (StandInState.Fail f) {
			JsonObject error = new JsonObject();
			error.addProperty("code", f.code);
			error.addProperty("memo", f.getMessage());
			error.addProperty("message", f.getMessage());
			out.add("error", error);
		}
		return GSON.toJson(out);
	}

	// ---- the app's crypto, on the JDK ----

	/** CipherUtil.replaceSuffix(keyFirst, cId): the first key with its tail replaced by the client id. */
	static String derivedKey(long clientId) {
		String id = String.valueOf(clientId);
		return KEY_FIRST.substring(0, KEY_FIRST.length() - id.length()) + id;
	}

	static String encrypt(String key, String plain) {
		try {
			Cipher c = Cipher.getInstance("DESede");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.substring(0, 24).getBytes(StandardCharsets.UTF_8), "DESede"));
			return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String decrypt(String key, String base64) {
		try {
			Cipher c = Cipher.getInstance("DESede");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.substring(0, 24).getBytes(StandardCharsets.UTF_8), "DESede"));
			return new String(c.doFinal(Base64.getDecoder().decode(base64.replaceAll("\\s", ""))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	static String sha1Hex(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes())) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** An object or array parsed from text, or null when the text is not one (a wrong key gives garbage). */
	private static JsonElement parseJson(String text) {
		try {
			JsonElement e = text == null ? null : JsonParser.parseString(text);
			return e != null && (e.isJsonObject() || e.isJsonArray()) ? e : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	// ---- HTTP forms ----

	/** Strict %XX decoding; '+' stays '+' (the app's encoder may leave Base64 '+' unescaped). */
	static String pct(String s) {
		if (s == null || s.indexOf('%') < 0) {
			return s;
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
					&& Character.digit(s.charAt(i + 2), 16) >= 0) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
			}
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(pct(pair.substring(0, eq)), pct(pair.substring(eq + 1)));
			} else if (!pair.isEmpty()) {
				into.put(pct(pair), "");
			}
		}
	}

	private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

	private static void parseMultipart(byte[] raw, String type, Map<String, String> params, List<byte[]> files) {
		String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(raw, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= raw.length || (raw[start] == '-' && raw[start + 1] == '-')) {
				break;
			}
			int headEnd = indexOf(raw, blank, start);
			int next = headEnd < 0 ? -1 : indexOf(raw, delim, headEnd + 4);
			if (next < 0) {
				break;
			}
			String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(raw, headEnd + 4, Math.max(headEnd + 4, next - 2));
			Matcher m = PART_NAME.matcher(head);
			if (head.contains("filename=")) {
				files.add(content);
			} else if (m.find()) {
				params.put(m.group(1), new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
