package dalririo.engine;

import java.util.HashMap;
import java.util.Map;

import dalririo.engine.objects.Robot;

import robovm.BytecodeRunner;
import robovm.Heap;
import robovm.UnitRunner;
import robovm.VarTypes;
import robovm.classdef.Method;

/**
 * Runs one robot's player inside RoboVM: the native robovm/RobotStarter.startNewRobot sets the
 * robot up and calls its run(); each round the runner gets its type's bytecodes, less what the
 * robot's GameActionExceptions cost it, and an action ends its round early.
 */
public class RobotRunner implements UnitRunner {
    private final Robot robot;
    private final BytecodeRunner runner;
    private int penalty = 0;
    private boolean finished = false;

    public RobotRunner(Robot robot, String teamClass, Heap heap) {
        this.robot = robot;
        Method start = heap.defLoader.getClassDef("robovm/RobotStarter")
            .getMethodByName("(Ljava/lang/String;)VstartNewRobot", true);
        Map properties = new HashMap();
        // The same runner is offered under both keys.
        properties.put("RobotRunner", this);
        properties.put("UnitRunner", this);
        int[] args = { heap.getString(teamClass) };
        byte[] argTypes = { VarTypes.REF };
        runner = new BytecodeRunner(heap, start, args, argTypes, properties);
    }

    public int getRoboID() {
        return robot.getID();
    }

    public String getPrintPrefix() {
        return "[" + robot + "] ";
    }

    public boolean doesThisPlayerPrint() {
        return true;
    }

    void incurPenalty(int bytecodes) {
        penalty += bytecodes;
    }

    /** One round of the robot's bytecodes; a player whose run() has ended does nothing more. */
    void runRound() {
        if (finished)
            return;
        // Penalties are spent in one round and never carried over. A 10000-bytecode type with a
        // 12000 penalty runs 1 bytecode, then starts the next round clean.
        int bytecodes = Math.max(1, robot.getRType().bytecodesPerRound() - penalty);
        penalty = 0;
        // run reports false once the player's run() has returned, and the robot is never resumed
        // after that.
        finished = !runner.run(bytecodes);
    }

    void dispose() {
        runner.dispose();
    }
}
