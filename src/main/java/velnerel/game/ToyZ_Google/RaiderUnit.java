/*
 * Tower with a 40 by 52 box, sprite 30 and spareH 5.
 */
package velnerel.game.ToyZ_Google;

public final class RaiderUnit extends Tower {

    public RaiderUnit() {
        width = 40;
        height = 52;
        applyScale();
        spriteId = 30;
        spareH = 5;
    }
}
