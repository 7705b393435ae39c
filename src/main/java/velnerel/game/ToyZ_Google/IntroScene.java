/*
 * Runs a short result screen as a three-step state machine in render, which onEnter resets. The
 * first frame only stamps the open time. Next, the title image is drawn at a width from pulseValue
 * until 500 ms pass, and then two buttons tagged 10 and 20 are added. After that, each frame draws
 * the score panel and the children, and onUpdate passes any pending code to saver.nextScreen.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameBitmap;
import velnerel.lib.GameCanvas;
import velnerel.lib.GameView;

public final class IntroScene extends PanelGroup {
	long openTime;
	int phase = 0;
	int lastIndex = -1;
	int step = 0;

	@Override
	public final void render(GameCanvas g) {
		switch (step) {
		case 2: {
			drawer.drawImageAnchor(g, 26, 10, GameView.centerX, GameView.centerY, 3);
			g.setColor(0);

			int baseX = GameView.centerX + 210;
			int baseY = GameView.centerY - 96;
			for (int i = 0; i < 5; i++) {
				painter.drawNumber(g, drawer.getImage(26, 11), baseX, baseY + i * 40, 16, 20, Crypt.unscale(saver.battle.scoreParts[i]), 24);
			}

			// the round total sits below the five score parts
			painter.drawNumber(g, drawer.getImage(26, 11), baseX, baseY + 200, 16, 20, Crypt.unscale(saver.battle.roundScore), 24);
			// The badge index is the unscaled round total integer-divided by badgeScores[13], so
			// any total below that entry gives 0.
			CountdownScreen.drawBadge(g, GameView.centerX - 170, GameView.centerY + 150, Crypt.unscale(saver.battle.roundScore) / BattleScreen.badgeScores[13]);
			super.render(g);
			this.onUpdate();
			return;
		}
		case 0:
			openTime = System.currentTimeMillis();
			step = 1;
			return;
		case 1:
			GameBitmap titleImage = drawer.getImage(26, 10);
			int imageWidth = titleImage.bitmap.getWidth();
			int drawWidth = pulseValue(openTime, imageWidth);
			// pulseValue's result is floored at half the image width, so a 400-pixel-wide image
			// never draws narrower than 200.
			if (drawWidth < imageWidth / 2) {
				drawWidth = imageWidth / 2;
			}

			titleImage.setWidthKeepAspect(drawWidth);
			titleImage.draw(g, GameView.centerX, GameView.centerY, 3);
			// The buttons are added and step moves to 2 in the same frame, so they are added only
			// once.
			if (System.currentTimeMillis() - openTime > 500L) {
				AnimatedButton nextButton = new AnimatedButton(GameView.centerX - 180, GameView.centerY + 182, drawer.getImage(32, 3));
				nextButton.mode = 1;
				nextButton.tag = new ClickAction(this, 10);
				this.addChild(nextButton);
				AnimatedButton replayButton = new AnimatedButton(GameView.centerX - 6, GameView.centerY + 182, drawer.getImage(26, 31));
				replayButton.mode = 1;
				replayButton.tag = new ClickAction(this, 20);
				this.addChild(replayButton);
				openTime = System.currentTimeMillis();
				step = 2;
			}
		default:
			return;
		}
	}

	@Override
	final void onEnter() {
		this.clearChildren();
		this.clipChildren = false;
		step = 0;
	}

	@Override
	public final void onUpdate() {
		if (this.pendingIndex != -1) {
			saver.nextScreen = this.pendingIndex;
			this.pendingIndex = -1;
		}

	}
}
