/*
 * Tower with a 36 by 38 box, sprite 33 and spareH 7.
 */
package velnerel.game.ToyZ_Google;

public final class BarrierUnit extends Tower {

    public BarrierUnit() {
        width = 36;
        height = 38;
        applyScale();
        spriteId = 33;
        spareH = 7;
    }
}
