/*
 * Animates a title-screen widget. Each render derives a frame number from elapsed uptime, one
 * frame per 30 ms, counted from the first render after construction or resetStartTime. It then
 * clears to black, draws bold title text and four coloured bars that swing out from a pivot until
 * each reaches its own angle limit. The text and bars are drawn again through a vertical flip at
 * half height and darkened by a gradient, which forms a reflection. Along the way it changes
 * shared GameCanvas state (text size, style, bold flag, shader) and resets the text size to
 * DisplayConfig.lineHeight at the end.
 */
package velnerel.lib;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.SystemClock;

import velnerel.game.ToyZ_Google.WidgetNode;

public final class TitleEffect extends WidgetNode {
    float fontSize;
    int frame;
    long startTime;

    public TitleEffect() {
        frame = 0;
        startTime = -1;
    }

    private void drawRay(GameCanvas canvas, int ray, float cx, float cy) {
        canvas.save();
        // setColor ORs in the current fill alpha, so the resulting alpha is that alpha OR 0x80:
        // 0xff stays 0xff and 0x40 becomes 0xc0.
        canvas.setColor(0x80000000 | rayColors[ray]);
        canvas.translate(cx, cy);
        // Each ray turns (ray + 1) degrees per frame until it hits its limit. Ray 0 reaches 10° at
        // frame 10, and ray 3 reaches 120° at frame 30. A negative rotate turns it
        // counter-clockwise on screen.
        float degree = Math.min(frame * (ray + 1), rayAngleLimits[ray]);
        canvas.rotate(-degree);

        float xo = -fontSize * 0.125f;
        float yo = fontSize * 0.125f;
        // Each bar starts at the pivot, is rayScales[ray] * fontSize long and is fontSize / 4
        // thick, centred on the rotated axis.
        canvas.drawRect(0, xo, rayScales[ray] * fontSize, yo, canvas.fillPaint);
        canvas.restore();
    }

    int[] rayColors = {
            0xedf0f9,
            0x8df4e9,
            0x04d2fc,
            0x0463bc,
    };
    float[] rayScales = {
            0.6f, 0.8f, 1.0f, 1.0f
    };

    float[] rayAngleLimits = {
            10, 55, 90, 120
    };

    public final void resetStartTime() {
        startTime = -1;
    }

    @Override
    public final void render(GameCanvas canvas) {
        long current_time = SystemClock.uptimeMillis();
        if (startTime == -1) startTime = current_time;
        // The cast applies before the division. 95 ms elapsed gives frame 3.
        frame = (int) (current_time - startTime) / 30;
        canvas.fillBackground(0);
        float cx = 0, cy = 0;
        cx = boundX + 0.3f * boundWidth;
        cy = boundY + 0.5f * boundHeight;
        float px, py;
        // A boundWidth of 720 gives text size 80 and fontSize 100.
        float textSize = boundWidth / 9.0f;
        fontSize = 1.25f * textSize;
        px = cx - boundWidth * 0.1f;
        py = cy + fontSize * 0.35f;

        canvas.setTextSize(textSize);
        canvas.setTextColorAndStyle(0xffffff, -1);
        canvas.textPaint.setFakeBoldText(true);
        // Anchor 36 has the bottom bit set, so the text's bottom sits at that y and its left edge
        // at cx.
        canvas.drawTextAligned("ExampleSoft", cx, py + fontSize * 0.15f, 36);
        for (int i = 0; i < 4; i++) {
            drawRay(canvas, i, px, py);
        }

        // mirrored reflection below the title
        canvas.save();
        // Mirrors everything about the line y = py + 10 and squashes it to half height.
        canvas.scale(1, -0.5f, 0, py + 10);
        canvas.drawTextAligned("ExampleSoft", cx, py + fontSize * 0.15f, 36);
        for (int i = 0; i < 4; i++) {
            drawRay(canvas, i, px, py);
        }
        canvas.textPaint.setFakeBoldText(false);
        LinearGradient linearGradient = new LinearGradient(0, py - fontSize - 1, 0, py + 10, 0xff000000, 0x80000000, Shader.TileMode.CLAMP);
        canvas.fillPaint.setShader(linearGradient);
        canvas.drawRect(0, py - fontSize - 1, boundWidth, py + 10, canvas.fillPaint);
        // The shader is cleared so later fills on the shared paint are not tinted.
        canvas.fillPaint.setShader(null);
        canvas.restore();
        canvas.textPaint.setFakeBoldText(false);
        canvas.setTextSize(DisplayConfig.lineHeight);
    }
}
