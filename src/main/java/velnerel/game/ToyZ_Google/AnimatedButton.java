/*
 * Implements a colour-filled or image-backed button that draws itself in several visual states and
 * fires its ClickAction when the touch is released. onTouchDown marks it pressed and claims
 * PanelGroup.dragOwner. onTouchMove then acts as the release: it clears pressed and, if the point
 * is still inside, either fires tag at once (mode 0) or, in mode 1, takes PanelGroup.touchLock and
 * records pressTime. In mode 1, draw plays a 300 ms size pulse from pressTime and fires tag and
 * frees the lock only when the pulse ends. render adds an optional linear slide started by
 * startMove.
 */
package velnerel.game.ToyZ_Google;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import velnerel.lib.GameBitmap;
import velnerel.lib.GameCanvas;
import velnerel.lib.MathUtil;

public final class AnimatedButton
   extends WidgetNode {

   /**
    * Slide state for render: target* is where the slide begins, moveDuration is its length in
    * milliseconds, and cur* is the last drawn position.
    */
   int targetX, targetY, moveDuration;
   long moveStart;
   int curX, curY;
   GameBitmap image = null;
   GameBitmap pressedImage = null,
      overlayImage = null,
      disabledImage = null;

   boolean highlighted = false;
   public int fillColor = 0,
      tint = 16777215,
      hitBoost = 0;
   public String label = "";
   /**
    * At 0 the action fires on release; any other value defers it until the pulse animation in draw
    * finishes.
    */
   int mode = 0;
   boolean moving = false,
      placed = false;
   int linkId;

   boolean grayscale = false;
   boolean selectedNow = false;
   long pressTime = 0;

   public AnimatedButton(int x, int y) {
      setBounds(x, y, 400, 50);
   }

   /**
    * The third and fourth arguments become width and height. fillColor and tint are always set to
    * 255 and 0.
    */
   public AnimatedButton(int x, int y, int width, int height) {
      this.fillColor = 255;
      this.tint = 0;
      setBounds(x, y, width, height);
      highlighted = false;
   }

   public AnimatedButton(int x, int y, GameBitmap image) {
      setBounds(x, y, (int) image.getWidth(), (int) image.getHeight());
      highlighted = false;
      this.image = image;
   }

   /**
    * Sets the start point to (x, y) and the clock to now; render then moves the drawn position
    * from there back to boundX/boundY. While moving is set, onTouchDown ignores touches.
    */
   final void startMove(int x, int y, int duration) {
      this.moving = true;
      this.targetX = x;
      this.curX = x;
      this.targetY = y;
      this.curY = y;
      this.moveStart = System.currentTimeMillis();
      moveDuration = duration;
   }

   @Override
   public final void render(GameCanvas canvas) {
      if (moving) {
         long elapsed = System.currentTimeMillis() - this.moveStart;
         int deltaX = Math.abs(targetX - this.boundX);
         int deltaY = Math.abs(targetY - this.boundY);
         // Clamping elapsed makes the last frame land exactly on the bound position and ends the
         // slide.
         if (elapsed >= this.moveDuration) {
            elapsed = this.moveDuration;
            moving = false;
         }
         // Each sign points from the target toward the bound, so the offset carries the drawn
         // point toward boundX/boundY. Example: boundX 100, targetX 300, duration 500 and elapsed
         // 250 give deltaX 200, sign -1 and curX 300 - 100 = 200; at elapsed 500 curX is 100.
         int signX = targetX > this.boundX ? -1 : 1;
         int signY = targetY > this.boundY ? -1 : 1;
         curX = targetX + (int) (deltaX * elapsed / this.moveDuration * signX);
         curY = targetY + (int) (deltaY * elapsed / this.moveDuration * signY);
         draw(canvas, curX, curY);
      } else {
         draw(canvas, boundX, boundY);
      }
   }

   @Override
   public final void draw(GameCanvas canvas, int x, int y) {
      double easedScale;
      if (!enabled || hidden)
         return;
      if (grayscale)
         canvas.setGrayscale();

      if (pressed) {
         if (pressedImage == null) {
            if (this.image == null) {
               // With no images, the pressed look inverts the RGB of the fill and text by XOR with
               // 0xffffff; for the sized constructor, fill 255 becomes 0xffff00 and text 0 becomes
               // 0xffffff.
               canvas.fillRoundRect(x, y, boundWidth, boundHeight, 5, fillColor ^ 0xffffff);
               if (label != "") {
                  canvas.setTextColorAndStyle(tint ^ 0xffffff, -1);
                  canvas.drawTextAligned(label, x + boundWidth / 2, y + boundHeight / 2, 3);
               }
            } else {
               // Without a pressed image, the normal image is drawn at half alpha, and alpha is
               // set back to 255 afterwards so later draws are unaffected.
               canvas.setAlpha(128);
               canvas.drawImage(image, x, y);
               if (overlayImage != null) {
                  canvas.drawImage(altImage
                     ? (disabledImage != null ? disabledImage : overlayImage)
                     : overlayImage,
                     x, y);
               }
               canvas.setAlpha(255);
            }
         } else {
            canvas.drawImage(pressedImage, x, y);
         }
      } else if (image == null) {
         canvas.fillRoundRect(x, y, boundWidth, boundHeight, 5, fillColor);
         if (label != "") {
            canvas.setTextColorAndStyle(tint, -1);
            canvas.drawTextAligned(label, x + boundWidth / 2, y + boundHeight / 2, 3);
         }
      } else if (altImage) {
         // altImage buttons never accept touches, because onTouchDown rejects them, and they draw
         // one of three looks. The 0x80000000 SRC_ATOP filter darkens the drawn pixels; the
         // selected and plain looks skip it when a disabledImage exists.
         if (selectedNow) {
            if (disabledImage == null)
               canvas.bitmapPaint.setColorFilter(new PorterDuffColorFilter(0x80000000, PorterDuff.Mode.SRC_ATOP));
            if (overlayImage != null)
               canvas.drawImage(overlayImage, x, y);
            canvas.drawImage(image, x, y);
            canvas.bitmapPaint.setColorFilter(null);
         } else if (highlighted) {
            canvas.bitmapPaint.setColorFilter(new PorterDuffColorFilter(0x80000000, PorterDuff.Mode.SRC_ATOP));
            canvas.drawImage(image, x, y);
            if (overlayImage != null) {
               canvas.drawImage(disabledImage != null ? disabledImage
                     : overlayImage,
                  x, y);
            }
            canvas.bitmapPaint.setColorFilter(null);
         } else {
            if (disabledImage == null)
               canvas.bitmapPaint.setColorFilter(new PorterDuffColorFilter(0x80000000, PorterDuff.Mode.SRC_ATOP));
            canvas.drawImage(image, x, y);
            if (overlayImage != null) {
               canvas.drawImage(disabledImage != null ? disabledImage
                     : overlayImage,
                  x, y);
            }
            canvas.bitmapPaint.setColorFilter(null);
         }
      } else {
         if (mode == 0) {
            canvas.drawImage(image, x, y);
            if (overlayImage != null)
               canvas.drawImage(overlayImage, x, y);
         } else {
            long elapsed = System.currentTimeMillis() - this.pressTime;
            if (elapsed > 300)
               elapsed = 300;
            // Maps 0-300 ms of elapsed time onto 0-180 for MathUtil.dirX, so easedScale is 1 plus
            // a tenth of the dirX value.
            double triAngle = (double) (180L * elapsed / 300);
            easedScale = (100.0 + MathUtil.dirX(triAngle) * 10.0) / 100.0;
            // When the pulse ends, the width is reset to the bitmap's own width. The pending
            // action fires only if this button still holds touchLock, and freeing the lock first
            // keeps it from firing again on later frames.
            if (elapsed == 300) {
               image.setWidthKeepAspect(image.bitmap.getWidth());
               canvas.drawImage(image, x, y);
               if (PanelGroup.touchLock == this) {
                  PanelGroup.touchLock = null;
                  if (tag != null)
                     tag.trigger();
               }
            } else {
               image.setWidthKeepAspect((int) (image.bitmap.getWidth() * easedScale));
               // During the pulse the scaled image is drawn with anchor 3 at the unscaled bitmap's
               // centre offset, whereas the final frame uses drawImage at x, y.
               image.draw(canvas, x + image.bitmap.getWidth() / 2,
                  y + image.bitmap.getHeight() / 2, 3);
            }
            if (overlayImage != null)
               canvas.drawImage(overlayImage, x, y);
         }
      }

      canvas.clearColorFilter();
   }

   @Override
   public final boolean onTouchDown(int x, int y) {
      // While another mode 1 button holds touchLock mid-pulse, no button can be pressed.
      if (enabled && PanelGroup.touchLock == null && !altImage && !moving && contains(x, y)) {
         pressed = true;
         PanelGroup.dragOwner = this;
         return true;
      }
      return false;
   }

   @Override
   public final boolean onTouchMove(int x, int y) {
      // Any move clears the pressed look; the action fires only for the button that took the down
      // press, and only if the point is still inside it.
      pressed = false;
      if (PanelGroup.touchLock == null && PanelGroup.dragOwner == this && contains(x, y)) {
         // A button disabled between press and release gives up dragOwner without firing.
         if (!enabled) {
            PanelGroup.dragOwner = null;
            return false;
         }
         if (mode == 1) {
            PanelGroup.touchLock = this;
            pressTime = System.currentTimeMillis();
         } else if (tag != null) {
            tag.trigger();
         }
         PanelGroup.dragOwner = null;
         return true;
      }
      return false;
   }
}
