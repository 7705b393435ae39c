/*
 * Drives a name-entry screen built on the shared GameView.inputField. onEnter configures that
 * field with a done action and an 8-character limit, then adds a back button, a hidden touch area
 * and a confirm button. render copies the field's trimmed text on every frame, adds a scrolling
 * text view on the first frame, and draws the text inside a rounded box. Button presses arrive
 * through pendingIndex, and onUpdate turns them into saver.nextScreen: back gives 999, the touch
 * area 900, and confirm 10 or 20 depending on whether any text was entered.
 */
package velnerel.game.ToyZ_Google;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import velnerel.lib.GameCanvas;
import velnerel.lib.GameView;

// ============================================================
// 이름 입력 화면
// ============================================================
public final class NameInputScreen extends PanelGroup implements TextView.OnEditorActionListener {

	int fieldY = GameView.centerY - 30;
	FakeEditText nameField = null;
	String nameText = "";
	boolean inputReady = false;
	/**
	 * mode selects the text entry (120 + mode) and the title image, and decides whether the input
	 * box is drawn in its lower position or 50 px higher.
	 */
	int mode = 0;

	// ============================================================
	@Override public void render(GameCanvas g) {
		// Reading the field on every frame keeps nameText current even when no editor action
		// fires.
		nameText = GameView.inputField.getText().toString().trim();

		// The text view is built on the first render after onEnter rather than in onEnter;
		// inputReady limits this to once per entry.
		if (!inputReady) {
			textReader.loadFile(0, 0);
			RichTextView textView;
			textView = new RichTextView(textReader, mode + 120, GameView.centerX - 250, GameView.centerY - 120, 500, 220);
			textView.hasScrollbar = true;
			addChild(textView);
			inputReady = true;
		}

		// Background
		drawer.drawImageAt(g, 26, 21, 0, 0);
		drawer.drawImageAnchor(g, 22, 5, GameView.centerX, GameView.centerY + 30, 3);

		// Title banner
		drawer.drawImageAnchor(g, 26, mode == 0 ? 15 : 29, GameView.centerX, 28, 17);

		g.setTextColorAndStyle(0xFFFFFF, 0);

		if (mode == 0) {
			// Draw rounded-rect input field background
			int fy = GameView.centerY - 10;
			g.fillRoundRect(GameView.centerX - 206, fy + 124, 412, 62, 10, 0x9BABB6);
			// Child index 1 is the hidden touch-area button, because onEnter adds it second. The
			// box turns black while that button is pressed, so changing the addChild order in
			// onEnter changes what is tested here.
			g.fillRoundRect(GameView.centerX - 200, fy + 130, 400, 50, 10,
				((WidgetNode) children.get(1)).pressed ? 0 : 0x2C363C);
			g.setTextColorAndStyle(0xFFFFFF, -2);
			g.drawTextAligned(nameText, GameView.centerX - 185, fy + 137);
		} else {
			int fy = GameView.centerY - 60;
			g.fillRoundRect(GameView.centerX - 206, fy + 124, 412, 62, 10, 0x9BABB6);
			g.fillRoundRect(GameView.centerX - 200, fy + 130, 400, 50, 10,
				((WidgetNode) children.get(1)).pressed ? 0 : 0x2C363C);
			g.setTextColorAndStyle(0xFFFFFF, -2);
			g.drawTextAligned(nameText, GameView.centerX - 185, fy + 137);
		}

		super.render(g);
		onUpdate();
	}

	// ============================================================
	@Override void onEnter() {
		clearChildren();
		inputReady = false;
		nameText = "";
		GameView.clearKeyboardInput("");

		// Show input field
		nameField = GameView.inputField;
		nameField.setOnEditorActionListener(this);
		nameField.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		// Caps the name at 8 characters.
		nameField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});

		// Back button
		AnimatedButton backButton = new AnimatedButton(GameView.designWidth - 106, 10, drawer.getImage(8, 2));
		backButton.tag = new ClickAction(this, 0);
		backButton.mode = 1;
		addChild(backButton);

		// Input field touch area
		AnimatedButton button;
		// With nameLayout 49 the touch area sits 50 px higher and the confirm button 20 px higher.
		if (saver.nameLayout == 49)
			button = new AnimatedButton(GameView.centerX - 200, GameView.centerY - 10 + 80);
		else
			button = new AnimatedButton(GameView.centerX - 200, GameView.centerY - 10 + 130);
		button.tag = new ClickAction(this, 1);
		button.hidden = true;
		addChild(button);

		// Confirm button
		if (saver.nameLayout == 49)
			button = new AnimatedButton(GameView.centerX + 100, GameView.centerY + 170, drawer.getImage(32, 3));
		else
			button = new AnimatedButton(GameView.centerX + 100, GameView.centerY + 175 + 15, drawer.getImage(32, 3));
		button.mode = 1;
		button.tag = new ClickAction(this, 3);
		addChild(button);

		setBounds(0, 0, GameView.designWidth, GameView.designHeight);
		clipChildren = false;
	}

	/**
	 * Only the view with id R.id.edit, and only its GO or DONE actions, update nameText. Returning
	 * false leaves the event unconsumed, so the platform still applies its default handling.
	 */
	@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		case R.id.edit:
			switch (actionId) {
			case EditorInfo.IME_ACTION_GO:
				nameText = GameView.inputField.getText().toString().trim();
				break;
			case EditorInfo.IME_ACTION_DONE:
				nameText = GameView.inputField.getText().toString().trim();
				break;
			}
			break;
		}
		return false;
	}

	@Override public boolean onTouchMove(int px, int py) {
		// Walks the children from last added to first, so the one drawn on top gets the move
		// first, and stops at the first child that handles it.
		for (int i = children.size() - 1; i >= 0; i--)
			if (((WidgetNode) children.get(i)).onTouchMove(px, py))
				return true;
		return false;
	}

	// ============================================================
	@Override public void onUpdate() {
		if (pendingIndex != -1) {
			switch (pendingIndex) {
			case 0: // 뒤로
				saver.nextScreen = 999;
				break;
			case 1:
				saver.nextScreen = 900;
				break;
			case 3: // 확인
				// Confirm leads to screen 10 when the trimmed name is non-empty and to screen 20
				// when it is empty.
				if (nameText.length() > 0)
					saver.nextScreen = 10;
				else
					saver.nextScreen = 20;
				break;
			}
			pendingIndex = -1;
		}
	}

	// ============================================================
}
