/*
 * Tower with a 36 by 40 box, sprite 7 and spareH 4.
 */
package velnerel.game.ToyZ_Google;

public class BruteUnit extends Tower {

    public BruteUnit() {
        width = 36;
        height = 40;
        applyScale();
        spriteId = 7;
        spareH = 4;
    }
}
