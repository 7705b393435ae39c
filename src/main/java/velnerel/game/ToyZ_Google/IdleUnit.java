/*
 * Tower with sprite 32 and spareH 4, keeping its default box.
 */
package velnerel.game.ToyZ_Google;

public final class IdleUnit extends Tower {

    public IdleUnit() {
        spriteId = 32;
        spareH = 4;
    }
}
