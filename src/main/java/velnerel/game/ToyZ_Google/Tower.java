/*
 * Updates and draws a unit each frame according to its state. State 9 plays a death animation and
 * moves to state 10, and state 4 runs the attack or returns to state 0 once its target is gone.
 * Other states choose a facing frame from facingAngle. onAttackEnd shows the attack frame and,
 * when the animation reaches frame spareH, hits the target once per cycle, with attackDone acting
 * as a latch.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;

public class Tower extends Unit {
	int frameBase = 0;

	/**
	 * Sets a 35 by 36 footprint before applyScale, uses sprite set 5, and sets spareH to 1, the
	 * frame on which an attack lands.
	 */
	public Tower() {
		this.width = 35;
		this.height = 36;
		applyScale();
		this.spriteId = 5;
		this.spareH = 1;
	}

	@Override
	void render(GameCanvas c) {
		this.update();
		if (this.state == 9) {
			// Once deathTime has passed, the unit moves to state 10 without drawing.
			if (this.deathTime < GameClock.elapsedTime()) {
				this.state = 10;
				return;
			}

			this.facingLeft = (this.facingAngle > 180) ? true : false;
			this.player.looping = false;
			// Sprite 43 reaches state 10 as soon as its death frame wraps. Other sprites keep
			// drawing the death frame in grayscale until deathTime.
			if (this.spriteId == 43) {
				this.player.setFrame(this.frameBase + 3, this.animDelay);
				if (this.player.wrapped) {
					state = 10;
					return;
				}
				if (this.facingLeft)
					this.player.drawSpriteAligned(c, this.mapX,
							this.mapY);
				else {
					this.player.drawSprite(c, this.mapX,
							this.mapY);
				}
				this.posY = this.mapY;
				return;
			} else {
				this.player.setFrame(this.frameBase + 4, this.animDelay);
				if (this.player.wrapped) {
					long elapsed = this.deathTime - GameClock.elapsedTime();
					// Fades over the last second before deathTime: with 500 ms left, alpha is 500
					// * 255 / 1000 = 127. Until the frame wraps, control falls through to the
					// normal draw at the end.
					if ((elapsed > 0L) && (elapsed < 1000L)) {
						c.setAlpha((int) (elapsed * 255L / 1000L));
					}
					c.setGrayscale();
					if (this.facingLeft)
						this.player.drawSpriteAligned(c, this.mapX,
								this.mapY);
					else {
						this.player.drawSprite(c, this.mapX,
								this.mapY);
					}
					this.posY = this.mapY;
					// The color filter and alpha are restored before returning so later draws are
					// unaffected.
					c.clearColorFilter();
					c.setAlpha(255);
					return;
				}
			}

		} else if (this.state == 4) {
			// With no target, or a dead one, the tower returns to state 0 only after the current
			// animation wraps.
			if (this.target == null)
			// no target
			{
				this.attackDone = false;
				if (this.player.wrapped) {
					this.state = 0;
					this.resumeTimer();
				}
			} else if ((this.target != null) && (this.target.hp <= 0))
			// target is dead
			{
				this.attackDone = false;
				if (this.player.wrapped) {
					this.state = 0;
					this.resumeTimer();
				}
			} else {
				this.pauseTimer();
				if (this.target != null) {
					this.facingLeft = (this.target.mapX < this.mapX) ? true
							: false;
				}
				this.onAttackEnd();
			}
		} else // not attacking
		{
			this.facingLeft = false;

			// Sectors: below 45 or from 315 uses frame 1, up to 135 uses frame 2, up to 225 uses
			// frame 0, and below 315 uses frame 2 mirrored.
			if ((this.facingAngle < 45) || (this.facingAngle >= 315))
				this.player.setFrame(this.frameBase + 1, this.animDelay);
			else if (this.facingAngle < 135)
				this.player.setFrame(this.frameBase + 2, this.animDelay);
			else if (this.facingAngle < 225)
				this.player.setFrame(this.frameBase + 0, this.animDelay);
			else if (this.facingAngle < 315) {
				this.facingLeft = true;
				this.player.setFrame(this.frameBase + 2, this.animDelay);
			}
			if ((this.state == 0) && (this.target == null)) {
				this.resumeTimer();
			}
		}

		if (this.facingLeft)
			this.player.drawSpriteAligned(c, this.mapX,
					this.mapY);
		else {
			this.player.drawSprite(c, this.mapX, this.mapY);
		}
		this.drawHighlight(c);
		this.posY = this.mapY;
	}

	@Override
	final void onAttackEnd() {
		if (!this.stunned) {
			this.player.setFrame(this.frameBase + 3, this.animDelay);
			// The hit happens only on frame spareH. attackDone blocks repeat hits while that frame
			// holds and is cleared on any other frame. If target.attack returns false, the target
			// is kept for the next cycle; otherwise it is cleared.
			if (this.player.frameIndex == this.spareH) {
				if (!this.attackDone) {
					this.attackDone = true;
					if ((this.target == null)
							|| (!this.target.attack(this)))
						return;
					this.target = null;
				}
			} else
				this.attackDone = false;
		}
	}
}
