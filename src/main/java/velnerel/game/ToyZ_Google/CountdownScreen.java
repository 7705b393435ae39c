/*
 * Shows a round-end panel as a state machine that render drives. Phase 0 stamps the timer, and
 * phase 1 pulses a focus image for 500 ms, then adds two buttons. Phase 2 waits 100 ms, and phase
 * 3 reveals one slot image every 300 ms up to the battle's star count. With no stars, phase 1
 * jumps straight to phase 10, a static result view with a different header. Every phase after 1
 * draws the children and the score footer, then calls onUpdate, which passes a pending button
 * index on to saver.nextScreen.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameBitmap;
import velnerel.lib.GameCanvas;
import velnerel.lib.GameView;

// ============================================================
// 카운트다운 화면
// ============================================================
public final class CountdownScreen extends PanelGroup {

	/**
	 * Start time of the current timed step; it is reset on each phase change and after each slot
	 * step in phase 3.
	 */
	long timerStart;
	int shownCount = 0;
	/**
	 * Count seen on the previous frame; it starts at -1 so the first phase-3 frame always plays a
	 * sound.
	 */
	int lastShown = -1;
	int phase = 0;
	int slotOffset = -62;
	/**
	 * slotBase centers the revealed row: slots sit 114 px apart, so each missing slot shifts the
	 * row by 57 px. With 2 stars, slotOffset = -62 + 114 = 52, which places the slots at cx+52 and
	 * cx+166.
	 */
	int slotBase = 0;

	// ============================================================
	static void drawBadge(GameCanvas g, int cx, int cy, int value) {
		// The alternate layout moves the badge image 30 px right and 2 px up, and draws the digits
		// 20 px further left.
		if (GameView.isAlternateLayout()) {
			drawer.drawImageAt(g, 11, 6, cx + 30, cy - 2);
			HudRenderer.drawNumber(g, drawer.getImage(11, 8), cx + 200, cy, 25, 25, value, 20);
		} else {
			drawer.drawImageAt(g, 11, 6, cx, cy);
			HudRenderer.drawNumber(g, drawer.getImage(11, 8), cx + 220, cy, 25, 25, value, 20);
		}
	}

	private static void drawFooter(GameCanvas g, int left, int bottom) {
		drawBadge(g, left, bottom, Crypt.unscale(saver.battle.roundScore));
	}

	// ============================================================
	@Override public void render(GameCanvas g) {
		switch (phase) {
		case 0:
			timerStart = System.currentTimeMillis();
			phase = 1;
			break;

		case 1: {
			// Phase 1: 포커스 이펙트 (500ms)
			GameBitmap bmp = drawer.getImage(11, 0);
			int maxW = bmp.bitmap.getWidth();
			// pulseValue derives a width from the elapsed time, and the next line floors it at
			// half the image width so the image never shrinks below that.
			int w = pulseValue(timerStart, maxW);
			bmp.setWidthKeepAspect(w < maxW / 2 ? maxW / 2 : w);
			bmp.draw(g, GameView.centerX, GameView.centerY, 3);

			// The buttons are added only once, because the phase leaves 1 in the same step.
			if (System.currentTimeMillis() - timerStart > 500) {
				WidgetNode button;

				button = new AnimatedButton(GameView.centerX - 180, GameView.centerY + 110, drawer.getImage(11, 3));
				button.tag = new ClickAction(this, 10);
				addChild(button);

				button = new AnimatedButton(GameView.centerX + 50, GameView.centerY + 110, drawer.getImage(11, 4));
				button.tag = new ClickAction(this, 11);
				addChild(button);

				timerStart = System.currentTimeMillis();
				// Sound 33 plays only on the no-star path.
				phase = saver.battle.stars > 0 ? 2 : 10;
				if (phase == 10)
					sound.playSound(33, false);
			}
		} break;

		case 2:
			if (System.currentTimeMillis() - timerStart > 100) {
				phase = 3;
				// 타이머 리셋
				timerStart = System.currentTimeMillis();
			}
			drawer.drawImageAnchor(g, 11, 0, GameView.centerX, GameView.centerY, 3);
			drawer.drawImageAnchor(g, 11, 12, GameView.centerX, GameView.centerY - 160, 17);
			super.render(g);
			drawFooter(g, GameView.centerX - 150, GameView.centerY + 65);
			onUpdate();
			break;

		case 3: {
			int cx = GameView.centerX - 120;
			int cy = GameView.centerY - 10;
			drawer.drawImageAnchor(g, 11, 0, GameView.centerX, GameView.centerY, 3);
			drawer.drawImageAnchor(g, 11, 12, GameView.centerX, GameView.centerY - 160, 17);

			long elapsed = System.currentTimeMillis() - timerStart;

			int revealCount = saver.battle.stars;
			// Star counts outside 1..4 keep the slotBase from the previous frame.
			switch (revealCount) {
			case 2: slotBase = 114; break;
			case 1: slotBase = 171; break;
			case 3: slotBase = 57;  break;
			case 4: slotBase = 0;   break;
			}
			slotOffset = -62;
			slotOffset += slotBase;
			// Every 300 ms the next slot becomes revealed. The clamp holds shownCount at the star
			// count, so once all slots are shown the timer keeps resetting with no visible change.
			if (elapsed > 300) {
				shownCount++;
				if (shownCount > revealCount) shownCount = revealCount;
				timerStart = System.currentTimeMillis();
			} else if (shownCount < revealCount) {
				// The overlay frame advances every 100 ms: image 9, then 10, then 11, and 12 at
				// exactly 300 ms.
				int animOffset = (int)(elapsed / 100);
				// The fourth slot (index 3) uses image 1 and the others use image 2. Each is drawn
				// scaled to 180x160 for its first 200 ms, then at normal size.
				if (shownCount == 3) {
					if (elapsed < 200)
						drawer.drawImageScaled(g, 11, 1, cx + slotOffset + 114 * shownCount, cy, 180, 160, 3);
					else
						drawer.drawImageAnchor(g, 11, 1, cx + slotOffset + 114 * shownCount, cy, 3);
				} else {
					if (elapsed < 200)
						drawer.drawImageScaled(g, 11, 2, cx + slotOffset + 114 * shownCount, cy, 180, 160, 3);
					else
						drawer.drawImageAnchor(g, 11, 2, cx + slotOffset + 114 * shownCount, cy, 3);
				}
				drawer.drawImageAnchor(g, 11, animOffset + 9, cx + slotOffset + 114 * shownCount, GameView.centerY, 3);
			}

			// Draw revealed slots
			for (int i = 0; i < 4; i++) {
				// Slots already revealed stay drawn on every frame.
				if (shownCount > i) {
					if (i != 3)
						drawer.drawImageAnchor(g, 11, 2, cx + slotOffset + 114 * i, cy, 3);
					else
						drawer.drawImageAnchor(g, 11, 1, cx + slotOffset + 114 * i, cy, 3);
				}
			}

			super.render(g);
			drawFooter(g, GameView.centerX - 150, GameView.centerY + 65);
			// Plays sound 22 + count once per new count, but not when the count reaches the star
			// total.
			if (shownCount != lastShown && shownCount < revealCount)
				sound.playSound(22 + shownCount, false);
			lastShown = shownCount;
			onUpdate();
		} break;

		case 10:
			// Final result phase
			drawer.drawImageAnchor(g, 11, 0, GameView.centerX, GameView.centerY, 3);
			// Header image 15 replaces the image 12 used in phases 2 and 3.
			drawer.drawImageAnchor(g, 11, 15, GameView.centerX, GameView.centerY - 160, 17);
			super.render(g);
			drawFooter(g, GameView.centerX - 150, GameView.centerY + 65);
			onUpdate();
			break;
		}
	}

	// ============================================================
	@Override void onEnter() {
		clearChildren();
		// Resetting phase to 0 makes the next render restart the timer and the whole sequence.
		phase = shownCount = 0;
		lastShown = -1;
	}

	// ============================================================
	@Override public void onUpdate() {
		// -1 means no pending choice; clearing it after copying makes one press change the screen
		// only once.
		if (pendingIndex != -1) {
			saver.nextScreen = pendingIndex;
			pendingIndex = -1;
		}
	}

	// ============================================================
}
