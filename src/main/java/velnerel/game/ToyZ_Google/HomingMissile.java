/*
 * A missile flies along its angle in a straight line while its drawn height rises and falls in an
 * arc, and it leaves a stretched trail image between frames. render moves it on each frame. State
 * 1 is flight; once game time reaches endTime it switches to state 2, fires its hit once and keeps
 * drawing its last trail.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.MathUtil;

final class HomingMissile extends Projectile
{

    public HomingMissile(BattleScreen scene, int posX, int posY, Unit target)
    {
        super(scene, posX, posY, 500, target);
        try
        {
            WidgetNode.sound.playSound(0, false);
        }
        catch (NullPointerException e)
        {
        }
        targetY2 -= target.height - 10;
    }
    int lastX = 0;
    /**
     * -1000 marks that there is no earlier position yet, so the first flight frame draws no trail.
     */
    int lastY = -1000;
    int lastLength = 0;

    @Override
    final void render(GameCanvas c)
    {
        if (state == 2)
        {
            WidgetNode.drawer.drawScaled(c, 1, 2, x, y, lastLength);
        }
        else if (state == 1)
        {
            long dur = (GameClock.elapsedTime() - startTime2);
            if (GameClock.elapsedTime() >= endTime)
            {
                state = 2;
                dur = duration;
                startTime = GameClock.elapsedTime() + 2000L;
                arcHeight = 0;
            }
            x = (int) (startX + MathUtil.dirX(angle) * dur * speed);
            y = (int) (startY + MathUtil.dirY(angle) * dur * speed);
            // dur*180/duration runs from 0 to 180 over the flight, so halfway through the argument
            // is 90.
            arcHeight = (int) (MathUtil.sin(dur * 180L / duration) * 50.0);
            if (state == 2)
            {
                arcHeight = 0;
            }

            if (lastY != -1000)
            {
                lastLength = (int) MathUtil.distance(lastX, lastY, x, y - arcHeight);
                WidgetNode.drawer.drawScaled(c, 1, ((angle % 360) > 180) ? 0 : 1, x, y - arcHeight, lastLength);
            }

            // The last position updates only while the clock runs, so a paused frame keeps the
            // same trail length.
            if (GameClock.running)
            {
                lastX = x;
                lastY = y - arcHeight;
            }
            if (state == 2)
            {
                shoot(10, 1, true);
                notifyField(targetX2, targetY2, 10, 300);
            }
        }
    }
}
