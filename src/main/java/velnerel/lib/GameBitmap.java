/*
 * Wraps an Android Bitmap together with a logical width and height that the drawing methods use as
 * the on-screen size, kept apart from the bitmap's pixel size. Factory methods create a blank ARGB
 * bitmap, or decode one from an asset stream or a byte array. resize and setWidthKeepAspect then
 * change only the logical size and never touch the pixels. Each draw method resets the GameCanvas
 * matrix inside a save/restore pair and converts positions and the logical size through the
 * canvas's scaleX/scaleY, which hold the reciprocals of the setScale factors. It then draws into a
 * destination rectangle, so the pixels stretch to the logical size.
 */
package velnerel.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;

public final class GameBitmap {
    public Bitmap bitmap = null;
    /**
     * Logical draw size in design units. It stays 0 until createBlank, decode or resize sets it.
     */
    float width = 0;
    float height = 0;
    public boolean loaded = false;



    /**
     * The logical size equals the pixel size here, and the new bitmap is mutable, so createCanvas
     * can draw into it.
     */
    public static GameBitmap createBlank(int width, int height) {
        GameBitmap bitmap = new GameBitmap();
        bitmap.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.width = width;
        bitmap.height = height;
        return bitmap;
    }

    /**
     * Recycles the pixel memory but leaves the field pointing at the recycled bitmap, so callers
     * must stop drawing this object once it is called.
     */
    public final void release() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Returns null when opening or reading the asset throws IOException. width and height stay 0
     * here, and resize fills them from the decoded pixels.
     */
    public static GameBitmap loadFromAsset(String fileName) {
        GameBitmap gameBitmap = new GameBitmap();
        try {
            InputStream in = AssetStreams.openStream(fileName);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Purgeable lets older Android versions reclaim the decoded pixels under memory
            // pressure. Dither reduces banding when the pixels are decoded to fewer colour bits.
            opts.inPurgeable = true;
            opts.inDither = true;
            gameBitmap.bitmap = BitmapFactory.decodeStream(in, null, opts);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            gameBitmap = null;
        }
        return gameBitmap;
    }

    /**
     * Decodes the first length bytes of data. On OutOfMemoryError it still returns a non-null
     * object, whose bitmap may be null and whose size may be zero.
     */
    public static GameBitmap decode(byte[] data, int length) {
        GameBitmap gameBitmap = new GameBitmap();
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPurgeable = true;
            opts.inDither = true;
            gameBitmap.bitmap = BitmapFactory.decodeByteArray(data, 0, length, opts);
            gameBitmap.width = gameBitmap.bitmap.getWidth();
            gameBitmap.height = gameBitmap.bitmap.getHeight();
        } catch (OutOfMemoryError e) {

        }
        return gameBitmap;
    }

    public final void setWidthKeepAspect(int destWidth) {
        // Scales height by the same factor as width, using float division because width is a
        // float. A 200x100 image set to width 50 gives 50 / 200 * 100 = 25. With width 0 the
        // result is not finite.
        height = destWidth / width * height;
        width = destWidth;
    }

    public final void drawRotated(GameCanvas canvas, float centerX, float centerY, float degree) {
        canvas.save();
        Matrix m = canvas.getMatrix();
        m.reset();
        // setMatrix replaces the whole matrix, so the setScale transform no longer applies.
        // Dividing by scaleX (which is 1/x) multiplies by x and turns design units into device
        // pixels: after setScale(2, 2), a centre of 100 becomes 200 and a 40-wide image becomes 80
        // pixels.
        centerX = centerX / canvas.scaleX;
        centerY = centerY / canvas.scaleY;
        float imgWidth = width / canvas.scaleX;
        float imgHeight = height / canvas.scaleY;
        float xpos = centerX - imgWidth / 2;
        float ypos = centerY - imgHeight / 2;

        // The pivot works out to the converted centre, so the image spins in place.
        m.postRotate(degree, xpos + imgWidth / 2, ypos + imgHeight / 2);

        canvas.setMatrix(m);
        canvas.drawBitmap(bitmap, null, new RectF(xpos, ypos, xpos + imgWidth, ypos + imgHeight), canvas.bitmapPaint);

        canvas.restore();
    }

    public final void drawRotatedAt(GameCanvas canvas, float centerX, float centerY, float degree, int viewPortHeight) {
        canvas.save();
        Matrix m = canvas.getMatrix();
        m.reset();
        centerX = centerX / canvas.scaleX;
        centerY = centerY / canvas.scaleY;
        float imgWidth = width / canvas.scaleX;
        float imgHeight = height / canvas.scaleY;

        float xpos = centerX - imgWidth / 2;

        // Adds a half-turn and wraps the result into [0, 360): 270 becomes 450 and then 90, while
        // 90 becomes 270.
        float actualDegree = degree + 180;
        if (actualDegree >= 360) {
            actualDegree -= 360;
        }
        if (actualDegree > 180) {
            actualDegree = (actualDegree + 0);
            if (actualDegree >= 360) {
                actualDegree -= 360;
            }
        } else {
            actualDegree = actualDegree - 0;
            if (actualDegree < 0) {
                actualDegree += 360;
            }
        }
        m.setRotate(actualDegree, centerX, centerY);

        canvas.setMatrix(m);
        canvas.pushClip();
        // The arguments are floats, so this calls Canvas's left/top/right/bottom overload rather
        // than the width/height override. The clip therefore runs from xpos to xpos + imgWidth
        // across and viewPortHeight down from the pivot, in the rotated frame.
        canvas.clipRect(xpos, centerY, (int) (xpos + imgWidth), (int) (viewPortHeight + centerY));
        // Unlike the other draw methods, this draws at the bitmap's pixel size, not the logical
        // size, with its top edge on the pivot.
        canvas.drawBitmap(bitmap, xpos, centerY, canvas.bitmapPaint);
        canvas.popClip();
        canvas.restore();
    }

    // anchor bits: 8 right, 1 horizontal center, 32 bottom, 2 vertical center
    public final void draw(GameCanvas canvas, float posX, float posY, int anchor) {
        canvas.save();
        Matrix m = canvas.getMatrix();
        m.reset();
        canvas.setMatrix(m);
        posX = posX / canvas.scaleX;
        posY = posY / canvas.scaleY;
        float imgWidth = width / canvas.scaleX;
        float imgHeight = height / canvas.scaleY;
        // The right bit wins over the horizontal-centre bit when both are set. Anchor 40 (8 | 32)
        // puts the bottom-right corner at the given position.
        if ((anchor & 8) == 8) {
            posX -= imgWidth;
        } else if ((anchor & 1) == 1) {
            posX -= imgWidth / 2;
        }
        if ((anchor & 32) == 32) {
            posY -= imgHeight;
        } else if ((anchor & 2) == 2) {
            posY -= imgHeight / 2;
        }
        canvas.drawBitmap(bitmap, null, new RectF(posX, posY, posX + imgWidth, posY + imgHeight), canvas.bitmapPaint);
        canvas.restore();
    }

    public final void drawMirrored(GameCanvas canvas, int posX, int posY, int pixelWidth, int pixelHeight) {
        canvas.save();
        Matrix m = canvas.getMatrix();
        m.reset();
        canvas.setMatrix(m);
        posX = (int) (posX / canvas.scaleX);
        posY = (int) (posY / canvas.scaleY);
        float imgWidth = width / canvas.scaleX;
        float imgHeight = height / canvas.scaleY;
        // Translating by imgWidth first and then scaling x negatively places the mirrored image
        // over posX..posX + imgWidth. The scale is the logical size over pixelWidth/pixelHeight,
        // so passing the bitmap's pixel size makes the result match the logical size. A zero
        // pixelWidth gives an infinite scale.
        m.setTranslate(posX + imgWidth, posY);
        m.preScale(-(imgWidth / pixelWidth), imgHeight / pixelHeight);
        canvas.drawBitmap(bitmap, m, canvas.bitmapPaint);
        canvas.restore();
    }

    /**
     * The canvas draws straight into this bitmap's pixels, which requires a mutable bitmap such as
     * one from createBlank.
     */
    public final GameCanvas createCanvas() {
        GameCanvas canvas = null;
        canvas = new GameCanvas(bitmap);
        return canvas;
    }

    public final void resize(int destWidth, int destHeight) {
        // Restarts from the pixel size every time, so repeated calls do not compound.
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // A non-positive side keeps the aspect ratio of the other side, and when both are
        // non-positive the pixel size stays. For example, 300x150 pixels with (0, 50) gives width
        // 50 / 150 * 300 = 100.
        if (destWidth > 0 || destHeight > 0) {
            if (destWidth <= 0) {
                width = destHeight / height * width;
                height = destHeight;
            } else if (destHeight <= 0) {
                setWidthKeepAspect(destWidth);
            } else {
                width = destWidth;
                height = destHeight;
            }
        }
    }

    public final float getWidth() {
        return width;
    }

    public final float getHeight() {
        return height;
    }

}
