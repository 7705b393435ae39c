/*
 * Moves a projectile in a straight line from its start point and hits its target when the flight
 * time runs out. In state 1, render computes the position from elapsed time on each frame and
 * leaves trail effects behind it; on arrival it switches to state 2 and calls shoot. In state 2 it
 * only spawns an impact effect at a jittered point.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.MathUtil;

final class HomingShot extends Projectile
{
    long nextTrailTime = 0L;

    public HomingShot(BattleScreen battleScreen, int x, int y, Unit targetUnit)
    {
        super(battleScreen, x, y, 500, targetUnit);
        // Aims at the middle of the target rather than its base.
        this.targetY2 -= targetUnit.height / 2;
        this.nextTrailTime = GameClock.elapsedTime() + 100L;
    }

    @Override
    final void render(GameCanvas canvas)
    {
        if (this.state == 2)
        {
            this.field.createActor(this.x + WidgetNode.root.randomOffset(), this.y + WidgetNode.root.randomOffset(), 6, 200);
            this.startTime = 0L;
        }
        else if (this.state == 1)
        {
            long elapsed = GameClock.elapsedTime() - this.startTime2;
            if (GameClock.elapsedTime() >= this.endTime)
            {
                this.startTime = GameClock.elapsedTime() + 10000;
                this.state = 2;
                this.arcHeight = 0;
                // Clamping elapsed to duration places the last drawn frame exactly at the end
                // point.
                elapsed = this.duration;
            }
            this.x = (int)(this.startX + MathUtil.dirX(this.angle) * elapsed * this.speed);
            this.y = (int)(this.startY + MathUtil.dirY(this.angle) * elapsed * this.speed);
            WidgetNode.drawer.drawScaled(canvas, 1, 7, this.x, this.y, (int)this.angle);

            // trail effect a little behind the head of the shot
            if (elapsed > 150L && this.nextTrailTime <= GameClock.elapsedTime())
            {
                this.field.createActor((int)(this.startX + MathUtil.dirX(this.angle) * (elapsed - 150L) * this.speed), (int)(this.startY + MathUtil.dirY(this.angle) * (elapsed - 150L) * this.speed), 7, 450);
                // Limits trail effects to one per 100 ms.
                this.nextTrailTime = GameClock.elapsedTime() + 100L;
            }

            if (this.state == 2)
            {
                // Passing false keeps startTime from being zeroed; it is then pushed 10 seconds
                // ahead instead.
                this.shoot(100, 2, false);
                this.startTime = GameClock.elapsedTime() + 10000;
            }
        }
    }

    @Override
    final boolean shoot(int power, int damageType, boolean bLaunchAbility)
    {
    	boolean didHit = true;

        // Damage applies only while target's state is below 9. Otherwise the result is false and
        // state stays unchanged.
        if (this.target.state < 9)
        {
            this.target.takeDamage(damageType, this.hitDamage, this.pierce, true);
            this.state = 2;
        }
        else
        {
        	didHit = false;
        }
        
        if ((didHit) && (bLaunchAbility))
        {
        	this.startTime = 0L;
        }
        return didHit;
    }
}
