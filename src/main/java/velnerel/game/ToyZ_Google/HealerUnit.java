/*
 * Tower with a 36 by 60 box, sprite 34 and spareH 4.
 */
package velnerel.game.ToyZ_Google;

public final class HealerUnit extends Tower {

    public HealerUnit() {
        width = 36;
        height = 60;
        applyScale();
        spriteId = 34;
        spareH = 4;
    }
}
