/*
 * Settings overlay with music and sound-effect sliders, a home button and, outside a battle, a
 * manual button. onEnter rebuilds these children each time. render draws them over either a static
 * background or the live battle frame and copies both slider percentages into the sound volumes
 * every frame. It then runs onUpdate, which acts on the code stored by setIndex.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameBitmap;
import velnerel.lib.GameCanvas;
import velnerel.lib.GameView;

public final class MainMenuScene extends PanelGroup {
	@Override
	public final void render(GameCanvas g) {
		// Without a running battle this screen draws a static background. With one the battle frame
		// is drawn behind the same fade.
		if (!saver.battleRunning) {
			drawer.drawImageAnchor(g, 0, 0, 0, 0, 20);
			root.drawFade(g, 50);
		} else {
			saver.battle.updateFrame(g);
			root.drawFade(g, 50);
		}

		if (!saver.battleRunning) {
			drawer.drawImageAnchor(g, 13, 12, GameView.centerX, 110, 3);
		}

		drawer.drawImageAnchor(g, 13, 8, GameView.centerX, GameView.centerY, 3);
		super.render(g);

		// This relies on the sliders being children 0 and 1, which onEnter ensures by clearing and
		// adding them first; the first slider sets music volume and the second sets sound effects.
		for (int i = 0; i < 2; i++) {
			SliderBar slider = (SliderBar) this.getChild(i);
			if (i == 0) {
				sound.musicVolume = slider.percent;
			} else {
				sound.sfxVolume = slider.percent;
			}
		}

		this.onUpdate();
	}

	@Override
	final void onEnter() {
		this.clearChildren();
		int baseY = GameView.centerY - 80;

		for (int i = 0; i < 2; i++) {
			SliderBar slider;
			GameBitmap nob;
			if (i == 0) {
				nob = drawer.getImage(13, 13);
				slider = new SliderBar(nob, drawer.getImage(13, 14), drawer.getImage(13, 7), sound.musicVolume);
				slider.setLabelOffset();
			} else {
				nob = drawer.getImage(13, 6);
				slider = new SliderBar(nob, drawer.getImage(13, 5), drawer.getImage(13, 15), sound.sfxVolume);
				slider.setLabelOffset();
			}

			// The second slider sits 145 pixels below the first, at centerY - 80 and centerY + 65.
			slider.setBounds(GameView.centerX - 170, i * 145 + baseY, (int) slider.trackImage.getWidth(), (int) nob.getHeight());
			// Slider tags 0 and 1 are below 2, so onUpdate treats them as volume changes, while
			// button tags 999 and 900 become saver.nextScreen.
			slider.tag = new ClickAction(this, i);
			this.addChild(slider);
		}

		AnimatedButton homeButton = new AnimatedButton(GameView.centerX + 155 + 45, GameView.centerY - 150 - 80, drawer.getImage(13, 9));
		homeButton.tag = new ClickAction(this, 999);
		homeButton.mode = 1;
		this.addChild(homeButton);
		if (!saver.battleRunning) {
			AnimatedButton manualButton = new AnimatedButton(GameView.centerX - 115, GameView.centerY + 160, drawer.getImage(13, 10));
			manualButton.tag = new ClickAction(this, 900);
			manualButton.mode = 1;
			this.addChild(manualButton);
		}

		this.clipChildren = false;
	}

	@Override
	public final void onUpdate() {
		if (this.pendingIndex != -1) {
			if (this.pendingIndex < 2) {
				WidgetNode.sound.refreshVolumes();
			} else {
				saver.nextScreen = this.pendingIndex;
			}

			this.pendingIndex = -1;
		}
	}

	@Override
	public final void setIndex(int trigger) {
		this.pendingIndex = trigger;
	}
}
