/*
 * Plain mutable x,y pair whose public fields callers read and change directly.
 */
package velnerel.lib.anim;

/** One point of a stage path, in design coordinates. */
public final class PathPoint {
	public int x, y;

	public PathPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
