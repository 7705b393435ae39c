/*
 * Runs an orb barrage from sprite set 0x2c. A lead animation slides in from 300 px to the right
 * and plays once. The screen then flashes between two tints while nine orbs start one after
 * another around (width, height). Finally each actor with targetX 3 takes state damage once.
 * Phases live in frame, and onUpdate resets the slide offset and creates the lead and nine orb
 * animations.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.GameView;
import velnerel.lib.sprite.FrameAnimation;
import velnerel.lib.sprite.SpriteCache;

final class FlightPatternState extends BaseEntity {
	int fadeTimer;
	boolean initialized;
	MainGameScene random;
	/**
	 * spawnX and spawnY are overwritten with orb positions the first time phase 3 runs, so their
	 * constructor values are never read as positions.
	 */
	int[] spawnX;
	int[] spawnY;
	int spawnIndex;
	FrameAnimation[] orbSprites;
	int[] orbColors;
	boolean idle;
	long deadline;
	/**
	 * Offsets for the eight outer orbs are picked with randomRange between these horizontal and
	 * vertical bounds.
	 */
	int minSpreadX;
	int maxSpreadX;
	int minSpreadY;
	int maxSpreadY;

	public FlightPatternState(BattleScreen battle, MainGameScene random) {
		super(battle);
		this.fadeTimer = 300;
		this.initialized = false;
		this.spawnX = new int[9];
		this.spawnX[0] = 2;
		this.spawnX[1] = 3;
		this.spawnX[2] = 4;
		this.spawnX[3] = 5;
		this.spawnX[4] = 6;
		this.spawnX[5] = 7;
		this.spawnX[6] = 8;
		this.spawnX[7] = 9;
		this.spawnX[8] = 10;
		this.spawnY = new int[9];
		this.spawnY[0] = 3;
		this.spawnY[1] = 4;
		this.spawnY[2] = 5;
		this.spawnY[3] = 6;
		this.spawnY[4] = 7;
		this.spawnY[5] = 8;
		this.spawnY[6] = 9;
		this.spawnY[7] = 10;
		this.spawnY[8] = 11;
		this.spawnIndex = 0;
		this.orbSprites = new FrameAnimation[9];
		this.orbColors = new int[2];
		this.orbColors[0] = 0xFF0000; // RED
		this.orbColors[1] = 0xFFFF00; // YELLOW
		this.idle = false;
		this.deadline = 0L;
		this.minSpreadX = 200;
		this.maxSpreadX = 270;
		this.minSpreadY = 115;
		this.maxSpreadY = 185;
		this.random = random;
	}

	@Override
	final void onUpdate() {
		// Resetting fadeTimer and initialized lets the same object run the pattern again.
		this.fadeTimer = 300;
		this.initialized = false;
		try {
			if (this.timer != null) {
				this.timer = null;
			}
			this.timer = new FrameAnimation();
			this.timer.setSet(WidgetNode.sprites.getSprite(0x2c));
			this.timer.setFrame(0, 10);
			for (int i = 0; i < 9; i++) {
				this.orbSprites[i] = new FrameAnimation();
				this.orbSprites[i].setSet(WidgetNode.sprites.getSprite(0x2c));
			}
		} catch (Exception ex) {
			System.out.println("Exception e:" + ex);
		}
		WidgetNode.sound.playSound(8, false);
	}

	@Override
	final void onDraw(GameCanvas canvas) {
		if (this.frame != 0) {
			if (this.frame == 1) {
				this.timer.drawSprite(canvas, this.width + this.fadeTimer, this.height - 0x32);
				// The slide steps 60 per draw call from 300 and reaches exactly 0 after five
				// calls; the equality test relies on 300 being a multiple of 60.
				this.fadeTimer -= 60;
				if (this.fadeTimer == 0) {
					this.timer.setFrame(1, 10);
					this.frame = 2;
				}
			} else if (this.frame == 2) {
				this.timer.drawSprite(canvas, this.width, this.height - 0x32);
				if (this.timer.wrapped) {
					this.frame = 3;
					// Starting orb 0 here also drives the flash colour, which follows the parity
					// of its frame index.
					this.orbSprites[0].setFrame(2, 1);
				}
			} else if (this.frame == 3) { // 화면색변경
				canvas.setAlpha(64);
				// Even orb-0 frames give the first colour and odd frames the second, filled at
				// alpha 64 over the whole design area before alpha is restored.
				canvas.setColor(this.orbColors[this.orbSprites[0].frameIndex % 2]);
				canvas.fillRect(0, 0, GameView.designWidth, GameView.designHeight);
				canvas.setAlpha(255);
				if (!this.initialized) {
					this.initialized = true;
					this.spawnIndex = 0;
					// 중심 기준 9방향으로 위치 배치
					for (int i = 0; i < 9; i++) {
						// A random offset is drawn first and then combined per index: 0 is the
						// centre, 7 and 8 lie level with it, 2 and 4 lie in line with it
						// vertically, and 1, 3, 5 and 6 are diagonals; e.g. with width 400 and an
						// offset of 230, index 8 sits at x 170.
						this.spawnX[i] = MainGameScene.randomRange(this.minSpreadX, this.maxSpreadX);
						this.spawnY[i] = MainGameScene.randomRange(this.minSpreadY, this.maxSpreadY);
						switch (i) {
						case 0:
							this.spawnX[i] = this.width;
							this.spawnY[i] = this.height;
							break;
						case 1:
							this.spawnX[i] = this.width + this.spawnX[i];
							this.spawnY[i] = this.height + this.spawnY[i];
							break;
						case 2:
							this.spawnX[i] = this.width;
							this.spawnY[i] = this.height + this.spawnY[i];
							break;
						case 3:
							this.spawnX[i] = this.width + this.spawnX[i];
							this.spawnY[i] = this.height - this.spawnY[i];
							break;
						case 4:
							this.spawnX[i] = this.width;
							this.spawnY[i] = this.height - this.spawnY[i];
							break;
						case 5:
							this.spawnX[i] = this.width - this.spawnX[i];
							this.spawnY[i] = this.height - this.spawnY[i];
							break;
						case 6:
							this.spawnX[i] = this.width - this.spawnX[i];
							this.spawnY[i] = this.height + this.spawnY[i];
							break;
						case 7:
							this.spawnX[i] = this.width + this.spawnX[i];
							this.spawnY[i] = this.height;
							break;
						case 8:
							this.spawnX[i] = this.width - this.spawnX[i];
							this.spawnY[i] = this.height;
							break;
						}
					}
				}
				// Orbs 0 to spawnIndex are drawn, each until its animation wraps; once all nine
				// are started, the whole array is drawn.
				if (this.spawnIndex < 9) {
					for (int i = 0; i <= this.spawnIndex; i++) {
						if (!this.orbSprites[i].wrapped) {
							this.orbSprites[i].drawSprite(canvas, this.spawnX[i], this.spawnY[i]);
						}
					}
				} else if (this.spawnIndex == 9) {
					for (int i = 0; i <= 8; i++) {
						if (!this.orbSprites[i].wrapped) {
							this.orbSprites[i].drawSprite(canvas, this.spawnX[i], this.spawnY[i]);
						}
					}
				}
				if (this.spawnIndex < 9) {
					// The next orb starts when the current one reaches frame 1, chaining the
					// starts; at spawnIndex 9 no further orb exists to start.
					if (this.orbSprites[this.spawnIndex].frameIndex == 1 && this.initialized) {
						if (this.spawnIndex < 9) {
							this.spawnIndex++;
						}
						if (this.spawnIndex != 9) {
							this.orbSprites[this.spawnIndex].setFrame(2, 1);
						}
					}
				} else if (this.spawnIndex == 9
						&& this.orbSprites[this.spawnIndex - 1].wrapped) {
					// The pattern ends only when the last orb has wrapped; the 13 named images and
					// the set are freed and the animations dropped, and onUpdate creates new ones
					// for any later run.
					this.frame = 4;
					for (int i = 0; i < 13; i++) {
						WidgetNode.drawer.removeNamedImage(
								"mmr/" + SpriteCache.spriteNames[0x2c],
								i);
					}
					WidgetNode.sprites.removeSprite(0x2c);
					this.timer = null;
					for (int i = 0; i < 9; i++) {
						this.orbSprites[i] = null;
					}
					this.deadline = GameClock.elapsedTime() + 100L;
				}
			}
			// Phase 4 runs in the same draw call that set it, damages the qualifying actors once,
			// and then ends at 0.
			if (this.frame == 4) {
				for (int i = 0; i < this.owner.actors.size(); i++) {
					BaseSprite actor = (BaseSprite) this.owner.actors.get(i);
					// Only actors with targetX 3 are cast to Unit.
					if (actor.targetX == 3) {
						((Unit) actor).takeDamage(1, this.state, false, true);
					}
				}
				this.frame = 0;
			}
		}
	}
}
