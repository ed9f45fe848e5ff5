/*
 * Collects one round's events in order for serialization, keeping any GameOverEvent last and at
 * most one UpdateGameObjectEvent per object ID, the latest one added.
 */
package dalririo.engine.comm;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class RoundEvent implements Serializable {

	private int roundNum;
	private LinkedList events;
	private HashMap updateEvents; // hashmap from ID's to PropertiesEvents

	public RoundEvent(int currentRound) {
		this.roundNum = currentRound;
		events = new LinkedList();
		updateEvents = new HashMap();
	}

	public int getRoundNum() {
		return roundNum;
	}

	public Iterator getEventsIterator() {
		return events.iterator();
	}

	public boolean isGameOver() {
		return events.size() > 0 && events.getLast() instanceof GameEvent.GameOverEvent;
	}

	public void addEvent(GameEvent event) {
		int addIndex = events.size();

		// make sure the game over event is last (it usually is)
		if (addIndex > 0 && events.get(addIndex-1) instanceof GameEvent.GameOverEvent) {
			addIndex--;
		}

		events.add(addIndex, event);
		if (event instanceof GameEvent.UpdateGameObjectEvent) {
			// try to remove old UpdateGameObjectEvents
			GameEvent.UpdateGameObjectEvent updateEvt = (GameEvent.UpdateGameObjectEvent)event;
			Integer key = new Integer(updateEvt.getObjectID());

			// The earlier update is removed by identity, since GameEvent does not override equals;
			// two updates of object 7 leave only the second, where it was added.
			if (updateEvents.containsKey(key)) {
				events.remove(updateEvents.get(key));
			}

			updateEvents.put(key, event);
		}

	}

}
