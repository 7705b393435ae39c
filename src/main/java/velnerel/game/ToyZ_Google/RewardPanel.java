/*
 * Shows a 5 by 5 grid of reward entries and a close button, with the text of the selected entry
 * beside them. onEnter builds the buttons, tagging the grid cells with indices 0-24 and the close
 * button with 999, and loads the text for entry 0. A touch down stores the touched child's action
 * code in touchedIndex. The onTouchMove that follows acts as the release: it makes that code
 * currentTab and sets dirty, and the next render reloads the title, description and reward before
 * drawing. Entries not unlocked in saver are drawn in grayscale, unlocked ones get a marker, and
 * the selected one gets a highlight.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameBitmap;
import velnerel.lib.GameCanvas;
import velnerel.lib.GameView;

public final class RewardPanel
   extends PanelGroup {

   String title;
   String description;
   /**
    * The text column starts at designWidth - panelWidth + 30.
    */
   final int panelWidth;
   final int maxLines;
   int reward;
   boolean dirty;
   WidgetNode hovered;
   long lastTime;
   /**
    * Holds currentTab from before the latest selection, so a change can be detected.
    */
   int previousIndex;

   public RewardPanel() {
      this.panelWidth = 320;
      this.maxLines = 1;
      this.reward = 0;
      this.dirty = false;
      this.hovered = null;
      this.lastTime = 0;
      this.previousIndex = -1;
   }

   /**
    * Must run after currentTab changes. render does this through the dirty flag.
    */
   private void loadRewardText() {
      // The text for entry n is read from tag n of file (0, 3): readLine gives the title, readTag
      // the description and offset 0 the reward value.
      textReader.loadFile(0, 3);
      textReader.seekTag(currentTab);
      title = textReader.readLine();
      description = textReader.readTag();
      reward = textReader.getOffset(0);
   }

   @Override
   public final void render(GameCanvas canvas) {
      int wrapOffset = 0;
      if (dirty) {
         loadRewardText();
         lastTime = System.currentTimeMillis();
         dirty = false;
      }

      drawer.drawImageAt(canvas, 16, 7, 0, 0);

      for (int i = 0; i < children.size(); ++i) {
         WidgetNode child = (WidgetNode) children.get(i);

         // HUD children, such as the close button, draw at their own position and skip the scroll
         // offset and grayscale.
         if (child.hud) {
            child.render(canvas);
            continue;
         }

         canvas.pushClip();
         int childX = child.boundX - this.offsetX;
         int childY = child.boundY - this.offsetY;
         if (!child.hud && !saver.hasUnlock(child.tag.actionCode))
            canvas.setGrayscale();
         child.draw(canvas, childX, childY);
         canvas.clearColorFilter();
         // hovered is replaced only when a child matches currentTab; otherwise it keeps its
         // previous value.
         if (child.tag.actionCode == this.currentTab)
            this.hovered = child;
         canvas.popClip();
      }

      if (hovered != null)
         drawer.drawImageAnchor(canvas, 16, 6, hovered.boundX - this.offsetX + (hovered.boundWidth / 2), hovered.boundY - this.offsetY + (hovered.boundHeight / 2), 3);

      for (int i = 0; i < children.size(); ++i) {
         WidgetNode child = (WidgetNode) children.get(i);
         if (!child.hud && saver.hasUnlock(child.tag.actionCode))
            drawer.drawImageAnchor(canvas, 16, 4, child.boundX + 100 - 75, child.boundY + 16, 36);
      }

      canvas.setDisabledStyle(0xffff00);
      // Word-wrap the title if it exceeds panel
      if (canvas.measureText(title) > 280f) {
         int wrapHeight = HudRenderer.drawWrapped(canvas, title,
            GameView.designWidth - 320 + 20 + 10, 260, 280);
         wrapOffset = wrapHeight - 32;
      } else {
         canvas.drawTextAligned(title, (GameView.designWidth - this.panelWidth) + 20 + 10, 260f);
      }
      canvas.setDisabledStyle(0xffffff);
      // Render description with word-wrap
      int descHeight = HudRenderer.drawWrapped(canvas, description,
         (GameView.designWidth - this.panelWidth) + 20 + 10,
         135 + 125 + 40 + wrapOffset, 280);
      canvas.setDisabledStyle(0xff0000);
      // Show reward at adjusted position (shifted down when title wraps)
      if (GameView.isKorean())
         canvas.drawTextAligned("보상:" + this.reward, (GameView.designWidth - this.panelWidth) + 20 + 10, 135 + 125 + descHeight + 40 + wrapOffset);
      else
         canvas.drawTextAligned("Reward:" + this.reward, (GameView.designWidth - this.panelWidth) + 20 + 10, 135 + 125 + descHeight + 40 + wrapOffset);
      // onUpdate runs once per render, so a pending index is handled on the next drawn frame.
      onUpdate();
   }

   @Override
   public final boolean onTouchDown(int x, int y) {
      // Touches are consumed whether or not they land inside the panel; touchedIndex stays -1 if
      // no child accepts.
      this.touchedIndex = -1;
      if (contains(x, y)) {
         for (int i = 0; i < children.size(); ++i) {
            WidgetNode child = (WidgetNode) children.get(i);
            int childX = applyOffset(child, x, this.offsetX);
            int childY = y;
            if (child.onTouchDown(childX, childY)) {
               this.touchedIndex = child.tag.actionCode;
               return true;
            }
         }
         return true;
      }
      return true;
   }

   @Override
   void onEnter() {
      clearChildren();

      AnimatedButton closeButton = new AnimatedButton(GameView.designWidth - 88, 15,
         drawer.getImage(8, 2));
      closeButton.hud = true;
      closeButton.tag = new ClickAction(this, 999);
      // Mode 1 makes the close button fire only after its press pulse ends.
      closeButton.mode = 1;
      addChild(closeButton);

      int maxSize = 98;
      int spacing = 10;
      GameBitmap cell = drawer.getImage(16, 1);
      int by = maxSize;
      for (int y = 0; y < 5; ++y) {
         int bx = spacing;
         for (int x = 0; x < 5; ++x) {
            int index = y * 5 + x;
            AnimatedButton button = new AnimatedButton(bx, by, cell);
            button.overlayImage = drawer.getImage(17, index);
            button.tag = new ClickAction(this, index);
            addChild(button);
            // Cells start at (10, 98) and step right by the cell width + 4 and down by the cell
            // height - 4, so rows overlap by 4 pixels.
            bx += (int) (cell.getWidth() + 4f);
         }
         by += (int) (cell.getHeight() - 4f);
      }

      setBounds(0, 0, GameView.designWidth, GameView.designHeight);
      currentTab = 0;
      previousIndex = currentTab;
      lastTime = System.currentTimeMillis();
      // Called directly here because dirty is not set on entry.
      loadRewardText();
   }

   @Override
   public final boolean onTouchMove(int x, int y) {
      for (int i = 0; i < children.size(); ++i) {
         WidgetNode child = (WidgetNode) children.get(i);
         int childX = applyOffset(child, x, this.offsetX);
         int childY = y;
         if (!child.onTouchMove(childX, childY))
            continue;
         if (tag != null)
            tag.trigger();
         // Releasing the close button resets touchedIndex instead of changing currentTab; its own
         // action fires later from its draw.
         if (child.tag.actionCode == 999) {
            touchedIndex = -1;
         } else {
            previousIndex = currentTab;
            currentTab = touchedIndex;
            if (previousIndex != currentTab)
               dirty = true;
         }
         break;
      }
      touchedIndex = -1;
      return true;
   }

   @Override
   public final void onUpdate() {
      // Sound 3 plays for any pending index, but only 900 and 999 are passed on to
      // saver.nextScreen; the value is then cleared.
      if (pendingIndex != -1) {
         sound.playSound(3, false);
         if (pendingIndex == 900 || pendingIndex == 999)
            saver.nextScreen = pendingIndex;
         pendingIndex = -1;
      }
   }
}
