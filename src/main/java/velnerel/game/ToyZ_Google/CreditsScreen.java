/*
 * Plays a scrolling credits screen. Over 35 seconds a time value climbs to 1555: its first 255
 * steps fade the screen in, and the rest slide seven text images down inside a clipped area above
 * a bottom bar. onEnter lays the lines out above the view and creates a TZ.end file if it is
 * missing. A touch after the scroll has ended requests screen 999.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameBitmap;
import velnerel.lib.GameCanvas;
import velnerel.lib.GameView;

// ============================================================
// 크레딧 화면 (스크롤)
// ============================================================
public final class CreditsScreen extends PanelGroup {

	int[] lineOffsets = {0, -150, -300, -450, -600, -750, -900};
	int scrollLimit = 0;
	long startTime = 0;
	boolean finished = false;
	GameBitmap scrollImage = null;

	// ============================================================
	@Override public void render(GameCanvas g) {
		g.setColor(0x808080);
		g.fillRect(0, 0, GameView.designWidth, GameView.designHeight);

		// Elapsed ms is scaled so that 35000 ms maps to 1555; for example, 10000 ms gives 444,
		// which is 444 - 255 = 189 px of scroll.
		int elapsed = (int)(System.currentTimeMillis() - startTime);

		// Compute scroll value
		int scrollTime = elapsed * 1555 / 35000;
		if (scrollTime > 1555) {
			finished = true;
			scrollTime = 1555;
		}

		// Scroll offset once the fade-in is over
		int fadeOffset = 0;
		if (scrollTime > 255)
		{
			// Scrolling starts only when the fade ends at 255; the overlay alpha is 255 -
			// scrollTime, so it reaches 0 exactly as the lines begin to move.
			fadeOffset = -(scrollTime - 255);
		}

		// Background
		drawer.drawImageAt(g, 25, 0, 0, 0);

		// Scrollable content
		g.pushClip();
		g.clipRect(boundX, boundY, GameView.designWidth, scrollLimit - 10);

		// Line i is drawn at lineOffsets[i] plus the scrolled distance, and is skipped while that
		// y is at or past scrollLimit.
		for (int i = 0; i < 7; i++)
			if (lineOffsets[i] + fadeOffset * -1 < scrollLimit)
				drawer.drawImageAnchor(g, 25, 3 + i, GameView.centerX,
					fadeOffset * -1 + lineOffsets[i], 17);

		g.popClip();

		// Bottom bar
		drawer.drawImageAnchor(g, 25, 2, GameView.centerX, scrollLimit, 17);

		super.render(g);

		// Fade in
		if (scrollTime <= 255)
			g.fillScreen(GameView.designWidth, GameView.designHeight, 255 - scrollTime);

		onUpdate();
	}

	// ============================================================
	@Override void onEnter() {
		clearChildren();
		for (int i = 0; i < 7; i++)
			lineOffsets[i] = -((i + 1) * 180);
		// TZ.end gets the value 1004 only when opening it with false fails; an existing file is
		// left as it is.
		if (dataFile.open("TZ.end", false))
			dataFile.close();
		else if (dataFile.open("TZ.end", true)) {
			dataFile.writeInt(1004);
			dataFile.close();
		}
		scrollImage = drawer.getImage(25, 1);
		// The clip height and the bottom bar both use this y, the design height minus image 1's
		// height.
		scrollLimit = (int)(GameView.designHeight - scrollImage.getHeight());
		setBounds(0, 0, GameView.designWidth, GameView.designHeight);
		clipChildren = false;
		startTime = System.currentTimeMillis();
		finished = false;
	}

	@Override public boolean onTouchDown(int px, int py) {
		// Before the scroll ends, touches go to the children as usual.
		if (finished) {
			pendingIndex = 999;
			return true;
		}
		return super.onTouchDown(px, py);
	}

	// ============================================================
	@Override public void onUpdate() {
		if (pendingIndex != -1) {
			saver.nextScreen = pendingIndex;
			pendingIndex = -1;
		}
	}

	// ============================================================
}
