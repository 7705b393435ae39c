/*
 * A horizontal slider that holds a value from 0 to 100 percent. It draws a track, an icon shown
 * only over the filled part, and a knob at the current value. render derives the knob position
 * from percent, and contains tests against that position, so the knob can be grabbed only after a
 * render. A touch-down on the knob claims PanelGroup.dragOwner; onTouchUp moves the value while
 * dragging; onTouchMove sets the final value, fires the tag and releases the drag.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameBitmap;
import velnerel.lib.GameCanvas;

public final class SliderBar extends WidgetNode
{
    GameBitmap trackImage;
    GameBitmap knobImage;
    GameBitmap iconImage;
    /**
     * Kept within 0 to 100 by setPercentFromX; the constructor takes its value unchecked.
     */
    int percent;
    int knobX;
    int knobY;
    int labelDx;
    int labelDy;
    
    public SliderBar(final GameBitmap iconImage, final GameBitmap trackImage, final GameBitmap knobImage, final int percent) {
        this.percent = 100;
        this.knobX = 0;
        this.knobY = 0;
        this.labelDx = 0;
        this.labelDy = 0;
        this.trackImage = trackImage;
        this.iconImage = iconImage;
        this.knobImage = knobImage;
        this.percent = percent;
    }
    
    /**
     * Fixed icon offset of 14, 13 inside the track; without this call the icon sits at the track's
     * corner.
     */
    public final void setLabelOffset() {
        this.labelDx = 14;
        this.labelDy = 13;
    }
    
    private void setPercentFromX(final int x) {
        // x is clamped to the bounds, and the formula reduces to (clamped - boundX) * 100 /
        // boundWidth. With boundX 100 and boundWidth 200, x 150 gives 25. boundWidth must be
        // non-zero.
        int clamped = x;
        if (x < this.boundX) {
            clamped = this.boundX;
        }
        else if (x > this.boundX + this.boundWidth) {
            clamped = this.boundX + this.boundWidth;
        }
        this.percent = (this.boundWidth - (this.boundX + this.boundWidth - clamped)) * 100 / this.boundWidth;
    }
    
    @Override
    public final void render(final GameCanvas gameCanvas) {
        // filled is measured in track-image pixels, while setPercentFromX measures against
        // boundWidth.
        final int filled = (int)this.trackImage.getWidth() * this.percent / 100;
        this.knobX = this.boundX + filled;
        // contains treats (knobX, knobY) as the knob's centre, level with the middle of the track.
        this.knobY = this.boundY + (int)this.trackImage.getHeight() / 2;
        gameCanvas.drawImage(this.trackImage, this.boundX, this.boundY);
        gameCanvas.pushClip();
        // Clipping to the filled width shows the icon only up to the knob.
        gameCanvas.setClip(this.boundX, this.boundY, filled, (int)this.trackImage.getHeight());
        gameCanvas.drawImage(this.iconImage, this.boundX + this.labelDx, this.boundY + this.labelDy);
        gameCanvas.popClip();
        gameCanvas.drawImage(this.knobImage, this.knobX, this.knobY, 3);
    }
    
    @Override
    public final boolean onTouchDown(final int x, final int y) {
        // Only a touch on the knob itself, while the slider is enabled and no touchLock is held,
        // starts a drag.
        if (PanelGroup.touchLock == null && this.enabled && this.contains(x, y)) {
            PanelGroup.dragOwner = this;
            return true;
        }
        return false;
    }
    
    @Override
    public final boolean onTouchMove(final int x, final int y) {
        // The release (widgets take onTouchMove as the release, see MainGameScene) after a
        // touch-down on the knob sets the value and fires the tag. Clearing dragOwner ends the drag.
        if (PanelGroup.touchLock != null || PanelGroup.dragOwner != this) {
            return false;
        }
        this.setPercentFromX(x);
        if (this.tag != null) {
            this.tag.trigger();
        }
        PanelGroup.dragOwner = null;
        return true;
    }
    
    @Override
    public final boolean contains(final int x, final int y) {
        // The knob's box is centred on the position from the last render.
        final int left = this.knobX - (int)this.knobImage.getWidth() / 2;
        final int top = this.knobY - (int)this.knobImage.getHeight() / 2;
        return x >= left && x < left + this.knobImage.getWidth() && y >= top && y < top + this.knobImage.getHeight();
    }
    
    @Override
    public final boolean onTouchUp(final int x, final int y) {
        // The drag (onTouchUp here): each move sets the value, so the knob follows the finger,
        // without firing the tag. Returning false lets other widgets see the move.
        if (PanelGroup.dragOwner == this) {
            this.setPercentFromX(x);
        }
        return false;
    }
}
