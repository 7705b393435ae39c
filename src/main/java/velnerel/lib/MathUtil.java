/*
 * Static angle and distance helpers in degrees for a screen frame where y grows downward.
 */
package velnerel.lib;

/**
 * Static maths in degrees. angle() is a compass bearing: 0 up (-y), 90 right (+x), clockwise.
 */
public final class MathUtil {
	public static double angle(double x1, double y1, double x2, double y2) {
		// Equal points have no direction, so 0 is returned; without this guard atan2(0, -0.0)
		// would give 180.
		if (x1 == x2 && y1 == y2)
			return 0;
		// atan2 takes dx first and the negated dy so that 0 points up. For example, (0,0) to (1,0)
		// gives 90 and (0,0) to (0,1) gives 180, while (0,0) to (-1,0) gives -90, which +360 then
		// %360 turns into 270.
		return (Math.toDegrees(Math.atan2(x2 - x1, -(y2 - y1))) + 360) % 360;
	}

	/** x step of a unit move along bearing a. */
	public static double dirX(double a) {
		return sin(a);
	}

	/** y step of a unit move along bearing a. */
	public static double dirY(double a) {
		return -cos(a);
	}

	public static double sin(double deg) {
		return Math.sin(Math.toRadians(deg));
	}

	public static double cos(double deg) {
		return Math.cos(Math.toRadians(deg));
	}

	public static double distance(double x1, double y1, double x2, double y2) {
		return Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
	}

	public static boolean inEllipse(double cx, double cy, double rx, double ry, double px, double py) {
		// Each offset is divided by its radius, so the point (cx+rx, cy) gives exactly 1 and
		// counts as inside.
		double dx = (px - cx) / rx;
		double dy = (py - cy) / ry;
		return dx * dx + dy * dy <= 1;
	}
}
