/*
 * Writes RoundEvents to the client in the order queued. In asynchronous mode a maximum-priority
 * thread polls the list every 50 ms; in synchronous mode queueRoundEvent writes on the caller's
 * thread and the thread is never started. A failed write marks the MatchServer in error.
 */
package dalririo.engine.comm;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class MessageSendQueue implements Runnable {
	private List queue;
	private ObjectOutputStream out;
	private MatchServer ms;
	private Thread t;
	private boolean asynchronous = true;
	private volatile boolean done;

	public MessageSendQueue(ObjectOutputStream o, MatchServer serv) {
		out = o;
		ms = serv;
		t = new Thread(this, "Dalririo MessageQueue (Sending)");
		t.setPriority(Thread.MAX_PRIORITY);
		queue = Collections.synchronizedList(new LinkedList());
	}

	public int size() {
		return queue.size();
	}

	public void queueRoundEvent(RoundEvent re) {
		if (ms.synchronousIO()) {
			sendObject(re);
		} else {
			queue.add(re);
		}
		
	}

	public void start() {
		if (!ms.synchronousIO()) {
			t.start();
		}
	}


	public void run() {
		done = false;
		// Once done is set the loop still runs until the queue is empty, which is how stop gets
		// queued rounds out before returning.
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
	
	private void sendObject(Object obj) {
		try {
			out.writeObject(obj);
			// Reset drops the stream's table of shared objects, so the next round sends current
			// state instead of back-references.
			out.reset();
		} catch(IOException ioe) {
			System.err.println(ioe+" at round "+((RoundEvent)obj).getRoundNum());
			ms.setError();
			done = true;
		}
	}

	/** Returns once the queued rounds have gone out, so the connection may be closed after. */
	public void stop() {
		done = true;
		try {
			// In synchronous mode t was never started, so join returns at once.
			t.join();
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
	}
}
