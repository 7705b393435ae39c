/*
 * Draws HUD pieces onto a GameCanvas: word-wrapped text, numbers built from digit strip images, a
 * gold badge with its button, and a zoom-in animation for panels and icons. Number drawing reads
 * align bits, where 0x8 and 0x1 shift left by the full or half width and 0x20 and 0x2 shift up by
 * the full or half height.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.AssetStreams;
import velnerel.lib.GameBitmap;
import velnerel.lib.GameCanvas;
import velnerel.lib.GameView;

public final class HudRenderer {
	ImageCache bg;
    MainGameScene scene;
    boolean visible = false;
    GameBitmap icon = null;
    String caption;
    AssetStreams assets;

	/**
	 * Grows the line one character at a time and draws it at a newline, when it reaches maxWidth,
	 * or at the end of the text, moving down 32 pixels per line, and returns the total height. For
	 * "ab", newline, "cd" with room to spare it draws "ab" and "cd" and returns 64; empty text
	 * returns 0.
	 */
	static int drawWrappedText(GameCanvas canvas, String text, int x, int y, int maxWidth)
	{
		int breakType;
		int yOffset = 0;
		int i = 0;
		for (int j = 1; ;j++)
		{
			int strLen = text.length();
			if (i == strLen) {
				break;
			}

			String subText = text.substring(i, j);
			float textWidth = canvas.measureText(subText);

			breakType = 0;
			// A newline is checked first, so a newline as the last character still counts as a
			// forced break.
			if (text.charAt(j - 1) == '\n')
				breakType = 2;
			else if (textWidth >= maxWidth)
				breakType = 1;
			else if (j == strLen)
				breakType = 3;

			if (breakType > 0)
			{
				// Drop the character that caused the break; the last line keeps it
				j--;

				if (breakType == 3)
					j++;

				canvas.drawTextAligned(text.substring(i, j), x, y + yOffset);

				// Step over the newline so the next line starts after it; a width break instead
				// starts the next line with the character that overflowed.
				if (breakType == 2)
					j++;

				// We hardcode here the pitch of font
				yOffset += 32;
				i = j;
			}
		}

		return yOffset;
	}
	
	/**
	 * Digits are spaced one pixel wider than their cell.
	 */
	static int drawNumber(GameCanvas canvas, GameBitmap image, int x, int y, int ofsX, int ofsY, int num, int align) {
		return drawDigits(canvas, image, x, y, ofsX, ofsY, num, ofsX + 1, align);
	}
	
	/**
	 * Each character of num picks cell digit * ofsX of the strip, ofsX wide and ofsY high, placed
	 * ofsX2 apart; num is expected to be non-negative. Alignment uses ofsX and returns the left x,
	 * so 123 with ofsX 24 and align 0x8 starts 72 pixels left of x.
	 */
	static int drawDigits(GameCanvas canvas, GameBitmap image,
			int x, int y, int ofsX, int ofsY, int num, int ofsX2, int align)
	{
		String numberString = String.valueOf(num);

		int strSize = numberString.length();
		int totalWidth = ofsX * strSize;

		if ((align & 0x8) == 0x8)
			x -= totalWidth;
		else if ((align & 0x1) == 0x1)
			x -= totalWidth / 2;

		if ((align & 0x20) == 0x20)
			y -= ofsY;
		else if ((align & 0x2) == 0x2)
			y -= ofsY / 2;

		for (int i = 0; i < numberString.length(); i++)
		{
			int digit = numberString.charAt(i) - '0';

			canvas.drawImageInClip(image, x + i * ofsX2, y, digit * ofsX, ofsX, ofsY);
		}

		return x;
	}
	
	/**
	 * Type 1 treats value as milliseconds, so 1500 becomes 1.5 with the seconds suffix; type 2
	 * adds + to positive values, and type 5 puts - before positive values, so 5 and -5 both give
	 * -5.
	 */
	private static String formatValue(int value, int type)
	{
		String s;
		switch (type)
		{
		case 0:
			s = new StringBuilder(String.valueOf("")).append(value).append(GameView.context.getString(R.string.strEA)).toString();
			break;
		case 1:
			s = new StringBuilder(String.valueOf("")).append((double)value / 1000).append(GameView.context.getString(R.string.strSec)).toString();
			break;
		case 2:
			s = new StringBuilder(String.valueOf(value > 0 ? "+" : "")).append(value).toString();
			break;
		case 3:
			if (GameView.isJapanese())
				s = new StringBuilder(String.valueOf(""))
				.append(value).append("\u30b4\u30fc\u30eb\u30c9").toString();
	        else
	        	s = new StringBuilder(String.valueOf(""))
	    		.append(value).append("Gold").toString();
			break;
		case 4:
			s = new StringBuilder(String.valueOf("")).append(value).append("%").toString();
			break;
		case 5:
			s = new StringBuilder(String.valueOf(value > 0 ? "-" : "")).append(value).toString();			
			break;
		default:
			s = new StringBuilder(String.valueOf("")).append(value).toString();			
			break;
		}
		return s;
	}
	
	/**
	 * The caption has the form text@digit rest: the text before @ is kept, the digit picks the
	 * formatValue type, and the rest is appended after the values. With current 1500 and next
	 * 1200, "Delay@1" gives Current 1.5 and Next 1.2 seconds on two lines; equal values show only
	 * a Max line, and a caption without @ is stored as is.
	 */
	final void setCaption(String caption, int current, int next)
	{
		int actionIndex = caption.indexOf('@', 0);

		if (actionIndex >= 0)
		{
			String description = caption.substring(0, actionIndex);
			int actionType = Integer.valueOf(caption.substring(actionIndex + 1, actionIndex + 2)).intValue();
			String str;
			if (current == next)
			{
				if (GameView.isJapanese()) {
					str =	new StringBuilder(String.valueOf(description))
							.append("\u6700\u5927: ").append(formatValue(current, actionType)).toString();
				}
                else {
                	str =	new StringBuilder(String.valueOf(description))
                			.append("Max: ").append(formatValue(current, actionType)).toString();
                }
			}
			else
			{
				str =	GameView.isJapanese()
						? new StringBuilder(String.valueOf(description))
						.append("\u73fe\u5728: ").append(formatValue(current, actionType))
						.append("\n\u6b21\u56de: ").append(formatValue(next, actionType)).toString()
						: new StringBuilder(String.valueOf(description))
						.append("Current: ").append(formatValue(current, actionType))
						.append("\nNext: ").append(formatValue(next, actionType)).toString();
			}
			str = new StringBuilder(String.valueOf(str))
			.append(caption.substring(actionIndex + 2, caption.length())).toString();
			this.caption = str;
		} else {
			this.caption = caption;
		}
	}

	/**
	 * scale is a percentage of the bitmap size, so 50 halves width and height.
	 */
	final void drawScaled(GameCanvas canvas, int scale)
	{
		int w = icon.bitmap.getWidth();
		int h = icon.bitmap.getHeight();
		this.icon.resize(w * scale / 100, h * scale / 100);
		this.icon.draw(canvas, GameView.centerX, GameView.centerY, 3);	
	}

	static int drawWrapped(GameCanvas canvas, String text, int x, int y, int maxWidth)
	{ 
		return drawWrappedText(canvas, text, x, y, maxWidth);
	}
	
	final void drawGoldBadge(GameCanvas canvas, PanelGroup panel, int gold, int x, int y, int align)
	{
        GameBitmap bg = this.bg.getImage(8, 8);
		// Badge width is the background width plus 23 pixels per digit, used only for the
		// alignment below.
		int i = (int)bg.getWidth() + String.valueOf(gold).length() * 23;

		if ((align & 0x8) == 0x8)
			x -= i;
		else if ((align & 1) == 1)
			x -= i / 2;

		if ((align & 0x20) == 0x20)
			y -= 37;
		else if ((align & 0x2) == 0x2)
			y -= 18;

		if (GameView.isKorean())
			canvas.drawImage(bg, x + 3, y + 2);
		else
			canvas.drawImage(bg, x, y);

		if (GameView.isKorean())
			drawDigits(canvas, this.bg.getImage(8, 9), x + 107 - 30, y + 1, 24, 36, gold, 23, 20);
		else
			drawDigits(canvas, this.bg.getImage(8, 9), x + 107, y + 1, 24, 36, gold, 23, 20);
		
		if (panel != null)
		{
			// The button is added only once; later frames find id 1000 and skip it.
			if (panel.findChild(1000) == null)
			{
				AnimatedButton localAnimatedButton = new AnimatedButton(x - 168, y - 18, this.bg.getImage(18, 26));
				localAnimatedButton.enabled = true;
				localAnimatedButton.hud = true;
				localAnimatedButton.id = 1000;
				localAnimatedButton.tag = new ClickAction(panel, 5000);
				panel.addChild(localAnimatedButton);
			}
		}
	}
	
	/**
	 * step 0 to 4 gives a scale of 60 to 100 percent in steps of 10, and anything above 4 gives
	 * 100; the result is true once scale reaches 100. Mode 3 scales a fixed image, mode 0 the
	 * icon, mode 1 draws a framed box and mode 2 fades an image in.
	 */
	final boolean animateStep(GameCanvas canvas, int baseX, int baseY, int width, int height, int step, int mode)
	{
		int clampedStep = 4;
		if (step <= 4)
			clampedStep = step;		
		int centerX = baseX + width / 2;
		int centerY = baseY + height / 2;
		int shrink = 10 * (4 - clampedStep);
		int scale = 100 - shrink;
		switch (mode)
		{
		case 3:
			GameBitmap localGameBitmap = bg.getImage(18, 22);
			int x = localGameBitmap.bitmap.getWidth();
			int y = localGameBitmap.bitmap.getHeight();
			localGameBitmap.resize(x * scale / 100, y * scale / 100);
			localGameBitmap.draw(canvas, GameView.centerX, GameView.centerY, 3);
			break;
		case 1:
			// The box is scaled about its centre and then grown by 22 pixels on each side for the
			// frame: width 100 at step 2 becomes 80, then 124.
			baseX = centerX - width * scale / 200;
			baseY = centerY - height * scale / 200;
			width = width * scale / 100;
			height = height * scale / 100;
			baseX = baseX - 22;
			baseY = baseY - 22;
			width = width + 44;
			height = height + 44;
			int whiteColor = 16777215;
			int lightColor = 12185706;
			int midColor = 6737214;
			int darkColor = 1591055;
			canvas.fillRoundRect(baseX, baseY, width, height, 8, darkColor);
			canvas.fillRoundRect(baseX + 6, baseY + 6, width - 12, height - 12, 8, midColor);
			canvas.fillRoundRect(baseX + 16, baseY + 16, width - 32, height - 32, 8, lightColor);
			canvas.fillRoundRect(baseX + 22, baseY + 22, width - 44, height - 44, 8, whiteColor);

			break;
		case 0:
			drawScaled(canvas, scale);
			break;
		case 2:
			int alphaStep = 140;

			if (step <= 140)
				alphaStep = step;

			canvas.setAlpha(255 * alphaStep / 140);

			// Size follows the step up to 120 percent, then shrinks back: step 130 draws at 110
			// percent with alpha 236.
			alphaStep = alphaStep >= 120 ? 120 - (alphaStep - 120) : alphaStep;

			GameBitmap image = bg.getImage(8, 6);
			int scaledWidth = image.bitmap.getWidth();
			int scaledHeight = image.bitmap.getHeight();

			image.resize(scaledWidth * alphaStep / 100, scaledHeight * alphaStep / 100);

			image.draw(canvas, baseX, baseY, 3);
			canvas.setAlpha(255);
			// This mode is finished by the raw step count, not by the scale
			return step >= 140;
		}

		return scale == 100;		
	}	
}
