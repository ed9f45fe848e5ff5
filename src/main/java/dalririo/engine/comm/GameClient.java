package dalririo.engine.comm;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Client side of the match protocol. Every message in both directions is a Java-serialized object
 * on one socket.
 */
public abstract class GameClient {

	private Socket sock;
	private ObjectOutputStream out;
	private ObjectInputStream in;
	/**
	 * Number of the next round expected from the server.
	 */
	private int currentRound = 1; // round id, 1-indexed

	protected GameClient() {
	}

	public void connect(String server, int port) throws UnknownHostException, IOException, SecurityException {
		sock = new Socket(server, port);
		// The output stream is opened first because its constructor sends the stream header, while
		// the input constructor waits for the peer's header. The server reads the client's header
		// before writing its own.
		out = new ObjectOutputStream(sock.getOutputStream());
		in = new ObjectInputStream(sock.getInputStream());
	}

	/**
	 * Call only after connect(). The server answers with match data, then one RoundEvent per
	 * round.
	 */
	public void requestMatch(String map, String classA, String classB)
		throws IOException {
		MatchRequest mr = new MatchRequest();
		mr.mapName = map;
		mr.teamA_class = classA;
		mr.teamB_class = classB;

		out.writeObject(mr);

	}

	/**
	 * Receive the match data (terrain and image path) from the server.
	 * 
	 * Warning!!!  Not terribly lightweight!!!
	 */
	public GameEvent.MatchDataEvent receiveMatchData() throws IOException {
		// The object read here is consumed even when it is not match data. The caller gets null,
		// after a message has been printed.
		try {
			Object obj = in.readObject();
			
			if(obj instanceof GameEvent.MatchDataEvent) {
				return (GameEvent.MatchDataEvent)obj;
			}
			System.err.println("ERROR: Terrain Data Requested at wrong time!\n");
		} catch(ClassNotFoundException cnfe) {
			System.err.println("Really bad error: serializable class not found");
		} catch(InvalidClassException ice) {
			System.err.println("Really bad error: received invalid class");
		} catch(OptionalDataException ode) {
			System.err.println("Really bad error: unexpected primitive data");
		} catch(StreamCorruptedException sce) {
			// A corrupted stream can't be read on; the caller must drop the connection
			throw sce;
		}
		return null;
	}

	/**
	 * Get a new round from the server.
	 * 
	 * Warning!!!  Not terribly lightweight!!!
	 */
	public RoundEvent getRound() throws IOException {
		// Returns null both for an object that isn't a RoundEvent and for a read error, and the
		// object is consumed either way.
		try {
			Object obj = in.readObject();

			//Messages are out of order
			if(!(obj instanceof RoundEvent)) {
				return null;
			}
			RoundEvent round = (RoundEvent)obj;
			
			//Mismatched round number!
			if(round.getRoundNum() == (currentRound)) {
				currentRound++;
			} else {
				System.err.println("Mismatched round number");
				// Resyncs to the server instead of failing. For example, if round 5 is expected
				// and 7 arrives, the next expected round becomes 8.
				currentRound = round.getRoundNum()+1;
			}
			return round;
		} catch(ClassNotFoundException cnfe) {
			System.err.println("Really bad error: serializable class not found");
		} catch(InvalidClassException ice) {
			System.err.println("Really bad error: received invalid class");
		} catch(OptionalDataException ode) {
			System.err.println("Really bad error: unexpected primitive data");
		} catch(StreamCorruptedException sce) {
			// A corrupted stream can't be read on; the caller must drop the connection
			throw sce;
		}
		return null;
	}

	public void close() throws IOException {
		if (sock != null)
			sock.close();
	}

	/**
	 * Commands are plain strings. The server acts only on the exact texts "abort", "pause" and
	 * "resume".
	 */
	public void abortMatch() throws IOException {
		out.writeObject("abort");
	}

	public void pauseMatch() throws IOException {
		out.writeObject("pause");
	}

	public void resumeMatch() throws IOException {
		out.writeObject("resume");
	}

}
