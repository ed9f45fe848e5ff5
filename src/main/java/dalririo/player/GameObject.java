/*
 * Wraps a game object by its integer id. The constructor reads the team and type from the shared
 * game controller and keeps them, while the location is requested from the controller on every
 * call. Equality and hashing rest on the id alone.
 */
package dalririo.player;

import dalririo.common.GameActionException;
import dalririo.common.MapLocation;
import dalririo.common.ObjectType;
import dalririo.common.Team;
import dalririo.engine.GameActionController;

/** Base wrapper class for game objects such as robots, mines and flags. */
public class GameObject
{
	///////////////////////////////////////////////////
	/////// MEMBER VARIABLES AND INITIALIZERS /////////
	///////////////////////////////////////////////////

	private int id;

	private static GameActionController control = GameActionController.getInstance();
	private Team myTeam;
	private ObjectType myType;	

	GameObject(int id) throws GameActionException
	{

		this.id = id;
		myTeam = control.getObjectTeam(id);
		myType = control.getObjectType(id);
		// A missing type aborts construction with an unchecked exception, so a successfully built
		// object always has a non-null type.
		if(myType==null) throw new RuntimeException("myType = null!");
	}

	GameActionController getControl(){return control;}
	
	public int getID() {return id;}
	
	public Team getTeam() {return myTeam;}
	
	/** Returns the current location of this object.  */
	public MapLocation getLocation() throws GameActionException
	{
		return control.getObjectLocation(id);
    	
    }
	

	public ObjectType getType(){ return myType;}

	
	
	/**
	 * Two wrappers with the same id are equal even when they are different subclasses, which
	 * matches hashCode returning the id.
	 */
	public boolean equals(Object obj) {
		return obj instanceof GameObject && ((GameObject) obj).id == id;
	}

	public int hashCode(){
		return id;
	}

	public String toString(){
		String myClass = this.getClass().getName();
		String objNum = String.valueOf(id);
		if(myClass.endsWith("GameObject"))
			return objNum; 
		// For a Mine with id 7 this gives Mine@7, while a plain GameObject prints only 7.
		String simpleClass = myClass.substring(myClass.lastIndexOf(".") + 1);
		return simpleClass + "@" + objNum;
	}

}
