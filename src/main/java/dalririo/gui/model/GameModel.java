/*
 * Builds a round-indexed model of a match from engine events and turns any round, including
 * fractional ones, into an ordered list of graphics. processRound walks each round's events. It
 * creates, updates or retires per-object animations keyed by object id, adds short-lived effect
 * animations and sound events, and records map shrinking and the winner. Each animation is first
 * queued in a needs-context set, and renderRound gives every queued one an AnimationContext built
 * from the current art loader before drawing. When the art loader changes, renderRound queues all
 * active animations again. processRound and renderRound are both synchronized on the model, so a
 * round being processed never interleaves with a render.
 */
package dalririo.gui.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import dalririo.common.GameConstants;
import dalririo.common.MapLocation;
import dalririo.common.ObjectType;
import dalririo.common.RobotType;
import dalririo.common.Team;
import dalririo.engine.comm.GameEvent;
import dalririo.engine.comm.RoundEvent;
import dalririo.gui.MatchRunner;
import dalririo.gui.graphics.RectangleGraphic;
import dalririo.gui.util.SetTimeMap;
import dalririo.gui.util.SortedSetTimeMap;

public class GameModel 
{
	/**
	 * Drawn before every other animation; it is given a context like the others but is never put
	 * in the time map.
	 */
	private QuickTerrain _terrain;
	
	/**
	 * Rounds from first to last inclusive can be rendered; first stays 0 and last moves to each
	 * processed round.
	 */
	private int _firstRoundAvailable;
	private int _lastRoundAvailable;
	
	/**
	 * Set only by gameOver(), not by a GameOverEvent inside a round.
	 */
	private boolean _isGameOver;
	private int _maxMatchRounds;
	/**
	 * Stays null until setRenderer is called; processRound then skips the notification.
	 */
	private MatchRunner.RoundRenderer _renderer = null;
	
	private ShrinkManager _shrinkManager;
	
	// A map from object id's to animations currently in progress
	private Map _objectAnimations;
	
	// animations over time, sorted by z-index
	private SortedSetTimeMap _animations;
	
	// animations that already have a context
	private Set _activeAnimations;

	// animations that don't have context
	private Set _animsNeedingContext;
	
	/**
	 * Art loader used by the last render; a different one makes every animation take a new
	 * context.
	 */
	private ArtLoader _lastArtLoader;

	/**
	 * Stays null unless a GameOverEvent names team A or team B.
	 */
	private Team _matchWinner;

	/**
	 * Sound events, each registered for a single round.
	 */
	private SetTimeMap _soundEffects;
	
	// team flags
	private FlagAnimation _flagA;
	private FlagAnimation _flagB;

	public GameModel (GameEvent.MatchDataEvent matchData) {
		init(matchData);
	}

	/**
	 * The terrain is queued for a context but kept out of _animations, because renderRound draws
	 * it separately; both flags are added at round 0, before any FLAG event sets their location
	 * provider.
	 */
	private synchronized void init (GameEvent.MatchDataEvent matchData) {
		_maxMatchRounds = matchData.maxRounds;
		_objectAnimations = new HashMap();
		_animations = new SortedSetTimeMap(new TreeSet(Animation.ZINDEX_COMPARATOR));
		_animsNeedingContext = new LinkedHashSet();
		_activeAnimations = new LinkedHashSet();

		_terrain = new QuickTerrain(matchData);
		_animsNeedingContext.add(_terrain);
		
		_flagA = new FlagAnimation(Team.A);
		_flagB = new FlagAnimation(Team.B);
		
		addFreeAnimation(_flagA, 0);
		addFreeAnimation(_flagB, 0);

		_firstRoundAvailable = 0;
		_lastRoundAvailable = 0;
		_isGameOver = false;

		_shrinkManager = new ShrinkManager(matchData.width, matchData.height);

		_soundEffects = new SetTimeMap();
	}

	public GameGrid getGameGrid (ArtLoader art) {
		// Width and height in tiles come from the terrain; the pixel size of a tile comes from the
		// art loader.
		return new GameGrid(_terrain.getTilesWide(), _terrain.getTilesHigh(), art.getTileSize());
	}
	
	public void setRenderer (MatchRunner.RoundRenderer renderer) {
		_renderer = renderer;
	}

	private void updateObject (int objectID, GameEvent evt, int roundNum) {
		Integer id = new Integer(objectID);
		// Expects an animation already registered for this id by an earlier creation event.
		ObjectAnimation anim = (ObjectAnimation) _objectAnimations.get(id);
		anim.update(roundNum, evt);
	}

	private ObjectAnimation getObjectAnimation (int objectID) {
		return (ObjectAnimation) _objectAnimations.get(new Integer(objectID));
	}

	private void addObjectAnimation (int objectID, ObjectAnimation anim, int roundNum) {
		Integer id = new Integer(objectID);
		// Only the first animation for an id is stored and queued for a context; a later creation
		// event for the same id still adds it to the time map again from roundNum.
		ObjectAnimation existingAnim = (ObjectAnimation) _objectAnimations.get(id);
		if (existingAnim == null) {
			_objectAnimations.put(id, anim);
			_animsNeedingContext.add(anim);
		}
		_animations.add(anim, roundNum);
	}

	private void removeObjectAnimation (int objectID, ObjectAnimation anim, int roundNum) {
		// Only the time map entry changes; the id keeps its animation in _objectAnimations, so
		// later events for that id still find it.
		_animations.remove(anim, roundNum);		
	}
	
	private void addFreeAnimation (FreeAnimation anim) {
		// Placed using the animation's own life span start and duration.
		_animations.add(anim, anim.getLifeSpan().getStart(), anim.getLifeSpan().getDuration());
		_animsNeedingContext.add(anim);
	}
	
	private void addFreeAnimation (FreeAnimation anim, int roundNum) {
		// Non-temporary animations are added from roundNum with no duration; temporary ones are
		// bounded by their life span's duration but start at roundNum, not at the life span's own
		// start.
		if (!anim.isTemporary()) {
			_animations.add(anim, roundNum);
		} else {
			_animations.add(anim, roundNum, anim.getLifeSpan().getDuration());
		}
		_animsNeedingContext.add(anim);
	}

	private void addSoundEffect (String sound, int round, MapLocation loc) {
		// Pans by column across the map: on a 10-tile-wide map, x 0 gives 0 and x 9 gives 1.
		float panFrac = (float) loc.x() / (_terrain.getTilesWide()-1);
		// With a duration of 1 the sound belongs only to this round.
		_soundEffects.add(new SoundMachine.SoundEvent(sound, panFrac), round, 1);
	}

	public Set getSoundsForRound (int round) {
		return _soundEffects.getObjectsAtTime(round);
	}

	private FlagAnimation getTeamFlag (Team team) {
		if (team == Team.A) {
			return _flagA;
		} else if (team == Team.B) {
			return _flagB;
		}
		// Any team other than A or B gets null.
		return null;
	}

	public synchronized void processRound (RoundEvent round) {
		
		int roundNum = round.getRoundNum();

		Iterator iter = round.getEventsIterator();
		while (iter.hasNext()) {

			GameEvent evt = (GameEvent) iter.next();

			if (evt instanceof GameEvent.GameObjectEvent) {

				int objectID = ((GameEvent.GameObjectEvent)evt).getObjectID();

				if (evt instanceof GameEvent.NewGameObjectEvent) {
					GameEvent.NewGameObjectEvent objEvt = (GameEvent.NewGameObjectEvent) evt;
					ObjectType type = objEvt._type;
					MapLocation loc = objEvt._loc;
					
					if (type == ObjectType.FLAG) {
						// Teams' flags
						Team flagTeam = objEvt._team;
						FlagAnimation flag = getTeamFlag(flagTeam);
						// Flags are not per-object animations; the creation location goes to the
						// team's FlagAnimation and the rest of the creation path is skipped.
						flag.setLocationProvider(loc, roundNum);
						continue;
					}
					
					ObjectAnimation anim = getObjectAnimation(objectID);
					// Reusing an existing animation keeps a re-created id on the same animation
					// instance.
					if (anim == null) {
						anim = ObjectAnimation.forEvent(objEvt);
					}
					addObjectAnimation(objectID, anim, roundNum);
					if (type.isRobot()) {
						addSoundEffect("NewRobot", roundNum, loc);
					}

				} else if (evt instanceof GameEvent.UpdateGameObjectEvent) {
					updateObject(objectID, evt, roundNum);

				} else if (evt instanceof GameEvent.RemoveGameObjectEvent) {
					ObjectAnimation anim = getObjectAnimation(objectID);
					if (anim != null) {
						ObjectType type = anim.getType();						
						
						boolean ignore = false;
						if (type == ObjectType.MINE) {
							// Mines are not removed here; they leave the time map through the
							// explosion action event below.
							ignore = true;

						} else if (type.isRobot()) {
							// show an explosion animation and wreckage
							FreeAnimation explode = new ObjectExplosionAnimation(roundNum, anim.getLocation(roundNum), type);
							// Explosion and wreckage both start at the removal round, placed where
							// the robot stood then.
							addFreeAnimation(explode, roundNum);

							FreeAnimation wreckage = new DeadRobotAnimation(roundNum, anim.getLocation(roundNum), (RobotType) type,
								((RobotAnimation) anim).getFacingDirection(roundNum));
							addFreeAnimation(wreckage, roundNum);
							addSoundEffect("RobotExplosion", roundNum, anim.getLocation(roundNum));
						}
						
						if (!ignore) {
							removeObjectAnimation(objectID, anim, roundNum);
						}					
					}

				} else if (evt instanceof GameEvent.MoveEvent) {
					updateObject(objectID, evt, roundNum);

				} else if (evt instanceof GameEvent.AttackEvent) {
					GameEvent.AttackEvent attackEvent = (GameEvent.AttackEvent) evt;
					updateObject(objectID, attackEvent, roundNum);
					
					RobotAnimation anim = (RobotAnimation) getObjectAnimation(objectID);
					
					// Uses the attack animation's own life span; attacks by robot types other than
					// the four below make no sound.
					addFreeAnimation(new AttackAnimation(roundNum, anim));
					
					RobotType type = (RobotType) anim.getType();
					MapLocation loc = anim.getLocation(roundNum);
					if (type == RobotType.SENTRY) {
						addSoundEffect("SentryAttack", roundNum, loc);
						
					} else if (type == RobotType.FALCON) {
						addSoundEffect("FalconAttack", roundNum, loc);				
						
					} else if (type == RobotType.BOMBER) {
						addSoundEffect("BomberAttack", roundNum, loc);
					
					} else if (type == RobotType.TANK) {
						addSoundEffect("TankAttack", roundNum, loc);
					}

				} else if (evt instanceof GameEvent.GameObjectActionEvent) {
					GameEvent.GameObjectActionEvent actionEvent = (GameEvent.GameObjectActionEvent) evt;
					// Only mine explosions are animated, and the mine's animation leaves the time
					// map at that round.
					if ("explosion".equals(actionEvent.actionType)) {
						ObjectAnimation anim = getObjectAnimation(objectID);
						if (anim.getType() == ObjectType.MINE) {
							addFreeAnimation(new MineExplosionAnimation(roundNum, anim.getLocation(roundNum)));
							
							removeObjectAnimation(objectID, anim, roundNum);
						}
					}

				} else if (evt instanceof GameEvent.FlagEvent) {
					Team flagTeam = ((GameEvent.FlagEvent) evt).getFlagTeam();

					if (evt instanceof GameEvent.PickupFlagEvent) {

						RobotAnimation robot = (RobotAnimation) getObjectAnimation(objectID);
						FlagAnimation flag = getTeamFlag(flagTeam);
						// The flag's location provider becomes the carrying robot's animation, so
						// the flag follows that robot.
						flag.setLocationProvider(robot, roundNum);
					}
				}

			} else if (evt instanceof GameEvent.LocationEvent) {
				// location events are not animated

			} else if (evt instanceof GameEvent.ShrinkMapEvent) {
				// Only the first shrink event's round is kept.
				_shrinkManager.shrink(roundNum);

			} else if (evt instanceof GameEvent.GameOverEvent) {
				GameEvent.GameOverEvent gameOverEvent = (GameEvent.GameOverEvent) evt;
				Team winner = gameOverEvent.winner;
				if (winner == Team.A) {
					_matchWinner = Team.A;
				}
				if (winner == Team.B) {
					_matchWinner = Team.B;
				}
			}
		}

		// The round becomes renderable even if it had no events; then the renderer is told that
		// the available range grew.
		_lastRoundAvailable = roundNum;
		if (_renderer != null) {
			_renderer.notifyRoundsAvailableChange();
		}
	}

	public Team getMatchWinner () {
		return _matchWinner;
	}

	/**
	 * Fractional rounds count by their floor, so 4.9 checks round 4.
	 */
	public boolean roundAvailable (float roundNum) {
		int intRound = roundFloor(roundNum);
		return intRound >= _firstRoundAvailable && intRound <= _lastRoundAvailable;
	}

	public float minRoundAvailable () {
		return _firstRoundAvailable;
	}

	public float maxRoundAvailable () {
		return _lastRoundAvailable;
	}

	public float maxPossibleRound () {
		// Reports the match's maxRounds plus 2000, so 1000 gives 3000.
		return _maxMatchRounds + 2000;
	}

	public static int roundFloor (float value) {
		// Floors before converting: 3.7 gives 3 and -0.5 gives -1, where Math.round alone would
		// give 4 and 0.
		return Math.round((float) Math.floor(value));
	}

	public void gameOver () {
		_isGameOver = true;
	}

	public boolean isGameOver () {
		return _isGameOver;
	}

// graphics

	public synchronized List renderRound (float roundNum, ArtLoader art) {

		// a different art loader means every animation needs a new context
		if (!art.equals(_lastArtLoader)) {
			_animsNeedingContext.addAll(_activeAnimations);
			_activeAnimations.clear();
			_lastArtLoader = art;
		}
		
		// set the animation context with the current art and grid
		if (_animsNeedingContext.size() > 0) {
			// One context is shared by every queued animation, and it is built only when something
			// is queued.
			AnimationContext context = new AnimationContext(getGameGrid(art), art);
			Iterator iter = _animsNeedingContext.iterator();
			while (iter.hasNext()) {
				Animation anim = (Animation) iter.next();
				anim.setAnimationContext(context);
			}
			_activeAnimations.addAll(_animsNeedingContext);
			_animsNeedingContext.clear();
		}
		
		int intRound = roundFloor(roundNum);
		if (intRound < _firstRoundAvailable || intRound > _lastRoundAvailable) {
			// A round outside the processed range throws instead of returning an empty frame.
			throw new RuntimeException("GameModel.java: Round "+intRound+" is not between "+_firstRoundAvailable+
				" and "+_lastRoundAvailable);

		} else {
			// Animations alive at the floored round come out in z-index order, but each still
			// draws at the fractional round.
			SortedSet animations = _animations.getObjectsAtTime(intRound);

			// terrain first, then animations in z-order, then the shrink overlay
			ArrayList graphics = new ArrayList();
			graphics.addAll(_terrain.getGraphicsList(roundNum));

			Iterator anims = animations.iterator();
			while (anims.hasNext()) {

				Animation anim = (Animation) anims.next();

				List animGraphics = anim.getGraphicsList(roundNum);

				graphics.addAll(animGraphics);
			}
			
			// Added last so the shrink strips cover everything beneath them.
			graphics.addAll(_shrinkManager.getGraphicsList(roundNum, art));

			return graphics;
		}
	}

// inner classes

	private static class ShrinkManager 
	{
		int _fullWidth;
		int _fullHeight;
		/**
		 * A value of -1 means no shrink yet; shrink records only the round of the first call.
		 */
		float _firstShrinkRound;
		
		RectangleGraphic[] _rects;
		List _graphicsList;

		ShrinkManager (int mapWidth, int mapHeight) {
			_fullWidth = mapWidth;
			_fullHeight = mapHeight;
			_firstShrinkRound = -1;
			
			_rects = new RectangleGraphic[4];
			for (int i=0; i<4; i++) {
				_rects[i] = new RectangleGraphic(0f, 0f, 0f, 0f, 0f, 0f, 0f);
			}
			// Arrays.asList is backed by _rects, so changing the rectangles changes the returned
			// list; the same list is returned on every call.
			_graphicsList = Arrays.asList(_rects);
		}

		void shrink (float curRound) {
			if (!hasShrunk()) {
				_firstShrinkRound = curRound;
			}
		}

		boolean hasShrunk () {
			return (_firstShrinkRound >= 0);
		}
		
		float getProgress (float round) {
			
			if (!hasShrunk()) {
				return 0;
			}
			
			float diff = round - _firstShrinkRound;
			// Grows past 1 without limit, one unit per ROUNDS_PER_SHRINK rounds since the first
			// shrink, and is 0 before any shrink.
			return diff / GameConstants.ROUNDS_PER_SHRINK;
		}

		List getGraphicsList (float curRound, ArtLoader art) {
			
			float progress = getProgress(curRound);
			// The list is also empty at the exact shrink round, where progress is 0.
			if (progress <= 0) {
				return Collections.EMPTY_LIST;
			}

			int tileSize = art.getTileSize();

			float width = tileSize * _fullWidth;
			float height = tileSize * _fullHeight;
			
			// Each side moves in by one tile per unit of progress: a 20-tile map at tile size 32
			// is 640 px wide, and at progress 1 the board is 576 px wide with a 32 px border.
			float boardWidth = (width - 2f * getProgress(curRound) * tileSize);
			float boardHeight = (height - 2f * getProgress(curRound) * tileSize);
			float boardX1 = (width - boardWidth) / 2f;
			float boardY1 = (height - boardHeight) / 2f;
			
			// The four rectangles are set along the left, top, right and bottom edges, outside the
			// shrunken board.
			_rects[0].setRect(0f, 0f, boardX1, height);
			_rects[1].setRect(0f, 0f, width, boardY1);
			_rects[2].setRect(width - boardX1, 0f, width, height);
			_rects[3].setRect(0f, height - boardY1, width, height);
			
			return _graphicsList;
		}
	}
}
