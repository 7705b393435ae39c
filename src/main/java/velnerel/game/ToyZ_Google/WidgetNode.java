/*
 * Base node for the UI tree. It holds a half-open bounding box, a raw child list whose elements
 * callers cast to WidgetNode, and static shared services (images, text, sound, sprites, save data)
 * used by every widget. Its render, draw, touch and lifecycle hooks do nothing, returning false
 * where a boolean is needed, so subclasses supply all behaviour.
 */
package velnerel.game.ToyZ_Google;

import java.util.ArrayList;
import velnerel.lib.GameCanvas;
import velnerel.lib.MarkupTextReader;
import velnerel.lib.SoundPlayer;
import velnerel.lib.DataFile;
import velnerel.lib.sprite.SpriteCache;

public class WidgetNode
   extends BaseSprite {

   public static ImageCache drawer;
   public static MainGameScene root;
   public static MainGame2 saver;
   public static HudRenderer painter;
   public static SoundPlayer sound;
   public static SpriteCache sprites;
   public static MarkupTextReader textReader;
   public static DataFile dataFile;

   public int boundX;
   public int boundY;
   public int boundWidth;
   public int boundHeight;
   public int tileIndex;
   public int tileCount;

   public int spareT = 0;

   /**
    * currentTab is the selected entry in panels; touchedIndex is the action code found on touch
    * down, or -1 for none.
    */
   protected int currentTab = 0;
   protected int touchedIndex = -1;
   boolean pressed = false;
   boolean altImage = false;
   boolean enabled = true;
   boolean hud = false;
   boolean hidden = false;
   public int id;
   int[] stats = new int[5];
   long nextTick;
   public WidgetNode parent = null;
   protected ArrayList children = new ArrayList();
   /**
    * Set by setIndex; -1 means nothing is pending.
    */
   public int pendingIndex = -1;
   public ClickAction tag = null;

   /**
    * Gives a pulse up to scale. phase rises from 0 to 160 over 300 ms, and values above 130 are
    * folded to 260 - phase, so the result peaks near 130 and ends at exactly 100 percent. Example:
    * with scale 50, 240 ms gives phase 128 and returns 64, and 300 ms returns 50.
    */
   static int pulseValue(long startTime, int scale) {
      int elapsed = (int) (System.currentTimeMillis() - startTime);
      int clamped = elapsed <= 300 ? elapsed : 300;
      int phase = clamped * 160 / 300;
      if (phase > 130)
         phase = 100 - (phase - 160);
      return phase * scale / 100;
   }

   public void setBounds(int x, int y, int width, int height) {
      boundX = x;
      boundY = y;
      boundWidth = width;
      boundHeight = height;
   }

   /**
    * Null children are ignored; insertChild has no such check.
    */
   protected final void addChild(WidgetNode child) {
      if (child != null) {
         child.parent = this;
         children.add(child);
      }
   }

   final void insertChild(WidgetNode child, int index) {
      child.parent = this;
      children.add(index, child);
   }

   @Override
   public void render(GameCanvas canvas) {
      return;
   }

   public void draw(GameCanvas canvas, int x, int y) {
      return;
   }

   public boolean onTouchDown(int x, int y) {
      return false;
   }

   void onEnter() {
      return;
   }

   public boolean onTouchUp(int x, int y) {
      return false;
   }

   void onExit() {
      return;
   }

   public boolean onTouchMove(int x, int y) {
      return false;
   }

   final void clearChildren() {
      if (children.size() > 0)
         children.clear();
   }

   /**
    * The right and bottom edges are excluded.
    */
   public boolean contains(int x, int y) {
      return x >= boundX
         && x < boundX + boundWidth
         && y >= boundY
         && y < boundY + boundHeight;
   }

   public void onUpdate() {
      return;
   }

   public void setIndex(int index) {
      pendingIndex = index;
   }
}
