/*
 * STAND-IN for the OS 2200 mainframe host, used because this machine has none. It is no part of
 * the product: a small telnet server on 127.0.0.1 that signs users on from a plain accounts file
 * and answers the ECL and CIFSUT commands the plug-ins send, computing every answer from a share
 * tree on disk. Written from what the project's client code sends and parses.
 *
 * Start: stubs/bin/os2200host --port <n> --accounts <file> --share <dir> [--host <name>]... [--tls <pkcs12>]
 * In-process: int port = new OS2200Host(0, accounts, share).start(); ... host.stop();
 */
package os2200host;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** The host: accepts telnet connections and runs one {@link HostSession} per connection. */
public final class OS2200Host {
	private final int wantedPort;
	final Path accounts;
	final Share share;
	private final List<String> names = new ArrayList<>();
	private Path tlsKeyStore;
	private ServerSocket server;
	private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
	private final List<Path> registrations = new ArrayList<>();
	private final AtomicInteger sessionIds = new AtomicInteger();

	/** port 0 = any free port; accounts = file of "userid/password" lines; share = root of the share tree. */
	public OS2200Host(int port, Path accounts, Path share) {
		this.wantedPort = port;
		this.accounts = accounts.toAbsolutePath();
		this.share = new Share(share.toAbsolutePath());
	}

	/** A host name to register for the net/ping stand-ins (default: 127.0.0.1 and localhost). */
	public OS2200Host hostName(String name) {
		names.add(name);
		return this;
	}

	/** Serve TLS with the key in this PKCS12 key store (empty password). */
	public OS2200Host tls(Path pkcs12) {
		tlsKeyStore = pkcs12;
		return this;
	}

	/** Opens the listening socket, registers the host names and returns the bound port. */
	public synchronized int start() throws IOException {
		// This stub binds to loopback only, so it takes no connection from another machine, unlike
		// a real host, which is reached over the network.
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		server = tlsKeyStore == null ? new ServerSocket(wantedPort, 50, loopback) : tlsServer(loopback);
		register();
		Thread acceptor = new Thread(this::acceptLoop, "os2200host-accept");
		acceptor.setDaemon(true);
		acceptor.start();
		log("listening on 127.0.0.1:" + port() + (tlsKeyStore == null ? "" : " (TLS)") + ", share " + share.root
				+ ", accounts " + accounts);
		return port();
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Closes the listening socket and every session, and removes the registrations. */
	public synchronized void stop() {
		try {
			if (server != null)
				server.close();
		} catch (IOException e) {
			log("close: " + e);
		}
		for (Socket s : connections) {
			try {
				s.close();
			} catch (IOException e) {
				// already gone
			}
		}
		for (Path p : registrations) {
			try {
				Files.deleteIfExists(p);
			} catch (IOException e) {
				log("cannot remove " + p + ": " + e);
			}
		}
		registrations.clear();
		log("stopped");
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				connections.add(s);
				int id = sessionIds.incrementAndGet();
				Thread t = new Thread(() -> {
					try {
						new HostSession(this, s, id).run();
					} finally {
						connections.remove(s);
					}
				}, "os2200host-session-" + id);
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!server.isClosed())
					log("accept: " + e);
			}
		}
	}

	private ServerSocket tlsServer(InetAddress address) throws IOException {
		try (InputStream in = Files.newInputStream(tlsKeyStore)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, new char[0]);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, new char[0]);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx.getServerSocketFactory().createServerSocket(wantedPort, 50, address);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("TLS key store " + tlsKeyStore + ": " + e, e);
		}
	}

	/** Writes <home>/hosts/<name> (share=, accounts=) for each name, read by the net and ping stand-ins. */
	private void register() throws IOException {
		String home = System.getProperty("os2200.standin.home", System.getenv("OS2200_STANDIN_HOME"));
		Path dir = (home == null || home.isEmpty() ? Paths.get(System.getProperty("user.home"), ".os2200standin")
				: Paths.get(home)).resolve("hosts");
		Files.createDirectories(dir);
		String text = "share=" + share.root + "\naccounts=" + accounts + "\n";
		for (String name : names.isEmpty() ? List.of("127.0.0.1", "localhost") : names) {
			Path p = dir.resolve(name);
			Files.writeString(p, text);
			registrations.add(p);
		}
	}

	/** True when the accounts file has the line "user/password" (user id compared case-insensitively). */
	boolean signOnOk(String user, String password) {
		try {
			// Sign-on is checked against a plain text file of user/password lines, read again on
			// every call; a real host checks its own security records instead.
			for (String line : Files.readAllLines(accounts, StandardCharsets.UTF_8)) {
				line = line.trim();
				int slash = line.indexOf('/');
				if (line.isEmpty() || line.startsWith("#") || slash < 0)
					continue;
				if (line.substring(0, slash).equalsIgnoreCase(user) && line.substring(slash + 1).equals(password))
					return true;
			}
		} catch (IOException e) {
			log("accounts file " + accounts + ": " + e);
		}
		return false;
	}

	static void log(String text) {
		synchronized (System.err) {
			System.err.println("os2200host: " + text);
		}
	}

	public static void main(String[] args) throws Exception {
		Integer port = null;
		Path accounts = null, share = null, tls = null;
		List<String> hosts = new ArrayList<>();
		boolean bad = args.length % 2 != 0;
		for (int i = 0; i + 1 < args.length; i += 2) {
			switch (args[i]) {
			case "--port" -> port = Integer.parseInt(args[i + 1]);
			case "--accounts" -> accounts = Paths.get(args[i + 1]);
			case "--share" -> share = Paths.get(args[i + 1]);
			case "--host" -> hosts.add(args[i + 1]);
			case "--tls" -> tls = Paths.get(args[i + 1]);
			default -> bad = true;
			}
		}
		if (bad || port == null || accounts == null || share == null) {
			System.err.println("usage: os2200host --port <n> --accounts <file> --share <dir> [--host <name>]... [--tls <pkcs12>]");
			System.exit(2);
		}
		OS2200Host host = new OS2200Host(port, accounts, share);
		hosts.forEach(host::hostName);
		if (tls != null)
			host.tls(tls);
		int bound = host.start();
		Runtime.getRuntime().addShutdownHook(new Thread(host::stop));
		System.out.println("os2200host listening on 127.0.0.1:" + bound);
		System.out.flush();
		Thread.currentThread().join();
	}
}
