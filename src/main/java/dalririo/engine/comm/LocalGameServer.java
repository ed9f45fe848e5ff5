/*
 * Runs a GameServer's blocking accept loop on its own named thread, so a caller can start the
 * server with start and poll its status.
 */
package dalririo.engine.comm;

public class LocalGameServer implements Runnable {
	private Thread t;
	private GameServer gameServer;
	
	public LocalGameServer() {
		t = new Thread(this, "Dalririo LocalGameServer");
		gameServer = new GameServer();
	}
	
	public void start() {
		t.start();
	}
	
	public void run() {
		gameServer.run();
	}
	
	// THIS IS NOT IMPLEMENTED
	public void stop() {
		throw new RuntimeException("Stop not implemented!");
	}
	
	public synchronized String getStatus() {
		return gameServer.getStatus();
	}
}
