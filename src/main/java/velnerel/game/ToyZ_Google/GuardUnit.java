/*
 * Tower with a 36 by 40 box, sprite 29 and spareH 5.
 */
package velnerel.game.ToyZ_Google;

public final class GuardUnit extends Tower {

    public GuardUnit() {
        width = 36;
        height = 40;
        applyScale();
        spriteId = 29;
        spareH = 5;
    }
}
