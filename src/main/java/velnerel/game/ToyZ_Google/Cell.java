/*
 * Holds a position, an image and its owning level.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameBitmap;

final class Cell {
    int posX;
    int posY;
    GameBitmap image;
    final MainGame2 level;

    Cell(MainGame2 level) {
        this.level = level;
    }
}
