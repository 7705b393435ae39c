/*
 * Projectile that flies in a straight line from its start along angle at a fixed speed and, when
 * its flight time is up, fires a hit and notifies the field at its target point. The constructor
 * fills a fixed waypoint table, records the lane and plays a launch sound.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.MathUtil;

final class ArcProjectile extends Projectile
{
    public ArcProjectile(BattleScreen battlescreen, int srcX, int srcY, Unit unit, int lane)
    {
        super(battlescreen, srcX, srcY, 150, unit);
        int ai[] = new int[12];
        ai[1] = 42;
        ai[2] = 70;
        ai[3] = 90;
        ai[4] = 110;
        ai[5] = 160;
        ai[6] = 180;
        ai[7] = 222;
        ai[8] = 250;
        ai[9] = 270;
        ai[10] = 290;
        ai[11] = 330;
        waypoints = ai;
        // Moves the aim point by half the target unit's height; for example, height 80 lowers
        // targetY2 by 40.
        targetY2 -= unit.height / 2;
        this.lane = lane;
        WidgetNode.sound.playSound(18, false);
    }

    final void render(GameCanvas gamecanvas)
    {
        if(state == 1)
        {
            long time = GameClock.elapsedTime() - startTime2;
            if(GameClock.elapsedTime() >= endTime)
            {
                state = 2;
                startTime = 0L;
                // Clamping time to duration puts the final position exactly at the end of the
                // flight, and it lets the hit check below fire in this same frame.
                time = duration;
            }
            x = (int)(startX + MathUtil.dirX(angle) * time * speed);
            y = (int)(startY + MathUtil.dirY(angle) * time * speed);
            WidgetNode.drawer.drawScaled(gamecanvas, 7, 5, x, y, (int)angle);
            if(time >= duration){
            	shoot(12, 1, true);
            	notifyField(targetX2, targetY2, 3, 150);
            	
            }
        }
    }

    int waypoints[];
    int lane;
}
