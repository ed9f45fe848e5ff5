/*
 * Holds the map name and both team class names a client sends to start a match.
 */
package dalririo.engine.comm;

import java.io.Serializable;

public class MatchRequest implements Serializable {
	public String teamA_class;
	public String teamB_class;
	public String mapName;
}
