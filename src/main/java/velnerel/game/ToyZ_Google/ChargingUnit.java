package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;

/**
 * A box that drops from above in state 7, lands in state 8, and shows a combo badge in idle
 * states.
 */
public class ChargingUnit extends Tower {
    int damage;
    long dropStartTime;
    int dropEndY;
    boolean charged = false;
    int comboLevel = 0;
    int dropStartY;
    int dropX;

    public ChargingUnit() {
        width = 46;
        height = 50;
        applyScale();
        spriteId = 45;
        spareH = 1;
        dropStartY = 0;
        dropX = 0;
    }

    void render(GameCanvas gamecanvas) {
        if (state == 7) {
            player.setFrame(5, 200);
            // y falls by 100 per second from dropStartY. For example, 1.5 s with
            // dropStartY 0 gives 150. At dropEndY it is clamped and the unit moves on to state
            // 8.
            int y = (int) ((GameClock.elapsedTime() - dropStartTime) * 100L / 1000L) + dropStartY;
            if (y > dropEndY) {
                y = dropEndY;
                state = 8;
            }
            player.drawSprite(gamecanvas, dropX, y);
            posY = instanceId + 10000;
        } else if (state == 8) {
            player.setFrame(6, 200);
            player.looping = false;
            if (player.wrapped) {
                // The landing ends only once the non-looping landing animation has wrapped.
                // The unit then goes back to state 0.
                travelBaseTime -= damage;
                state = 0;
                resumeTimer();
                update();
            }
            player.drawSprite(gamecanvas, dropX, dropEndY);
            posY = instanceId + 10000;
        } else if (state == 9) {
            facingLeft = facingAngle > 180;
            player.looping = false;
            // Combo levels below 6 share frame 4. From level 6 up, frame comboLevel + 1 is used.
            if (comboLevel < 6)
                player.setFrame(4, animDelay * 2);
            else
                player.setFrame(comboLevel + 1, animDelay * 2);
            if (player.wrapped) {
                state = 10;
            } else {
                player.drawSprite(gamecanvas, mapX, mapY);
                posY = mapY;
            }
        } else {
            super.render(gamecanvas);
            int i = comboLevel;
            if (i > 0) {
                // Frame 5 is always drawn, plus frame 6 below level 6, frame 7 for levels 6 and 7,
                // and frame 8 from level 8 up.
                WidgetNode.drawer.drawImageAt(gamecanvas, 24, 5, mapX - 38, mapY - 130);
                if (i < 6)
                    WidgetNode.drawer.drawImageAt(gamecanvas, 24, 6, mapX - 38, mapY - 130);
                else if (i < 8)
                    WidgetNode.drawer.drawImageAt(gamecanvas, 24, 7, mapX - 38, mapY - 130);
                else
                    WidgetNode.drawer.drawImageAt(gamecanvas, 24, 8, mapX - 38, mapY - 130);
            }
        }
    }

    final boolean hitTest(int i, int j) {
        // The hit box is the unit box padded by 10 on each side and centred on
        // mapX/mapY. For example, width 46 spans x-33 to x+33, both ends exclusive.
        int k = mapX - (10 + width / 2);
        int l = mapY - (10 + height / 2);
        return k < i && k + width + 20 > i && l < j && l + height + 20 > j;
    }
}
