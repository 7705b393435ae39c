/*
 * Plays one frame set of a SpriteData, drawing each frame's parts from an ImageCache and stepping
 * frames by per-frame delays timed with the game clock or the system clock. setSet chooses the
 * sprite data and marks no set as loaded; setFrame or startSet then loads a set and fills every
 * delay. Each drawSprite or drawSpriteAligned call draws the current frame and then calls
 * advanceFrame, so frames move only while the sprite is drawn. When sprite is set, its status
 * flags tint the parts through a color filter, and its shield and haste flags add overlay images;
 * drawSpriteAligned draws the same frame mirrored.
 */
package velnerel.lib.sprite;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Log;

import velnerel.game.ToyZ_Google.GameClock;
import velnerel.game.ToyZ_Google.ImageCache;
import velnerel.game.ToyZ_Google.Unit;
import velnerel.game.ToyZ_Google.WidgetNode;
import velnerel.lib.GameBitmap;
import velnerel.lib.GameCanvas;

public final class FrameAnimation {
    public ImageCache spriteBank;

    public Unit sprite;

    /**
     * Index of the frame drawn next; currentFrame copies it after each step.
     */
    public int frameIndex;
    public int currentFrame;
    public int[] frameDelays;
    public int frameCount;
    public int currentSetId;
    public int frameTotal;

    /**
     * Set when a non-looping set runs past its last frame; advanceFrame does nothing after that
     * until startSet clears it.
     */
    public boolean finished;
    /**
     * Set each time the index runs past the last frame; only startSet clears it.
     */
    public boolean wrapped;

    /**
     * When false, advanceFrame zeroes each frame's delay once it has been used, so on later laps
     * that frame steps as soon as any time has passed.
     */
    public boolean holdLastFrame;
    public boolean visible;
    public boolean looping;

    /**
     * The time, in the units now() returns, from which the current frame's delay is counted.
     */
    long timeStamp;

    public SpriteData spriteDef;
    public FrameSet frameSet;

    public boolean useSystemClock;
    /** Set while the unit is stunned or asleep: the frame holds. */
    public boolean frozen;
    /**
     * Every timing read in this class goes through here, so changing useSystemClock switches
     * timeStamp, delays and overlay blinking to the other clock together.
     */
    private long now() {
        return useSystemClock ? System.currentTimeMillis() : GameClock.elapsedTime();
    }

    public FrameAnimation() {
        sprite = null;

        frameIndex = 0;
        currentFrame = 0;
        frameCount = 0;
        currentSetId = 0;
        frameTotal = 0;

        finished = false;
        wrapped = false;
        holdLastFrame = false;
        visible = true;
        looping = true;

        spriteDef = null;
        frameSet = null;

        useSystemClock = false;
    }

    /**
     * Each delay goes through a short cast, so only values from -32768 to 32767 are kept as given.
     */
    private void fillDelays(int delay) {
        for( int i = 0; i < frameSet.frameCount; i ++ )
            frameDelays[i] = (short) delay;
    }

    private void advanceFrame() {
        if (finished || frozen) return;

        long elapsedTime = now();
        long elapsedSinceLastUpdate = elapsedTime - this.timeStamp;
        // Steps only once strictly more than the delay has passed: with a delay of 100, exactly
        // 100 ms keeps the frame.
        if (!(elapsedSinceLastUpdate > frameDelays[frameIndex])) return;

        // Delay 100 and 130 ms elapsed give offset 30, and timeStamp becomes now - 30, so the next
        // frame's delay counts from when this one was due; the offset is capped at delay - 1 = 99.
        long offset = elapsedSinceLastUpdate - frameDelays[frameIndex];
        if (offset > frameDelays[frameIndex]) {
            offset = frameDelays[frameIndex] - 1;
        }

        if (!holdLastFrame) {
            frameDelays[frameIndex] = 0;
        }

        timeStamp = elapsedTime - offset;
        // Past the last frame a looping set goes back to frame 0; otherwise the index returns to
        // the last frame and finished stops further steps.
        if (++frameIndex >= frameCount) {
            wrapped = true;
            if (looping) {
                frameIndex = 0;
            } else {
                finished = true;
                --frameIndex;
            }
        }

        this.currentFrame = frameIndex;
    }

    /**
     * currentSetId of -1 differs from any real set index, so the next setFrame call always starts
     * its set.
     */
    public final void setSet( SpriteData data ) {
        spriteBank = WidgetNode.drawer;

        spriteDef = data;
        currentSetId = -1;
    }

    /**
     * Repeated calls with the set already playing change nothing, including the delay; only a
     * different set restarts from frame 0.
     */
    public final void setFrame( int set, int delay ) {
        if( currentSetId != set ) startSet( set, delay );
    }

    /**
     * Resets index, flags and timestamp for the chosen set and gives every frame the same delay.
     */
    public final void startSet( int setId, int frameTime ) {
        try {
            // An out-of-range setId throws here before any field changes, so after the log line
            // fillDelays refills the previous set's delays and currentSetId keeps its old value.
            frameSet = spriteDef.frameSets[setId];
            frameDelays = new int[frameSet.frameCount];

            wrapped = false;
            frameIndex = 0;
            frameTotal = frameSet.frameCount;
            currentSetId = setId;
            frameCount = frameTotal;

            timeStamp = now();
            finished = false;
            looping = true;
        } catch( ArrayIndexOutOfBoundsException e ) {
            Log.i("animlog", "Index Error idx = " + setId + "startFrame = 0" + "endFrm = -1" + "mSet.nCount = " + frameSet.frameCount);
        }
        fillDelays( frameTime );
        // Keeps delays after use, so every frame waits frameTime on every lap.
        holdLastFrame = true;
    }

    /**
     * Draws at x, y with each part placed by its stored offset, then advances the frame and
     * restores the paint's color filter.
     */
    public final void drawSprite( GameCanvas g, int x, int y ) {
        if( frameSet == null || visible == false ) return;

        if( sprite != null ) {
            if( sprite.selectable ) {
                g.setColor(0xff0000);
                g.fillOval(x - 5 - sprite.width / 2, sprite.mapY - 5 - sprite.width / 4, sprite.width + 10, sprite.width / 2);
            }

            // Only the first matching flag tints, in the order stunned, debuffed, weakened,
            // sleeping, buffed, cursed; weakened, buffed and cursed match only on even frame
            // indexes, so they flash, and on odd frames a later flag can match instead.
            if (sprite.stunned) {
                g.bitmapPaint.setColorFilter(new PorterDuffColorFilter(0x800000FF, PorterDuff.Mode.SRC_ATOP));
            }
            else if( sprite.debuffed ) {
                g.bitmapPaint.setColorFilter(new PorterDuffColorFilter(0x400000FF, PorterDuff.Mode.SRC_ATOP));
            }
            else if( sprite.weakened && (frameIndex % 2 == 0) ) {
                g.bitmapPaint.setColorFilter(new PorterDuffColorFilter(sprite.sourceId != 0 ? 0x80000000 : 0x800000FF, PorterDuff.Mode.SRC_ATOP));
            }
            else if( sprite.sleeping) {
                g.bitmapPaint.setColorFilter(new PorterDuffColorFilter(0x80FFFF00, PorterDuff.Mode.SRC_ATOP));
            }
            else if( sprite.buffed && (frameIndex % 2 == 0) ) {
                g.bitmapPaint.setColorFilter(new PorterDuffColorFilter(0x8000FF00, PorterDuff.Mode.SRC_ATOP));
            }
            else if( sprite.cursed && (frameIndex % 2 == 0) ) {
                g.bitmapPaint.setColorFilter(new PorterDuffColorFilter(0x80FF0000, PorterDuff.Mode.SRC_ATOP));
            }
        }

        for( int i = 0; i < frameSet.frameIds[frameIndex].length; i ++ ) {
            // Stored ids count from 1: subtracting 1 and keeping 8 bits gives the cache index, so
            // stored 1 becomes 0 and stored 0 becomes 255.
            int frameId = (frameSet.frameIds[frameIndex][i] - 1) & 0x0FF;

            // scaleTenths is in tenths: with 15 a 40-pixel-wide part is resized to 60 and an x
            // offset of 10 becomes 15.
            if( sprite != null && sprite.scaleTenths != 10 ) {
                try {
                	GameBitmap image = spriteBank.getNamedImage(spriteDef.path, frameId);
                	image.resize(image.bitmap.getWidth() * sprite.scaleTenths / 10, image.bitmap.getHeight() * sprite.scaleTenths / 10);
                    image.draw(g, x + frameSet.offsetX[frameIndex][i] * sprite.scaleTenths / 10, y + frameSet.offsetY[frameIndex][i] * sprite.scaleTenths / 10, 20);
                }
                catch(OutOfMemoryError e) {
                    // the scaled part is skipped when there is no memory for it
                }
            }
            else {
                spriteBank.drawNamedImage(g, spriteDef.path, frameId, x + frameSet.offsetX[frameIndex][i], y + frameSet.offsetY[frameIndex][i]);
            }
        }

        // Advancing after drawing means the frame shown is the one current when the call began.
        advanceFrame();

        // The filter lives on the shared bitmapPaint, so it is cleared before the overlays and any
        // later draw with that paint.
        g.bitmapPaint.setColorFilter(null);

        if (sprite != null) {
            if( sprite.shieldAmount > 0 ) {
                // The shield overlay switches between images 9 and 10 every 300 ms and is
                // stretched 20 pixels past each side of the unit and 25 above its height.
                this.spriteBank.drawImageScaled(g, 1, (int)((now() / 300) % 2) + 9, sprite.mapX - sprite.width / 2 - 20, sprite.mapY - sprite.height - 25, sprite.width + 40, sprite.height + 50, 20);
            }

            // The haste overlay switches between images 11 and 12 every 200 ms and shows only
            // while state is below 9.
            if( sprite.hasted && sprite.state < 9 ) {
                this.spriteBank.drawImageAnchor(g, 1, (int)((now() / 200) % 2) + 11, sprite.mapX, sprite.mapY - sprite.height - 10, 33);
            }
        }
    }

    /**
     * Same steps as drawSprite, but each part is mirrored and placed leftward from x: with x 100,
     * image width 30 and x offset 5, the part's left edge is at 65.
     */
    public final void drawSpriteAligned( GameCanvas g, int x, int y ) {
        if(frameSet == null || visible == false ) return;

        if(sprite != null) {
            if(sprite.selectable) {
                g.setColor(0xff0000);
                g.fillOval(x - 5 - sprite.width / 2, sprite.mapY - 5 - sprite.width / 4, sprite.width + 10, sprite.width / 2);
            }

            // Tint order and flashing are the same as in drawSprite.
            if (sprite.stunned) {
                g.bitmapPaint.setColorFilter(new PorterDuffColorFilter(0x800000FF, PorterDuff.Mode.SRC_ATOP));
            }
            else if(sprite.debuffed) {
                g.bitmapPaint.setColorFilter(new PorterDuffColorFilter(0x400000FF, PorterDuff.Mode.SRC_ATOP));
            }
            else if(sprite.weakened && (frameIndex % 2 == 0)) {
                g.bitmapPaint.setColorFilter(new PorterDuffColorFilter(sprite.sourceId != 0 ? 0x80000000 : 0x800000FF, PorterDuff.Mode.SRC_ATOP));
            }
            else if( sprite.sleeping ) {
                g.bitmapPaint.setColorFilter(new PorterDuffColorFilter(0x80FFFF00, PorterDuff.Mode.SRC_ATOP));
            }
            else if( sprite.buffed && (frameIndex % 2 == 0) ) {
                g.bitmapPaint.setColorFilter(new PorterDuffColorFilter(0x8000FF00, PorterDuff.Mode.SRC_ATOP));
            }
            else if (sprite.cursed && (frameIndex % 2 == 0)) {
                g.bitmapPaint.setColorFilter(new PorterDuffColorFilter(0x80FF0000, PorterDuff.Mode.SRC_ATOP));
            }
        }

        for( int i = 0; i < frameSet.frameIds[frameIndex].length; i ++ ) {
        	// The image is fetched for every part before the scale check, since the unscaled
        	// branch needs its width for placement too.
        	GameBitmap image = spriteBank.getNamedImage(spriteDef.path, (frameSet.frameIds[frameIndex][i] - 1) & 0xFF);

            if (sprite != null && sprite.scaleTenths != 10) {
            	// Size before resizing, passed to drawMirrored along with the scaled position.
            	int oriW = image.bitmap.getWidth();
            	int oriH = image.bitmap.getHeight();

            	image.resize(image.bitmap.getWidth() * sprite.scaleTenths / 10, image.bitmap.getHeight() * sprite.scaleTenths / 10);

            	int ox = x - ((int) image.getWidth() + frameSet.offsetX[frameIndex][i] * sprite.scaleTenths / 10);
            	int oy = y + frameSet.offsetY[frameIndex][i] * sprite.scaleTenths / 10;

            	image.drawMirrored(g, ox, oy, oriW, oriH);
            }
            else {
                g.drawImageMirrored(image, x - ((int) image.getWidth() + frameSet.offsetX[frameIndex][i]), y + frameSet.offsetY[frameIndex][i], 20);
            }
        }

        // The frame advances only after every part is drawn, as in drawSprite.
        advanceFrame();

        g.bitmapPaint.setColorFilter(null);

        if (sprite != null) {
            if( sprite.shieldAmount > 0 ) {
                this.spriteBank.drawImageScaled(g, 1, (int)((now() / 300) % 2) + 9, sprite.mapX - sprite.width / 2 - 20, sprite.mapY - sprite.height - 25, sprite.width + 40, sprite.height + 50, 20);
            }

            if(sprite.hasted && sprite.state < 9) {
                this.spriteBank.drawImageAnchor(g, 1, (int)((now() / 200) % 2) + 11, sprite.mapX, sprite.mapY - sprite.height - 10, 33);
            }
        }
    }
}
