/*
 * Runs one tower-defence battle. start reads a stage pack into gold, lives, enemy paths, tower
 * slots and wave groups. Each render call then spawns the enemies that are due, pays kills, counts
 * leaks and checks for the end, before it draws the map, the actors sorted by posY, spell effects,
 * floating numbers, the HUD and the slot menu. Taps arrive through onTouchMove, which handles
 * pause, quit, spells, the slot menu and enemy marking; a menu choice builds, upgrades or
 * specialises a tower by swapping the child that holds the slot. Much of the state is static and
 * shared with the units, so release must run before each start, and finish turns the outcome into
 * stars, scaled score parts and a next-screen code for saver.
 */
package velnerel.game.ToyZ_Google;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import velnerel.lib.DataFile;
import velnerel.lib.GameCanvas;
import velnerel.lib.MarkupTextReader;
import velnerel.lib.MathUtil;
import velnerel.lib.anim.PathPoint;
import velnerel.lib.sprite.FrameAnimation;

/**
 * The battle. Its children are the tower slots (BaseUnit); actors holds everything else: enemies
 * (targetX 3), soldiers (2), shots, effects and floating numbers (100). A stage is read from entry
 * 0 of its pack: tag 1 is the header (gold, lives, waves, paths, slots, wave gap ms), 100+p*10+k
 * the parts of path p (point count, then x, y pairs), 200+i the slots (x, y, angle, fallback x, y)
 * and 1000+w*10+g the enemy groups of wave w (typeId, count, path, interval ms, delay ms, gold).
 */
public class BattleScreen extends PanelGroup {
    /** Set while a command (a rally point) waits for its tap, so slots ignore presses. */
    static boolean rallyPending = false;
    /** 1 while the slot menu is open; actionMode 1 build, 2 upgrade, 3 max level. */
    static int phase = 0;
    static int actionMode = 0;
    /**
     * The slot whose menu is open. chooseMenu, release and finish clear it together with phase.
     */
    static BaseUnit selectedUnit = null;
    static long actionStartTime = 0L;
    /** Demo play: the mastery items count as 0. */
    public static boolean autoPlay = false;
    /** Armor pierce applied around a single hit. */
    static int armorPierce = 0;
    static int pendingAttack = 0;
    /**
     * Ranked play: a won battle earns a speed bonus in finish and goes to saveRanking.
     */
    public static boolean isRanked = false;
    /** Challenge play: enemy hp, damage, armor and magic armor are scaled by enemyPercents (%). */
    public static boolean isChallenge = false;
    static boolean isEndlessMode = false;
    /**
     * Four percentages that stay at 100 unless set elsewhere. In challenge play finish pays for
     * their excess over 400: {150, 100, 100, 150} gives an extra of 100, which is a quarter of the
     * other score parts.
     */
    public static int[] enemyPercents = {100, 100, 100, 100};
    /**
     * activeBonus, damagePercent and boxComboLevel are reset to 0 by start.
     */
    static int activeBonus = 0;
    static int damagePercent = 0;
    static int boxComboLevel = 0;
    /**
     * Set by start when the stage key ends in 5, as key 35 does.
     */
    static boolean isFinalStage = false;
    /**
     * start sets it to 1 when the last wave holds a group whose typeId is from 100 to 199, and to
     * 0 otherwise.
     */
    static int stageType = 0;
    /**
     * Raised by removeActors once per paid kill.
     */
    static int killCount = 0;
    /**
     * One less than the enemy total of the stage, so -1 for a stage with no enemies.
     */
    static int maxKillCount = 0;
    /** Score per badge; entry 13 divides the challenge round score (IntroScene divides the unscaled score by it). */
    public static int[] badgeScores = {1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000};

    /** Class per level-4 stage (see specialise). */
    static final int[][] specStages = {{0, 1, 10}, {2, 3, 7}, {4, 5}, {6, 11}, {8, 9}};

    /**
     * Holds BaseSprites of mixed roles, told apart by targetX. updateFrame re-sorts the list by
     * posY every frame, so an index is not stable from one frame to the next.
     */
    ArrayList actors = new ArrayList();
    /**
     * The enemy marked by a tap. It gets a red ellipse while its state is 4 or less, and it is
     * cleared when the enemy is removed or when a tap hits no enemy.
     */
    Unit targetEnemy = null;
    /**
     * The loaded stage pack. Its layerA image is the background, and release releases it.
     */
    StageData currentStage = null;
    /**
     * paths[p] lists the PathPoints of path p. Wave groups and createEnemy choose a path by this
     * index.
     */
    StageMap stageMap = new StageMap();
    /** Enemies of the whole stage (at least 1). */
    int stageEnemyCount = 1;
    int bonusCount = 0;
    /**
     * Crypt.scale'd copies of the five parts that finish computes: kills, lives, gold, stars and
     * bonus.
     */
    int[] scoreParts = new int[5];
    /**
     * Crypt.scale'd sum of the unscaled parts.
     */
    int roundScore = 0;
    /** Result: 1 to 4 stars for a win, 0 for a defeat. */
    int stars = 0;

    /**
     * currentLevel * 10 + stageIndex, as passed by onEnter.
     */
    int stageKey;
    /** Crypt.scale'd like every other money value. */
    int gold;
    int lives;
    /**
     * Lives at the start, at least 1 so that the star formula in finish never divides by zero.
     */
    int startLives;
    int waveCount;
    /**
     * Index of the wave being spawned. It equals waveCount once every wave has been released.
     */
    int waveIndex;
    /**
     * Milliseconds after a wave's last spawn before the next wave starts, even while enemies still
     * live.
     */
    int waveGap;
    /**
     * Game-clock times in ms, taken from GameClock.elapsedTime().
     */
    long waveStartTime;
    long lastSpawnTime;
    /** One entry per enemy group: wave, typeId, count, path, interval, delay, gold, spawned. */
    ArrayList waveGroups = new ArrayList();
    boolean running = false;
    boolean paused = false;
    /**
     * Unscaled sum of the killGold of the enemies killed so far.
     */
    int killScore;

    /**
     * Handlers of spells 0 to 3. Slot 4 stays null because the trap spell places a
     * ProximityTrigger instead.
     */
    BaseEntity[] spells = new BaseEntity[5];
    AnimRect[] spellButtons = new AnimRect[5];
    /**
     * Power and cooldown of each spell, read from rows 7000 to 7004 of the stats file. A spell is
     * ready once the clock reaches its spellReadyTime.
     */
    int[] spellPower = new int[5];
    int[] spellCooldown = new int[5];
    long[] spellReadyTime = new long[5];
    /**
     * Index of the spell waiting for a target tap, or -1.
     */
    int armedSpell = -1;
    PlacedRect pauseButton = new PlacedRect(this);
    PlacedRect quitButton = new PlacedRect(this);
    /**
     * Slot menu buttons with their codes and unscaled prices. The largest layout, build mode,
     * fills all five.
     */
    PlacedRect[] menuButtons = new PlacedRect[5];
    int[] menuCodes = new int[5];
    int[] menuCosts = new int[5];
    int menuCount = 0;
    /** The unit the menu buttons were laid out for; prices are read from the stats file once per opening. */
    BaseUnit menuUnit = null;

    /**
     * Enemy paths of the current stage.
     */
    static final class StageMap {
        ArrayList[] paths = new ArrayList[0];
    }

    /**
     * Places the five spell buttons along the bottom at x 10, 80, 150, 220 and 290, and the pause
     * and quit buttons at the top right, on the 900x600 layout.
     */
    public BattleScreen() {
        this.clipChildren = false;
        for (int i = 0; i < 5; i++) {
            spellButtons[i] = new AnimRect(this);
            spellButtons[i].left = 10 + i * 70;
            spellButtons[i].top = 530;
            spellButtons[i].width = 60;
            spellButtons[i].height = 60;
            spellButtons[i].visible = true;
            menuButtons[i] = new PlacedRect(this);
        }
        pauseButton.left = 830;
        pauseButton.top = 10;
        pauseButton.width = 60;
        pauseButton.height = 60;
        quitButton.left = 760;
        quitButton.top = 10;
        quitButton.width = 60;
        quitButton.height = 60;
    }

    /** Loads txtStage/id (.mtx or .txt) into WidgetNode.textReader. */
    static boolean loadSave(int id) {
        // Returns the loader's result. Callers then read textReader, so each call replaces
        // whatever an earlier load left there.
        return WidgetNode.textReader.loadFile(1, id);
    }

    @Override
    void onEnter() {
        // currentLevel 3 with stageIndex 2, for example, starts key 32.
        start(saver.currentLevel * 10 + saver.stageIndex);
    }

    @Override
    void onExit() {
        release();
    }

    /**
     * Drops every actor and slot and resets the shared static selection state, so nothing from a
     * previous battle carries into start. It also stops the clock and clears its slow-down.
     */
    final void release() {
        running = false;
        actors.clear();
        clearChildren();
        targetEnemy = null;
        selectedUnit = null;
        phase = 0;
        rallyPending = false;
        // Drops any drag captured by a unit of this battle.
        PanelGroup.dragOwner = null;
        if (currentStage != null) {
            currentStage.release();
            currentStage = null;
        }
        GameClock.stop();
        GameClock.slowDivisor = 0;
    }

    /** Loads stage key and starts it; false if its pack or definition is missing. */
    final boolean start(int key) {
        paused = false;
        // Runs before the load, so a start that fails leaves an empty, stopped battle with
        // currentStage null, which updateFrame then skips.
        release();
        stageKey = key;
        StageData data = new StageData();
        if (!data.load(key) || data.getRawData() == null) {
            return false;
        }
        MarkupTextReader reader = new MarkupTextReader();
        reader.setBytes(data.getRawData());
        // Tag 1 is required. Without it the stage is refused, and the pack is not kept.
        if (!reader.seekTag(1)) {
            return false;
        }
        currentStage = data;
        // Gold is stored scaled. The other header values are used as read.
        gold = Crypt.scale(reader.getOffset(0));
        lives = reader.getOffset(1);
        startLives = lives > 0 ? lives : 1;
        waveCount = reader.getOffset(2);
        int pathCount = reader.getOffset(3);
        int slotCount = reader.getOffset(4);
        waveGap = reader.getOffset(5);
        stageMap.paths = new ArrayList[pathCount];
        for (int p = 0; p < pathCount; p++) {
            ArrayList points = new ArrayList();
            // Up to ten parts are chained into one point list per path, and the first missing tag
            // ends that path.
            for (int k = 0; k < 10 && reader.seekTag(100 + p * 10 + k); k++) {
                int n = reader.getOffset(0);
                // Each part gives at most 19 points: a count of 25 reads only the pairs at offsets
                // 1 to 38.
                for (int i = 0; i < n && i < 19; i++) {
                    points.add(new PathPoint(reader.getOffset(1 + i * 2), reader.getOffset(2 + i * 2)));
                }
            }
            stageMap.paths[p] = points;
        }
        for (int i = 0; i < slotCount; i++) {
            // A slot whose tag is missing is skipped, so there can be fewer slot children than
            // slotCount.
            if (reader.seekTag(200 + i)) {
                BaseUnit slot = new BaseUnit(this);
                slot.place(reader.getOffset(0), reader.getOffset(1), reader.getOffset(2), reader.getOffset(3), reader.getOffset(4), -1);
                addChild(slot);
            }
        }
        waveGroups.clear();
        int total = 0;
        stageType = 0;
        for (int w = 0; w < waveCount; w++) {
            // Up to ten groups per wave, stopping at the first missing tag.
            for (int g = 0; g < 10 && reader.seekTag(1000 + w * 10 + g); g++) {
                int[] group = new int[8];
                // Fields 1 to 6 come from offsets 0 to 5 of the tag. Field 7, the number already
                // spawned, starts at 0 from the new array.
                group[0] = w;
                for (int i = 0; i < 6; i++) {
                    group[i + 1] = reader.getOffset(i);
                }
                // Field 2 is the group's enemy count, summed over all waves.
                total += group[2];
                // A boss in the last wave makes its last kill slow the game down.
                if (w == waveCount - 1 && group[1] >= 100 && group[1] < 200) {
                    stageType = 1;
                }
                waveGroups.add(group);
            }
        }
        stageEnemyCount = total > 0 ? total : 1;
        killCount = 0;
        maxKillCount = total - 1;
        isFinalStage = key % 10 == 5;
        killScore = 0;
        stars = 0;
        roundScore = 0;
        for (int i = 0; i < 5; i++) {
            scoreParts[i] = 0;
        }
        // Every badge score returns to 1000 for each battle.
        for (int i = 0; i < badgeScores.length; i++) {
            badgeScores[i] = 1000;
        }
        armorPierce = 0;
        activeBonus = 0;
        damagePercent = 0;
        boxComboLevel = 0;
        armedSpell = -1;
        // The clock is reset and started first, so that every timestamp below, the spell timers
        // included, counts from this start.
        GameClock.reset();
        GameClock.start();
        long now = GameClock.elapsedTime();
        spells[0] = new AreaStrikeState(this);
        spells[1] = new ChargeAttackState(this);
        spells[2] = new BonusRewardState(this);
        spells[3] = new FlightPatternState(this, WidgetNode.root);
        spells[4] = null;
        // The stats file is loaded so that the spell rows can be read from textReader.
        loadSave(1000);
        for (int i = 0; i < 5; i++) {
            boolean found = textReader.seekTag(7000 + i);
            spellPower[i] = found ? textReader.getOffset(0) : 0;
            spellCooldown[i] = found ? textReader.getOffset(1) : 0;
            // Each spell starts the battle already cooling down: a cooldown of 20000 ms makes it
            // usable 20 s in.
            spellReadyTime[i] = now + spellCooldown[i];
        }
        waveIndex = 0;
        waveStartTime = now;
        lastSpawnTime = now;
        running = true;
        return true;
    }

    @Override
    public void render(GameCanvas g) {
        // The hub comes back from the options screen by drawing the battle again (code 3 is
        // still unread in the frame of the pause itself).
        if (paused && saver.nextScreen != 3) {
            paused = false;
            GameClock.start();
        }
        // Leaks and kills are counted before drawing, so the last frame (kept behind the result)
        // shows the final lives.
        if (running && !paused) {
            // The order is spawn, then remove, then check, so checkEnd sees the lives lost and the
            // enemies removed in this same frame.
            spawnWaves();
            removeActors();
            checkEnd();
        }
        // Drawing happens even while paused or after the end, so the frozen battle stays visible.
        updateFrame(g);
    }

    /** Draws the battle; the options screen shows it behind itself while the clock is stopped. */
    final void updateFrame(GameCanvas g) {
        if (currentStage == null) {
            return;
        }
        if (currentStage.getLayerA() != null) {
            // The stage background goes down first, under everything else.
            g.drawImage(currentStage.getLayerA(), 0, 0, 20);
        }
        // A 50x16 ellipse centred on the marked enemy's map point.
        if (targetEnemy != null && targetEnemy.state <= 4) {
            g.setColor(0xff0000);
            g.setAlpha(128);
            g.fillOval(targetEnemy.mapX - 25, targetEnemy.mapY - 8, 50, 16);
            g.setAlpha(255);
        }
        // The slots and towers are drawn first, so shots and units show above them.
        super.render(g);
        // Sorted by posY so that lower actors are drawn over higher ones. Effects carry posY 10000
        // + y and so always come after the units.
        Collections.sort(actors, new Comparator() {
            public int compare(Object a, Object b) {
                return ((BaseSprite) a).posY - ((BaseSprite) b).posY;
            }
        });
        for (int i = 0; i < actors.size(); i++) {
            BaseSprite actor = (BaseSprite) actors.get(i);
            // Floating numbers are skipped here and drawn after the spells, so they stay on top.
            if (actor.targetX != 100) {
                actor.render(g);
            }
        }
        for (int i = 0; i < 5; i++) {
            // A spell handler draws only while its frame is nonzero, and castSpell sets frame to
            // 1.
            if (spells[i] != null && spells[i].frame != 0) {
                spells[i].onDraw(g);
            }
        }
        long now = GameClock.elapsedTime();
        g.setTextSize(20);
        for (int i = 0; i < actors.size(); i++) {
            BaseSprite number = (BaseSprite) actors.get(i);
            if (number.targetX == 100) {
                // Rises 30 px over its lifetime.
                int age = (int) (number.delay - (number.startTime - now));
                // Yellow for targetY 4, green for 8 and white for anything else.
                g.setTextColor(number.targetY == 4 ? 0xffff00 : (number.targetY == 8 ? 0x00ff00 : 0xffffff));
                // The delay is divided by 1 when it is 0, so a number with no lifetime is drawn
                // where it was placed.
                g.drawTextAligned(String.valueOf(number.history[0]), number.posX, number.posY - age * 30 / (number.delay > 0 ? number.delay : 1), 1);
            }
        }
        drawHud(g);
        // The menu is drawn last, over the HUD.
        if (phase == 1 && selectedUnit != null) {
            drawMenu(g);
        }
        // The other screens draw at the canvas's own size.
        g.setTextSize(velnerel.lib.DisplayConfig.lineHeight);
    }

    private void drawHud(GameCanvas g) {
        // Gold is shown unscaled.
        painter.drawGoldBadge(g, null, Crypt.unscale(gold), 10, 10, 20);
        g.setTextSize(24);
        g.setTextColor(0xffffff);
        g.drawTextAligned("Lives " + lives, 300, 20);
        // Once every wave is done, waveIndex equals waveCount, so the counter stops at 10/10 and
        // never shows 11/10.
        g.drawTextAligned("Wave " + (waveIndex < waveCount ? waveIndex + 1 : waveCount) + "/" + waveCount, 460, 20);
        g.fillRoundRect(pauseButton.left, pauseButton.top, pauseButton.width, pauseButton.height, 8, 0x404040);
        g.setColor(0xffffff);
        // Two white bars form the pause icon.
        g.fillRect(pauseButton.left + 18, pauseButton.top + 14, 8, 32);
        g.fillRect(pauseButton.left + 34, pauseButton.top + 14, 8, 32);
        g.fillRoundRect(quitButton.left, quitButton.top, quitButton.width, quitButton.height, 8, 0x404040);
        g.setTextSize(18);
        g.drawTextAligned("MAP", quitButton.left + 30, quitButton.top + 30, 3);
        String[] names = {"ICE", "NUKE", "BELL", "SKILL", "TRAP"};
        long now = GameClock.elapsedTime();
        for (int i = 0; i < 5; i++) {
            AnimRect b = spellButtons[i];
            b.active = armedSpell == i;
            // Orange when armed, blue when ready, grey while cooling down.
            g.fillRoundRect(b.left, b.top, b.width, b.height, 8, b.active ? 0xc08000 : (spellReadyTime[i] <= now ? 0x2060a0 : 0x505050));
            if (spellReadyTime[i] > now && spellCooldown[i] > 0) {
                // A dark overlay whose height matches the cooldown still left: 5000 of 20000 ms
                // left covers 15 px of the 60.
                g.fillRoundRect(b.left, b.top, b.width, (int) ((spellReadyTime[i] - now) * b.height / spellCooldown[i]), 8, 0x303030);
            }
            g.setTextSize(16);
            g.setTextColor(0xffffff);
            g.drawTextAligned(names[i], b.left + b.width / 2, b.top + b.height / 2, 3);
        }
    }

    /** Lays out the buttons of the slot menu of unit for actionMode. */
    private void layoutMenu(BaseUnit unit) {
        // Recorded so that drawMenu and chooseMenu lay out again only when the selection changes.
        menuUnit = unit;
        menuCount = 0;
        if (actionMode == 1) {
            for (int kind = 0; kind < 5; kind++) {
                // Build mode offers all five kinds, each priced from row (kind + 1) * 1000; the
                // barracks, kind 3, is priced from row 4000.
                addMenuButton(kind, priceOf((kind + 1) * 1000));
            }
        } else if (unit.cycle < 3) {
            // Below level 3 the only choice is an upgrade, whose price is the tower's scaled cost
            // shown unscaled.
            addMenuButton(10, Crypt.unscale(unit.cost));
        } else if (unit.cycle == 3 && unit.kind >= 0 && unit.kind < 5) {
            // At level 3 the forms of the tower's kind come from specStages. Kind 2 offers codes
            // 104 and 105, priced from rows 6004 and 6005.
            for (int i = 0; i < specStages[unit.kind].length; i++) {
                addMenuButton(100 + specStages[unit.kind][i], priceOf(6000 + specStages[unit.kind][i]));
            }
        }
        // Towers that summon get a rally-point button for free, except in build mode.
        if (actionMode != 1 && (unit instanceof Summoner || unit instanceof SummonSkill)) {
            addMenuButton(30, 0);
        }
        // The circle's centre stays 110 px inside the 900x600 screen, so no button is cut off.
        int centerX = Math.max(110, Math.min(790, unit.posX));
        int centerY = Math.max(110, Math.min(490, unit.posY));
        for (int i = 0; i < menuCount; i++) {
            // Spread on a circle of 80 px around the slot.
            double angle = menuCount == 1 ? 0 : i * 360 / menuCount;
            // Subtracting 30 centres the 60 px button on its point of the circle.
            menuButtons[i].left = centerX + (int) (MathUtil.dirX(angle) * 80) - 30;
            menuButtons[i].top = centerY + (int) (MathUtil.dirY(angle) * 80) - 30;
            menuButtons[i].width = 60;
            menuButtons[i].height = 60;
        }
    }

    private void addMenuButton(int code, int cost) {
        // Appends at menuCount, which layoutMenu resets to 0 before each layout.
        menuCodes[menuCount] = code;
        menuCosts[menuCount] = cost;
        menuCount++;
    }

    private void drawMenu(GameCanvas g) {
        // Lays out again when the selected unit changed since the last layout.
        if (menuUnit != selectedUnit) {
            layoutMenu(selectedUnit);
        }
        selectedUnit.drawRange(g, selectedUnit.radius, 32768);
        String[] kinds = {"ARCH", "CANN", "MAGE", "BARR", "HERO"};
        // Level-4 forms by stage, named as their towers are labelled.
        String[] forms = {"MS1", "MS2", "MS3", "MS4", "FRZ", "CRYS", "SHLD", "FIRE", "SKL", "BST", "LASR", "CAST"};
        g.setTextSize(16);
        for (int i = 0; i < menuCount; i++) {
            PlacedRect b = menuButtons[i];
            int code = menuCodes[i];
            // Unscaled gold is compared with the unscaled price. An unaffordable button is red but
            // is still drawn.
            boolean affordable = Crypt.unscale(gold) >= menuCosts[i];
            g.fillRoundRect(b.left, b.top, b.width, b.height, 10, affordable ? 0x306030 : 0x603030);
            g.setTextColor(0xffffff);
            // Codes 0 to 4 name a kind, 10 is UP, 30 is FLAG, and 100 or more pick a form from
            // forms: 107 shows FIRE.
            String label = code < 10 ? kinds[code] : (code == 10 ? "UP" : (code == 30 ? "FLAG" : forms[code - 100]));
            g.drawTextAligned(label, b.left + 30, b.top + 22, 3);
            // The flag is free, so it shows no price.
            if (code != 30) {
                g.drawTextAligned(String.valueOf(menuCosts[i]), b.left + 30, b.top + 44, 3);
            }
        }
    }

    /** Price of a tower row: column 0 less item 30's discount percent. */
    private int priceOf(int row) {
        // Reloads the stats file on every call, which replaces what textReader held. A missing row
        // costs 0.
        loadSave(1000);
        int price = textReader.seekTag(row) ? textReader.getOffset(0) : 0;
        int discount = saver.findItemById(30).getTotal();
        if (discount > 0) {
            // Integer division rounds the discount down: 15 percent of 70 takes 10 off, leaving
            // 60.
            price -= discount * price / 100;
        }
        return price;
    }

    private static boolean inside(PlacedRect r, int x, int y) {
        // Half-open bounds, so a point on the right or bottom edge is outside.
        return x >= r.left && x < r.left + r.width && y >= r.top && y < r.top + r.height;
    }

    @Override
    public boolean onTouchDown(int x, int y) {
        // Presses are refused while the battle is stopped or paused.
        if (!running || paused) {
            return false;
        }
        // While the menu is open the press is claimed without reaching the slots, so no slot
        // reacts under a button.
        if (phase == 1) {
            return true;
        }
        // The slots see the press, but the result is ignored and the press is always claimed.
        super.onTouchDown(x, y);
        return true;
    }

    @Override
    public boolean onTouchUp(int x, int y) {
        // A release is claimed whenever the battle runs. The actual handling takes place in
        // onTouchMove.
        return running && !paused;
    }

    /** The release of a touch. */
    @Override
    public boolean onTouchMove(int x, int y) {
        if (!running || paused) {
            return false;
        }
        // Any tap with the menu open closes it, and also picks a button when it hits one.
        if (phase == 1) {
            chooseMenu(x, y);
            return true;
        }
        if (inside(pauseButton, x, y)) {
            // The clock stops and code 3 sends the hub to the options screen. render resumes once
            // that code has changed.
            paused = true;
            GameClock.stop();
            saver.nextScreen = 3;
            return true;
        }
        // Leaves the battle for the stage select.
        if (inside(quitButton, x, y)) {
            running = false;
            // Stops the battle without calling finish, so no stars or score are set.
            saver.nextScreen = 4;
            return true;
        }
        for (int i = 0; i < 5; i++) {
            AnimRect b = spellButtons[i];
            if (x >= b.left && x < b.left + b.width && y >= b.top && y < b.top + b.height) {
                // Tapping a button that is still cooling down is consumed but arms nothing.
                // Tapping the armed button again disarms it.
                if (spellReadyTime[i] <= GameClock.elapsedTime()) {
                    armedSpell = armedSpell == i ? -1 : i;
                }
                return true;
            }
        }
        // With a spell armed, the next tap anywhere else casts it at that point.
        if (armedSpell >= 0) {
            castSpell(armedSpell, x, y);
            armedSpell = -1;
            return true;
        }
        // Read before the slots handle the tap, so a tap that was awaiting a rally point is
        // consumed here, whatever the slots do with the flag.
        boolean commandPending = rallyPending;
        if (super.onTouchMove(x, y) || commandPending) {
            return true;
        }
        // A tap on an enemy marks it for the towers; a box becomes a target once marked.
        targetEnemy = null;
        // Searched from the end, which after the posY sort is the enemy drawn in front.
        for (int i = actors.size() - 1; i >= 0; i--) {
            BaseSprite actor = (BaseSprite) actors.get(i);
            if (actor.targetX == 3) {
                Unit unit = (Unit) actor;
                // Boxes use their own hit test. Other enemies are tested with the point moved down
                // by half their height.
                boolean hit = unit instanceof ChargingUnit ? ((ChargingUnit) unit).hitTest(x, y) : unit.containsPoint(x, y + unit.height / 2);
                if (unit.state <= 8 && hit) {
                    targetEnemy = unit;
                    // Only a selectable box can be hit by damageEnemiesSplash.
                    if (unit.typeId == 777) {
                        unit.selectable = true;
                    }
                    break;
                }
            }
        }
        return true;
    }

    private void chooseMenu(int x, int y) {
        BaseUnit unit = selectedUnit;
        // The menu closes before the choice is handled, so a tap outside every button simply
        // closes it.
        phase = 0;
        selectedUnit = null;
        if (unit == null) {
            return;
        }
        if (menuUnit != unit) {
            layoutMenu(unit);
        }
        // A choice changes the unit (upgrade, rally mode), so the next opening lays it out again.
        menuUnit = null;
        for (int i = 0; i < menuCount; i++) {
            if (inside(menuButtons[i], x, y)) {
                int code = menuCodes[i];
                if (code == 30) {
                    // The next tap on the road sets the rally point (Summoner/SummonSkill state 8).
                    unit.setState(8);
                    rallyPending = true;
                } else if (Crypt.unscale(gold) >= menuCosts[i]) {
                    if (code < 10) {
                        build(unit, code);
                    } else if (code == 10) {
                        upgrade(unit);
                    } else {
                        specialise(unit, code - 100);
                    }
                }
                return;
            }
        }
    }

    /** Replaces the slot at index of old by tower, at the same place and rally point. */
    private void replaceSlot(BaseUnit old, BaseUnit tower, int kind) {
        // The old tower's soldiers or hero leave with it and let go of the enemy they hold.
        for (int i = 0; i < actors.size(); i++) {
            BaseSprite actor = (BaseSprite) actors.get(i);
            if (actor.targetX == 2 && ((Unit) actor).deathListener == old) {
                Unit unit = (Unit) actor;
                if (unit.target != null && unit.target.target == unit) {
                    unit.target.target = null;
                    unit.target.resumeTimer();
                }
                unit.state = 10;
            }
        }
        // The new tower takes the old position and fallback point with angle -1, and it keeps the
        // kind it is given.
        tower.place(old.posX, old.posY, -1, old.spawnX, old.spawnY, kind);
        // The slot keeps its index in children, and so its place in the drawing and touch order.
        int index = children.indexOf(old);
        tower.parent = this;
        if (index >= 0) {
            children.set(index, tower);
        } else {
            // Appended when the old slot is no longer a child.
            children.add(tower);
        }
    }

    final BaseUnit build(BaseUnit slot, int kind) {
        // Priced the same way as the menu showed it. chooseMenu has already checked that gold is
        // enough.
        int price = priceOf((kind + 1) * 1000);
        BaseUnit tower;
        switch (kind) {
            case 0: tower = new TwinShooter(this); break;
            case 1: tower = new Launcher(this); break;
            case 2: tower = new Caster(this); break;
            case 3: tower = new Summoner(this); break;
            // Kind 4 and any higher value make a SummonSkill.
            default: tower = new SummonSkill(this); break;
        }
        // Level 1: stats from row (kind+1)*1000, cost of the next level from the row after.
        tower.cycle = 1;
        replaceSlot(slot, tower, kind);
        // The unscaled price is scaled before it is taken from the scaled gold.
        gold -= Crypt.scale(price);
        sound.playSound(16, false);
        saver.unlockAchievement(1, true);
        return tower;
    }

    final void upgrade(BaseUnit tower) {
        // tower.cost is already scaled. It is taken before advance and loadStats move the tower
        // on.
        gold -= tower.cost;
        tower.advance();
        tower.loadStats();
        tower.setState(3);
        // The achievement unlocks once the tower reaches level 3.
        if (tower.cycle >= 3) {
            saver.unlockAchievement(2, true);
        }
    }

    final BaseUnit specialise(BaseUnit tower, int stage) {
        // Priced from row 6000 + stage, as in layoutMenu.
        int price = priceOf(6000 + stage);
        BaseUnit form;
        switch (stage) {
            case 4: form = new ProjectileShooter(this); break;
            case 5: form = new ScatterShooter(this); break;
            // Stage 11 is the barracks' second form: the same summoner with casters (ShieldSkill).
            case 6: case 11: form = new ShieldSkill(this); break;
            case 7: form = new FireAttackSkill2(this); break;
            case 8: form = new BulletSpawner(this); break;
            case 9: form = new AltBulletSpawner(this); break;
            case 10: form = new LaserSkill(this); break;
            // Stages 0 to 3, which are the archer's forms in specStages, and any other value make
            // a MultiShotSkill.
            default: form = new MultiShotSkill(this); break;
        }
        // A form is level 4 and keeps the kind of the tower it replaces.
        form.stage = stage;
        form.cycle = 4;
        replaceSlot(tower, form, tower.kind);
        gold -= Crypt.scale(price);
        saver.unlockAchievement(3, true);
        return form;
    }

    final void castSpell(int spell, int x, int y) {
        // The cooldown restarts at the moment of casting.
        spellReadyTime[spell] = GameClock.elapsedTime() + spellCooldown[spell];
        if (spell == 4) {
            ProximityTrigger trap = new ProximityTrigger(this);
            trap.posX = x;
            trap.posY = y;
            // Its own power, on top of what the mastery items 12 and 22 give.
            trap.damage += spellPower[4];
            addActor(trap);
            return;
        }
        // The handler's fields carry the cast: width and height hold the target point, state the
        // power, and endTime the cast time.
        BaseEntity entity = spells[spell];
        entity.frame = 1;
        entity.width = x;
        entity.height = y;
        entity.state = spellPower[spell];
        entity.speed = 0;
        entity.endTime = GameClock.elapsedTime();
        // onUpdate runs once straight away. After that the handler draws while its frame is
        // nonzero.
        entity.onUpdate();
    }

    /** Spawns the enemies that are due and moves on to the next wave. */
    final void spawnWaves() {
        // Once every wave is released, spawning stops.
        if (waveIndex >= waveCount) {
            return;
        }
        long now = GameClock.elapsedTime();
        // Time since the current wave started.
        long t = now - waveStartTime;
        boolean allSpawned = true;
        for (int i = 0; i < waveGroups.size(); i++) {
            int[] group = (int[]) waveGroups.get(i);
            if (group[0] != waveIndex) {
                continue;
            }
            // Enemy k of a group is due at delay + k * interval. With delay 2000, interval 500 and
            // count 4 they spawn at 2000, 2500, 3000 and 3500 ms. The loop catches up on several
            // in one frame after a stall.
            while (group[7] < group[2] && t >= group[5] + (long) group[7] * group[4]) {
                // A path index beyond the stage's paths falls back to path 0.
                Unit unit = createEnemy(group[1], group[3] < stageMap.paths.length ? group[3] : 0, null, false);
                unit.killGold = group[6];
                group[7]++;
                lastSpawnTime = now;
            }
            if (group[7] < group[2]) {
                allSpawned = false;
            }
        }
        // The next wave starts once this one is fully spawned and either no enemy is alive or
        // waveGap ms have passed since the last spawn.
        if (allSpawned && (enemyCount(9) == 0 || now - lastSpawnTime >= waveGap)) {
            waveIndex++;
            waveStartTime = now;
        }
    }

    /** Enemies below state limit: 9 counts the living, 10 also the dying. */
    final int enemyCount(int limit) {
        // Counts only enemies, those with targetX 3.
        int n = 0;
        for (int i = 0; i < actors.size(); i++) {
            BaseSprite actor = (BaseSprite) actors.get(i);
            if (actor.targetX == 3 && actor.state < limit) {
                n++;
            }
        }
        return n;
    }

    /** Pays kills, counts leaks and removes finished actors. */
    final void removeActors() {
        // Walks backwards, so a removal never skips the next actor.
        long now = GameClock.elapsedTime();
        for (int i = actors.size() - 1; i >= 0; i--) {
            BaseSprite actor = (BaseSprite) actors.get(i);
            if (actor instanceof Unit) {
                Unit unit = (Unit) actor;
                // killGold set to -1 marks the kill as paid, so a dying enemy that stays in the
                // list for several frames pays once.
                if (unit.targetX == 3 && unit.hp <= 0 && unit.killGold >= 0) {
                    gold += Crypt.scale(unit.killGold);
                    killScore += unit.killGold;
                    killCount++;
                    unit.killGold = -1;
                }
                // State 11 costs a life and is turned into 10, so the enemy is removed in this
                // same pass.
                if (unit.state == 11) {
                    lives--;
                    unit.state = 10;
                }
                if (unit.state == 10) {
                    actors.remove(i);
                    if (targetEnemy == unit) {
                        targetEnemy = null;
                    }
                    // A soldier's slot opens again, so its tower summons a new one.
                    if (unit.targetX == 2 && unit.deathListener != null) {
                        if (unit.deathListener instanceof Summoner) {
                            Summoner summoner = (Summoner) unit.deathListener;
                            if (unit.unitClass >= 0 && unit.unitClass < summoner.slotUsed.length) {
                                summoner.slotUsed[unit.unitClass] = 0;
                            }
                        }
                        unit.deathListener.spawnCount--;
                    }
                }
            } else if ((actor.state == 2 || actor.targetX == 100) && actor.startTime <= now) {
                actors.remove(i);
            }
        }
    }

    final void checkEnd() {
        // Defeat is checked first, so losing the last life on the final enemy is a defeat.
        if (lives <= 0) {
            lives = 0;
            finish(false);
        } else if (waveIndex >= waveCount && enemyCount(10) == 0) {
            finish(true);
        }
    }

    /** Ends the battle: stars, scores, and code 1 (won) or 2 (lost); the hub opens the next stage. */
    final void finish(boolean won) {
        // Stops play and clears the menu and rally state, so the result screen gets no stray
        // input.
        running = false;
        GameClock.stop();
        GameClock.slowDivisor = 0;
        phase = 0;
        selectedUnit = null;
        rallyPending = false;
        // With 20 starting lives, 20 left gives 1 + 60 / 20 = 4 stars, 7 left gives 2, and 1 left
        // gives 1. The result is capped at 4.
        stars = won ? 1 + 3 * lives / startLives : 0;
        if (stars > 4) {
            stars = 4;
        }
        int[] parts = new int[5];
        // Kills are worth ten per gold paid, each life left 100, the gold left its unscaled value,
        // and each star 500.
        parts[0] = killScore * 10;
        parts[1] = lives * 100;
        parts[2] = Crypt.unscale(gold);
        parts[3] = stars * 500;
        // A challenge pays for the extra enemy strength it was set to; ranked play for speed
        // (10 per second under ten minutes).
        if (isChallenge) {
            // The extra is the total over 400: {150, 100, 100, 150} gives 100, which adds a
            // quarter of the other four parts.
            int extra = enemyPercents[0] + enemyPercents[1] + enemyPercents[2] + enemyPercents[3] - 400;
            parts[4] = extra > 0 ? (parts[0] + parts[1] + parts[2] + parts[3]) * extra / 400 : 0;
        } else if (isRanked && won) {
            int seconds = (int) (GameClock.elapsedTime() / 1000);
            // Finishing in 250 s gives (600 - 250) * 10 = 3500. At ten minutes or more it gives 0.
            parts[4] = seconds < 600 ? (600 - seconds) * 10 : 0;
        }
        int sum = 0;
        for (int i = 0; i < 5; i++) {
            // Each part is scaled on its own, while the sum adds the unscaled values.
            scoreParts[i] = Crypt.scale(parts[i]);
            sum += parts[i];
        }
        roundScore = Crypt.scale(sum);
        // Only won challenge or ranked battles are written to the ranking file.
        if (won && (isChallenge || isRanked)) {
            saveRanking(sum, parts);
        }
        // Code 1 is a win and code 2 a defeat, for the hub to act on.
        saver.nextScreen = won ? 1 : 2;
    }

    private void saveRanking(int sum, int[] parts) {
        // The stored best is kept only when it is strictly higher, so an equal score overwrites
        // it.
        CsvRecord best = loadRanking();
        if (Crypt.unscale(best.score) > sum) {
            return;
        }
        DataFile file = new DataFile();
        if (file.open("TZ.rk" + saver.currentLevel, true)) {
            // Stores the sum and the kill, lives and gold parts, in the order loadRanking reads
            // them back.
            file.writeInt(sum);
            file.writeInt(parts[0]);
            file.writeInt(parts[1]);
            file.writeInt(parts[2]);
            file.close();
        }
    }

    /** Best ranked or challenge result of the current area: round score and its kill, lives and gold parts. */
    final CsvRecord loadRanking() {
        // When the file cannot be opened, the record keeps its initial values.
        CsvRecord record = new CsvRecord();
        DataFile file = new DataFile();
        if (file.open("TZ.rk" + saver.currentLevel, false)) {
            record.score = Crypt.scale(file.readInt());
            record.kills = Crypt.scale(file.readInt());
            record.lives = Crypt.scale(file.readInt());
            record.gold = Crypt.scale(file.readInt());
            file.close();
        }
        return record;
    }

    final Unit createEnemy(int typeId, int path, Unit source, boolean copyPath) {
        // Column 14 of the enemy's row in the stats file picks the class. A missing row reads as 0
        // and falls to the default.
        loadSave(1000);
        Unit unit;
        switch (textReader.seekTag(typeId) ? textReader.getOffset(14) : 0) {
            case 1: unit = new SniperUnit(); break;
            case 2: unit = new BruteUnit(); break;
            case 3: unit = new SquareUnit(); break;
            case 4: unit = new ScoutUnit(); break;
            case 5: unit = new RangerUnit(); break;
            case 6: unit = new GuardUnit(); break;
            case 7: unit = new RaiderUnit(); break;
            case 8: unit = new ThrowerUnit(); break;
            case 9: unit = new IdleUnit(); break;
            case 10: unit = new BarrierUnit(); break;
            case 11: unit = new HealerUnit(); break;
            case 12: unit = new EliteUnit(); break;
            case 13: unit = new WalkingUnit(); break;
            case 14: unit = new SmallWalkingUnit(); break;
            case 15: unit = new TrapUnit(); break;
            case 16: unit = new ChasingUnit(this); break;
            case 17: unit = new Archer(this); break;
            case 18: unit = new TrapEffect(this); break;
            case 19: unit = new Spawner(this); break;
            case 20: unit = new MeleeUnit(); break;
            case 21: unit = new Bomb(); break;
            case 22: unit = new DrainUnit(); break;
            case 23: unit = new CannonTower(this); break;
            case 24: unit = new SummonerUnit(this); break;
            case 25: unit = new WaveUnit(); break;
            case 26: unit = new ChargingUnit(); break;
            case 27: unit = new FastChargingUnit(); break;
            case 28: unit = new LongChargingUnit(); break;
            default: unit = new Tower(); break;
        }
        // Stats come from the enemy's own row, even for the box variants.
        unit.loadStats(typeId);
        // The drop family's rows (777 and the rows of its two variants) all act as the box 777.
        unit.typeId = unit instanceof ChargingUnit ? 777 : typeId;
        unit.initSprite();
        // The source's path is passed on only when copyPath is set.
        unit.setupPath(this, path, copyPath ? source : null);
        if (source != null) {
            // Starts where the source stands.
            unit.syncProgress(source, 0L);
            unit.pathProgress = unit.pathProgressBase;
            unit.mapX = source.mapX;
            unit.mapY = source.mapY;
        }
        if (unit instanceof ChargingUnit) {
            // A box drops from above onto a point a quarter to three quarters along its path, then
            // walks on.
            ChargingUnit box = (ChargingUnit) unit;
            // A path 1200 long gives a landing progress from 300 to 900.
            box.pathProgressBase = box.pathLength * MainGameScene.randomRange(25, 75) / 100;
            // Runs update before mapX and mapY are read as the landing point.
            box.update();
            box.dropX = unit.mapX;
            box.dropEndY = unit.mapY;
            // The drop starts 300 px above the landing point.
            box.dropStartY = unit.mapY - 300;
            box.dropStartTime = GameClock.elapsedTime();
            box.state = 7;
            box.pauseTimer();
        }
        // Marked as an enemy, with posY set from mapY so that the draw sort places it right from
        // the first frame.
        unit.targetX = 3;
        unit.posY = unit.mapY;
        actors.add(unit);
        return unit;
    }

    final void addActor(BaseSprite actor) {
        actors.add(actor);
    }

    /**
     * Goes into the same list as addActor. Drawing and removal go by the actor's own fields.
     */
    final void addEffect(BaseSprite actor) {
        actors.add(actor);
    }

    /** A summoned soldier or hero. */
    final void addSoldier(Unit unit) {
        // Marked as a soldier (targetX 2), which replaceSlot and removeActors rely on to release
        // its tower slot.
        unit.targetX = 2;
        unit.level = this;
        actors.add(unit);
    }

    /** A floating number (targetX 100), removed at its startTime. */
    final void addEffectActor(BaseSprite number) {
        // Kept out of the sorted draw pass and drawn as text by updateFrame.
        number.targetX = 100;
        actors.add(number);
    }

    /** Rally marker: 7 accepted, 8 rejected (imgGame arrows). */
    final void addEffect(int x, int y, int kind) {
        // Shows image kind of imgGame at x, y for 600 ms.
        actors.add(new Effect(-1, kind, x, y, 600, null));
    }

    /** Death effect effectId (a set of sprite 16), n times around x, y. */
    final void spawnEffect(int effectId, int n, int x, int y) {
        // An effectId of 0 or less means no effect.
        if (effectId <= 0) {
            return;
        }
        for (int i = 0; i < n; i++) {
            // The first copy sits at x itself and the others at random horizontal offsets.
            actors.add(new Effect(16, effectId, x + (i > 0 ? MainGameScene.randomOffset() : 0), y, 1000, null));
        }
    }

    /** An impact animation: set type of sprite 16 for ms. */
    final void createActor(int x, int y, int type, int ms) {
        actors.add(new Effect(16, type, x, y, ms, null));
    }

    /** Like createActor, but it follows unit. */
    final void createEffect(int x, int y, int type, int ms, Unit unit) {
        actors.add(new Effect(16, type, x, y, ms, unit));
    }

    /** A small blast: splash damage amount within 60 px. */
    final void addBonusEffect(int x, int y, int amount) {
        // Draws set 5 for 400 ms, then deals damage type 1 splash, 60 px wide and 48 px tall, with
        // no armor pierce.
        createActor(x, y, 5, 400);
        damageEnemiesSplash(1, x, y, 60, amount, 0, false, false);
    }

    /** A crystal field (ScatterShooter): an EffectState from the tower's values. */
    final void createCrystalField(BaseUnit owner, int x, int y, int radius, int primary, int secondary, int hits) {
        // Burns with damage type 2, using the secondary value as damage.
        burnArea(2, x, y, radius, secondary, 0, false, false);
    }

    /**
     * Damages every enemy up to state 4 in the ellipse radius x 0.8 radius around x, y; mod is a
     * temporary armor pierce. Returns the number hit.
     */
    final int damageEnemiesSplash(int type, int x, int y, int radius, int damage, int mod, boolean ignoreArmor, boolean crit) {
        int hits = 0;
        int keep = armorPierce;
        // The sign of mod is dropped. The previous armorPierce is kept and restored after the
        // loop, so a hit made outside this call sees its own value.
        armorPierce = Math.abs(mod);
        for (int i = 0; i < actors.size(); i++) {
            BaseSprite actor = (BaseSprite) actors.get(i);
            if (actor.targetX == 3) {
                Unit unit = (Unit) actor;
                // Hits enemies in state 4 or lower, boxes only once selectable. Radius 60 means
                // half-axes of 60 across and 48 down.
                if (unit.state <= 4 && (unit.typeId != 777 || unit.selectable) && MathUtil.inEllipse(x, y, radius, radius * 0.8d, unit.mapX, unit.mapY)) {
                    unit.takeDamage(type, damage, crit, ignoreArmor);
                    hits++;
                }
            }
        }
        armorPierce = keep;
        return hits;
    }

    /**
     * The same splash. Only its name differs.
     */
    final int burnArea(int type, int x, int y, int radius, int damage, int mod, boolean ignoreArmor, boolean crit) {
        return damageEnemiesSplash(type, x, y, radius, damage, mod, ignoreArmor, crit);
    }

    /**
     * The same splash, always with armor counted.
     */
    final int attackArea(int type, int x, int y, int radius, int damage, int mod, boolean crit) {
        return damageEnemiesSplash(type, x, y, radius, damage, mod, false, crit);
    }

    /**
     * A short animation: set `set` of sprite spriteId (or, for spriteId -1, image `set` of imgGame)
     * at x, y for ms, or until the animation wraps; it follows unit when one is given.
     */
    static final class Effect extends BaseSprite {
        /**
         * When set, the effect follows this unit. Otherwise it stays at its own point.
         */
        Unit unit;

        Effect(int spriteId, int set, int x, int y, int ms, Unit unit) {
            this.unit = unit;
            this.targetY = set;
            // Image mode passes 13 and sprite mode 6 to schedule, and render draws the image only
            // when targetX is 13. The ms value sets startTime, the end that both render and
            // removeActors test.
            schedule(x, y, spriteId == -1 ? 13 : 6, ms);
            if (spriteId >= 0) {
                // If the sprite cannot be set up, player stays null and a sprite-mode effect draws
                // nothing until its time runs out.
                try {
                    player = new FrameAnimation();
                    player.setSet(WidgetNode.sprites.getSprite(spriteId));
                    player.setFrame(set, 50);
                    // Without looping, the animation reports wrapped at its end, which ends the
                    // effect early.
                    player.looping = false;
                } catch (Exception e) {
                    player = null;
                }
            }
            // Drawn above the units.
            posY = 10000 + y;
        }

        @Override
        void render(GameCanvas g) {
            // State 2 is over: it is not drawn, and it waits for removeActors.
            if (state == 2) {
                return;
            }
            int x = unit != null ? unit.mapX : posX;
            // A followed unit is drawn at mid-height. Otherwise the 10000 sort offset is undone.
            int y = unit != null ? unit.mapY - unit.height / 2 : posY - 10000;
            if (player != null) {
                player.drawSprite(g, x, y);
                if (player.wrapped) {
                    state = 2;
                }
            } else if (targetX == 13) {
                WidgetNode.drawer.drawImageAnchor(g, 1, targetY, x, y, 3);
            }
            // Ends when the time runs out, whichever mode drew it.
            if (startTime <= GameClock.elapsedTime()) {
                state = 2;
            }
        }
    }
}
