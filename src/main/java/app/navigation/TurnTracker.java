/*
 * Holds the maneuver list and per-point remaining distances for the current route. It also
 * classifies the turn where two path pieces meet. setRoute replaces both together, and readers get
 * the same list object through getManeuvers.
 */
package app.navigation;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import model.Maneuver;

public class TurnTracker {

    private final List<Maneuver> maneuvers;
    private float[] cumulativeDistances;
    private final float sharpTurnLimit = 220;
    private final float gentleTurnLimit = 140;

    public TurnTracker() {
        this.maneuvers = new ArrayList<>();
    }

    /**
     * Filled from the end: the last entry is 0 and each earlier one adds its segment. Segments of
     * 100 m and 50 m give 150, 50, 0. An empty list gives an empty array.
     */
    private void computeCumulativeDistances(List<Location> points) {
        cumulativeDistances = new float[points.size()];
        if (!points.isEmpty()) {
            cumulativeDistances[points.size() - 1] = 0;
            for (int i = points.size() - 1; i > 0; i--) {
                cumulativeDistances[i - 1] = points.get(i - 1).distanceTo(points.get(i));
                cumulativeDistances[i - 1] += cumulativeDistances[i];
            }
        }
    }

    /**
     * Compares the heading of the last segment before the junction with the first after it, as
     * (before − after) in 0–360. Up to 60 or from 300 gives type 0, 60–140 gives -2, 140–220 gives
     * -4, and 220–300 keeps 2. Both paths need two points, or null is returned.
     */
    public Maneuver detectTurn(List<Location> pathBefore, List<Location> pathAfter) {
        Maneuver maneuver = null;
        if (pathBefore.size() > 1 && pathAfter.size() > 1) {
            Location p2b = pathBefore.get(pathBefore.size() - 2);
            Location p1b = pathBefore.get(pathBefore.size() - 1);
            Location p1a = pathAfter.get(0);
            Location p2a = pathAfter.get(1);

            float turnBearingDifference = angleDifference(p2b.bearingTo(p1b), p1a.bearingTo(p2a));

            int maneuverType = 2;
            if (turnBearingDifference > 60 && turnBearingDifference < 300) {
                if (turnBearingDifference < gentleTurnLimit) {
                    maneuverType = -2;
                } else {
                    if (turnBearingDifference < sharpTurnLimit) {
                        maneuverType = -4;
                    }
                }
            } else {
                maneuverType = 0;
            }
            maneuver = new Maneuver(maneuverType, 0);
        }

        return maneuver;
    }

    /**
     * The held list is cleared and refilled, and the distances array is rebuilt for the new
     * points.
     */
    public void setRoute(List<Location> points, List<Maneuver> maneuvers) {
        this.maneuvers.clear();
        computeCumulativeDistances(points);
        this.maneuvers.addAll(maneuvers);
    }

    /**
     * Brings a − b into 0–360, e.g. 10 − 350 = -340 becomes 20.
     */
    private float angleDifference(float a, float b) {
        float difference = a - b;
        while (difference < 0) difference += 360;
        while (difference > 360) difference -= 360;

        return difference;
    }

    public List<Maneuver> getManeuvers() {
        return maneuvers;
    }

    public float[] getCumulativeDistances() {
        return cumulativeDistances;
    }
}
