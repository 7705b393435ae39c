/*
 * A projectile that flies along a sine arc for 1000 ms and then applies splash damage around its
 * landing point through the battle field. launchAt runs Projectile.launch, builds a FrameAnimation
 * from sprite set 2 and reads the splash size from item 3020. render moves and draws the sprite in
 * state 1, and on arrival calls shoot once and switches to the impact frame. In state 2 it plays
 * that animation until it wraps, then sets startTime to 0.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.MathUtil;
import velnerel.lib.sprite.FrameAnimation;

class Shot extends Projectile {
    public FrameAnimation animation = null;
    int animFrame = 0;
    double wobbleScale = 1.0D;
    int size = 0;
    int offsetY = 0;

    public Shot(BattleScreen battleField, int srcX, int srcY, Unit target) {
        super(battleField, srcX, srcY, 1000, target);
    }

    /**
     * launch must run first because it sets hitDamage and state. The sound plays only when state
     * reached 1, so a shot whose aim point could not be found stays silent. srcUnit must not be
     * null here, since extraRange is read at the end.
     */
    final void launchAt(BaseUnit srcUnit, int type, int damage) {
        super.launch(srcUnit, damage);

        try {
            if (this.animation != null)
                this.animation = null;
            this.animation = new FrameAnimation();
            this.animation.setSet(WidgetNode.sprites.getSprite(2));
            // type selects the flight frame within sprite set 2.
            this.animation.setFrame(type, 50);
        } catch (Exception e) { }
        if (this.state == 1)
        WidgetNode.sound.playSound(1, false);

        this.size = WidgetNode.saver.findItemById(3020).getTotal();
        this.animFrame = 0;
        // Passed to damageEnemiesSplash as its offset argument in shoot.
        this.offsetY = srcUnit.extraRange;
    }

    @Override
    final void render(GameCanvas c) {
        if (this.state == 2) {
            if (this.animation.wrapped) {
                this.startTime = 0L;
            } else {
                this.animation.drawSprite(c, this.x, this.y);
            }
        } else if (this.state == 1) {
            long dt = GameClock.elapsedTime() - this.startTime2;
            if (GameClock.elapsedTime() >= this.endTime) {
                this.startTime = GameClock.elapsedTime() + 10000L;
                this.state = 2;
                dt = this.duration;
                this.arcHeight = 0;
            }
            this.x = (int) (this.startX + MathUtil.dirX(this.angle) * dt * this.speed);
            this.y = (int) (this.startY + MathUtil.dirY(this.angle) * dt * this.speed);
            // The sine argument runs from 0 at launch to 180 at arrival, for example 90 at dt 500
            // of 1000. It is scaled by 100 * wobbleScale, and arcHeight is subtracted from y when
            // drawing.
            this.arcHeight = (int) (MathUtil.sin(dt * 180L / this.duration) * 100.0D * this.wobbleScale);
            // On arrival the arc is forced to 0, so the impact is drawn at the ground point.
            if(this.state == 2) this.arcHeight = 0;
            this.animation.drawSprite(c, this.x, this.y - this.arcHeight);

            if (this.state == 2) {
                // shoot sets startTime to 0 because isSplash is true, but the next step pushes it
                // 10 s ahead, so the shot stays in state 2 until its animation wraps.
                this.shoot(10, 2, true);
                WidgetNode.sound.playSound(4, false);

                this.startTime = GameClock.elapsedTime() + 10000L;

                // Switches to the impact frame, which is animFrame 0 here and 1 in SpecialShot.
                this.animation.setFrame(this.animFrame, 30);
            }
        }

    }

    @Override
    boolean shoot(int unusedType, int damageType, boolean isSplash) {
        boolean landed = false;
        if (this.target.state < 9) {
            // The radius is half the size plus 50, so a size of 40 gives 70.
            int count = this.field.damageEnemiesSplash(damageType, this.x, this.y, this.size / 2 + 50, this.hitDamage, this.offsetY, false, this.pierce);
            // Achievement 20 unlocks when a single splash returns a count of 10 or more.
            if (count >= 10)
                WidgetNode.saver.unlockAchievement(20, true);

            this.state = 2;
            if (isSplash)
                this.startTime = 0L;

            landed = true;
        }
        return landed;
    }
}
