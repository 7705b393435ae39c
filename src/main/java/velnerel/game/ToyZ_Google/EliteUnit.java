/*
 * BruteUnit with a 40 by 50 box and sprite 48, keeping spareH 4.
 */
package velnerel.game.ToyZ_Google;

final class EliteUnit extends BruteUnit {

    public EliteUnit() {
        width = 40;
        height = 50;
        applyScale();
        spriteId= 48;
    }
}
