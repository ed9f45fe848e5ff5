package dalririo.gui;

import java.util.List;

import dalririo.gui.graphics.GraphicsSource;
import dalririo.gui.graphics.SpriteCanvas;
import dalririo.gui.model.ArtLoader;
import dalririo.gui.model.GameGrid;
import dalririo.gui.model.GameModel;
import dalririo.gui.model.Match;
import dalririo.gui.model.SoundMachine;
import dalririo.gui.panes.ConnectionPane;
import dalririo.gui.panes.GamePane;

/**
 * Plays one match in the viewer: connects, builds the art, the canvas sized to the map and the
 * game panel, hands the panel to the window, then streams the match's rounds into the model.
 */
public class MatchRunner implements Runnable
{
	private String _host, _map, _teamA, _teamB;
	private int _port;

	public MatchRunner (String host, int port, String map, String teamA, String teamB) {
		_host = host;
		_port = port;
		_map = map;
		_teamA = teamA;
		_teamB = teamB;
	}

	public void start () {
		// run blocks on the match, so it gets its own thread.
		new Thread(this, "Dalririo MatchRunner").start();
	}

	public void run () {
		Match match = new Match(_host, _port, _map, _teamA, _teamB);
		GameModel model = match.getGameModel();
		ConnectionPane.progress("Loading art...");
		// Art is loaded before the grid, whose pixel size depends on it.
		ArtLoader art = new ArtLoader().load();
		GameGrid grid = model.getGameGrid(art);
		SpriteCanvas canvas = new SpriteCanvas(grid.getPixelWidth(), grid.getPixelHeight());
		RoundRenderer renderer = new RoundRenderer(model, art);
		model.setRenderer(renderer);
		GamePane pane = new GamePane(canvas, renderer);
		// This only queues the panel for the event thread; the canvas starts animating meanwhile.
		DalririoWindow.getInstance().activateGamePanel(pane);
		canvas.startAnimation();
		// Streams rounds into the model until the match ends, blocking this thread.
		match.run();
	}

	/**
	 * Which rounds there are to draw, and the drawing of them. The renderer that MatchRunner
	 * makes answers from the game model; a decorator, made with RoundRenderer(RoundRenderer),
	 * passes every question inward and hears of newly arrived rounds from the one it wraps.
	 */
	public static class RoundRenderer
	{
		private RoundRenderer _inner;
		private RoundRenderer _outer;
		/**
		 * Null in a decorator, which is why every query checks _inner first.
		 */
		private GameModel _model;
		private ArtLoader _art;
		private int _lastSoundRound = -1;

		RoundRenderer (GameModel model, ArtLoader art) {
			_model = model;
			_art = art;
		}

		public RoundRenderer (RoundRenderer renderer) {
			_inner = renderer;
			// A renderer keeps only one outer, so wrapping it again replaces the first decorator's
			// link.
			renderer._outer = this;
		}

		/** New rounds have arrived; the decorator around this one hears of it. */
		public void notifyRoundsAvailableChange () {
			// The innermost renderer does nothing itself; the call only travels outward.
			if (_outer != null)
				_outer.notifyRoundsAvailableChange();
		}

		public float minRoundAvailable () {
			return _inner != null ? _inner.minRoundAvailable() : _model.minRoundAvailable();
		}

		public float maxRoundAvailable () {
			return _inner != null ? _inner.maxRoundAvailable() : _model.maxRoundAvailable();
		}

		public float maxPossibleRound () {
			return _inner != null ? _inner.maxPossibleRound() : _model.maxPossibleRound();
		}

		/** True once the game is over, so the last round there is is the match's last. */
		public boolean isLastRoundAvailable () {
			return _inner != null ? _inner.isLastRoundAvailable() : _model.isGameOver();
		}

		public boolean roundAvailable (float round) {
			return _inner != null ? _inner.roundAvailable(round) : _model.roundAvailable(round);
		}

		/** The graphics of a round; the round's sounds play when a new round is first drawn. */
		public List renderRound (float round) {
			if (_inner != null)
				return _inner.renderRound(round);
			int intRound = GameModel.roundFloor(round);
			// Sounds play whenever the whole round changes, backwards too. Drawing 5.0, then 4.9,
			// then 5.0 plays round 5's sounds twice.
			if (intRound != _lastSoundRound) {
				_lastSoundRound = intRound;
				SoundMachine.play(_model.getSoundsForRound(intRound));
			}
			return _model.renderRound(round, _art);
		}
	}

	/**
	 * Supplies the canvas with the graphics of the round nextRoundToDraw() picks.
	 */
	public static abstract class RoundModel implements GraphicsSource
	{
		private RoundRenderer _renderer;

		public RoundModel (RoundRenderer renderer) {
			_renderer = renderer;
		}

		public RoundRenderer getRenderer () {
			return _renderer;
		}

		public abstract float nextRoundToDraw ();

		public List getGraphicsList () {
			return _renderer.renderRound(nextRoundToDraw());
		}
	}

	/** Always the same round. */
	public static class ConstantRoundModel extends RoundModel
	{
		private float _round;

		public ConstantRoundModel (RoundRenderer renderer, float round) {
			super(renderer);
			_round = round;
		}

		public float nextRoundToDraw () {
			return _round;
		}
	}

	/** Plays forward by roundsPerFrame each frame, waiting at the last round that has arrived. */
	public static class SmoothRoundModel extends RoundModel
	{
		private float _round;
		private float _roundsPerFrame;

		public SmoothRoundModel (RoundRenderer renderer, float round, float roundsPerFrame) {
			super(renderer);
			_round = round;
			_roundsPerFrame = roundsPerFrame;
		}

		public float nextRoundToDraw () {
			float round = _round;
			// Capped at the last arrived round. With round 10.5, a step of 0.25 and 10.6
			// available, this frame draws 10.5 and the next draws 10.6.
			_round = Math.min(_round + _roundsPerFrame, getRenderer().maxRoundAvailable());
			// Never moves back when fewer rounds are available than were already drawn.
			if (_round < round)
				_round = round;
			return round;
		}
	}
}
