/*
 * Runs one match against a game server and prints each round's events. Host, port, map and both
 * team names come from system properties with defaults. It connects, requests the match and reads
 * its match data, then pulls rounds until one reports game over or getRound throws, and finally
 * closes the client.
 */
package dalririo.engine.comm;

import java.util.Iterator;

/**
 * This is some bare-bones testing code for the client.
 *
 */
public class TextClient extends GameClient {

	public static void main(String[] args) throws Exception {
		TextClient cli = new TextClient();
        String host, portStr;
		int port;
		try {
			host= System.getProperty("dalririo.serverHost", "localhost");
			portStr= System.getProperty("dalririo.serverPort", "6370");
			// A non-numeric port throws here and ends main before any match is requested.
			port = Integer.parseInt(portStr);
			System.out.println("Connecting to "+host+":"+port+"...");
			cli.connect(host, port);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		String map = System.getProperty("dalririo.map", "example1.map");
		String tA = System.getProperty("dalririo.teamA", "altevan.RobotPlayer");
		String tB = System.getProperty("dalririo.teamB", "testplayers.defense.RobotPlayer");
		
		// A map name such as example1.map becomes /resources/maps/example1.map.
		String objMap= "/resources/maps/"+map;
		cli.requestMatch(objMap, tA, tB);
		GameEvent.MatchDataEvent md = cli.receiveMatchData();
		
		System.out.println("Got Match Data for "+md.width+"x"+md.height+" map.");

		// print out a play-by-play
		for (;;) {
			RoundEvent round;
			try {
				round = cli.getRound();
			} catch (Exception e) {
				System.err.println(e);
				break;
			}
			System.out.println("Round "+round.getRoundNum()+":");
			for (Iterator it = round.getEventsIterator(); it.hasNext();) {
				GameEvent ev = (GameEvent) it.next();
				System.out.print("    "+ev.toString()+"\n");
			}
			if (round.isGameOver())
				break;
		}
		cli.close();
	}

}
