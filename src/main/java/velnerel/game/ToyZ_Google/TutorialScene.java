/*
 * Shows a tutorial of pages 0..8, loading imgTuto/<step>.jpg on demand, with a next button. A
 * button press arrives through setIndex and is applied by onUpdate after each render: it advances
 * the page and frees the old image. On page 8 the button is removed, and a tap in a 200 by 300
 * area sets the main menu's sub-state to 8000. onEnter stops sound, turns on auto play and resets
 * to page 0.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameBitmap;
import velnerel.lib.GameCanvas;
import velnerel.lib.GameView;

public final class TutorialScene extends PanelGroup
{
  GameBitmap tutorialImage = null;
  int step = 0;
  
  AnimatedButton nextButton = null;
  
  public final void render(GameCanvas gc) {
      if (step < 9) {

          if (tutorialImage == null) {
              try {
                  // A failed load leaves the image null, so it is tried again on the next frame.
                  tutorialImage = GameBitmap.loadFromAsset("imgTuto/"+step+".jpg");
              }
              catch (Exception e)
              {
              }
          }
          gc.drawImage(tutorialImage, 0, 0);
      }
      super.render(gc);
      onUpdate();
  }

  public final boolean onTouchDown(int x, int y)
  {
    super.onTouchDown(x, y);
    if (step == 8) {
      int i = boundX;
      int j = boundY + 500;

      // on the last page a tap inside this area moves the main menu on
      if ((x > i) && (y > j) && 
        (i + 200 > x) && (j + 300 > y)) {
        root.mainMenu.subState = 8000;
      }
    }

    return true;
  }

  final void onEnter()
  {
    sound.stopAll();
    
    BattleScreen.autoPlay = true;
    super.clearChildren();
    
    if (tutorialImage != null) {
      tutorialImage.release();
    }
    tutorialImage = null;
    step = 0;
    nextButton = new AnimatedButton(GameView.centerX + 155 + 140, GameView.centerY - 20, 
      drawer.getImage(29, 2));
    nextButton.tag = new ClickAction(this, 1);
    nextButton.mode = 1;
    super.addChild(nextButton);
    clipChildren = false;
  }

  public final boolean onTouchMove(int x, int y) {
    super.onTouchMove(x, y);
    return true;
  }

  public final void onUpdate() {
    int i = super.pendingIndex;
    if (i == -1) {
        return;
    }else {
      // Only indices below 2 turn the page; any other index is just cleared.
      if (i < 2) {
        step += 1;
        if (tutorialImage != null) {
          tutorialImage.release();
        }
        tutorialImage = null;
        // On the last page the next button is removed, so only the tap area can move on.
        if (step == 8)
        {
          super.clearChildren();
        }
      }
    }
    super.pendingIndex = -1;
  }

  public final void setIndex(int index) {
    super.pendingIndex = index;
  }
}
