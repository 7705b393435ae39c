/*
 * A container widget that keeps child WidgetNodes, draws them in the order they were added, and
 * offers touch events to them from the last added to the first. Drawing either clips each child to
 * its bounds and shifts it by the negated scroll offset, or, with clipChildren off, lets each
 * child render itself. touchLock and dragOwner are static, so all widgets share them; SliderBar
 * reads and writes both.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;

public class PanelGroup extends WidgetNode
{
    /**
     * Shared by every widget: while touchLock is non-null, SliderBar refuses touches, and
     * dragOwner names the widget being dragged.
     */
    static Object touchLock;
    static Object dragOwner;
    /**
     * Scroll offsets set by applyScroll; render draws the children shifted by their negation.
     */
    int offsetX;
    int offsetY;
    int baseX;
    /**
     * True by default; false skips both clipping and scroll offsets in draw.
     */
    boolean clipChildren;
    
    public PanelGroup() {
        this.baseX = 0;
        this.clipChildren = true;
    }
    
    /**
     * Indexes follow the order in which children were added.
     */
    final WidgetNode getChild(final int childIndex) {
        return (WidgetNode) this.children.get(childIndex);
    }
    
    /**
     * Linear search that returns the first child with a matching id, or null if none matches.
     */
    protected final WidgetNode findChild(final int id) {
        for (int i = 0; i < this.children.size(); ++i) {
            if (id == ((WidgetNode) this.children.get(i)).id) {
                return (WidgetNode) this.children.get(i);
            }
        }
        return null;
    }
    
    /**
     * Widgets flagged hud ignore the offset: value 50 with offset 20 gives 70, or 50 for a hud
     * widget.
     */
    static int applyOffset(final WidgetNode widgetNode, final int value, final int offset) {
        return value + (widgetNode.hud ? 0 : offset);
    }
    
    /**
     * A null scroller is ignored; its offset goes to X or Y according to its horizontal flag.
     */
    public final void applyScroll(final FlingScroller flingScroller) {
        if (flingScroller != null) {
            if (flingScroller.horizontal) {
                this.offsetX = flingScroller.offset;
            }
            else {
                this.offsetY = flingScroller.offset;
            }
        }
    }
    
    @Override
    public void render(final GameCanvas gameCanvas) {
        this.draw(gameCanvas, -this.offsetX, -this.offsetY);
    }
    
    @Override
    public void draw(final GameCanvas gameCanvas, int dx, int dy) {
        for (int i = 0; i < this.children.size(); ++i) {
            final WidgetNode widgetNode = (WidgetNode) this.children.get(i);
            // from the first fixed child on, the scroll offset is no longer applied
            if (widgetNode.hud) {
                dy = 0;
                dx = 0;
            }
            if (this.clipChildren) {
                gameCanvas.pushClip();
                gameCanvas.setClip(widgetNode.boundX + dx, widgetNode.boundY + dy, widgetNode.boundWidth, widgetNode.boundHeight);
                widgetNode.draw(gameCanvas, widgetNode.boundX + dx, widgetNode.boundY + dy);
                gameCanvas.popClip();
            }
            else {
                // This path ignores dx and dy, so neither scrolling nor clipping applies.
                widgetNode.render(gameCanvas);
            }
        }
    }
    
    @Override
    public boolean onTouchDown(final int x, final int y) {
        this.touchedIndex = -1;
        // The last-added child, drawn on top, is asked first; the first one to return true stops
        // the search.
        for (int i = this.children.size() - 1; i >= 0; --i) {
            if (((WidgetNode) this.children.get(i)).onTouchDown(x, y)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean onTouchUp(final int x, final int y) {
        for (int i = this.children.size() - 1; i >= 0; --i) {
            if (((WidgetNode) this.children.get(i)).onTouchUp(x, y)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean onTouchMove(final int x, final int y) {
        for (int i = this.children.size() - 1; i >= 0; --i) {
            if (((WidgetNode) this.children.get(i)).onTouchMove(x, y)) {
                return true;
            }
        }
        return false;
    }
    
    static {
        PanelGroup.touchLock = null;
        PanelGroup.dragOwner = null;
    }
}
