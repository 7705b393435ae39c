/*
 * Drives a drop-and-slam attack from sprite set 0x11 through three phases kept in frame. Phase 1
 * moves the sprite from y = speed toward height + speed over one second. Phase 2 plays slam set 2
 * or 3 and shifts width sideways. Phase 3 spawns bonus effects and deals distance-scaled damage at
 * animation frame 4, then releases the set when it wraps. baseX is read once in onUpdate from item
 * 1020 and widens the hit ellipse.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.MathUtil;
import velnerel.lib.sprite.FrameAnimation;
import velnerel.lib.sprite.SpriteCache;

final class ChargeAttackState extends BaseEntity {
	int baseX;
	boolean[] shakeFlags;

	public ChargeAttackState(BattleScreen battle) {
		super(battle);
		this.baseX = 0;
		this.shakeFlags = new boolean[2];
	}

	@Override
	final void onUpdate() {
		try {
			if (this.timer != null) {
				this.timer = null;
			}
			this.timer = new FrameAnimation();
			this.timer.setSet(WidgetNode.sprites.getSprite(0x11));
			this.timer.setFrame(1, 50);
		} catch (Exception ex) {
			System.out.println("Exception e:" + ex);
		}
		this.baseX = WidgetNode.root.mainMenu.findItemById(1020).getTotal();
	}

	@Override
	final void onDraw(GameCanvas canvas) {
		long elapsed;
		if (this.frame != 0) {
			if (this.frame == 1) {
				// elapsed is measured from endTime and clamped to 1000 ms, so the drop ends
				// exactly at height + speed; e.g. 500 ms with height 400 and speed 0 draws at y
				// 200.
				elapsed = GameClock.elapsedTime() - this.endTime;
				this.timer.setFrame(1, 50);
				if (elapsed > 1000L) {
					elapsed = 1000L;
					WidgetNode.sound.playSound(9, false);
					// Clock parity picks frame set 2 or 3, and the width shift after the slam
					// depends on which was picked.
					this.timer.setFrame((int) (
							GameClock.elapsedTime() % 2L) + 2, 50);
					this.frame = 2;
				}
				this.timer.drawSprite(canvas, this.width,
						(int) (elapsed * this.height / 1000L) + this.speed);
			} else if (this.frame == 2) {
				this.timer.drawSprite(canvas, this.width, this.height);
				if (this.timer.wrapped) {
					// Set 2 moves the effect 60 left, the other set 65 right, and the final
					// animation (set 0) then plays at that spot.
					this.width += this.timer.currentSetId == 2 ? -60 : 65;
					this.timer.setFrame(0, 50);
					this.frame = 3;
					// shakeFlags[0] guards the one-time bonus spawn and shakeFlags[1] the one-time
					// damage pass in phase 3.
					this.shakeFlags[0] = true;
					this.shakeFlags[1] = true;
				}
			} else if (this.frame == 3) {
				this.timer.drawSprite(canvas, this.width, this.height);
				if (this.shakeFlags[0]) {
					for (int i = 0; i < this.owner.bonusCount; i++) {
						this.owner.addBonusEffect(
								this.width
								+ MainGameScene.randomRange(-200, 200),
								this.height
								+ MainGameScene.randomRange(-200, 200), 0x14);
					}
					this.shakeFlags[0] = false;
				}
				// The ellipse's horizontal extent is 125 plus the item-1020 total read in
				// onUpdate; its vertical extent is fixed at 60.
				int radius = this.baseX + 125;
				if (this.timer.frameIndex == 4) {
					if (this.shakeFlags[1]) {
						int hits = 0;
						for (int i = 0; i < this.owner.actors.size(); i++) {
							BaseSprite actor = (BaseSprite) this.owner.actors
									.get(i);
							if (actor.targetX == 3) {
								Unit unit = (Unit) actor;
								// Damage is state * (radius - distance) / radius, e.g. state 1000,
								// radius 125 and distance 25 give 800.
								if (MathUtil.inEllipse(this.width, this.height,
										radius, 60, unit.mapX,
										unit.mapY)) {
									// 중심에서 멀수록 피해 감소
									unit.takeDamage(1,
											(int) (this.state
												* (radius - MathUtil.distance(this.width, this.height,
												unit.mapX,
												unit.mapY))
											/ radius), false, true);
									hits++;
								}
							}
						}
						WidgetNode.sound.playSound(31,
								false);
						// Hitting 15 or more units in this single pass unlocks achievement 17.
						if (hits >= 15) {
							WidgetNode.saver.unlockAchievement(17, true);
						}
						this.shakeFlags[1] = false;
						return;
					}
				} else if (this.timer.wrapped) {
					this.frame = 0;
					for (int i = 0; i < 19; i++) {
						WidgetNode.drawer.removeNamedImage(
								"mmr/" + SpriteCache.spriteNames[0x11],
								i);
					}
					WidgetNode.sprites.removeSprite(0x11);
					this.timer = null;
					return;
				}
			}
		}
	}
}
