/*
 * Plays sprite set 0x13 once, with a sound cue at animation frame 11, and then damages each actor
 * with targetX 3, sometimes also putting it to sleep. Phase 1 draws the animation. When it wraps,
 * the set's 16 images are released and frame becomes 2. On the next draw call phase 2 applies the
 * effect once and sets frame to 0.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.sprite.FrameAnimation;
import velnerel.lib.sprite.SpriteCache;

final class BonusRewardState extends BaseEntity {
	boolean rewardGiven;
	long finishTime;

	public BonusRewardState(BattleScreen battle) {
		super(battle);
		this.rewardGiven = false;
		this.finishTime = 0L;
	}

	@Override
	final void onUpdate() {
		try {
			if (this.timer != null)
				this.timer = null;
			this.timer = new FrameAnimation();
			this.timer.setSet(WidgetNode.sprites.getSprite(0x13));
			this.timer.setFrame(0, 50);
		} catch (Exception ex) {
			System.out.println("Exception e:" + ex);
		}
	}

	@Override
	final void onDraw(GameCanvas canvas) {
		if (this.frame != 0) {
			if (this.frame == 1) {
				this.timer.drawSprite(canvas, this.width, this.height);
				// rewardGiven keeps the sound from repeating while the animation stays on frame 11
				// across several draw calls; because of the else-if, the wrap check is skipped on
				// the call that plays the sound.
				if (this.timer.frameIndex == 0xB && !this.rewardGiven) {
					WidgetNode.sound.playSound(0xB, false);
					this.rewardGiven = true;
				} else if (this.timer.wrapped) {
					this.rewardGiven = false;
					this.frame = 2;
					for (int j = 0; j < 16; j++) {
						WidgetNode.drawer.removeNamedImage(
								"mmr/" + SpriteCache.spriteNames[0x13], j);
					}
					WidgetNode.sprites.removeSprite(0x13);
					this.timer = null;
					// finishTime marks 100 ms after the animation ended.
					this.finishTime = GameClock.elapsedTime() + 100L;
					return;
				}
			} else if (this.frame == 2) { // 효과
				int selectedItemId = 1042;
				int delayItemId = 1052;
				ProgressGauge selectedItem = WidgetNode.saver.findItemById(selectedItemId);
				ProgressGauge delayItem = WidgetNode.saver.findItemById(delayItemId);
				// Sleep is possible only when item 1042 has progress above zero; its total is then
				// compared with randomBelow(100), acting as a chance out of 100.
				boolean canSleep = selectedItem.getProgress() > 0;
				for (int i = 0; i < owner.actors.size(); i++) {
					BaseSprite actor = (BaseSprite) owner.actors
							.get(i);
					if (actor.targetX == 3) {
						Unit unit = (Unit) actor;
						unit.takeDamage(1, state, false, true);
						if (canSleep
								&& MainGameScene.randomBelow(100) < selectedItem
										.getTotal()) {
							// Sleep length is (total of item 1052 + 5000) * 2, e.g. a total of
							// 1000 gives 12000.
							unit.applySleep((delayItem
									.getTotal() + 5000) * 2);
						}
					}
				}
				this.frame = 0;
			}
		}
	}
}
