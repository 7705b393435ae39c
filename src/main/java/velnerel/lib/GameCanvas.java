/*
 * Extends Android Canvas with game drawing helpers built on a small set of paints: fillPaint for
 * shapes, linePaint for outlines, textPaint and textStrokePaint for text, and bitmapPaint for
 * images. Colour setters merge the current fill alpha into plain RGB values. setAlpha pushes one
 * alpha into every paint except linePaint. Text metrics cached by initMetrics are refreshed by
 * setTextSize. Positions use an anchor bit mask (right, horizontal centre, bottom, vertical
 * centre) shared with GameBitmap. setScale stores the reciprocals of its factors for GameBitmap.
 * Clip rectangles are saved and restored through a stack by pushClip and popClip, which must be
 * paired.
 */
package velnerel.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;

import java.util.ArrayList;

import velnerel.game.ToyZ_Google.WidgetNode;

public final class GameCanvas extends Canvas {
    public Paint fillPaint;
    public Paint linePaint;
    public Paint textPaint;
    public Paint textStrokePaint = null;
    /**
     * Stroke width given to linePaint. setScale replaces it with the y factor.
     */
    public float strokeWidth = 2.0F;
    public int lineHeight;
    /**
     * ascent is negative because it lies above the baseline, so subtracting it moves a top edge
     * down to the baseline.
     */
    public int ascent;
    /**
     * Reciprocals of the last setScale factors, default 1. setScale(2, 2) stores 0.5.
     */
    public float scaleX = 1.0F, scaleY = 1.0F;
    /**
     * Plain RGB with no alpha. The alpha lives in the paints.
     */
    private int textColor = 0xffffff;
    /**
     * Picks the text pass in drawTextAligned. -2 draws a shadowColor stroke under the fill, -3
     * draws two stroke-only passes and no fill, and any other value draws the fill alone.
     */
    private int textStyle = -1;
    private int shadowColor = 0;
    public Bitmap bitmap;
    public Paint bitmapPaint;
    public int charWidth = 11, latinCharWidth = 6;
    /**
     * Reused by measureChar, so measuring one char allocates nothing.
     */
    char[] charBuffer = new char[1];
    /**
     * Scratch rectangle shared by fillOval, fillRoundRect and fillCircle. Each call overwrites it.
     */
    RectF rect = new RectF();
    int spare = 0;
    Rect clipBounds;
    int[] palette = { 0xbf0000, 0x00bf00, 0x0000bf, 0xbfbf00, 0xff961b, 0xbf00bf, 0xbfbfbf, 0x4f4f4f };
    /**
     * Holds the Rect values saved by pushClip, with the newest at the end.
     */
    ArrayList clipStack = new ArrayList();

    public GameCanvas(Bitmap bitmap) {
        super(bitmap);
        this.bitmap = bitmap;
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setSubpixelText(true);
        textPaint.setLinearText(true);
        // The text size must be set before initMetrics runs, because the cached metrics are
        // measured from it.
        textPaint.setTextSize(DisplayConfig.lineHeight);
        textStrokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textStrokePaint.setSubpixelText(true);
        textStrokePaint.setLinearText(true);
        textStrokePaint.setStyle(Paint.Style.STROKE);
        textStrokePaint.setTextSize(DisplayConfig.lineHeight);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStyle(Paint.Style.STROKE);
        // Filtering smooths scaled bitmaps, and dithering reduces banding.
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        initMetrics();
    }

    // 폰트를 바꾸면 새로 계산한다.
    private void initMetrics() {
        // The measured width is truncated before the division by ten, e.g. 115.6 becomes 115 and
        // then 11. latinCharWidth holds the average advance of ten Latin capitals. lineHeight is the
        // negated ascent plus descent, e.g. 18 + 5 = 23.
        charWidth = (int) textPaint.measureText("가나다라마바사아자차") / 10;
        lineHeight = (int) (-textPaint.ascent() + textPaint.descent());
        ascent = (int) textPaint.ascent();
        latinCharWidth = (int) textPaint.measureText("ABCDEFGHIJ") / 10;

    }

    public final float measureChar(char ch) {
        charBuffer[0] = ch;
        return this.textPaint.measureText(charBuffer, 0, 1);
    }

    public final float measureText(String text) {
        return this.textPaint.measureText(text);
    }

    public final float drawTextAligned(String text, final float x, final float y) {
        // Anchor 20 sets none of the tested bits, so text is placed by its top-left corner. Width
        // is measured only for other anchors, so this call always returns 0.
        return drawTextAligned(text, x, y, 20);
    }

    // anchor bits: 8 right, 1 horizontal center, 32 bottom, 2 vertical center; 20 is the default
    public final float drawTextAligned(String text, float x, float y, int anchor) {
        float px, py, textWidth = 0;
        // Null or empty text draws nothing and returns 0.
        if (text == null || text.length() == 0) return textWidth;
        py = y - this.ascent; // y is the top of the text by default
        if (anchor != 20) {
            textWidth = this.textPaint.measureText(text);
            if ((anchor & 8) == 8) {
                x -= textWidth;
            } else if ((anchor & 1) == 1) {
                x -= textWidth / 2;
            }

            if ((anchor & 32) == 32) {
                // Moving the baseline up by a full line height puts the bottom of the text at y.
                // The vertical-centre case uses integer halving, so lineHeight 23 moves it by 11.
                py -= this.lineHeight;
            } else if ((anchor & 2) == 2) {
                py -= this.lineHeight / 2;
            }
        }
        px = x;

        switch (this.textStyle) {
        // The first pass is offset by (scaleX, scaleY), which is one device pixel in canvas units
        // after setScale. Both passes are strokes, and the method returns before the fill pass.
        case -3:
            textStrokePaint.setStrokeWidth(2.0f);
            textStrokePaint.setColor(0x50ffffff);
            drawText(text, scaleX + px, scaleY + py, textStrokePaint);
            textStrokePaint.setColor(0x80404040);
            drawText(text, px, py, textStrokePaint);
            return textWidth;
        case -2:
            // The stroke is width 4 and centred on the glyph outlines. The fill drawn after it
            // covers the inner half, so only a thin shadowColor outline shows. setARGB fixes this
            // paint's alpha at 0x80 until something else changes it.
            textStrokePaint.setARGB(0x80, (shadowColor >> 16) & 0xff, (shadowColor >> 8) & 0xff, shadowColor & 0xff);
            textStrokePaint.setStrokeWidth(4);
            drawText(text, px, py, textStrokePaint);
            break;
        }

        drawText(text, px, py, textPaint);

        return textWidth;
    }

    public final GameBitmap cropScaledBitmap(int width, int height) {
        GameBitmap gbitmap = new GameBitmap();
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        // Copies the top-left region of the backing bitmap, sized from design units through
        // GameView.screenScaleX/Y, and scales the copy by scaleX/scaleY with filtering. The
        // logical size of the result is its pixel size.
        gbitmap.bitmap = Bitmap.createBitmap(bitmap, (int) (0.000f * GameView.screenScaleX), (int) (0.000f * GameView.screenScaleY), (int) (width * GameView.screenScaleX), (int) (height * GameView.screenScaleY), matrix, true);
        gbitmap.width = gbitmap.bitmap.getWidth();
        gbitmap.height = gbitmap.bitmap.getHeight();
        return gbitmap;
    }

    public final void resetClip() {
        // Replaces any clip with the whole design area and restores full opacity.
        setClip(0, 0, GameView.designWidth, GameView.designHeight);
        setAlpha(255);
    }

    public final void setTextSize(float size) {
        textPaint.setTextSize(size);
        textStrokePaint.setTextSize(size);
        initMetrics();
    }

    public final void setScale(float x, float y) {
        // canvas.scale builds on the current matrix, while scaleX/scaleY keep only the latest
        // factors.
        scale(x, y);
        strokeWidth = y;
        scaleX = 1 / x;
        scaleY = 1 / y;
        linePaint.setStrokeWidth(strokeWidth);
    }

    public final void fillOval(float x, float y, float w, float h) {
        rect.set(x, y, x + w, y + h);
        drawArc(rect, 0, 360, true, fillPaint);
    }

    public final void setColor(int RGB) {
        // Keeps the current fill alpha, so RGB must carry no alpha bits. With alpha 128,
        // setColor(0xff0000) stores 0x80ff0000 in both fillPaint and linePaint.
        RGB = (fillPaint.getAlpha() << 24) | RGB;
        fillPaint.setColor(RGB);
        linePaint.setColor(RGB);
    }

    public final void fillScreen(int width, int height, int alpha) {
        setAlpha(alpha);
        setColor(0x000000);
        fillRect(0, 0, width, height);
        // Alpha goes back to 255 afterwards, not to the value it had before.
        setAlpha(255);
    }

    @Override
    public final boolean clipRect(int x, int y, int width, int height) {
        // Takes width and height rather than right and bottom. Only all-int arguments reach this
        // overload.
        return super.clipRect(x, y, x + width, y + height);
    }

    public final void setClip(final int x, final int y, final int width, final int height) {
        clipRect(x, y, x + width, y + height, Region.Op.REPLACE);
    }

    public final void fillRoundRect(int x, int y, int width, int height, int cornerRadius, int RGB) {
        // A negative size draws nothing.
        if (width < 0 || height < 0) return;
        setColor(RGB);
        // This style stays on fillPaint afterwards, and fillOval does not reset it.
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        final int x2 = x + width;
        final int y2 = y + height;
        rect.set(x, y, x2, y2);
        drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
    }

    public final void setClip(WidgetNode node) {
        clipRect(node.boundX, node.boundY, node.boundX + node.boundWidth, node.boundY + node.boundHeight, Region.Op.REPLACE);
    }

    public final void drawGradientBar(int x, int y, int width) {
        int[] colorBuffer = new int[2];
        colorBuffer[0] = 0xff << 24;
        colorBuffer[1] = 0xffffffff;
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorBuffer);
        // Draws a bar four pixels tall and width + 1 wide, fading from opaque black at the top to
        // white at the bottom.
        drawable.setBounds(x, y, x + width + 1, y + 3 + 1);
        drawable.draw(this);
    }

    public final void fillRect(int x, int y, int width, int height) {
        fillPaint.setStyle(Paint.Style.FILL);
        drawRect(x, y, x + width, y + height, fillPaint);
    }

    public final void drawImageFlipped(GameBitmap bitmap, final int x, final int y) {
        final int w = bitmap.bitmap.getWidth();
        final int h = bitmap.bitmap.getHeight();

        int px = x - w / 2;
        Matrix flipMatrix = new Matrix();
        // x is the horizontal centre and y the top edge. Translating to y + height before flipping
        // y keeps the image inside y..y + height.
        flipMatrix.setTranslate(px, y + bitmap.bitmap.getHeight());
        flipMatrix.preScale(1.0f, -1.0f);
        drawBitmap(bitmap.bitmap, flipMatrix, bitmapPaint);
    }

    public final void drawImageMirrored(GameBitmap bitmap, int x, int y, int anchor) {
        final int w = bitmap.bitmap.getWidth();
        final int h = bitmap.bitmap.getHeight();
        if ((anchor & 8) == 8) {
            x -= w;
        } else if ((anchor & 1) == 1) {
            x -= w / 2;
        }
        if ((anchor & 32) == 32) {
            y -= h;
        } else if ((anchor & 2) == 2) {
            y -= h / 2;
        }
        Matrix flipMatrix = new Matrix();
        // Translating by the width before negating x keeps the mirrored image inside the anchored
        // box.
        flipMatrix.setTranslate(x + bitmap.bitmap.getWidth(), y);
        flipMatrix.preScale(-1.0f, 1.0f);
        drawBitmap(bitmap.bitmap, flipMatrix, bitmapPaint);

    }

    public final void setGrayscale() {
        ColorMatrix grayscale = new ColorMatrix();
        grayscale.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(grayscale);
        // Every later bitmap drawn through bitmapPaint stays grey until clearColorFilter is
        // called.
        bitmapPaint.setColorFilter(filter);
    }

    public final void setTextColorAndStyle(final int foreColor, final int style) {
        setTextColor(foreColor);
        textStyle = style;
    }

    public final void setDisabledStyle(int textColor) {
        // Draws text with the -2 style and a grey outline.
        setTextColorAndStyle(textColor, -2);
        shadowColor = 0x808080;
    }

    public final void drawHorizontalGradient(int posX, int posY, int width) {
        final int[] colors = new int[3];
        colors[0] = colors[2] = 0xffffffff;
        colors[1] = 0xff000000;
        GradientDrawable shadeBot = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        // Draws a single line one pixel tall that runs white, then black, then white.
        shadeBot.setBounds(posX, posY, posX + width + 1, posY + 0 + 1);
        shadeBot.draw(this);
    }

    public final void fillCircle(int x, int y, int width, int height) {
        rect.set(x, y, x + width, y + height);
        fillPaint.setStyle(Paint.Style.FILL);
        drawArc(rect, 0, 360, true, fillPaint);
    }

    public final void clearColorFilter() {
        bitmapPaint.setColorFilter(null);
    }

    public final void setTextColor(final int RGB) {
        // Takes its alpha from fillPaint rather than textPaint, while textColor keeps only the RGB
        // part.
        textPaint.setColor((fillPaint.getAlpha() << 24) | RGB);
        this.textColor = RGB;
    }

    public final void strokeLine(int x1, int y1, int x2, int y2) {
        drawLine(x1, y1, x2, y2, linePaint);
    }

    public final int getTextColor() {
        return this.textColor;
    }

    public final void setTextStyle(int style) {
        textStyle = style;
    }

    public final void fillRoundBox(int x, int y, int width, int height) {
        fillRoundRect(x, y, width, height, 3, fillPaint.getColor());
    }

    public final int getTextStyle() {
        return this.textStyle;
    }

    public final void fillBackground(int RGB) {
        RGB |= 0xff << 24;
        drawColor(RGB);
    }

    public final void drawBevelBox(int px, int py, int cx, int cy) {
        final int[] colors = new int[3];
        colors[0] = colors[2] = 0xffffffff;
        colors[1] = 0xff000000;
        // The stops end up as black, 0x808080 and white. The middle stop has zero alpha bits, so
        // it is transparent. The box is centred on (px, py) with half-extents cx and cy.
        colors[0] = colors[1];
        colors[1] = 0x808080;
        GradientDrawable shadeBot = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        shadeBot.setBounds(px - cx, py - cy, px + cx + 1, py + cy + 1);
        shadeBot.draw(this);
    }

    public final void pushClip() {
        // getClipBounds returns a new Rect each time, so the stacked entries are independent.
        clipBounds = getClipBounds();
        clipStack.add(clipBounds);
    }

    public final void drawShadowBox(int x, int y, int width, int height) {
        int[] colors = null;
        colors = new int[] { 0xff000000, 0x00000000 };
        // right side
        setColor(0);
        // Draws the outline with linePaint in black, keeping the current fill alpha. The gradients
        // then add a 3-pixel shadow on the right and bottom and a 2-pixel one at the corner.
        drawRect(x, y, x + width, y + height, linePaint);
        GradientDrawable shadeBot = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        shadeBot.setBounds(x + width, y + 3, x + width + 3, y + height);
        shadeBot.draw(this);
        // bottom side
        shadeBot = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        shadeBot.setBounds(x + 3, y + height, x + width, y + height + 3);
        shadeBot.draw(this);

        // corner
        shadeBot = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        shadeBot.setBounds(x + width, y + height, x + width + 2, y + height + 2);
        shadeBot.draw(this);

    }

    public final void popClip() {
        int size = clipStack.size();
        // An empty stack leaves the clip unchanged. Otherwise the newest saved rectangle replaces
        // the current clip.
        if (size > 0) {
            clipBounds = (Rect) clipStack.get(size - 1);
            clipStack.remove(size - 1);
            setClip(clipBounds.left, clipBounds.top, clipBounds.width(), clipBounds.height());
        }
    }

    public final void clearClipStack() {
        clipStack.clear();
        // Empties the stack and then resets the clip to the design area.
        clipRect(0.0F, 0.0F, GameView.designWidth, GameView.designHeight, Region.Op.REPLACE);
    }

    public final void drawImage(GameBitmap bitmap, int x, int y) {
        drawImage(bitmap, x, y, 20);
    }

    public final void setAlpha(int alpha) {
        // textPaint's alpha stands in for all four paints. When it already equals alpha, none of
        // them are changed.
        if (textPaint.getAlpha() != alpha) {
            textPaint.setAlpha(alpha);
            bitmapPaint.setAlpha(alpha);
            textStrokePaint.setAlpha(alpha);
            fillPaint.setAlpha(alpha);
        }
    }

    public final void drawImage(GameBitmap bitmap, int x, int y, int anchor) {
        // Draws at the bitmap's pixel size. A null GameBitmap or bitmap is skipped silently, and
        // other exceptions print only their message.
        try {
            final int w = bitmap.bitmap.getWidth();
            final int h = bitmap.bitmap.getHeight();

            if ((anchor & 8) == 8) {
                x -= w;
            } else if ((anchor & 1) == 1) {
                x -= w / 2;
            }
            if ((anchor & 32) == 32) {
                y -= h;
            } else if ((anchor & 2) == 2) {
                y -= h / 2;
            }
            drawBitmap(bitmap.bitmap, x, y, bitmapPaint);
        } catch (NullPointerException ignored) {
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public final void drawImageInClip(GameBitmap image, int x, int y, int xOffset, int width, int height) {
        pushClip();
        // The int arguments select the width/height clipRect. Shifting the image left by xOffset
        // shows the width-wide window that starts xOffset pixels into the image.
        clipRect(x, y, width, height);
        drawImage(image, x - xOffset, y + 0, 20);
        popClip();
    }

    @Override
    public final void setBitmap(Bitmap bitmap) {
        // Keeps the field in step with the drawing target, because cropScaledBitmap reads pixels
        // from it.
        this.bitmap = bitmap;
        super.setBitmap(bitmap);
    }

}
