package model;

import com.graphhopper.util.Instruction;
import com.graphhopper.util.RoundaboutInstruction;

/**
 * A turn on a route, placed on the route point pointIndex.<br>
 * Type codes: 0 straight, -1/1 slight left/right, -2/2 left/right, -4 U-turn, 6 roundabout;
 * 4 (finish) and 5 (via point) are kept as they come.
 */
public class Maneuver {
    private final int type;
    private final int pointIndex;
    /**
     * These stay 0 for maneuvers built from a type only.
     */
    private float distance;
    private int roundaboutExit;
    private int angle;

    public Maneuver(int type, int pointIndex) {
        this.type = type;
        this.pointIndex = pointIndex;
    }

    /**
     * Maps the GraphHopper sign to a type code: sharp turns become turns, keep left/right become
     * slight turns, all U-turns become -4. For a roundabout the exit number and the exit angle in
     * degrees (0..360, turning through the roundabout) are kept.
     */
    public Maneuver(Instruction instruction, int pointIndex) {
        this(typeOf(instruction.getSign()), pointIndex);
        // The route distance is a double and is narrowed to float.
        this.distance = (float) instruction.getDistance();
        if (instruction instanceof RoundaboutInstruction) {
            RoundaboutInstruction roundabout = (RoundaboutInstruction) instruction;
            this.roundaboutExit = roundabout.getExitNumber();
            // The absolute value makes the angle positive whichever way the roundabout turns. For
            // example, a turn angle of π/2 radians gives 90.
            this.angle = (int) Math.round(Math.toDegrees(Math.abs(roundabout.getTurnAngle())));
        }
    }

    private static int typeOf(int sign) {
        switch (sign) {
            case Instruction.TURN_SHARP_LEFT:
                return -2;
            case Instruction.TURN_SHARP_RIGHT:
                return 2;
            case Instruction.KEEP_LEFT:
                return -1;
            case Instruction.KEEP_RIGHT:
                return 1;
            case Instruction.U_TURN_LEFT:
            case Instruction.U_TURN_RIGHT:
            case Instruction.U_TURN_UNKNOWN:
                return -4;
            case Instruction.LEAVE_ROUNDABOUT:
                // Leaving a roundabout is shown as the roundabout maneuver too.
                return 6;
            default:
                // Signs that already match a type code pass through unchanged.
                return sign;
        }
    }

    public int getType() {
        return type;
    }

    public int getPointIndex() {
        return pointIndex;
    }

    /**
     * @return metres from this maneuver to the next one.
     */
    public float getDistance() {
        return distance;
    }

    public int getRoundaboutExit() {
        return roundaboutExit;
    }

    /**
     * @return the roundabout exit angle in degrees: under 90 right, under 180 ahead, under 270
     * left, else back.
     */
    public int getAngle() {
        return angle;
    }
}
