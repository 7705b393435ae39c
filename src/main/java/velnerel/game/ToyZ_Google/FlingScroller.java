/*
 * Tracks a scroll offset along one axis from touch input, with fling momentum, rubber-band return
 * past either end and a translucent scrollbar. onTouchDown records the start, onTouchUp drags
 * offset once the touch has moved over 40 px, and onTouchMove ends the gesture, turning a quick
 * swipe into velocity. Each update() call decays velocity and eases back any overshoot.
 */
package velnerel.game.ToyZ_Google;

public final class FlingScroller extends WidgetNode {
	public int startPos;
	public int dragPos;
	public int offset;
	public int maxOffset;
	public Object lock = new Object();
	boolean moved = false;
	boolean outOfBounds = false;
	boolean animating = false;
	boolean scrollable = false;
	boolean pressed = false;
	boolean showBar = false;
	long lastTouchTime = 0L;
	double velocity = 0.0D;
	boolean horizontal = false;
	double overshoot = 0.0D;
	public int barColor = 0;
	boolean touchActive = false;
	int pendingIndex3 = 0;

	public FlingScroller(int width, int height, int contentSize) {
		this.setup(10, 10, width, height, contentSize, true);
	}

	public FlingScroller(boolean horizontal) {
		this.setup(0, 0, 10, 10, 0, horizontal);
	}

	/**
	 * When horizontal is true, the x coordinate and width are used; otherwise y and height.
	 */
	private int pickAxis(int x, int y) {
		return !horizontal ? y : x;
	}

	/**
	 * Past either end, overshoot takes the signed distance beyond it (offset -30 gives -30; 30
	 * past maxOffset gives 30) and momentum stops, leaving update() to ease it back.
	 */
	private void clampOffset() {
		if (offset < 0) {
			outOfBounds = true;
			overshoot = (double) offset;
			velocity = 0.0D;
		} else if (offset > maxOffset) {
			outOfBounds = true;
			overshoot = (double) (offset - maxOffset);
			velocity = 0.0D;
		}
	}

	private void resetMomentum() {
		overshoot = 0.0D;
		velocity = 0.0D;
	}

	/**
	 * Velocity above 1 shrinks by 1.25 per call, then overshoot by 1.2, pulling offset back toward
	 * 0 or maxOffset: -30 becomes -25, -20, -17 and so on until within 1 px, when overshoot resets
	 * and animating clears.
	 */
	public final void update() {
		if (Math.abs(velocity) > 1.0D) {
			outOfBounds = true;
			clampOffset();
			velocity /= 1.25D;
		} else {
			outOfBounds = false;
			velocity = 0.0D;
		}

		offset = (int) ((double) offset + velocity);
		if (Math.abs(overshoot) > 1.0D) {
			if (offset < 0) {
				offset = (int) (overshoot /= 1.2D);
			} else {
				offset = (int) (overshoot /= 1.2D) + maxOffset;
			}

			animating = true;
		} else {
			animating = false;
			overshoot = 0.0D;
		}

	}

	/**
	 * For a vertical scroller the height serves as the view length; content 1000 in a 400-tall
	 * view gives maxOffset 600, while content that fits gives 0 and disables scrolling.
	 */
	public final void setup(int x, int y, int width, int height, int contentSize, boolean horizontal) {
		this.setBounds(x, y, width, height);
		this.resetMomentum();
		touchActive = false;
		this.horizontal = horizontal;
		offset = 0;
		lastTouchTime = 0L;
		if (!horizontal) {
			width = height;
		}

		scrollable = contentSize > width;
		if (scrollable) {
			maxOffset = contentSize - width;
		} else {
			maxOffset = 0;
		}
	}

	@Override
	public final void render(velnerel.lib.GameCanvas canvas) {
		draw(canvas, 0, 0);
	}

	@Override
	public final void draw(velnerel.lib.GameCanvas canvas, int x, int y) {
		int left = x + this.boundX;
		int top = y + this.boundY;
		if (this.scrollable && (this.pressed || this.moved || this.outOfBounds || this.animating)) {
			int length;
			if (this.horizontal) {
				length = this.boundWidth;
			} else {
				length = this.boundHeight;
			}

			// The thumb scales by track over total content: view 400 with maxOffset 600 gives
			// track 390, a 152 px thumb, and offset 300 puts it 117 px along.
			int track = length - 10;
			int thumbSize = (int) (track / ((double) (this.maxOffset + length) / track));
			int thumbOffset = (int) (this.offset / ((double) (length + this.maxOffset) / track));
			if (showBar) {
				if (horizontal) {
					canvas.fillRoundRect(left + 5, this.boundHeight + top - 12, track, 8, 4, 0);
				} else {
					canvas.fillRoundRect(this.boundWidth + left - 12, top + 5, 8, track, 4, 0);
				}
			}

			// A negative position from top overshoot shrinks the thumb instead of moving it; a
			// position past the track end pins it at track minus 8, and the 8 px minimum keeps it
			// visible.
			int overflow;
			int thumbPos;
			if (thumbOffset < 0) {
				thumbPos = 0;
				overflow = thumbOffset;
			} else {
				overflow = 0;
				thumbPos = thumbOffset;
			}

			if (thumbPos > track - 8) {
				thumbSize = 0;
				thumbPos = track - 8;
			} else if (track < thumbPos + thumbSize) {
				thumbSize -= thumbPos + thumbSize - track;
			}

			canvas.setAlpha(128);
			if (horizontal) {
				canvas.fillRoundRect(left + 5 + thumbPos, this.boundHeight + top - 12,
						Math.max(8, thumbSize + overflow), 8, 4, barColor);
			} else {
				canvas.fillRoundRect(this.boundWidth + left - 12, thumbPos + (top + 5), 8,
						Math.max(8, thumbSize + overflow), 4, barColor);
			}

			canvas.setAlpha(255);
		}

	}

	/**
	 * True when pos lies more than 40 px from startPos on a scrollable view, the threshold for
	 * dragging and flinging.
	 */
	public final boolean isNear(int pos) {
		return this.scrollable && Math.abs(this.startPos - pos) > 40;
	}

	@Override
	public final boolean onTouchDown(int x, int y) {
		if (this.scrollable) {
			this.lastTouchTime = System.currentTimeMillis();
			if (this.contains(x, y)) {
				this.touchActive = true;
				x = this.pickAxis(x, y);
				this.resetMomentum();
				this.startPos = x;
				this.dragPos = this.startPos + this.offset;
			}
		}

		return false;
	}

	@Override
	public final boolean onTouchUp(int x, int y) {
		if (this.touchActive) {
			synchronized (this.lock) {
				if (this.isNear(this.pickAxis(x, y))) {
					if (y < this.boundY || y > this.boundY + this.boundHeight || x < this.boundX
							|| x > this.boundX + this.boundWidth) {
						this.onTouchMove(x, y);
						this.lastTouchTime += 200L;
						return true;
					}

					this.moved = true;
					// dragPos holds startPos plus the offset at touch-down, so content follows the
					// finger: start 100 at offset 50, finger at 60 gives offset 90.
					this.offset = this.dragPos - this.pickAxis(x, y);
				}
			}
		}

		return false;
	}

	@Override
	public final boolean onTouchMove(int x, int y) {
		if (this.scrollable && this.touchActive) {
			this.touchActive = false;
			int duration = (int) (System.currentTimeMillis() - this.lastTouchTime);
			int pos = this.pickAxis(x, y);
			int length;
			if (this.horizontal) {
				length = this.boundWidth;
			} else {
				length = this.boundHeight;
			}

			// Only a swipe under 300 ms and past 40 px flings; moving toward higher coordinates
			// gives negative velocity, and a 400 px view swiped the other way in 100 ms gives
			// 400*200/700 = 114.
			if (duration < 300 && this.isNear(pos)) {
				if (this.startPos <= pos) {
					length = -length;
				}

				this.velocity = (double) (length * (300 - duration) / 700);
				this.animating = true;
			}

			this.clampOffset();
			this.moved = false;
		}

		return false;
	}
}
