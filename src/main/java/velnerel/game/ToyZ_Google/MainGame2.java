package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.GameView;
import velnerel.lib.MarkupTextReader;
import velnerel.lib.NetClient;
import velnerel.lib.TitleEffect;

/**
 * The menu hub. It owns one of each menu screen and the battle, draws the current one (sceneState),
 * passes touches on and decodes the request code a screen leaves in nextScreen (or subState) by
 * its own state. It also keeps the player's records: coins, stage bits, achievements, mastery
 * items and challenge setups, saved in Crypt.levelFiles[0].
 */
public final class MainGame2 extends StatefulScene
{
  static final int TITLE = 0, AREA = 1, STAGES = 2, CHALLENGE_RESULT = 3, RESULT = 4, CHALLENGE = 5, BATTLE = 6,
      MASTERY = 7, OPTIONS = 8, TUTORIAL = 9, BOOK = 10, ENTRY = 12, ACHIEVEMENTS = 13, CREDITS = 14, NAME = 15,
      RANK = 16, GIFT = 17;

  public int context;
  public int nextScreen;
  public BattleScreen battle;
  public int currentLevel;
  public int stageIndex;
  public int masteryTab;
  public int coins;
  public int downloadLimit = 6;
  public boolean battleRunning;
  public int bookEntry;
  public int rankMode;
  public String playerId = "";
  public String friendToAdd = "";
  public int nameLayout;
  public int[] savedCountA = new int[20];
  public int[] savedCountB = new int[20];
  public int[] savedPowerCount = new int[20];
  public int[] savedShieldCount = new int[20];

  /**
   * Mastery tiles per layout group (group 0 mode 0, 1 mode 1, 2 modes 2-5, 3 mode 6). Each row holds
   * its column flags (item id low bits; 0 = empty) and then the column images.
   */
  public int[][][] layouts = {
    { {12, 22, 0, 1}, {0, 30, 0, 2}, {31, 40, 3, 4} },
    { {20, 41, 51, 0, 1, 2}, {0, 42, 52, 0, 3, 4} },
    { {20, 0, 60, 70, 80, 90, 0, 0, 3, 7, 9, 11}, {21, 30, 61, 71, 81, 91, 1, 2, 4, 8, 10, 12},
      {22, 0, 62, 0, 0, 99, 14, 0, 5, 0, 0, 13}, {0, 0, 63, 0, 0, 0, 0, 0, 6, 0, 0, 0} },
    { {20, 0, 60, 70, 80, 90, 0, 0, 3, 7, 9, 11}, {21, 30, 61, 71, 81, 91, 1, 2, 4, 8, 10, 12},
      {0, 0, 62, 0, 0, 0, 0, 0, 5, 0, 0, 0}, {0, 0, 63, 0, 0, 0, 0, 0, 6, 0, 0, 0} },
  };
  public int[] levelOffsets = new int[7];
  public ProgressGauge[] items;

  int[] stageBits = new int[200];
  int loadedBits;
  int achievements;
  int titleFrames;
  boolean tapped;
  int shopState;
  /** The message dialog whose answer (MainGameScene.dialogChoice) the hub acts on once it closes. */
  int pendingDialog;
  /** The online request running for the name input (create ID or gift code), polled each frame. */
  NetClient request;
  long deadline;

  PanelGroup title;
  TitleEffect logo;
  StageSelectScreen areaScreen;
  StageGridScreen stageScreen;
  CountdownScreen resultScreen;
  UpgradeScreen challengeScreen;
  IntroScene challengeResult;
  StageScene mastery;
  MainMenuScene options;
  TutorialScene tutorial;
  StageSelectScreen2 book;
  ResultScreen entry;
  RewardPanel rewards;
  CreditsScreen credits;
  NameInputScreen nameInput;
  FriendRankPage rank;

  /**
   * Runs on the first frame, once WidgetNode's statics and Crypt.scale are set: creates the screens,
   * builds the mastery items from txtStage/1001 (value 1 limit, value 2 unit) and loads the records.
   */
  private void setup()
  {
    title = new PanelGroup();
    logo = new TitleEffect();
    logo.setBounds(0, 0, GameView.designWidth, GameView.designHeight);
    areaScreen = new StageSelectScreen();
    stageScreen = new StageGridScreen();
    resultScreen = new CountdownScreen();
    challengeScreen = new UpgradeScreen();
    challengeResult = new IntroScene();
    mastery = new StageScene();
    options = new MainMenuScene();
    tutorial = new TutorialScene();
    book = new StageSelectScreen2();
    entry = new ResultScreen();
    rewards = new RewardPanel();
    credits = new CreditsScreen();
    nameInput = new NameInputScreen();
    rank = new FriendRankPage();
    battle = new BattleScreen();

    int count = 0;
    for (int mode = 0; mode < 7; mode++) {
      int[][] group = layouts[mode < 2 ? mode : (mode < 6 ? 2 : 3)];
      levelOffsets[mode] = count;
      for (int row = 0; row < group.length; row++)
        for (int col = 0; col < group[row].length / 2; col++)
          if (group[row][col] != 0) count++;
    }
    items = new ProgressGauge[count];
    boolean loaded = textReader.loadFile(1, 1001);
    count = 0;
    for (int mode = 0; mode < 7; mode++) {
      int[][] group = layouts[mode < 2 ? mode : (mode < 6 ? 2 : 3)];
      for (int row = 0; row < group.length; row++)
        for (int col = 0; col < group[row].length / 2; col++)
          if (group[row][col] != 0) {
            int id = mode * 1000 + group[row][col];
            items[count] = new ProgressGauge();
            if (loaded && textReader.seekTag(id))
              items[count].init(id, textReader.getOffset(1), textReader.getOffset(2));
            else
              items[count].init(id, 0, 0);
            count++;
          }
    }
    loadRecords();
    if (dataFile.open("TZ.chg", false)) {
      char[] id = new char[dataFile.readInt()];
      for (int i = 0; i < id.length; i++)
        id[i] = (char) dataFile.readInt();
      playerId = new String(id);
      dataFile.close();
    }
    // state 11: MainGameScene found TZ2.cfg unreadable; nothing is shown and nothing saved
    if (sceneState != 11)
      open(TITLE);
  }

  public final ProgressGauge findItemById(int id)
  {
    for (int i = 0; i < items.length; i++)
      if (items[i].getBase() == id)
        return items[i];
    return null;
  }

  /** Key area*10+slot becomes playable (bit 0). */
  public final void markStageCleared(int key)
  {
    stageBits[key] |= 1;
  }

  public final boolean isStageCleared(int key)
  {
    return (stageBits[key] & 1) != 0;
  }

  /** Won at least once (one star, bit 1). */
  public final boolean isStageUnlocked(int key)
  {
    return (stageBits[key] & 2) != 0;
  }

  /** Stars won on the key, 0 to 4 (bits 1 to 4). */
  public final int countClearedStages(int key)
  {
    return Integer.bitCount(stageBits[key] & 0x1E);
  }

  public final void loadStageBits(int key)
  {
    loadedBits = stageBits[key];
  }

  public final boolean hasStageBit(int j)
  {
    return (loadedBits >> j & 1) != 0;
  }

  public final boolean hasUnlock(int id)
  {
    return (achievements >> id & 1) != 0;
  }

  /** Pays the entry's reward (txtDlg/3, its first value) once into the coins; the flag saves the records at once. */
  public final void unlockAchievement(int id, boolean save)
  {
    if (!hasUnlock(id)) {
      achievements |= 1 << id;
      // a reader of its own, as the battle may be reading WidgetNode.textReader
      MarkupTextReader text = new MarkupTextReader();
      if (text.loadFile(0, 3) && text.seekTag(id))
        coins += Crypt.scale(text.getOffset(0));
      if (save)
        saveRecords();
    }
  }

  /** True once a challenge setup was equipped for the area. */
  public final boolean hasChallengeSetup(int area)
  {
    return savedCountA[area] != 0 || savedCountB[area] != 0 || savedPowerCount[area] != 0
        || savedShieldCount[area] != 0;
  }

  /** Coins are kept unscaled in the file, as Crypt.scale changes with every start. */
  final boolean loadRecords()
  {
    if (!dataFile.open(Crypt.levelFiles[0], false))
      return false;
    coins = Crypt.scale(dataFile.readInt());
    achievements = dataFile.readInt();
    for (int i = 0; i < stageBits.length; i++)
      stageBits[i] = dataFile.readInt();
    for (int i = 0; i < items.length; i++)
      items[i].load(dataFile);
    for (int i = 0; i < 20; i++) {
      savedCountA[i] = dataFile.readInt();
      savedCountB[i] = dataFile.readInt();
      savedPowerCount[i] = dataFile.readInt();
      savedShieldCount[i] = dataFile.readInt();
    }
    dataFile.close();
    return true;
  }

  final boolean saveRecords()
  {
    if (!dataFile.open(Crypt.levelFiles[0], true))
      return false;
    dataFile.writeInt(Crypt.unscale(coins));
    dataFile.writeInt(achievements);
    for (int i = 0; i < stageBits.length; i++)
      dataFile.writeInt(stageBits[i]);
    for (int i = 0; i < items.length; i++)
      items[i].save(dataFile);
    for (int i = 0; i < 20; i++) {
      dataFile.writeInt(savedCountA[i]);
      dataFile.writeInt(savedCountB[i]);
      dataFile.writeInt(savedPowerCount[i]);
      dataFile.writeInt(savedShieldCount[i]);
    }
    dataFile.close();
    return true;
  }

  private PanelGroup screenOf(int state)
  {
    switch (state) {
    case AREA: return areaScreen;
    case STAGES: return stageScreen;
    case BATTLE: return battle;
    case RESULT: return resultScreen;
    case CHALLENGE: return challengeScreen;
    case CHALLENGE_RESULT: return challengeResult;
    case MASTERY: return mastery;
    case OPTIONS: return options;
    case TUTORIAL: return tutorial;
    case BOOK: return book;
    case ENTRY: return entry;
    case ACHIEVEMENTS: return rewards;
    case CREDITS: return credits;
    case NAME: return nameInput;
    case RANK: return rank;
    default: return title;
    }
  }

  /** Leaves the current screen and enters the one of the state. */
  private void open(int state)
  {
    if (currentScene != null)
      release();
    sceneState = state;
    subState = 0;
    if (state == BATTLE) {
      BattleScreen.autoPlay = false;
      battleRunning = true;
    }
    // 49: NameInputScreen's layout for the texts other than the player ID (field 50 px higher)
    if (state == NAME)
      nameLayout = nameInput.mode == 0 ? 0 : 49;
    setScene(screenOf(state));
    if (state == MASTERY)
      mastery.setupMode(masteryTab);
    if (state == TITLE) {
      String[] names = {"Options", "Tutorial", "Book", "Awards", "Ranking", "Credits", "Gift code"};
      int[] codes = {OPTIONS, TUTORIAL, BOOK, ACHIEVEMENTS, RANK, CREDITS, GIFT};
      for (int i = 0; i < names.length; i++) {
        AnimatedButton button = new AnimatedButton(10 + i * 127, GameView.designHeight - 70, 120, 50);
        button.label = names[i];
        button.fillColor = 0x303030;
        button.tint = 0xFFFFFF;
        button.tag = new ClickAction(this, codes[i]);
        title.addChild(button);
      }
      title.clipChildren = false;
    }
  }

  /** Opens a screen that back() leaves for the current one (999, or 8000 for the tutorial). */
  private void openFrom(int state)
  {
    stateStack.push(new Integer(sceneState));
    open(state);
  }

  private void back()
  {
    release();
    popState();
    open(sceneState);
  }

  /** The gold badge: dialog 50 shows pack `context`; its first link buys it. */
  private void openShop()
  {
    context = 0;
    root.openDialog(50);
    pendingDialog = 50;
  }

  /** CreateIdClient answers 1 OK, -1 AlreadyID, -2 IllegalID, -3 DoNotUseID (dialogs 134-136). */
  private void idAnswered(CreateIdClient client)
  {
    if (client.resultCode == 1) {
      playerId = client.userId;
      if (dataFile.open("TZ.chg", true)) {
        dataFile.writeInt(playerId.length());
        for (int i = 0; i < playerId.length(); i++)
          dataFile.writeInt(playerId.charAt(i));
        dataFile.close();
      }
      rank = new FriendRankPage();
      back();
    } else {
      if (client.resultCode == -2)
        root.labels[0] = client.errorDetail;
      root.openDialog(client.resultCode < 0 && client.resultCode >= -3 ? 133 - client.resultCode : 999);
    }
  }

  /** GiftCodeClient answers a reward (> 0), -1 already used or -2 nothing (dialogs 142, 140, 141). */
  private void giftAnswered(int result)
  {
    if (result > 0) {
      coins += Crypt.scale(result);
      saveRecords();
      root.labels[0] = "" + result;
      root.openDialog(142);
    } else {
      root.openDialog(result == -1 ? 140 : result == -2 ? 141 : 999);
    }
    back();
  }

  private void battleEnded(boolean won)
  {
    battleRunning = false;
    if (won) {
      unlockAchievement(0, false);
      if (battle.lives == battle.startLives)
        unlockAchievement(4, false);
      if (BattleScreen.isChallenge)
        unlockAchievement(11, false);
      if (BattleScreen.isRanked)
        unlockAchievement(12, false);
    }
    if (BattleScreen.killCount >= 100)
      unlockAchievement(6, false);
    if (BattleScreen.killCount >= 300)
      unlockAchievement(7, false);
    if (won && !BattleScreen.isChallenge) {
      // the sixth stage opens only after the five before it are won: the area is cleared
      if (stageIndex == 5)
        unlockAchievement(5, false);
      int key = currentLevel * 10 + stageIndex;
      for (int s = 1; s <= battle.stars && s <= 4; s++)
        stageBits[key] |= 1 << s;
      markStageCleared(stageIndex < 5 ? key + 1 : (currentLevel + 1) * 10);
    }
    saveRecords();
    open(BattleScreen.isRanked || BattleScreen.isChallenge ? CHALLENGE_RESULT : RESULT);
  }

  public final void renderFrame(GameCanvas gc)
  {
    if (title == null)
      setup();
    if (pendingDialog != 0 && root.sceneState == 0) {
      // link 0 buys the pack (50) or starts the download (13)
      if (pendingDialog == 50 && root.dialogChoice == 0) {
        TD.startLevel(context);
        shopState = 2;
      } else if (pendingDialog == 13 && root.dialogChoice == 0) {
        root.downloader = new FileDownloader();
        root.downloader.start();
        deadline = System.currentTimeMillis() + 60000;
      }
      pendingDialog = 0;
    } else if (shopState == 2 && TD.kills != 0) {
      // 1 paid, 2 failed (the activity shows its dialog 3); a failure grants nothing.
      if (TD.kills == 1 && context < 3) {
        coins += Crypt.scale(new int[] {1000, 5000, 10000}[context]);
        saveRecords();
      }
      shopState = 0;
    }
    if (request != null && sceneState == NAME) {
      if (System.currentTimeMillis() > deadline)
        request.status = -1;
      if (request.status == 3 || request.status == -1) {
        request.close();
        if (request.status == -1)
          root.openDialog(999);
        else if (request instanceof CreateIdClient)
          idAnswered((CreateIdClient) request);
        else
          giftAnswered(((GiftCodeClient) request).resultCode);
        request = null;
      }
    }
    if (root.downloader != null) {
      if (System.currentTimeMillis() > deadline)
        root.downloader.status = -1;
      if (root.downloader.status == 3) {
        root.downloader = null;
        open(AREA);
      } else if (root.downloader.status == -1) {
        root.downloader.close();
        root.downloader = null;
        root.openDialog(999);
      }
    }
    if (sceneState == 11)
      return;
    if (sceneState == TITLE) {
      if (titleFrames < 60) {
        titleFrames++;
        logo.render(gc);
      } else {
        drawer.drawImageAnchor(gc, 0, 0, 0, 0, 20);
        title.render(gc);
      }
    } else {
      currentScene.render(gc);
    }
    if (root.downloader != null) {
      gc.setTextColorAndStyle(0xFFFFFF, -1);
      gc.drawTextAligned("download " + root.downloader.savedCount + "/" + root.downloader.lastIndex, GameView.centerX,
          GameView.centerY, 3);
    }
    int code = nextScreen;
    nextScreen = 0;
    switch (sceneState) {
    case TITLE:
      if (code == AREA)
        open(AREA);
      else if (code == GIFT) {
        nameInput.mode = 2;
        openFrom(NAME);
      } else if (code != 0) {
        if (code == RANK)
          rank = new FriendRankPage();
        openFrom(code);
      }
      break;
    case AREA:
      if (code == 1) pendingDialog = root.dialogId;
      else if (code == 10) open(STAGES);
      else if (code == 999) open(TITLE);
      else if (code == 1001) openFrom(MASTERY);
      else if (code == 5000) openShop();
      break;
    case STAGES:
      if (code == 10) {
        java.util.Arrays.fill(BattleScreen.enemyPercents, 100);
        open(BATTLE);
      } else if (code == 400) open(CHALLENGE);
      else if (code == 300 || code == 401 || code == 402) root.openDialog(code);
      else if (code == 999) open(AREA);
      else if (code == 1001) openFrom(MASTERY);
      else if (code == 5000) openShop();
      break;
    case CHALLENGE:
      int price = 0;
      for (int p : challengeScreen.itemPrices)
        price += p;
      if (code == 200 && price > coins) {
        root.labels[0] = "" + Crypt.unscale(price);
        root.openDialog(200);
      } else if (code == 200) {
        // rows A and B are the enemies' hp and damage percentages; each shield and power level adds 100 % armor and magic armor
        coins -= price;
        saveRecords();
        BattleScreen.isChallenge = true;
        BattleScreen.isRanked = false;
        BattleScreen.enemyPercents[0] = Crypt.unscale(challengeScreen.valueA);
        BattleScreen.enemyPercents[1] = Crypt.unscale(challengeScreen.valueB);
        BattleScreen.enemyPercents[2] = 100 + 100 * Crypt.unscale(challengeScreen.shieldLevel);
        BattleScreen.enemyPercents[3] = 100 + 100 * Crypt.unscale(challengeScreen.powerLevel);
        open(BATTLE);
      } else if (code == 100) openShop();
      else if (code == 999) open(STAGES);
      break;
    case BATTLE:
      if (code == 1 || code == 2) battleEnded(code == 1);
      else if (code == 3) {
        currentScene = null;
        openFrom(OPTIONS);
      } else if (code == 4) {
        battleRunning = false;
        open(STAGES);
      }
      break;
    case RESULT:
    case CHALLENGE_RESULT:
      if ((sceneState == RESULT && code == 10) || code == 20) open(BATTLE);
      else if (code != 0) open(STAGES);
      break;
    case MASTERY:
      if (code == 20) {
        ProgressGauge gauge = findItemById(mastery.hoveredTile.stats[2]);
        if (coins >= mastery.requiredCost) {
          coins -= mastery.requiredCost;
          gauge.increment();
          mastery.hoveredTile.stats[0] = gauge.getProgress();
          mastery.needsRefresh = true;
          saveRecords();
        }
      } else if (code == 900) openFrom(TUTORIAL);
      else if (code == 5000) openShop();
      else if (code == 999) back();
      break;
    case OPTIONS:
      if (code == 999 && battleRunning) {
        // popState back to the battle state lets game time run again
        release();
        popState();
        currentScene = battle;
      } else if (code == 999) back();
      else if (code == 900) openFrom(TUTORIAL);
      break;
    case TUTORIAL:
      if (subState == 8000) {
        BattleScreen.autoPlay = false;
        back();
      }
      break;
    case BOOK:
      if (code == 100 || code == 200) {
        entry.resultKind = code == 200 ? 2 : 0;
        openFrom(ENTRY);
      } else if (code == 999) back();
      break;
    case ENTRY:
    case CREDITS:
      if (code == 999) back();
      break;
    case ACHIEVEMENTS:
      if (code == 900) openFrom(TUTORIAL);
      else if (code == 999) back();
      break;
    case NAME:
      if (code == 900) GameView.showKeyboard("");
      else if (code == 10 && nameInput.mode == 1) {
        friendToAdd = nameInput.nameText;
        back();
      } else if (code == 10 && request == null) {
        if (nameInput.mode == 0) {
          CreateIdClient client = new CreateIdClient();
          client.userId = nameInput.nameText;
          client.start();
          request = client;
        } else {
          GiftCodeClient client = new GiftCodeClient();
          client.setGiftCode(nameInput.nameText);
          client.start();
          request = client;
        }
        deadline = System.currentTimeMillis() + 30000;
      } else if (code == 999) back();
      break;
    case RANK:
      if (subState == 999) back();
      else if (subState == 100 || subState == 998) {
        nameInput.mode = subState == 100 ? 1 : 0;
        openFrom(NAME);
      }
      break;
    }
  }

  /** Title buttons send their state here. */
  public final void setIndex(int index)
  {
    nextScreen = index;
  }

  /** Overlay drawn by RenderThread after each frame: nothing is needed over the menus. */
  public final void draw(android.graphics.Canvas canvas)
  {
  }

  // Widget naming: onTouchUp is the drag and onTouchMove the release (MainGameScene swaps).
  public final boolean onTouchDown(int x, int y)
  {
    if (sceneState == TITLE) {
      tapped = titleFrames >= 60 && !title.onTouchDown(x, y);
      titleFrames = 60;
      return true;
    }
    return currentScene != null && currentScene.onTouchDown(x, y);
  }

  public final boolean onTouchUp(int x, int y)
  {
    return currentScene != null && currentScene.onTouchUp(x, y);
  }

  public final boolean onTouchMove(int x, int y)
  {
    if (sceneState == TITLE) {
      if (tapped)
        nextScreen = AREA;
      else
        title.onTouchMove(x, y);
      tapped = false;
      return true;
    }
    return currentScene != null && currentScene.onTouchMove(x, y);
  }
}
