/* Stand-in for Qiniu's upload service, which can't be had, as the Qiniu Android SDK calls it: the zone query
 * (https://uc.qbox.me/v2/query?ak=&bucket=, HTTPS on 443 of the backend's address with the certificate of qiniu.p12,
 * which the test and start JVMs trust through -Djavax.net.ssl.trustStore) names upload.qiniup.com as the upload host;
 * the form upload there (POST / on the backend's port 80: multipart token, key, file) keeps the file under the key
 * of a token the backend issued (qiniu/getUploadTokenForQiniu), served then at the download address given with it.
 * Tokens have Qiniu's form: accessKey:sign:URL-safe Base64 of the policy {scope "bucket:key", deadline}. */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class Qiniu {
	static final String ACCESS_KEY = "lvpai", BUCKET = "lvpai", UP_HOST = "upload.qiniup.com";

	/** A token for an upload to the key, valid an hour; its sign is random (the server knows the tokens it issued). */
	static String token(String key) {
		String policy = "{\"scope\":\"" + BUCKET + ":" + key + "\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
		return ACCESS_KEY + ":" + UUID.randomUUID().toString().replace("-", "") + ":"
				+ Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
	}

	/** Serves the zone query over HTTPS on 443 of the host, and the form upload on the backend's HTTP server. */
	static void start(HttpServer http, String host) throws Exception {
		char[] password = "stand-in".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/server/qiniu.p12")) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(keys, password);
		// the JVM's first TLS provider: under Robolectric that is Conscrypt, with which the JDK's own TLS can't start
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(host, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/v2/query", Qiniu::zone);
		https.start();
		http.createContext("/", Qiniu::upload);
	}

	/** The bucket's zone: its upload hosts (fast, source, and the old ones) are all UP_HOST. */
	static void zone(HttpExchange ex) {
		Map<String, String> q = new LinkedHashMap<>();
		try {
			Backend.parse(ex.getRequestURI().getRawQuery(), q);
		} catch (Exception ignored) {
		}
		if (!ACCESS_KEY.equals(q.get("ak")) || !BUCKET.equals(q.get("bucket"))) {
			reply(ex, 612, "{\"error\":\"no such bucket\"}");
			return;
		}
		String hosts = "{\"main\":[\"" + UP_HOST + "\"]}";
		reply(ex, 200, "{\"ttl\":86400,\"up\":{\"acc\":" + hosts + ",\"src\":" + hosts + ",\"old_acc\":" + hosts + ",\"old_src\":" + hosts + "}}");
	}

	/** The form upload: the file is kept under the key when the token is one issued for that key and not used yet. */
	static void upload(HttpExchange ex) {
		try {
			if (!ex.getRequestMethod().equals("POST") || !ex.getRequestURI().getPath().equals("/")) {
				reply(ex, 404, "{\"error\":\"not found\"}");
				return;
			}
			Map<String, byte[]> parts = AccountRoutes.multipart(ex);
			String token = new String(parts.getOrDefault("token", new byte[0]), StandardCharsets.UTF_8), key = new String(parts.getOrDefault("key", new byte[0]), StandardCharsets.UTF_8);
			synchronized (Backend.class) {
				for (Map<String, Object> f : Backend.table("uploads"))
					if (f.get("token").equals(token) && f.get("key").equals(key) && f.get("url") == null && parts.get("file") != null) {
						AccountRoutes.files.put(key, parts.get("file"));
						f.put("url", f.get("urlDownload"));
						Backend.log("qiniu upload " + key + " " + parts.get("file").length);
						reply(ex, 200, "{\"key\":\"" + key + "\"}");
						return;
					}
			}
			reply(ex, 401, "{\"error\":\"bad token\"}");
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "{\"error\":\"server error\"}");
		}
	}

	static void reply(HttpExchange ex, int code, String json) {
		ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
		Backend.send(ex, code, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}
}
