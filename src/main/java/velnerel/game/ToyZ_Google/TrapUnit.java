/*
 * WalkingUnit with a 40 by 30 box, sprite 35 and spareH 2.
 */
package velnerel.game.ToyZ_Google;

public final class TrapUnit extends WalkingUnit {

    public TrapUnit() {
        width = 40;
        height = 30;
        applyScale();
        spriteId = 35;
        spareH = 2;
    }
}
