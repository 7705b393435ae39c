/*
 * Runs the top-level loop on StatefulScene's state stack. loadGame must run first: until it sets
 * started, draw does nothing. It reads TZ2.cfg, or creates and saves defaults, and then reads or
 * resets the TZ.prt check values. Each draw either shows a blocking notice while Crypt.state is
 * positive, or steps the state machine: state 0 renders mainMenu, and state 1 builds, animates and
 * closes the dialog pushed by openDialog. A positive Crypt.errorFlag adds a counted notice that
 * ends with the check values saved and an exit request.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.ArmActivity;
import velnerel.lib.DataFile;
import velnerel.lib.EventReport;
import velnerel.lib.GameCanvas;
import velnerel.lib.GameView;

/**
 * The top scene: it loads and saves the config files, routes touches to the current scene, runs
 * the message dialog and shows the crack notice.
 */
public final class MainGameScene extends StatefulScene
{
      
  int dialogChoice;
  /**
   * Bit flags saved in TZ2.cfg; newGame sets bits 0 to 2, so a fresh game has stage 7.
   */
  int stage;
  /**
   * Wall-clock time in ms after which an open dialog closes with its clicked index; -1 turns this
   * off.
   */
  long deadline;
  /**
   * Panel size, recomputed on the first frame of each dialog and reused by every later frame of
   * it.
   */
  int panelHeight;
  int panelWidth;
  int dialogId;
  int frameStyle;
  /**
   * When not negative, this item is marked clicked in the next dialog; openDialog resets it to -1.
   */
  int selectedIndex;
  int pendingIndex2;
  MainGame2 mainMenu = new MainGame2();
  /**
   * Both arrays go to formatText; the labels are nulled when a dialog closes with a choice.
   */
  long[] times = new long[10];
  String[] labels = new String[10];
  /**
   * Saved as a long in TZ2.cfg; draw copies a positive ArmActivity.spentPoints into it.
   */
  long lastTimestamp = 0L;
  boolean started = false;
  FileDownloader downloader = null;
  int bonusPoints = 0;
  int bonusLimit = 0;
  
  /**
   * Returns a value in [min, max] for max >= min. The remainder of a random int by the size lies
   * in (-size, size), and abs turns it into 0..size-1. Example: 1001 and 1599 give size 599, so
   * the result is 1001..1599.
   */
  public static int randomRange(int min, int max)
  {
    return Math.abs(TD.random.nextInt() % (max - min + 1)) + min;
  }

  /**
   * Returns 0..max-1 for a positive max; a max of 0 throws ArithmeticException from the remainder.
   */
  public static int randomBelow(int max)
  {
    return Math.abs(TD.random.nextInt() % max);
  }

  /**
   * alpha is a percentage of full opacity: 50 becomes 50 * 255 / 100 = 127. Opacity returns to 255
   * afterwards, so later drawing is not faded.
   */
  static void drawFade(GameCanvas gc, int alpha)
  {
    gc.setAlpha(alpha * 255 / 100);
    gc.setColor(0);
    gc.fillRect(0, 0, GameView.designWidth, GameView.designHeight);
    gc.setAlpha(255);
  }

  /**
   * The remainder by 21, after abs, is 0..20, so the result is -10..10.
   */
  public static int randomOffset()
  {
    return Math.abs(TD.random.nextInt() % 21) - 10;
  }

  /**
   * Writes mode, then state, the order loadGame reads them in. Returns false without writing if
   * the file will not open.
   */
  static boolean saveCheckState()
  {
    if (dataFile.open("TZ.prt", true)) {
      dataFile.writeInt(Crypt.mode);
      dataFile.writeInt(Crypt.state);
      dataFile.close();
      return true; 
    }else{
      return false;
    }
  }
  
  static void resetCheckState()
  {
        Crypt.mode = 0;
        Crypt.state = 0;
  }

  /**
   * Reads must follow saveGame's write order: delta offset, stage, version, sfx volume, music
   * volume, timestamp.
   */
  public final void loadGame()
  {
    started = true;
    if (currentScene == null) {
      currentScene=this.mainMenu;
    }

    // the config is there but cannot be opened: show the error state
    if (DataFile.exists( "TZ2.cfg")) {
      if (!dataFile.open("TZ2.cfg", false))
      {
          mainMenu.sceneState = 11;
          return;
      }
      dataFile.close();
    }

    // When the config could not be read, newGame builds defaults and they are saved at once.
    boolean bool = false;
    if (dataFile.open("TZ2.cfg", false)) {
      Crypt.deltaOffset = dataFile.readInt();
      stage = dataFile.readInt();
      // This int is skipped; saveGame writes sound.configVersion in this slot.
      dataFile.readInt();

      sound.init();

      sound.sfxVolume = dataFile.readInt();
      sound.musicVolume = dataFile.readInt();

      lastTimestamp = dataFile.readLong();

      dataFile.close();
      bool = true;
    } else {
        newGame();
        bool = false;
    }

     if (!bool) {
            saveGame();
    }

    bool = false;
    // The check values follow the same pattern: a missing or unreadable TZ.prt resets both to 0
    // and saves them.
    if (dataFile.open("TZ.prt", false)) {
      Crypt.mode = dataFile.readInt();
      Crypt.state = dataFile.readInt();
      dataFile.close();
      bool = true;
    } else {
      resetCheckState();
        bool = false;
    }

     if (!bool) {
      saveCheckState();
    }
  }
  
  public final boolean onTouchDown(int x, int y)
  {
    boolean bool = false;
    // While Crypt.state is positive, any tap requests exit instead of reaching a scene.
    if (Crypt.state > 0) {
      GameView.requestExit();
    } else {
      bool = currentScene.onTouchDown(x, y);
    }
    return bool;
  }

  /**
   * Pushing state 1 keeps the previous state on the stack, so popState returns there when the
   * dialog closes. Setting lastState to -1 makes updateState zero the sub-state and frame count on
   * the next draw, and sub-state 0 then builds the dialog. A deadline of -1 turns off timed
   * closing.
   */
  final void openDialog(int id)
  {
    textReader.loadFile(0, 0);

    dialogId = id;

    pushState(1);

    lastState=-1;

    deadline = -1L;

    selectedIndex = -1;
    pendingIndex2 = -1;
  }

  public final void draw(GameCanvas gc)
  {
      
    if(started){
    
    // The spent value is taken once: it is stored, saved, then zeroed so the next frame does not
    // save again.
    if (ArmActivity.spentPoints > 0) {
        lastTimestamp = ArmActivity.spentPoints;
        ArmActivity.spentPoints = 0;

        saveGame();
    }

      // While Crypt.state is positive, this notice replaces all scene drawing and the state
      // machine does not advance.
      if (Crypt.state > 0) {

          gc.setColor(8421504);
          gc.fillRect(0, 0, GameView.designWidth, GameView.designHeight);
          gc.fillRoundRect(GameView.centerX - 424, GameView.centerY - 154, 848, 308, 8, 16777215);
          gc.fillRoundRect(GameView.centerX - 420, GameView.centerY - 150, 840, 300, 8, 0);
          gc.setTextColorAndStyle(16711680, -2);
          int i = GameView.centerX;
          int j = GameView.centerY - 40;
          gc.drawTextAligned("<<<< Notice >>>>", i, j, 0x3);
          gc.drawTextAligned("An illegal crack application has been found. Sorry!", i, j + 60, 0x3);
      } else {
          updateState();
          switch (sceneState) {
          case 0:
              mainMenu.renderFrame(gc);
              break;
          case 1:
              // the message dialog dialogId
              switch (subState) {
              case 0:
                  // The dialog is built only on the first frame of sub-state 0 (stateFrames 0).
                  // animateStep runs every frame until it reports the panel done.
                  if (stateFrames == 0) {
                      clipToScreen(gc);
                      textReader.seekTag(dialogId);
                      // Style 3 gets a panel 80 wider and 100 taller.
                      if (textReader.getOffset(1) == 3) {
                          panelWidth = Crypt.screenWidth + 80;
                          panelHeight = Crypt.screenHeight + 100;
                      } else {
                          panelWidth = Crypt.screenWidth;
                          panelHeight = Crypt.screenHeight;
                      }
                      RichTextView dialog;
                      // Dialog 50 sits 8 pixels further left and receives mainMenu.context through
                      // setSelected. Dialog 0 chooses its constructor by screen class, using the
                      // byte form on compact screens.
                      if (dialogId == 50) {
                          dialog = new RichTextView(GameView.centerX - (panelWidth >> 1) - 8, GameView.centerY - ((panelHeight >> 1) + 5),
                                  panelWidth, panelHeight);
                          dialog.setSelected(mainMenu.context);
                      } else if (dialogId == 0) {
                          if (GameView.isCompactScreen()) {
                              dialog = new RichTextView(GameView.centerX - (panelWidth >> 1), GameView.centerY - ((panelHeight >> 1) + 5),
                                      panelWidth, panelHeight, (byte) 0);
                          } else if (GameView.isStandardScreen()) {
                              dialog = new RichTextView(GameView.centerX - (panelWidth >> 1), GameView.centerY - ((panelHeight >> 1) + 5),
                                      panelWidth, panelHeight);
                          } else {
                              dialog = new RichTextView(GameView.centerX - (panelWidth >> 1), GameView.centerY - ((panelHeight >> 1) + 5),
                                      panelWidth, panelHeight);
                          }
                      } else {
                          dialog = new RichTextView(GameView.centerX - (panelWidth >> 1), GameView.centerY - ((panelHeight >> 1) + 5),
                                  panelWidth, panelHeight);
                      }
                      dialog.formatText(textReader, dialogId, times, labels);
                      dialog.tag = new ClickAction(this, 1);
                      currentScene = dialog;
                      // A pending selectedIndex overrides the default clicked item read from the
                      // text.
                      if (selectedIndex >= 0) {
                          dialog.clickedIndex = selectedIndex;
                      } else {
                          dialog.clickedIndex = textReader.getOffset(0);
                      }
                      dialog.hasScrollbar = true;
                      frameStyle = textReader.getOffset(1);
                      if (frameStyle != 3) {
                          dialog.touchState.barColor = 16777215;
                      }
                      // Short text shrinks the panel to its content plus 40 and centres it
                      // vertically. Example: a 400-pixel panel with 200 pixels of text becomes 240
                      // high.
                      if (dialog.getPixelHeight() < panelHeight - 40) {
                          dialog.updateHeight();
                          panelHeight = dialog.getPixelHeight() + 40;
                          dialog.boundY = GameView.centerY - (dialog.getPixelHeight() >> 1);
                      }
                      if (textReader.getOffset(2) != 0) {
                          dialog.addTouchRegion();
                      }
                  }
                  // When the animation completes, the sub-state moves from 0 to 1, which the
                  // default branch handles.
                  if (painter.animateStep(gc, GameView.centerX - (panelWidth >> 1), GameView.centerY - (panelHeight >> 1), panelWidth, panelHeight,
                          stateFrames, frameStyle)) {
                      subState++;
                      gc.setTextColorAndStyle(16777215, -1);
                  }
                  break;
              case 2:
                  // The chosen index is kept in dialogChoice; sub-state 999 closes with -1 instead.
                  dialogChoice = ((RichTextView) currentScene).clickedIndex;
                  // Only this path nulls the labels; the 999 path leaves them as they are.
                  for (int i = 0; i < labels.length; i++) {
                      labels[i] = null;
                  }
                  currentScene.clearChildren();
                  currentScene = mainMenu;
                  // Returns to the state that openDialog pushed.
                  popState();
                  clipToScreen(gc);
                  break;
              case 999:
                  dialogChoice = -1;
                  currentScene.clearChildren();
                  currentScene = mainMenu;
                  popState();
                  clipToScreen(gc);
                  break;
              default:
                  // Dialog 0 calls GameClock.start on every frame while it is open.
                  if (dialogId == 0) {
                      GameClock.start();
                  }
                  // The panel is redrawn fully open at progress 100 under the dialog text each
                  // frame. Once a set deadline passes, sub-state 2 closes the dialog with the
                  // clicked index.
                  painter.animateStep(gc, GameView.centerX - (panelWidth >> 1), GameView.centerY - (panelHeight >> 1), panelWidth, panelHeight,
                          100, frameStyle);
                  ((RichTextView) currentScene).render(gc);
                  if (deadline != -1L && System.currentTimeMillis() > deadline) {
                      subState = 2;
                  }
                  break;
              }
              gc.resetClip();
              break;
          default:
              break;
          }
          // crack warning: shown for 100 frames, then recorded and the activity closes
          if (Crypt.errorFlag > 0) {
              // The report is built and sent only on the first frame, because errorFlag is
              // incremented right after. Failures in it are ignored.
              if (Crypt.errorFlag == 1) {
                  try {
                      EventReport report = new EventReport();
                      report.name = "Illegal_" + report.name;
                      report.submit(-1);
                  } catch (Exception e) {}
              }
              // Pre-increment: starting from 1, the notice shows with counts 2 through 100, and
              // the next frame takes the else branch.
              if (++Crypt.errorFlag <= 100) {
                  gc.fillRoundRect(GameView.centerX - 424, GameView.centerY - 154, 848, 308, 8, 16777215);
                  gc.fillRoundRect(GameView.centerX - 420, GameView.centerY - 150, 840, 300, 8, 0);
                  gc.setTextColorAndStyle(16711680, -2);
                  int i = GameView.centerX;
                  int j = GameView.centerY - 60;
                  gc.drawTextAligned("<<<< Notice >>>>", i, j, 0x3);
                  int k = j + 40;
                  gc.drawTextAligned("An illegal crack application has been found.(" + Crypt.errorFlag + ")", i, k, 0x3);
                  gc.drawTextAligned("If you keep trying and you will not be able to enjoy the game.", i, k + 40, 0x3);
              } else {
                  // mode is saved and reloaded, so it counts endings across runs. At 2 the state
                  // becomes 707, which is positive, so later draws show the blocking notice and
                  // taps exit.
                  if (++Crypt.mode == 2) {
                      Crypt.state = 707;
                  }
                  saveCheckState();
                  Crypt.errorFlag = 0;
                  GameView.requestExit();
              }
          }
      }
      
    }
  }

  // The widgets take onTouchMove as the release and onTouchUp as the drag, so a release (UP) and a
  // drag (MOVE) are passed on under each other's name.
  public final boolean onTouchUp(int x, int y)
  {
    // While Crypt.state is positive, the event is reported as handled and no scene receives it.
    if (Crypt.state > 0) {
      return true;
    }
    return currentScene.onTouchMove(x, y);
  }
  
  public final boolean onTouchMove(int x, int y)
  {
    if (Crypt.state > 0) {
      return true;
    }
    return currentScene.onTouchUp(x, y);
  }
  
  
  /**
   * Picks a delta offset in 1001..1599, sets stage bits 0 to 2, initialises sound and marks stage
   * 0 cleared. loadGame then saves the result.
   */
  final void newGame()
  {
    Crypt.deltaOffset = randomRange(1001, 1599);

    setFlagBit(0);
    setFlagBit(1);
    setFlagBit(2);

    sound.init();

    mainMenu.markStageCleared(0);
  }

  /**
   * The write order must stay in step with loadGame's reads. Returns false without writing if the
   * file will not open.
   */
  final boolean saveGame()
  {
    boolean bool = false;
    if (dataFile.open("TZ2.cfg", true)) {
      dataFile.writeInt(Crypt.deltaOffset);
      dataFile.writeInt(stage);

      dataFile.writeInt(sound.configVersion);

      dataFile.writeInt(sound.sfxVolume);
      dataFile.writeInt(sound.musicVolume);

      dataFile.writeLong(lastTimestamp);

      dataFile.close();
      bool = true;
    }
    return bool;
  }

  private void setFlagBit(int i)
  {
    // i & 0x1F keeps the shift in 0..31, so bit 32 would wrap around to bit 0.
    stage |= 1 << (i & 0x1F);
  }

  private static void clipToScreen(GameCanvas gc)
  {
    gc.setClip(0, 0, GameView.designWidth, GameView.designHeight);
  }
  
  public final void setIndex(int i)
  {
    // Only state 1, the message dialog, reacts, by advancing its sub-state.
    switch (sceneState) {
    case 1:
      subState += 1; 
     
      break;
    }
  }
}
