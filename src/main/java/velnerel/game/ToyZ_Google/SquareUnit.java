/*
 * Tower with a 40 by 40 box, sprite 10 and spareH 4.
 */
package velnerel.game.ToyZ_Google;

public final class SquareUnit extends Tower {

    public SquareUnit() {
        width = 40;
        height = 40;
        applyScale();
        spriteId = 10;
        spareH = 4;
    }
}
