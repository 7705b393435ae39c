package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.MathUtil;

/**
 * A 150 ms straight flight that explodes on arrival, spawns a type 2 actor, and may trigger a
 * random skill on target.
 */
final class Missile extends Projectile {
    public Missile(BattleScreen battleField, int srcX, int srcY, Unit target) {
        super(battleField, srcX, srcY, 150, target);
        // The aim point is raised by half the unit's height.
        this.targetY2 -= target.height / 2;
        WidgetNode.sound.playSound(21, false);
    }

    @Override
    final void render(GameCanvas c) {
        if (this.state == 1) {
            long dt = GameClock.elapsedTime() - this.startTime2;
            if (GameClock.elapsedTime() >= this.endTime) {
                this.state = 2;
                this.startTime = 0L;
                // Clamping dt to the duration puts the last drawn position exactly on the target
                // point.
                dt = this.duration;
            }
            this.x = (int) (this.startX + MathUtil.dirX(this.angle) * dt * this.speed);
            this.y = (int) (this.startY + MathUtil.dirY(this.angle) * dt * this.speed);
            WidgetNode.drawer.drawImageAnchor(c, 7, 4, this.x, this.y, 3);

            if (this.state == 2) {
                WidgetNode.sound.playSound(4, false);
                this.shoot(21, 2, true);
                if (this.target.state < 9 && WidgetNode.saver.findItemById(3070).getProgress() > 0) {
                    // The skill chance in percent is item 3080's value plus 10, so 15 gives 25%.
                    // It applies only when item 3070 has a level and target is below state 9.
                    if (WidgetNode.root.randomBelow(100) < WidgetNode.saver.findItemById(3080).getTotal() + 10)
                        this.target.useSkill(WidgetNode.root.randomBelow(3));
                }

                this.notifyField(this.targetX2, this.targetY2, 2, 300);
            }
        }

    }
}
