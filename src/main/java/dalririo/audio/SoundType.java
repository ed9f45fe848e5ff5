/*
 * Defines a fixed set of six sound effects, each holding a resource path built from BASEPATH and
 * its file name. getIterator lists them in the order they are declared.
 */
package dalririo.audio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * DalriRio SoundTypes
 */
public class SoundType {
	
	private static List _instances;
	
	public static SoundType EXPLOSION = new SoundType("explosion.wav");
	public static SoundType ENERGON = new SoundType("energon.wav");
	public static SoundType GAMEOVER = new SoundType("gameover.wav");
	public static SoundType ROBOTHIT = new SoundType("robot_hit.wav");
	public static SoundType LASER = new SoundType("laser.wav");
	public static SoundType NEWROBOT = new SoundType("newbot3.wav");

	static {
		// Static initialisers run in textual order, so the constants above already exist when they
		// are added here.
		_instances = new ArrayList();
		_instances.add(EXPLOSION);
		_instances.add(ENERGON);
		_instances.add(GAMEOVER);
		_instances.add(ROBOTHIT);
		_instances.add(LASER);
		_instances.add(NEWROBOT);
	}
	

	private static final String BASEPATH = "/resources/audio/fx/"; // resource paths always use "/", not File.separator
	
	private String _filePath;
	
	
	private SoundType(String fileName) {
		_filePath = BASEPATH+fileName;
	}

	
	public static Iterator getIterator(){
		// Because the list is wrapped as unmodifiable, remove on this iterator throws.
		return Collections.unmodifiableList(_instances).iterator();
	}
	
	
	public String getPath(){
		return _filePath;
	}
	
}
