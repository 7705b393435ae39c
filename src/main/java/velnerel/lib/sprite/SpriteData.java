/*
 * Holds one sprite's animations, one FrameSet per entry of frameSets, and the path whose image
 * pack the part ids in those tables index into.
 */
package velnerel.lib.sprite;

/** Frame sets of one sprite read from "mmr/<name>.mmr"; path names its image pack. */
public final class SpriteData {
    public String path;
    public FrameSet[] frameSets;

    /**
     * The part images live in ImageCache under path, and the frame tables go with the last
     * reference, so animations still holding this data keep working.
     */
    public void release() {
    }
}
