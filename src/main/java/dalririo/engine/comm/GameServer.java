/*
 * Accepts one client at a time on a TCP port and runs a whole match on each connection before
 * accepting the next. Each connection gets a request stream that resolves only MatchRequest, plus
 * an object output stream, both handed to MatchServer. Any error on a connection is printed, its
 * socket closed, and the loop goes back to accept.
 */
package dalririo.engine.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class GameServer {
	int port;
	private volatile String status = "Starting up...";

	public GameServer() {
		// Port comes from system property dalririo.serverPort, 6370 when unset; a non-numeric
		// value makes the constructor throw NumberFormatException.
		port = Integer.parseInt(System.getProperty("dalririo.serverPort", "6370"));
	}

	public synchronized String getStatus() {
		return status;
	}

	public void run() {
		System.out.println("GameServer starting up...");
		ServerSocket socket;
		try {
			// If the port can't be bound, run returns and no client is ever served.
			socket = new ServerSocket(port);
		} catch(IOException ioe) {
			ioe.printStackTrace();
			System.err.println("\nabort.\n");
			return;
		}

		while(true) {
			Socket client = null;
			try {
				System.out.println("\n\nlistening on port: "+port);
				status = "Listening on port";
				client = socket.accept();
				System.out.println("GameServer: "+"Got new connection!");

				System.out.println("Connect to client: "+client.getInetAddress().getHostAddress());

				InputStream in = client.getInputStream();
				OutputStream out = client.getOutputStream();
				MatchServer ms = new MatchServer(openRequestStream(in), new ObjectOutputStream(out));
				status = "Running a match.";
				ms.run();
				// The stream ends after the last round. What the client sends till it hangs up, or
				// keeps still for a second, is read, so the close can't reset the connection.
				client.shutdownOutput();
				// The timeout applies to each read, so a client that keeps sending at least once a
				// second holds the drain open until it hangs up.
				client.setSoTimeout(1000);
				try {
					while (in.read() != -1)
						continue;
				} catch (SocketTimeoutException still) {
				}
				client.close();
			} catch(Throwable t) {
				t.printStackTrace();
				System.err.println("Fatal error (see above)");
				System.err.println("Dropping connection...");
				try {
					if (client != null) client.close();
				} catch(IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}

	}

	private static ObjectInputStream openRequestStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			// ObjectInputStream reads strings without resolving a class, so command strings such
			// as "abort" still pass; any other serialized class fails the read with
			// InvalidClassException.
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!MatchRequest.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "unsupported class in match request stream");
				}
				return super.resolveClass(desc);
			}
		};
	}

	public static void main(String args[]) throws Exception {
		System.out.println("Instantiating GameServer...\n");
		GameServer gs = new GameServer();
		gs.run();
	}

}
