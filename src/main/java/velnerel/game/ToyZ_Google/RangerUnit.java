/*
 * Tower with a 34 by 48 box, sprite 28 and spareH 5.
 */
package velnerel.game.ToyZ_Google;

public final class RangerUnit extends Tower {

    public RangerUnit() {
        width = 34;
        height = 48;
        applyScale();
        spriteId = 28;
        spareH = 5;
    }
}
