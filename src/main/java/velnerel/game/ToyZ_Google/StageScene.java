/*
 * Shows a scrollable grid of item tiles for one of several modes, under a fixed HUD of a mode list
 * plus close, manual and start buttons. setupMode builds the HUD once as children 0 to 3, then
 * rebuilds the tiles after them from saver.layouts. Each tile keeps its progress, limit, item id,
 * unlock flag and unlock-animation frame in its stats array. Touch handlers record a chosen mode
 * or tile under panel.lock, and onUpdate turns button codes into a screen change or a pending
 * mode. render applies any pending mode, reloads the selected item's text when needsRefresh is
 * set, then draws the tiles, the info panel and the scroller.
 */
package velnerel.game.ToyZ_Google;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import velnerel.lib.GameBitmap;
import velnerel.lib.GameCanvas;
import velnerel.lib.GameView;

public final class StageScene extends PanelGroup {
	final int padding = 20;
	final int gap = 10;
	final int columnWidth = 125;
	final int rowHeight = 115;
	final int maxSlots = 7;
	final int panelWidth = 355;
	final int visibleCount = 4;

	int mode = 0;
	String title;
	String subtitle;
	FlingScroller panel = new FlingScroller(true);
	int[] statValues = new int[visibleCount - 1];
	int blockIndex = 0;
	int baseCost;
	int requiredCost;
	int pendingSelect = -1;
	boolean needsRefresh = false;
	WidgetNode hoveredTile = null;
	long lastTickTime = 0;
	int previousTab = -1;

	final void setupMode(int selected) {
		mode = selected;

		// The HUD is built only on the first call, so it always occupies children 0 to 3: mode
		// list, close, manual, start.
		if (children.size() == 0) {
			ItemListSprite itemList = new ItemListSprite();
			GameBitmap[] normalIcons = new GameBitmap[maxSlots];
			GameBitmap[] highlightIcons = new GameBitmap[maxSlots];
			for (int i = 0; i < maxSlots; i++) {
				// The last slot takes images 16 and 17, skipping 12 to 15, which this class draws
				// as the background, start button, info panel and manual button.
				if (i == maxSlots - 1) {
					normalIcons[i] = drawer.getImage(10, 16);
					highlightIcons[i] = drawer.getImage(10, 17);
				} else {
					normalIcons[i] = drawer.getImage(10, i * 2);
					highlightIcons[i] = drawer.getImage(10, i * 2 + 1);
				}
			}
			itemList.count = maxSlots;
			itemList.stepX = panelWidth - 163;
			itemList.stepY = rowHeight - 47;
			itemList.labels = new String[maxSlots];
			itemList.images = null;
			itemList.scaledImages = null;
			itemList.isVertical = true;
			itemList.setBounds(padding - 12, rowHeight, panelWidth - 163,
					itemList.count * itemList.stepY);
			itemList.pressTime = 0;
			itemList.images = normalIcons;
			itemList.scaledImages = highlightIcons;
			itemList.hud = true;
			itemList.currentTab = mode;
			addChild(itemList);

			GameBitmap closeSource = drawer.getImage(8, 2);
			int closeX = GameView.designWidth - 91;
			AnimatedButton btnClose = new AnimatedButton(closeX, 10, closeSource);
			btnClose.hud = true;
			btnClose.mode = 1;
			btnClose.tag = new ClickAction(this, 999);
			addChild(btnClose);

			GameBitmap manualSource = drawer.getImage(10, 15);
			int manualX = closeX - (int) (2.0f + manualSource.getWidth());
			AnimatedButton btnManual = new AnimatedButton(manualX, 15, manualSource);
			btnManual.hud = true;
			btnManual.mode = 1;
			btnManual.tag = new ClickAction(this, 900);
			addChild(btnManual);

			GameBitmap startSource = drawer.getImage(10, 13);
			AnimatedButton btnStart = new AnimatedButton(GameView.designWidth - panelWidth + 105,
					GameView.designHeight - (int) startSource.getHeight() - 12, startSource);
			btnStart.moveDuration = 2000;
			btnStart.hud = true;
			btnStart.enabled = false;
			btnStart.mode = 1;
			btnStart.tag = new ClickAction(this, 6000);
			addChild(btnStart);
		}

		clipChildren = false;
		while (children.size() > visibleCount) {
			children.remove(children.size() - 1);
		}
		int[] verticalOffsets = new int[] {15, 93, -45, -45};
		int modeGroup = mode;
		// Modes 2 to 5 share layout group 2 and mode 6 uses group 3; their tiles differ only
		// through imageOffset below.
		if (modeGroup == 2 || modeGroup == 3 || modeGroup == 4 || modeGroup == 5) {
			modeGroup = 2;
		} else if (modeGroup == 6) {
			modeGroup = 3;
		}
		saver.battle.loadSave(1001);
		int nLength = saver.layouts[modeGroup].length;
		System.out.printf("nLength = " + nLength);
		int maxRight = 0;
		for (int row = 0; row < saver.layouts[modeGroup].length; row++) {
			// A layout row holds entries in its first half and image indices in its second, so a
			// row of length 8 gives four columns whose images are at 4 to 7.
			int columnCount = saver.layouts[modeGroup][row].length / 2;
			for (int col = 0; col < columnCount; col++) {
				if (saver.layouts[modeGroup][row][col] == 0) {
					continue;
				}

				// For example, group 0, row 1, column 2 with the 0x10000000 bit gives x 520 and y
				// 80 + 125 + 15 + 60 = 280.
				int x = 230 + col * 145;
				int vFlag = saver.layouts[modeGroup][row][col];
				// high bits of a layout entry shift the tile vertically
				int yOffset;
				if ((vFlag & 0x10000000) != 0) {
					yOffset = 60;
				} else if ((vFlag & 0x20000000) != 0) {
					yOffset = -60;
				} else {
					yOffset = 0;
				}

				int imageOffset = 0;
				if (mode == 3) {
					imageOffset = 16;
				} else if (mode == 4) {
					imageOffset = 32;
				} else if (mode == 5) {
					imageOffset = 48;
				} else if (mode == 6) {
					imageOffset = 32;
				}

				AnimatedButton tile;
				if (mode != 4 && mode != 5) {
					tile = new AnimatedButton(x, 80 + row * 125 + verticalOffsets[modeGroup] + yOffset,
							drawer.getImage(30, saver.layouts[modeGroup][row][columnCount + col] + imageOffset));
				} else {
					tile = new AnimatedButton(x, 80 + row * 125 + verticalOffsets[modeGroup] + yOffset,
							drawer.getImage(30, saver.layouts[modeGroup][row][columnCount + col] + imageOffset));
				}
				// The stats slots are 0 progress, 1 limit, 2 item id, 3 unlocked flag and 4
				// animation frame; the id is mode times 1000 plus the entry's low 16 bits, e.g.
				// 3007 for mode 3 and entry 7.
				tile.stats[2] = mode * 1000 + (vFlag & 0xFFFF);
				ProgressGauge gauge = saver.findItemById(tile.stats[2]);
				if (gauge != null) {
					tile.stats[0] = gauge.getProgress();
					tile.stats[1] = gauge.getLimit();
					textReader.seekTag(gauge.getBase());
					// A tile is unlocked when text offset 3 is 0, when isStageUnlocked accepts
					// offset 3 minus 11, or when the gauge already has a positive extra value.
					tile.stats[3] = textReader.getOffset(3) == 0 ? 1 : (saver.isStageUnlocked(textReader.getOffset(3) - 11) ? 1 : (gauge.getExtra() > 0 ? 1 : 0));
					if (tile.stats[3] == 1) {
						tile.stats[4] = gauge.getExtra();
						// Only a finished animation, 100, is kept; any other stored value restarts
						// it at frame 0.
						if (tile.stats[4] != 100) {
							tile.stats[4] = 0;
						}
					}
					tile.tag = new ClickAction(this, vFlag & 0xFFFF);
					addChild(tile);
					// maxRight tracks the right edge of the furthest tile and feeds the extent
					// passed to panel.setup.
					if (maxRight < x + columnWidth) {
						maxRight = x + columnWidth;
					}
				}
			}
		}

		panel.setup(panelWidth - 135, 0, GameView.designWidth - 220, GameView.designHeight, 355 + maxRight - 220, true);
		panel.pressed = true;
		panel.showBar = true;
		panel.barColor = 16777215;
		setBounds(0, 0, GameView.designWidth, GameView.designHeight);
		// currentTab is a child index, so 4 selects the first tile after the HUD, while groups 2
		// and 3 start at the seventh or eighth tile.
		currentTab = 4;
		if (modeGroup == 2) {
			currentTab = 10;
		} else if (modeGroup == 3) {
			currentTab = 11;
		}
		previousTab = currentTab;
		needsRefresh = true;
	}

	@Override
	public final void render(GameCanvas g) {
		// A mode chosen in the mode list arrives here through onUpdate; it is applied at the start
		// of the next frame, before drawing, and is saved as masteryTab.
		if (pendingSelect >= 0) {
			WidgetNode.saver.masteryTab = pendingSelect;
			setupMode(pendingSelect);
			pendingSelect = -1;
		}
		// When the selection has changed, the item's text, cost and stats are reloaded, and
		// afterwards the start button, child 3, is enabled.
		if (needsRefresh) {
			int localeOffset = GameView.isJapanese() ? 20000 : (GameView.isKorean() ? 0 : 10000);
			saver.battle.loadSave(1001);
			// Subtracting the four HUD children gives the tile's position after the mode's level
			// offset; e.g. child 10 reads levelOffsets[mode] + 6.
			ProgressGauge gauge = saver.items[saver.levelOffsets[mode] + (currentTab - 4)];
			textReader.seekTag(localeOffset + gauge.getBase());
			title = textReader.readLine();
			subtitle = textReader.readTag();
			baseCost = Crypt.scale(textReader.getOffset(0));
			blockIndex = gauge.getExtra() == 0 ? textReader.getOffset(3) - 11 : -11;
			for (int i = 0; i < statValues.length; i++) {
				statValues[i] = textReader.getOffset(4 + i);
			}
			int unlockBonus = 0;
			int itemId = gauge.getBase();
			switch (itemId) {
			case 31:
				if (saver.findItemById(12).getProgress() > 0) {
					unlockBonus = 1;
				}
				painter.setCaption(subtitle, gauge.getTotal() + unlockBonus, gauge.getVisibleTotal() + unlockBonus);
				break;
			case 40:
				if (gauge.getProgress() > 0) {
					unlockBonus = gauge.getUnit() + 10000;
				}
				painter.setCaption(subtitle, unlockBonus - gauge.getTotal(), gauge.getUnit() + 10000 - gauge.getVisibleTotal());
				break;
			default:
				painter.setCaption(subtitle, gauge.getTotal(), gauge.getVisibleTotal());
				break;
			}
			lastTickTime = System.currentTimeMillis();
			((WidgetNode) children.get(visibleCount - 1)).enabled = true;
			needsRefresh = false;
		}

		drawer.drawImageAt(g, 10, 12, 0, 0);
		painter.drawGoldBadge(g, this, Crypt.unscale(saver.coins), GameView.centerX - 90 / 2, 30, 20);
		panel.update();
		applyScroll(panel);

		// Child 3 is skipped here and drawn after the info text so that it sits on top. HUD
		// children draw in place, while tiles are clipped to the panel and shifted by the scroll
		// offset.
		for (int i = 0; i < children.size(); i++) {
			WidgetNode child = (WidgetNode) children.get(i);
			if (i != visibleCount - 1) {
				if (child.hud) {
					child.render(g);
					continue;
				}
				g.pushClip();
				g.setClip(panel);
				int drawX = child.boundX - offsetX;
				int drawY = child.boundY - offsetY;
				// Tiles with no progress are drawn through a colour filter, which is cleared after
				// the dots so that later drawing is unaffected.
				if (child.stats[0] == 0) {
					g.bitmapPaint.setColorFilter(new PorterDuffColorFilter(-2147483648, PorterDuff.Mode.SRC_ATOP));
				}
				child.draw(g, drawX, drawY);

				// Dots are centred in a 120-pixel tile, 32 apart: a limit of 3 starts at (120 -
				// 96) / 2 = 12, and the first progress-many dots get the filled image.
				int dotStartX = (120 - child.stats[1] * 32) / 2;
				for (int j = 0; j < child.stats[1]; j++) {
					drawer.drawImageAt(g, 30, 106, drawX + dotStartX + j * 32 - 6, drawY + 82);
					if (j < child.stats[0]) {
						drawer.drawImageAt(g, 30, 107, drawX + dotStartX + j * 32 - 6, drawY + 82);
					}
				}
				g.bitmapPaint.setColorFilter(null);

				// Locked tiles always show the lock image. Unlocked tiles outside the strip
				// between panel.boundX and designWidth - 405 show it only before their animation
				// starts, and they do not advance. Visible unfinished tiles step through frames 15
				// to 18 at most every 200 ms, then store 100 in the gauge so the animation never
				// replays.
				if (child.stats[3] == 0) {
					drawer.drawImageAt(g, 1, 15, drawX, drawY);
				} else if (drawX + 120 <= panel.boundX || drawX >= GameView.designWidth - 405) {
					if (child.stats[4] == 0) {
						drawer.drawImageAt(g, 1, 15, drawX, drawY);
					}
				} else if (child.stats[4] == 0 || child.stats[4] != 100) {
					drawer.drawImageAt(g, 1, child.stats[4] + 15, drawX, drawY);
					if (child.nextTick < System.currentTimeMillis()) {
						child.nextTick = System.currentTimeMillis() + 200;
						child.stats[4]++;
						if (child.stats[4] > 3) {
							child.stats[4] = 100;
							ProgressGauge gauge = saver.findItemById(child.stats[2]);
							gauge.setExtra(100);
						}
					}
				}
				if (i == currentTab) {
					hoveredTile = child;
				}
				g.popClip();
			}
		}

		if (hoveredTile != null) {
			g.pushClip();
			g.setClip(panel);
			drawer.drawImageAnchor(g, 30, 108, hoveredTile.boundX - offsetX + hoveredTile.boundWidth / 2,
					hoveredTile.boundY - offsetY + hoveredTile.boundHeight / 2, 3);
			g.popClip();
		}

		drawer.drawImageAt(g, 10, 14, GameView.designWidth - panelWidth, 90);
		g.setDisabledStyle(16776960);
		int titleHeight = 0;
		if (g.measureText(title) > 335.0f) {
			// A wrapped title pushes the caption down by its height minus 32, while a single-line
			// title leaves the offset at 0.
			titleHeight = painter.drawWrapped(g, title, GameView.designWidth - panelWidth + 35, 200, 335) - 32;
		} else {
			g.drawTextAligned(title, GameView.designWidth - panelWidth + 35, 200.0f);
		}

		g.setDisabledStyle(16777215);
		int captionHeight = painter.drawWrappedText(g, painter.caption, GameView.designWidth - panelWidth + 35, titleHeight + 240, 335);
		if (hoveredTile.stats[0] < hoveredTile.stats[1]) {
			// The cost doubles per progress level, so an unscaled base of 50 at progress 2 needs
			// 200; it is shown only while the tile is below its limit.
			requiredCost = Crypt.scale(Crypt.unscale(baseCost) * (1 << hoveredTile.stats[0]));
			g.setDisabledStyle(16711680);
			String requirementLabel = "[" + GameView.context.getString(R.string.strNeedBlock) + ":" + Crypt.unscale(requiredCost) + "]";
			g.drawTextAligned(requirementLabel, GameView.designWidth - panelWidth + 35, titleHeight + captionHeight + 90 + 155);
		}

		((WidgetNode) children.get(visibleCount - 1)).render(g);
		panel.render(g);
		onUpdate();
	}

	@Override
	public final boolean onTouchDown(int x, int y) {
		// The first child to accept the touch becomes touchedIndex. Child 0, the mode list, gets
		// the raw x, and the others go through applyOffset with the scroll offset. The scroller
		// always receives the touch as well.
		synchronized (this.panel.lock) {
			this.touchedIndex = -1;
			if (this.contains(x, y)) {
				for (int i = 0; i < this.children.size(); i++) {
					WidgetNode child = (WidgetNode) this.children.get(i);
					if (child.onTouchDown(i == 0 ? x : this.applyOffset(child, x, this.offsetX), y)) {
						this.touchedIndex = i;
						break;
					}
				}
			}

			this.panel.onTouchDown(x, y);
		}

		return true;
	}

	@Override
	public final boolean onTouchUp(int x, int y) {
		this.panel.onTouchUp(x, y);
		return false;
	}

	@Override
	public final boolean onTouchMove(int x, int y) {
		synchronized (this.panel.lock) {
			for (int i = 0; i < this.children.size(); i++) {
				WidgetNode child = (WidgetNode) this.children.get(i);
				// Near the scroller, children other than the mode list receive y as -100, off the
				// top of the screen.
				if (child.onTouchMove(this.applyOffset(child, x, this.offsetX), i != 0 && this.panel.isNear(x) ? -100 : y)) {
					if (this.tag != null) {
						this.tag.trigger();
					}

					if (i < this.visibleCount) {
						// A different tab picked in the mode list becomes the code tab + 1000, but
						// only while no earlier mode switch is still pending.
						if (i == 0 && this.pendingSelect == -1 && this.mode != child.currentTab) {
							this.pendingIndex = child.currentTab + 1000;
						}

						this.touchedIndex = -1;
					} else if (!child.hud) {
						// Touching a tile (not the gold badge) selects it, and its info is reloaded
						// only when the selection changed.
						this.previousTab = this.currentTab;
						this.currentTab = this.touchedIndex;
						if (this.previousTab != this.currentTab) {
							this.needsRefresh = true;
						}
					}
					break;
				}
			}

			this.touchedIndex = -1;
			this.panel.onTouchMove(x, y);
			return true;
		}
	}

	@Override
	public final void onUpdate() {
		if (this.pendingIndex != -1) {
			// Code 6000 is the start button: it plays its own sound and opens screen 20 only while
			// the selected tile is below its limit. Codes 900, 999 and 5000 switch screen
			// directly, other codes of 1000 or more select a mode, and smaller codes only play the
			// click.
			if (this.pendingIndex == 6000) {
				sound.playSound(32, false);
			} else {
				sound.playSound(3, false);
			}

			if (this.pendingIndex == 6000) {
				if (this.hoveredTile != null && this.hoveredTile.stats[0] < this.hoveredTile.stats[1]) {
					saver.nextScreen = 20;
				}
			} else if (this.pendingIndex != 900 && this.pendingIndex != 999 && this.pendingIndex != 5000) {
				if (this.pendingIndex >= 1000) {
					this.pendingSelect = this.pendingIndex - 1000;
				}
			} else {
				saver.nextScreen = this.pendingIndex;
			}

			this.pendingIndex = -1;
		}
	}
}
