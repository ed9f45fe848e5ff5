/*
 * Reads client commands on its own thread and holds the strings until the game loop polls them
 * with getMessage, which returns null when none wait. Reading ends after an "abort" string, or
 * once stop has been called and the next read fails.
 */
package dalririo.engine.comm;

import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class MessageRecvQueue implements Runnable {
	
	/**
	 * Volatile, so a stop called on the game thread is seen by the reading thread.
	 */
	private volatile boolean gameOver = false;
	private MatchServer ms;
	private List queue;
	private ObjectInputStream in;
	private Thread t;

	public MessageRecvQueue(ObjectInputStream i, MatchServer serv) {
		queue = Collections.synchronizedList(new LinkedList());
		in = i;
		ms = serv;
		t = new Thread(this, "Dalririo MessageQueue (Receiving)");
	}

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
				// After stop, a failed read is the expected shutdown and ends the thread quietly;
				// otherwise the thread ends with the RuntimeException.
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

}
