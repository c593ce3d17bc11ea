// Stand-in for the object storage service that MyCouldUnit reaches through the OSS Android SDK (the
// endpoint in MyCouldUnit.enterPoint): a small HTTP server on 127.0.0.1 that keeps the objects as
// files in a folder and answers the SDK's path-style requests (PUT, GET, HEAD, DELETE an object, GET
// a bucket to list keys under a prefix). It only accepts the access key AccountServerStub hands to
// members. Test code only.
package com.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class OssServerStub {
	public static final String PROPERTY = "idiary.oss_endpoint";

	private final HttpServer server;
	private final File folder;
	/** Requests served, as "METHOD bucket/key" (test code reads it). */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	private OssServerStub(File folder) throws IOException {
		this.folder = folder.getCanonicalFile();
		this.folder.mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
	}

	/** Starts a server on a free port keeping its objects in {@code folder} and points MyCouldUnit at it. */
	public static OssServerStub start(File folder) throws IOException {
		OssServerStub s = new OssServerStub(folder);
		s.server.start();
		System.setProperty(PROPERTY, "http://127.0.0.1:" + s.server.getAddress().getPort());
		return s;
	}

	public void stop() {
		server.stop(0);
		System.clearProperty(PROPERTY);
	}

	/** The stored object, or a file that does not exist. */
	public File object(String bucket, String key) {
		return new File(folder, bucket + "/" + key);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			answer(ex);
		} catch (RuntimeException e) {
			error(ex, 500, "InternalError", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private void answer(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		// Only the access key id after "OSS " is checked, and the signature after the colon is
		// never verified, unlike real OSS, which rejects a request whose signature does not match.
		if (auth == null || !auth.startsWith("OSS " + AccountServerStub.ossKey + ":")) {
			error(ex, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
			return;
		}
		String p = path.startsWith("/") ? path.substring(1) : path;
		int slash = p.indexOf('/');
		String bucket = slash < 0 ? p : p.substring(0, slash);
		String key = slash < 0 ? "" : p.substring(slash + 1);
		if (bucket.isEmpty() || bucket.contains("..")) {
			error(ex, 400, "InvalidBucketName", "The specified bucket is not valid.");
			return;
		}
		log.add(method + " " + bucket + "/" + key);
		if (key.isEmpty()) {
			if ("GET".equals(method))
				list(ex, bucket, query(ex.getRequestURI().getRawQuery()));
			else
				error(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
			return;
		}
		File f = object(bucket, key).getCanonicalFile();
		if (!f.getPath().startsWith(new File(folder, bucket).getPath() + File.separator)) {
			error(ex, 400, "InvalidObjectName", "The specified object is not valid.");
			return;
		}
		if ("PUT".equals(method)) {
			// Content-MD5 is not checked, and Content-Type and x-oss-meta headers are not kept, so
			// GET and HEAD always report application/octet-stream, unlike OSS, which returns what
			// was stored.
			byte[] body = readAll(ex.getRequestBody());
			// Any bucket gets its folder on the first PUT, while real OSS answers NoSuchBucket for
			// a bucket that was never created.
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), body);
			ex.getResponseHeaders().set("ETag", etag(body));
			send(ex, 200, null);
		} else if ("DELETE".equals(method)) {
			f.delete();
			send(ex, 204, null);
		} else if ("GET".equals(method) || "HEAD".equals(method)) {
			if (!f.isFile()) {
				if ("HEAD".equals(method))
					send(ex, 404, null);
				else
					error(ex, 404, "NoSuchKey", "The specified key does not exist.");
				return;
			}
			// A Range header is ignored: the whole object comes back with 200, where OSS answers a
			// valid range with 206 and only that part.
			byte[] body = Files.readAllBytes(f.toPath());
			ex.getResponseHeaders().set("ETag", etag(body));
			ex.getResponseHeaders().set("Last-Modified", rfc822(f.lastModified()));
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			if ("HEAD".equals(method)) {
				ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
				ex.sendResponseHeaders(200, -1);
			} else {
				send(ex, 200, body);
			}
		} else {
			error(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
		}
	}

	/** ListBucketResult of the keys after marker that start with prefix, at most max-keys of them. */
	private void list(HttpExchange ex, String bucket, Map<String, String> q) throws IOException {
		String prefix = q.containsKey("prefix") ? q.get("prefix") : "";
		String marker = q.containsKey("marker") ? q.get("marker") : "";
		// Unlike OSS, max-keys has no cap of 1000 and a delimiter is ignored, so no CommonPrefixes
		// are ever returned.
		int max = q.containsKey("max-keys") ? Integer.parseInt(q.get("max-keys")) : 100;
		File root = new File(folder, bucket);
		List<String> keys = new ArrayList<String>();
		collect(root, "", keys);
		Collections.sort(keys);
		StringBuilder contents = new StringBuilder();
		int n = 0;
		String last = null;
		boolean truncated = false;
		for (String k : keys) {
			if (!k.startsWith(prefix) || k.compareTo(marker) <= 0)
				continue;
			if (n == max) {
				truncated = true;
				break;
			}
			File f = new File(root, k);
			contents.append("<Contents><Key>").append(xml(k)).append("</Key><LastModified>")
					.append(iso8601(f.lastModified())).append("</LastModified><ETag>")
					.append(xml(etag(Files.readAllBytes(f.toPath())))).append("</ETag><Type>Normal</Type><Size>")
					.append(f.length()).append("</Size><StorageClass>Standard</StorageClass></Contents>");
			last = k;
			n++;
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListBucketResult><Name>")
				.append(xml(bucket)).append("</Name><Prefix>").append(xml(prefix)).append("</Prefix><Marker>")
				.append(xml(marker)).append("</Marker><MaxKeys>").append(max).append("</MaxKeys><Delimiter></Delimiter><IsTruncated>")
				.append(truncated).append("</IsTruncated>");
		if (truncated)
			sb.append("<NextMarker>").append(xml(last)).append("</NextMarker>");
		sb.append(contents).append("</ListBucketResult>");
		ex.getResponseHeaders().set("Content-Type", "application/xml");
		send(ex, 200, sb.toString().getBytes("UTF-8"));
	}

	private static void collect(File dir, String base, List<String> keys) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory())
				collect(f, base + f.getName() + "/", keys);
			else
				keys.add(base + f.getName());
		}
	}

	private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
		String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + xml(message)
				+ "</Message><RequestId>stub</RequestId><HostId>127.0.0.1</HostId></Error>";
		ex.getResponseHeaders().set("Content-Type", "application/xml");
		send(ex, status, body.getBytes("UTF-8"));
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.getResponseHeaders().set("x-oss-request-id", "stub");
		ex.getResponseHeaders().set("Date", rfc822(System.currentTimeMillis()));
		ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			q.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return q;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	private static String etag(byte[] body) {
		try {
			StringBuilder sb = new StringBuilder("\"");
			for (byte b : MessageDigest.getInstance("MD5").digest(body))
				sb.append(String.format("%02X", b & 0xff));
			return sb.append('"').toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String rfc822(long time) {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(time));
	}

	private static String iso8601(long time) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(time));
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
