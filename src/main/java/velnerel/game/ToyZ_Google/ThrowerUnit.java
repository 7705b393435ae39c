/*
 * Tower with a 36 by 44 box, sprite 31 and spareH 4.
 */
package velnerel.game.ToyZ_Google;

public final class ThrowerUnit extends Tower {

    public ThrowerUnit() {
        width = 36;
        height = 44;
        applyScale();
        spriteId = 31;
        spareH = 4;
    }
}
