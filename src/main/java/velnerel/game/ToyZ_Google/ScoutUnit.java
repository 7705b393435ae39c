/*
 * Tower with a 34 by 46 box, sprite 27 and spareH 5.
 */
package velnerel.game.ToyZ_Google;

public final class ScoutUnit extends Tower {

    public ScoutUnit() {
        width = 34;
        height = 46;
        applyScale();
        spriteId = 27;
        spareH = 5;
    }
}
