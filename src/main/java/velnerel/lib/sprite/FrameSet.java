/*
 * Holds one animation in three parallel tables: frameIds[f][p] goes with offsetX[f][p] and
 * offsetY[f][p].
 */
package velnerel.lib.sprite;

/** One animation: per frame, the parts' image ids and offsets, indexed [frame][part]. */
public final class FrameSet {
    public int frameCount;
    public short[][] frameIds;
    public short[][] offsetX;
    public short[][] offsetY;
}
