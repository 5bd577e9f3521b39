/*
 * Stand-in for the app's own HTTP server (which cannot be had): a small JDK HttpServer on
 * localhost. GET or POST /api/<methodName> (query, form-urlencoded or multipart/form-data)
 * answers with XML from the in-memory Store; /files/<name> serves uploaded files,
 * /static/<name>.png a small generated picture, /download/<name> the newest app package and
 * firmware image. Plain JDK only (no android.*), so it runs in tests and on its own.
 */
package com.telretor.meione.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	private static final String UTF8 = "UTF-8";
	private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9._-]+");

	private final HttpServer http;
	private final ExecutorService pool;
	private final Store store = new Store();
	private final File uploads;
	private final Api api;

	private StubServer(int port) throws IOException {
		store.loadSeed();
		uploads = Files.createTempDirectory("meione-server").toFile();
		api = new Api(store, uploads);
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on localhost; port 0 picks a free port. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://localhost:" + getPort();
	}

	/** Stops the server and deletes the uploaded files. */
	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		File[] fs = uploads.listFiles();
		if (fs != null)
			for (File f : fs)
				f.delete();
		uploads.delete();
	}

	/** Runs the server on args[0] (default 8080) until killed. */
	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in server at " + s.getBaseUrl());
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null && host.length() > 0 ? host : "localhost:" + getPort());
			if (path.startsWith("/api/")) {
				Api.Req r = request(ex);
				r.base = base;
				String xml;
				synchronized (store) {
					r.viewer = store.users.containsKey(r.i("loginuid", 0)) ? r.i("loginuid", 0) : 0;
					xml = api.call(path.substring(5), r);
				}
				if (xml == null)
					send(ex, 404, "text/xml; charset=UTF-8", new XmlOut().result(0, "未知的接口").end().getBytes(UTF8));
				else
					send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(UTF8));
				return;
			}
			String name = path.substring(path.lastIndexOf('/') + 1);
			byte[] body = null;
			if (!SAFE_NAME.matcher(name).matches()) {
				body = null;
			} else if (path.equals("/files/" + name)) {
				File f = new File(uploads, name);
				body = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
			} else if (path.equals("/static/" + name) && name.endsWith(".png")) {
				body = png(name.hashCode() & 0xffffff, 32);
			} else if (path.equals("/download/" + name)) {
				synchronized (store) {
					if (name.equals(store.firmware.get("file")))
						body = firmwareImage(store);
					else if (name.equals(store.app.get("file")))
						body = appPackage(store);
				}
			}
			if (body == null)
				send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(UTF8));
			else
				send(ex, 200, contentType(name), body);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/xml; charset=UTF-8", new XmlOut().result(0, "服务器内部错误").end().getBytes(UTF8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String contentType(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
				: n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".amr") ? "audio/amr"
				: n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
	}

	// ---- request parameters ----

	private static Api.Req request(HttpExchange ex) throws IOException {
		Api.Req r = new Api.Req();
		form(r, ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || body.length == 0) return r;
		if (type.toLowerCase().startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
			if (m.find())
				multipart(r, body, m.group(1));
		} else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			form(r, new String(body, UTF8));
		}
		return r;
	}

	private static void form(Api.Req r, String raw) throws IOException {
		if (raw == null || raw.isEmpty())
			return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			r.add(URLDecoder.decode(k, UTF8), URLDecoder.decode(v, UTF8));
		}
	}

	/** Splits a multipart/form-data body into text parameters and files. */
	private static void multipart(Api.Req r, byte[] body, String boundary) throws IOException {
		byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
		byte[] gap = "\r\n\r\n".getBytes("ISO-8859-1");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2;
			int next = indexOf(body, delim, start), hdrEnd = indexOf(body, gap, start);
			if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
			String headers = new String(body, start, hdrEnd - start, UTF8);
			byte[] data = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
			String name = attr(headers, "name"), file = attr(headers, "filename");
			if (name != null) {
				if (file != null)
					r.files.add(new Object[] { name, file, data });
				else
					r.add(name, new String(data, UTF8));
			}
			pos = next;
		}
	}

	private static String attr(String headers, String key) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	// ---- generated downloads ----

	/** A size x size PNG shading from the given colour to white, written by hand (no AWT). */
	static byte[] png(int rgb, int size) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++)
				for (int shift = 16; shift >= 0; shift -= 8) {
					int c = (rgb >> shift) & 0xff;
					raw.write(c + (255 - c) * (x + y) / (2 * size));
				}
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished())
			z.write(buf, 0, d.deflate(buf));
		d.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes("ISO-8859-1");
		int[] len = { data.length >>> 24, data.length >>> 16, data.length >>> 8, data.length };
		for (int b : len)
			out.write(b & 0xff);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		for (int s = 24; s >= 0; s -= 8)
			out.write((int) (c >>> s) & 0xff);
	}

	/**
	 * The firmware image: a 64-byte header (0x70 0x51 signature, payload length, version text)
	 * and a payload of bytes drawn from the version, as long as seed.xml's size (at least 2 KB,
	 * so the device address the app writes at bytes 1048-1053 fits).
	 */
	static byte[] firmwareImage(Store db) {
		String v = db.firmware.get("version");
		int size = Math.max(2048, Integer.parseInt(db.firmware.get("size")));
		byte[] img = new byte[size];
		new Random(v.hashCode()).nextBytes(img);
		Arrays.fill(img, 0, 64, (byte) 0);
		img[0] = 0x70;
		img[1] = 0x51;
		int len = size - 64;
		for (int i = 0; i < 4; i++)
			img[4 + i] = (byte) (len >>> (8 * i));
		byte[] vb = v.getBytes();
		System.arraycopy(vb, 0, img, 16, Math.min(vb.length, 16));
		return img;
	}

	/** The app package: a zip holding the version it stands for. */
	static byte[] appPackage(Store db) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(b);
		z.putNextEntry(new ZipEntry("version.txt"));
		z.write((db.app.get("versionCode") + " " + db.app.get("versionName") + "\n").getBytes(UTF8));
		z.closeEntry();
		z.close();
		return b.toByteArray();
	}
}
