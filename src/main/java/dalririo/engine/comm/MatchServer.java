/*
 * Runs one match over an open pair of object streams. run waits for a MatchRequest, builds the
 * game through GameFactory, writes the match data, then alternates one pending client command with
 * one game round until the game ends, an abort arrives or a send fails. Commands are read on a
 * MessageRecvQueue thread; round events go out through a MessageSendQueue, either on its own
 * thread or, when system property dalririo.synchronousIO is "true", straight from the game loop.
 * The send queue reports write failures back through setError, which ends the loop.
 */
package dalririo.engine.comm;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import dalririo.engine.GameFactory;
import dalririo.engine.GameWorld;

public class MatchServer {

	/**
	 * The fully qualified names select the top-level classes of this package, not the nested
	 * classes of the same simple name declared below.
	 */
	private dalririo.engine.comm.MessageRecvQueue recvQueue;
	private dalririo.engine.comm.MessageSendQueue sendQueue;
	private ObjectOutputStream out; // server sends these events to client
	private ObjectInputStream in; // server receives these commands from client
	/**
	 * Set through setError from the sending side and checked by the game loop on each pass.
	 */
	private boolean _error;
	private boolean _synchronousIO;

	public MatchServer(ObjectInputStream i, ObjectOutputStream o) {
		out = o;
		in = i;
		recvQueue = new dalririo.engine.comm.MessageRecvQueue(in, this);
		sendQueue = new dalririo.engine.comm.MessageSendQueue(out, this);
		String syncProp = System.getProperty("dalririo.synchronousIO");
		// Only the exact string "true" turns synchronous mode on; any other value, or no property,
		// leaves it off.
		if (syncProp == null || !syncProp.equals("true")) {
			_synchronousIO = false;
		} else {
			_synchronousIO = true;
		}
	}

	public boolean synchronousIO() {
		return this._synchronousIO;
	}

	private boolean sendMatchData(GameWorld gw) {
		GameEvent.MatchDataEvent md = gw.getMatchDataEvent();
		try {
			// Written straight to the stream before the send thread starts, so match data precedes
			// every round event.
			out.writeObject(md);
		} catch(IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		return true;
	}

	public void run() {
		Object obj = null;
		for(;;) {
			// Objects other than a MatchRequest, such as command strings sent early, are read and
			// dropped; a failed read, including a class the request stream refuses, ends run with
			// no match.
			if (obj instanceof MatchRequest) {
				break;
			}

			try {
				obj = in.readObject();
			} catch(Exception e) {
				System.err.println("GameServer FATAL: Failed to get message: "+e);
				return;
			}

		} 

		MatchRequest mr = (MatchRequest)obj;
		System.out.println("\nGameServer: Got match request:\n"+"\tmapName="+mr.mapName+"\n\tteamA="+mr.teamA_class+
				"\n\tteamB="+mr.teamB_class+"\n");

		GameWorld gw = new GameFactory().createGame(mr.mapName, mr.teamA_class, mr.teamB_class);


		sendMatchData(gw);

		// The state before the first round is queued before the threads start; in synchronous mode
		// it is written at once.
		sendQueue.queueRoundEvent(gw.getRoundEvent());

			
		recvQueue.start();

		sendQueue.start();

		// game loop
		_error = false;
		boolean gameOver = false;
		boolean paused = false;
		long timeStart = System.currentTimeMillis();
		while (!gameOver && !_error) {
			// handle commands queued up
			String msg = recvQueue.getMessage();
			if (msg != null) {
				if (msg.equals("abort")) {
					System.out.println("GameServer: aborting match");
					sendQueue.stop();
					return;
				} else if (msg.equals("pause")) {
					paused = true;
				} else if (msg.equals("resume")) {
					paused = false;
				} else {
					System.err.println("GameServer: unrecognized signal: "+msg);
				}
			}

			// While paused no round runs; the loop checks for a resume about every 50 ms.
			if (paused) {
				try{
					Thread.sleep(50);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				continue;
			}

			// do the round
			gameOver = !gw.oneRound();
			sendQueue.queueRoundEvent(gw.getRoundEvent());
			if (gameOver) {
				System.out.println("MatchServer: gameOver true... stopping queues");
				recvQueue.stop();
				sendQueue.stop();
			}

			Thread.yield();
		}

		long timeStop = System.currentTimeMillis();
		double minutes = (timeStop-timeStart)/60000.0;
		// Example: 90000 ms gives 1.5 minutes, printed "1.50"; the part after the point is
		// hundredths of a minute, not seconds.
		System.out.println("Match served in "+(int)(Math.floor(minutes))+"."+(int)(Math.floor((minutes%1)*100))+" minutes");

	}

	/**
	 * Reads objects on its own thread and appends each string to a linked list, locking on that
	 * list both when adding and when getMessage removes the oldest; getMessage gives null when the
	 * list is empty.
	 */
	class MessageQueue implements Runnable {

		private boolean gameOver = false;
		private LinkedList queue = new LinkedList();
		private ObjectInputStream in;
		private Thread t;

		public MessageQueue(ObjectInputStream i) {
			in = i;
			t = new Thread(this, "Dalririo MessageQueue");
		}

		public String getMessage() {
			synchronized(queue) {
				if (queue.size() > 0) {
					return (String)queue.removeFirst();
				} else {
					return null;
				}
			}
		}

		public void start() {
			t.start();
		}

		public void run() {
			while (!gameOver) {
				Object obj = null;
				try {
					obj = in.readObject();
				} catch (Exception e) {
					if (gameOver) {
						// we are shutting down
						return;
					}
					e.printStackTrace();
					throw new RuntimeException("connection dropped");
				}
				if (obj instanceof String) {
					synchronized(queue) {
						queue.addLast(obj);
						if (obj.equals("abort")) {
							gameOver = true;
						}
					}
				} else {
					System.out.println("MessageQueue: received instance of unrecognized class "
							+obj.getClass().getName());
				}
			}
		}

		public void stop() {
			gameOver = true;
		}

	}

	/**
	 * Polls its list every 50 ms and, after stop, keeps sending until the list is empty.
	 */
	class MessageSendQueue implements Runnable {
		public final static boolean ASYNCHRONOUS = true;

		private List queue;
		private ObjectOutputStream out;
		private MatchServer ms;
		private Thread t;
		private boolean done;

		public int size() {
			return queue.size();
		}

		public void queueRoundEvent(RoundEvent re) {
			queue.add(re);
		}

		public void start() {
			t.start();
		}


		public void run() {
			done = false;
			while (!done || queue.size() > 0) {
				Object obj;

				if (queue.size() > 0) {
					obj = queue.remove(0);
				} else {
					obj = null;
				}

				if (obj != null) {
					sendObject(obj);
				} else {
					try{
						Thread.sleep(50);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
			}
		}

		private final void sendObject(Object obj) {
			try {
				out.writeObject(obj);
				// Reset clears the stream's table of objects already written, so each round's
				// objects are sent in full with their current state.
				out.reset();
			} catch(IOException ioe) {
				System.err.println(ioe+" at round "+((RoundEvent)obj).getRoundNum());
				ms.setError();
			}
		}

		public void stop() {
			done = true;
		}

		private final void initFields() {
			queue = Collections.synchronizedList(new LinkedList());
		}

		public MessageSendQueue(ObjectOutputStream o, MatchServer serv) {
			initFields();
			out = o;
			ms = serv;
			t = new Thread(this, "Dalririo MessageQueue (Sending)");
		}


	}
	
	/**
	 * Called from the sending side when a write fails; the game loop sees it on its next pass and
	 * ends the match.
	 */
	public void setError() {
		this._error = true;
	}

	/**
	 * Same reading loop as the nested MessageQueue above, but with a synchronized list instead of
	 * explicit locking.
	 */
	class MessageRecvQueue implements Runnable {
	
		private boolean gameOver;
		private MatchServer ms;
		private List queue;
		private ObjectInputStream in;
		private Thread t;
	
		public String getMessage() {
			if(queue.size() > 0) {
				return (String)queue.remove(0);
			} else return null;
		}

		public void start() {
			t.start();
		}

		public void run() {
			while (!gameOver) {
				Object obj = null;
				try {
					obj = in.readObject();
				} catch (Exception e) {
					if (gameOver) {
						// we are shutting down
						return;
					}
					e.printStackTrace();
					throw new RuntimeException("connection dropped");
				}
				if (obj instanceof String) {
					queue.add(obj);
					if (obj.equals("abort")) {
						gameOver = true;
					}
				} else {
					System.out.println("MessageQueue: received instance of unrecognized class "
							+obj.getClass().getName());
				}
			}
		}

		public void stop() {
			gameOver = true;
		}

		private final void initFields() {
			gameOver = false;
			queue = Collections.synchronizedList(new LinkedList());
		}

		public MessageRecvQueue(ObjectInputStream i, MatchServer serv) {
			initFields();
			in = i;
			ms = serv;
			t = new Thread(this, "Dalririo MessageQueue (Receiving)");
		}



	}

}
