/*
 * Flies a sprite from a source point toward a target Unit, aiming half the target's height above
 * its recorded point and playing sound 19 on creation. While state is 1, render places it along
 * angle by elapsed time and speed; once endTime passes it switches to state 2, shoots and notifies
 * the field at the target point.
 */
package velnerel.game.ToyZ_Google;

final class MovingUnit extends Projectile {
	public MovingUnit(BattleScreen field, int srcX, int srcY, Unit target) {
		super(field, srcX, srcY, 150, target);
		targetY2 -= target.height / 2;
		WidgetNode.sound.playSound(19, false);
	}

	@Override
	final void render(velnerel.lib.GameCanvas canvas) {
		if (this.state == 1) {
			long elapsed = GameClock.elapsedTime() - this.startTime2;
			if (GameClock.elapsedTime() >= this.endTime) {
				this.state = 2;
				this.startTime = 0L;
				// Caps travel at duration so a late frame never carries the sprite beyond the
				// path's end.
				elapsed = this.duration;
			}

			this.x = (int) (this.startX
					+ velnerel.lib.MathUtil.dirX(this.angle) * elapsed * this.speed);
			this.y = (int) (this.startY
					+ elapsed * velnerel.lib.MathUtil.dirY(this.angle) * this.speed);
			WidgetNode.drawer.drawImageAnchor(canvas, 7, 3, this.x, this.y, 3);
			if (this.state == 2) {
				this.shoot(11, 1, true);
				int chance = WidgetNode.saver.findItemById(2070).getTotal();
				// On arrival, entry 2070 gives the percent chance of applying buff 6000 with entry
				// 2080's value. This applies only while target's state is below 9.
				if (chance > 0 && this.target.state < 9
						&& WidgetNode.root.randomBelow(100) < chance) {
					this.target.applyBuff(6000, WidgetNode.saver.findItemById(2080).getTotal());
				}

				this.notifyField(this.targetX2, this.targetY2, 1, 200);
			}
		}

	}
}
