package dalririo.gui.model;

import dalririo.engine.comm.GameClient;
import dalririo.engine.comm.GameEvent;
import dalririo.engine.comm.RoundEvent;
import dalririo.gui.panes.ConnectionPane;

/**
 * Represents a match.
 */
public class Match 
{
	private String _hostname;
	private int _port;
	private GameModel _model;
	
	private Client _client = new Client();

	/**
	 * A private subclass, so the match drives its own client instance.
	 */
	private class Client extends GameClient {}


	public Match (String hostname, int port, String mapName, String teamAClass, String teamBClass) {
		_hostname = hostname;
		_port = port;
		try {
			ConnectionPane.progress("Connecting to "+_hostname+"...");
			_client.connect(_hostname, _port);
			ConnectionPane.progress("Sending match data...");
			// The map name is looked up under the maps resource folder.
			_client.requestMatch("/resources/maps/"+mapName, teamAClass, teamBClass);			
			ConnectionPane.progress("Receiving Match Data...");
			GameEvent.MatchDataEvent mde = _client.receiveMatchData();
			ConnectionPane.progress("Creating Game Model...");
			_model = new GameModel(mde);
			// Two rounds are read before pausing, so the model already has rounds 0 to 1 to show
			// when it is built.
			_model.processRound(_client.getRound());
			_model.processRound(_client.getRound());
			_client.pauseMatch();

		} catch (Exception e) {
			// Any failure while setting up closes the connection and is rethrown unchecked, so the
			// constructor never returns a half-built match.
			try {
				_client.close();
			} catch (Exception closing) {
			}
			throw new RuntimeException(e);
		}
	}

	public void run () {
		// start the match and stream data from the server as it arrives
		boolean moreRounds;
		try {
			_client.resumeMatch();
			moreRounds = true;

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		while (moreRounds) {

			// try to read in a round
			RoundEvent roundData;
			try {
				roundData = _client.getRound();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

			// process the round
			_model.processRound(roundData);

			if (roundData.isGameOver()) {
				_model.gameOver();
				moreRounds = false;
			}
		}
		try {
			_client.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public GameModel getGameModel () {
		return _model;
	}
}
