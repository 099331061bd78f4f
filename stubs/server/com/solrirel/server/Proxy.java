// The backend replacement's front (see Backend): the HTTP proxy the app is pointed at. A plain
// request goes on to the replacement's HTTP server as it came; a CONNECT for an https host (the
// app's API hosts) is answered here with a certificate made for them (kept in target/backend.p12),
// and the decrypted requests go on to the same server.
package com.solrirel.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Accepts connections on an ephemeral loopback port and serves each on its own thread, reading
 * bytes until the blank line that ends the request head. A CONNECT is answered here and the client
 * socket is wrapped in TLS; any other request has its first line logged and its head forwarded
 * with its connection headers replaced by Connection: close. Each direction is copied by a daemon
 * pipe thread that closes its output at end of stream.
 */
class Proxy {
	static final File KEY_STORE = new File("target/backend.p12");
	static final String HTTPS_HOSTS = "dns:pay.shop.example,dns:shop.example,dns:api.shop.example,dns:shop-api.example,"
			+ "dns:app.example,dns:api.example,dns:mall.example,dns:brands.example,dns:pictures.example,"
			+ "dns:stats.example,dns:shopfeed.example,dns:pre.shopfeed.example,dns:show.shopfeed.example";
	private static final char[] PASSWORD = "backend".toCharArray();

	/** The first line of every request that came in plain HTTP, as it crossed the network. */
	final List<String> plain = new CopyOnWriteArrayList<String>();
	private final ServerSocket socket;
	private final int backend;
	private final SSLContext tls;

	Proxy(int backend) throws Exception {
		this.backend = backend;
		tls = tls();
		socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket client = socket.accept();
					new Thread(() -> serve(client)).start();
				} catch (Exception e) {
					return;
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	int port() {
		return socket.getLocalPort();
	}

	private static SSLContext tls() throws Exception {
		if (!KEY_STORE.exists()) {
			KEY_STORE.getParentFile().mkdirs();
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-validity", "3650", "-dname",
					"CN=pay.shop.example", "-ext", "SAN=" + HTTPS_HOSTS, "-keystore", KEY_STORE.getPath(),
					"-storetype", "PKCS12", "-storepass", new String(PASSWORD)).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IllegalStateException("keytool failed");
			}
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEY_STORE)) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private void serve(Socket client) {
		try {
			InputStream in = client.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0) {
					client.close();
					return;
				}
				head.write(b);
			}
			String request = head.toString(StandardCharsets.ISO_8859_1);
			Socket server = new Socket("127.0.0.1", backend);
			if (request.startsWith("CONNECT ")) {
				String host = request.split(" ")[1].split(":")[0];
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, host, client.getPort(), true);
				secure.setUseClientMode(false);
				pipe(secure.getInputStream(), server.getOutputStream());
				pipe(server.getInputStream(), secure.getOutputStream());
			} else {
				plain.add(request.split("\r\n")[0]);
				// one request a connection, so the next one comes in as a new head and is logged too
				server.getOutputStream().write(request.replaceAll("(?im)^(proxy-)?connection:.*\r\n", "")
						.replaceFirst("\r\n\r\n$", "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				pipe(in, server.getOutputStream());
				pipe(server.getInputStream(), client.getOutputStream());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void pipe(InputStream from, OutputStream to) {
		Thread t = new Thread(() -> {
			byte[] buf = new byte[8192];
			try {
				for (int n; (n = from.read(buf)) > 0;) {
					to.write(buf, 0, n);
					to.flush();
				}
			} catch (Exception e) {
				// the other side closed
			} finally {
				try {
					to.close();
				} catch (Exception e) {
					// already closed
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
