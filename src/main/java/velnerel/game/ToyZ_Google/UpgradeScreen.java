/*
 * Runs an upgrade shop for the current level. onEnter loads that level's data, reads bounds and
 * prices from tagged text entries, and restores earlier choices from saver. It then adds -/+
 * buttons for four rows plus buy, equip and close buttons. Values are kept in Crypt.scale form and
 * converted with Crypt.unscale for drawing. Each render recomputes the four row prices, draws
 * values and prices, and then calls onUpdate. onUpdate applies a pending step or, for equip,
 * stores the counts only if the summed prices fit within saver.coins.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.GameView;

// ============================================================
// 업그레이드 화면
// ============================================================
public final class UpgradeScreen extends PanelGroup {

	int valueA;
	/**
	 * Per-row entries from the text data: index 0 is the lowest value the minus button allows, 1
	 * the highest the plus button allows, 2 the starting value, and 3 the unit price.
	 */
	int baseBoundsA[] = new int[4];
	int valueB;
	int baseBoundsB[] = new int[4];
	int powerLevel;
	int shieldLevel;
	/**
	 * Unscaled counts of steps taken from the start values; equipping saves them per level.
	 */
	int countA;
	int countB;
	int countPower;
	int shieldCount;
	int[] levelCosts = new int[10];
	int[] costLimits = new int[10];
	/**
	 * render fills these prices and onUpdate reads them on equip, so the coin check uses the
	 * prices from the current frame.
	 */
	int[] itemPrices = new int[4];
	int powerPrice;
	int maxPower;
	int centerX = GameView.centerX;
	int topY = GameView.centerY - 230;
	int rowSpacing = 63;
	String difficultyNames[] = {"easy", "nomal", "hard", "hell"};

	@Override void onEnter() {
		clearChildren();
		countA = 0;
		countB = 0;
		countPower = 0;
		shieldCount = 0;

		// Load stage-specific save data
		BattleScreen.loadSave((saver.currentLevel + 1) * 10000);

		// Read upgrade options for part A
		textReader.seekTag(0);
		for (int i = 0; i < 4; i++)
			baseBoundsA[i] = Crypt.scale(textReader.getOffset(i));

		// Read upgrade options for part B
		textReader.seekTag(1);
		for (int i = 0; i < 4; i++)
			baseBoundsB[i] = Crypt.scale(textReader.getOffset(i));

		// Restore current upgrade values
		if (!saver.hasChallengeSetup(saver.currentLevel)) {
			valueA = baseBoundsA[2];
			valueB = baseBoundsB[2];
			powerLevel = 0;
			shieldLevel = 0;
			countA = countB = countPower = shieldCount = 0;
		} else {
			countA = saver.savedCountA[saver.currentLevel];
			countB = saver.savedCountB[saver.currentLevel];
			countPower = saver.savedPowerCount[saver.currentLevel];
			shieldCount = saver.savedShieldCount[saver.currentLevel];

			if (saver.savedCountA[saver.currentLevel] != 0)
				valueA = baseBoundsA[2] + Crypt.scale(countA);
			else valueA = baseBoundsA[2];

			if (saver.savedCountB[saver.currentLevel] != 0)
				valueB = baseBoundsB[2] + Crypt.scale(countB);
			else valueB = baseBoundsB[2];

			if (saver.savedPowerCount[saver.currentLevel] != 0)
				powerLevel = Crypt.scale(countPower);
			else powerLevel = 0;

			if (saver.savedShieldCount[saver.currentLevel] != 0)
				shieldLevel = Crypt.scale(shieldCount);
			else shieldLevel = 0;
		}

		// Read level costs, difficulty coefficients, and price limits
		textReader.seekTag(2);
		for (int i = 0; i < 4; i++)
			levelCosts[i] = Crypt.scale(textReader.getOffset(i));

		textReader.seekTag(3);
		powerPrice = Crypt.scale(textReader.getOffset(0));
		maxPower = Crypt.scale(textReader.getOffset(1));

		textReader.seekTag(4);
		for (int i = 0; i < 4; i++)
			costLimits[i] = Crypt.scale(textReader.getOffset(i));

		// Create -/+ buttons for each of the four rows
		for (int i = 0; i < 4; i++) {
			// Row i gets tag i*10 for minus and i*10+1 for plus: row 0 is A, row 1 is B, row 2 is
			// shield and row 3 is power.
			WidgetNode minusButton = new AnimatedButton(centerX - 108, topY + 140 + rowSpacing * i, drawer.getImage(26, 4));
			minusButton.tag = new ClickAction(this, i * 10);
			addChild(minusButton);
		}
		for (int i = 0; i < 4; i++) {
			WidgetNode plusButton = new AnimatedButton(centerX + 37, topY + 140 + rowSpacing * i, drawer.getImage(26, 5));
			plusButton.tag = new ClickAction(this, i * 10 + 1);
			addChild(plusButton);
		}

		// Buy button
		AnimatedButton buyButton = new AnimatedButton(centerX - 188, topY + 395, drawer.getImage(26, 2));
		buyButton.mode = 1;
		buyButton.tag = new ClickAction(this, 100);
		addChild(buyButton);

		// Equip button
		AnimatedButton equipButton = new AnimatedButton(buyButton.boundX + buyButton.boundWidth + 40, topY + 395, drawer.getImage(26, 3));
		equipButton.mode = 1;
		equipButton.tag = new ClickAction(this, 200);
		addChild(equipButton);

		// Close button
		AnimatedButton closeButton = new AnimatedButton(centerX + 200, topY, drawer.getImage(8, 1));
		closeButton.tag = new ClickAction(this, 999);
		closeButton.mode = 1;
		addChild(closeButton);

		clipChildren = false;
	}

	@Override public void onUpdate() {
		if (pendingIndex != -1) {
			switch (pendingIndex) {
				case 0: // A 감소
					// Each press moves A by 1 and B by 100, and is checked against the row's lower
					// or upper bound.
					if (valueA > baseBoundsA[0]) { valueA -= Crypt.scale(1); countA--; }
					break;
				case 1: // A 증가
					if (valueA < baseBoundsA[1]) { valueA += Crypt.scale(1); countA++; }
					break;
				case 10: // B 감소
					if (valueB > baseBoundsB[0]) { valueB -= Crypt.scale(100); countB -= 100; }
					break;
				case 11: // B 증가
					if (valueB < baseBoundsB[1]) { valueB += Crypt.scale(100); countB += 100; }
					break;
				case 20: // Shield 감소
					if (shieldLevel > 0) { shieldLevel -= Crypt.scale(1); shieldCount--; }
					break;
				case 21: // Shield 증가
					// Shield stops at 3 steps, and power at the maxPower value read from tag 3.
					if (shieldLevel < Crypt.scale(3)) { shieldLevel += Crypt.scale(1); shieldCount++; }
					break;
				case 30: // Power 감소
					if (powerLevel > 0) { powerLevel -= Crypt.scale(1); countPower--; }
					break;
				case 31: // Power 증가
					if (powerLevel < maxPower) { powerLevel += Crypt.scale(1); countPower++; }
					break;
				// Values are stored only when the four rows' price is within the total. Both paths
				// then fall through, so 200 always becomes the next screen.
				case 200: // 장착 버튼
					if (itemPrices[0] + itemPrices[1] + itemPrices[2] + itemPrices[3] <= saver.coins) {
						saver.savedCountA[saver.currentLevel] = countA;
						saver.savedCountB[saver.currentLevel] = countB;
						saver.savedPowerCount[saver.currentLevel] = countPower;
						saver.savedShieldCount[saver.currentLevel] = shieldCount;
					}
					/* fall through */
				default:
					// The buy (100), close (999) and equip (200) tags become the next screen
					// unchanged.
					saver.nextScreen = pendingIndex;
					break;
			}
			pendingIndex = -1;
		}
	}

	// ============================================================
	@Override public void render(GameCanvas g) {
		drawer.drawImageAnchor(g, 26, 17, centerX, topY, 17);

		int dispX = 0;
		for (int i = 0; i < 4; i++) {
			int y = topY + 164 + rowSpacing * i;
			int dispVal = 0;

			switch (i) {
				case 0:
					// The price is the gap between the row's upper bound and its current value,
					// times the unit price, so it falls as the value rises.
					itemPrices[0] = (baseBoundsA[1] - valueA) * Crypt.unscale(baseBoundsA[3]);
					dispVal = Crypt.unscale(valueA);
					break;
				case 1:
					itemPrices[1] = (baseBoundsB[1] - valueB) * Crypt.unscale(baseBoundsB[3]);
					dispVal = Crypt.unscale(valueB);
					break;
				case 2:
					// Subtraction binds before the shift, so the shield price doubles per level:
					// level 1 costs costLimits[3], level 2 twice that, and level 3 four times
					// that; level 0 costs nothing.
					itemPrices[2] = shieldLevel > 0 ?
						costLimits[3] << Crypt.unscale(shieldLevel) - 1 : 0;
					break;
				default:
					// Same doubling, based on powerPrice: level 2 costs twice powerPrice.
					itemPrices[3] = powerLevel > 0 ?
						powerPrice << Crypt.unscale(powerLevel) - 1 : 0;
					dispVal = Crypt.unscale(powerLevel);
					break;
			}

			// Draw segment indicator image or numeric value
			if (i == 2) {
				// The shield row shows an image picked by its level, from 22 at level 0 to 25 at
				// level 3, instead of digits.
				drawer.drawImageAnchor(g, 26, 22 + Crypt.unscale(shieldLevel),
					centerX - 16, y, 3);
			} else {
				HudRenderer.drawDigits(g, drawer.getImage(26, 8),
					centerX - 16, y, 25, 32, dispVal, 23, 3);
			}

			// Draw price
			if (i == 3)
				HudRenderer.drawDigits(g, drawer.getImage(26, 8),
					centerX + 144, y, 25, 32, Crypt.unscale(itemPrices[3]), 23, 6);
			else
				dispX = HudRenderer.drawDigits(g, drawer.getImage(26, 8),
					centerX + 165, y, 25, 32, Crypt.unscale(itemPrices[i]), 23, 3);

			// For the first three rows, the x returned by drawDigits places image 9 beside the
			// price; the power row's price is drawn at x+144 without that image.
			if (i < 3) {
				drawer.drawImageAnchor(g, 26, 9, dispX - 2, y, 10);
			}
		}

		super.render(g);
		onUpdate();
	}
}
