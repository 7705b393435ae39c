/*
 * Builds a stage picker with two chapter tabs. onEnter adds the tabs and an exit button, then
 * placeStages adds one button per stage for the selected chapter. Tapping a tab calls
 * selectChapter, which swaps the tab images and rebuilds only the stage buttons. A stage tap
 * stores a book entry in saver and requests screen 100 or 200.
 */
package velnerel.game.ToyZ_Google;

import android.util.Log;

import velnerel.lib.GameCanvas;
import velnerel.lib.GameView;

// ============================================================
// 스테이지 선택 화면 (챕터별 탭)
// ============================================================
public final class StageSelectScreen2 extends PanelGroup {

	int selectedChapter = 0;
	/**
	 * Number of leading children kept when the chapter changes: the two tabs and the exit button,
	 * which onEnter adds before any stage button.
	 */
	int chapterCount = 3;
	/**
	 * Maps a chapter-0 button index to its book entry; for example, index 3 (column 1, row 0)
	 * gives entry 1.
	 */
	int[] stageOrder = {0, 5, 6, 1, 7, 8, 2, 9, 10, 3, 11, 12, 4, 13, 14};

	/**
	 * Chapter-1 grid of stage numbers by row and column; 0 marks an empty cell.
	 */
	int[][] chapterLayout = {
		{1, 5, 8, 11, 14, 17, 25},
		{2, 6, 9, 12, 15, 18, 26},
		{3, 7, 10, 13, 16, 27, 0},
		{4, 0, 0, 0, 0, 0, 0},
		{19, 20, 21, 22, 23, 24, 0},
	};

	// ============================================================
	@Override public void render(GameCanvas g) {
		g.setColor(0x473B2F);
		g.fillRect(0, 0, GameView.designWidth, GameView.designHeight);

		// Chapter header
		drawer.drawImageAnchor(g, 31, selectedChapter == 0 ? 1 : 0, GameView.centerX, 0, 17);

		super.render(g);
		onUpdate();
	}

	// ============================================================
	@Override void onEnter() {
		clearChildren();

		// Chapter tab buttons
		for (int i = 0; i < 2; i++) {
			// Tab images follow the chapter: chapter 0 uses images 2 and 3, and chapter 1 uses 4
			// and 5.
			WidgetNode tab = new AnimatedButton(530 + i * 135, 55, drawer.getImage(31, 2 + selectedChapter * 2 + i));
			tab.tag = new ClickAction(this, i);
			addChild(tab);
		}

		// Exit button
		AnimatedButton exitButton = new AnimatedButton(GameView.designWidth - 98, 5, drawer.getImage(8, 2));
		exitButton.tag = new ClickAction(this, 999);
		exitButton.mode = 1;
		addChild(exitButton);

		// Stage buttons
		placeStages();

		clipChildren = false;
	}

	private void placeStages() {
		if (selectedChapter == 0) {
			for (int col = 0; col < 5; col++) {
				for (int row = 0; row < 3; row++) {
					AnimatedButton button;
					// Chapter 0 is a 5-by-3 grid with idx = col * 3 + row, giving tags 100 to 114.
					// Columns 3 and 4 start 52 px further right, which leaves a gap after column
					// 2.
					if (col < 3) {
						int idx = col * 3 + row;
						button = new AnimatedButton(74 + 142 * col, 178 + 132 * row, drawer.getImage(20, idx + 3));
						Log.i("tester01","tester01 idx =  "+idx );
						button.tag = new ClickAction(this, idx + 100);
						button.mode = 1;
						addChild(button);
					} else {
						int idx = col * 3 + row;
						button = new AnimatedButton(126 + 142 * col, 178 + 132 * row, drawer.getImage(20, idx + 3));
						button.tag = new ClickAction(this, idx + 100);
						Log.i("tester01","tester01 idx =  "+idx );
						button.mode = 1;

						addChild(button);
					}
				}
			}
		} else {
			// Chapter 1 draws stage n with image n + 17 and tags it n + 199. For example, stage 1
			// gets image 18 and tag 200, which onUpdate turns into book entry 0. Empty cells and
			// the cell at row 1, column 6 get no button.
			for (int row = 0; row < 5; row++) {
				for (int col = 0; col < 7; col++) {
					AnimatedButton button;
					if (chapterLayout[row][col] == 0) continue;
					if (row == 1 && col == 6) continue;

					// Columns 0 to 3 use a 107 px pitch from x 66, while later columns use 108 px
					// from x 108.
					if (col < 4)
						button = new AnimatedButton(66 + 107 * col, 156 + 79 * row, drawer.getImage(20, (chapterLayout[row][col] + 18) - 1));
					else if (row == 1 && col == 6)
						button = new AnimatedButton(90 + 108 * col, 156 + 79 * row, drawer.getImage(20, (chapterLayout[row][col] + 18) - 1));
					else
						button = new AnimatedButton(108 + 108 * col, 156 + 79 * row, drawer.getImage(20, (chapterLayout[row][col] + 18) - 1));

					button.tag = new ClickAction(this, chapterLayout[row][col] + 200 - 1);
					button.mode = 1;
					addChild(button);
				}
			}
		}
	}

	final void selectChapter(int chapter) {
		if (chapter != selectedChapter) {
			selectedChapter = chapter;
			for (int i = 0; i < 2; i++)
				((AnimatedButton)getChild(i)).image =
					drawer.getImage(31, 2 + selectedChapter * 2 + i);
			// Drops every stage button while keeping the tabs and the exit button, then adds the
			// new chapter's buttons.
			while (children.size() > chapterCount)
				children.remove(children.size() - 1);
			placeStages();
		}
	}

	// ============================================================
	@Override public void onUpdate() {
		// Tags below 2 are tabs, 100-199 are chapter-0 stages mapped through stageOrder, 200-299
		// are chapter-1 stages, and 999 is exit. Every tap plays sound 3.
		if (pendingIndex != -1) {
			sound.playSound(3, false);
			if (pendingIndex < 2)
				selectChapter(pendingIndex);
			else if (pendingIndex >= 100 && pendingIndex < 200) {
				saver.nextScreen = 100;
				saver.bookEntry = stageOrder[pendingIndex - 100];
			} else if (pendingIndex >= 200 && pendingIndex < 300) {
				saver.nextScreen = 200;
				saver.bookEntry = pendingIndex - 200;
			} else if (pendingIndex == 999)
				saver.nextScreen = 999;
			pendingIndex = -1;
		}
	}

	// ============================================================
}
