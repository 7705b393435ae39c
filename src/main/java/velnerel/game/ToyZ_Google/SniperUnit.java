/*
 * Tower with a 36 by 50 box, sprite 6 and spareH 4.
 */
package velnerel.game.ToyZ_Google;

public final class SniperUnit extends Tower {

    public SniperUnit() {
        width = 36;
        height = 50;
        applyScale();
        spriteId = 6;
        spareH = 4;
    }
}
