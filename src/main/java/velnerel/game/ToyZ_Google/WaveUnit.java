/*
 * Tower that switches to a second form once hp falls below 30% of maxHp: frameBase becomes 4 and
 * typeId rises by 100. In that form, any state below 6 drops its target on both sides and resets
 * to 0 before Tower's render runs. State 9 plays frame 3 + frameBase once, then sets 10.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;

public final class WaveUnit extends Tower {

    public WaveUnit() {
        width = 50;
        height = 64;
        applyScale();
        spriteId = 43;
        spareH = 4;
    }

    final void render(GameCanvas gamecanvas) {
        if (state == 9) {
            facingLeft = facingAngle > 180;
            player.looping = false;
            player.setFrame(3 + frameBase, animDelay);
            if (player.wrapped) {
                state = 10;
                return;
            }
            if (facingLeft)
                player.drawSpriteAligned(gamecanvas, mapX, mapY);
            else
                player.drawSprite(gamecanvas, mapX, mapY);
            posY = mapY;
        } else {
            if (frameBase == 4 && state < 6) {
                if (target != null)
                    target.target = null;
                target = null;
                state = 0;
            }
            if (state != 9)
                super.render(gamecanvas);
        }
        // The switch happens only once, since it requires frameBase 0; for example, maxHp 200
        // triggers below 60 hp.
        if (frameBase == 0 && hp < 30 * maxHp / 100) {
            frameBase = 4;
            typeId += 100;
        }
    }
}
