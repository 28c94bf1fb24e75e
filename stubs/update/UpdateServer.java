// Stand-in for the update server that Main.checkVersion asks: answers the latest version of each
// resource id that it was started with, over HTTPS on this machine.
package update;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class UpdateServer {

	public static HttpsServer start(final Map<String, String> versions) throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new FileInputStream("stubs/update.p12"), password);
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		// The body is "key=...&resource=<id>"; the reply is the version alone
		server.createContext("/api/general.php", exchange -> {
			String version = null;
			String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).readLine();
			for (String field : body.split("&")) {
				if (field.startsWith("resource=")) {
					version = versions.get(field.substring(9));
				}
			}
			byte[] reply = (version == null ? "" : version).getBytes("UTF-8");
			exchange.sendResponseHeaders(version == null ? 404 : 200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		return server;
	}

	// Arguments: pairs of resource id and version, e.g. 65332 "Alpha 1.2"
	public static void main(String[] args) throws Exception {
		Map<String, String> versions = new HashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			versions.put(args[i], args[i + 1]);
		}
		start(versions);
	}

}
