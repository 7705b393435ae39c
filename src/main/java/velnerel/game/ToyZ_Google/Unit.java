/*
 * Base class for battle units that walk a stage path, fight and carry timed status effects.
 * setupPath builds the unit's own copy of a path with cumulative segment lengths, and update then
 * places the unit at pathProgressBase plus speed times the active time since travelBaseTime, where
 * active time leaves out spans between pauseTimer and resumeTimer. Each speed change from weaken,
 * haste, debuff or poison first rebases pathProgressBase and travelBaseTime, so the unit keeps its
 * spot and only its pace changes. Status effects set a flag and an end time that update expires,
 * and takeDamage applies bonuses, armor, doubling and shield before moving a killed unit to state
 * 9. takeDamage needs level, which setupPath sets, and initSprite must run before anything uses
 * player.
 */
package velnerel.game.ToyZ_Google;

import java.util.ArrayList;
import velnerel.lib.GameCanvas;
import velnerel.lib.MarkupTextReader;
import velnerel.lib.MathUtil;
import velnerel.lib.sprite.FrameAnimation;
import velnerel.lib.anim.PathPoint;

public class Unit extends BaseSprite
{

    /**
     * Shared by all units; each constructor increments it to give instanceId, so the first unit
     * gets 1.
     */
    public static int instanceCount = 0 ; 
    int hitChance;
    int specialChance;
    int actionIntervalSeconds;
    int extraStat;
    int seekRange;
    long deathTime;
    int spriteId;
    int pathIndex;
    int moveAngle;
    int moveDistance;
    long stateChangeTime;
    double pathLength;
    /**
     * segmentEnds[n] is the path distance from the start to the end of segment n; pathLength
     * equals the last entry.
     */
    double segmentEnds[];
    long flashStartTime;
    long freezeEndTime;
    long freezeStartTime;
    long curseEndTime;
    long curseStartTime;
    long buffEndTime;
    long buffStartTime;
    /**
     * Distance travelled along the path, recomputed by update while the unit walks.
     */
    public double pathProgress;
    long travelBaseTime;
    long frozenElapsed;
    long stunEndTime;
    long sleepEndTime;
    long hasteEndTime;
    long weakenEndTime;
    long flashEndTime;
    int typeId;
    int spareH;
    int maxHp;
    int hp;
    int minDamage;
    int maxDamage;
    int armor;
    int savedArmor;
    int magicArmor;
    int savedMagicArmor;
    int savedSpeed;
    int speed;
    int weakenedSpeed;
    int hastedSpeed;
    int effectId;
    BattleScreen level;
    boolean active;
    boolean selected;
    BaseUnit inputHandler;
    BaseUnit deathListener;
    Unit nextUnit;
    Unit target;
    BaseSprite blocker;
    int dodgeChance;
    public int scaleTenths;
    int animDelay;
    int spawnedCount;
    int spareInt2;
    public boolean debuffed;
    boolean targetLocked;
    int spareInt3;
    int spareInt4;
    int damageType;
    int pathPoints[][];
    int gridPosition[];
    int facingAngle;
    public boolean selectable;
    boolean attackDone;
    boolean facingLeft;
    boolean canWander;
    int stateBeforeWander;
    long nextWanderTime;
    IntroAnimation freezeAnim;
    boolean timePaused;
    long pauseStartTime;
    /**
     * Total paused milliseconds, subtracted from elapsed time by activeTime.
     */
    long pausedTotal;
    public boolean stunned;
    public boolean sleeping;
    double spareDistance;
    public boolean hasted;
    /**
     * Distance already covered when travelBaseTime was last set; movement adds speed times active
     * time since then.
     */
    double pathProgressBase;
    public boolean weakened;
    public int sourceId;
    public boolean flashing;
    int poisonDamage;
    public boolean poisoned;
    int curseDamage;
    public boolean cursed;
    int buffLevel;
    public boolean buffed;
    public int shieldAmount;
    public int instanceId;
    public int unitClass;
    int baseSpeed;
    // Gold BattleScreen pays when this enemy dies; -1 once the kill is counted.
    int killGold;

    // Game time that excludes the intervals spent paused
    private long activeTime()
    {
        // While paused, the running pause is folded into pausedTotal and restarted, so the result
        // holds still. Example: pausedTotal 200, paused at 1000, now 1500: pausedTotal becomes 700
        // and the result stays 800.
        if(timePaused)
        {
            pausedTotal = pausedTotal + (GameClock.elapsedTime() - pauseStartTime);
            pauseStartTime = GameClock.elapsedTime();
        }
        return GameClock.elapsedTime() - pausedTotal;
    }

    /**
     * Defaults are 20 by 20 at scale 10 (1.0) with damage type 1; subclass constructors set size
     * and sprite id after this runs.
     */
    public Unit()
    {
        level = null;
        active = true;
        selected = false;
        inputHandler = null;
        deathListener = null;
        nextUnit = null;
        target = null;
        blocker = null;
        dodgeChance = 0;
        scaleTenths = 10;
        animDelay = 50;
        spawnedCount = 0;
        spareInt2 = 0;
        debuffed = false;
        targetLocked = false;
        spareInt3 = 0;
        spareInt4 = 0;
        damageType = 1;
        pathPoints = null;
        gridPosition = new int[2];
        facingAngle = 0;
        selectable = false;
        attackDone = false;
        facingLeft = false;
        canWander = false;
        stateBeforeWander = 0;
        nextWanderTime = 0L;
        freezeAnim = null;
        timePaused = false;
        pauseStartTime = 0L;
        pausedTotal = 0L;
        stunned = false;
        sleeping = false;
        spareDistance = 0.0D;
        hasted = false;
        pathProgressBase = 0.0D;
        weakened = false;
        sourceId = 0;
        flashing = false;
        poisonDamage = 0;
        poisoned = false;
        curseDamage = 0;
        cursed = false;
        buffLevel = 0;
        buffed = false;
        shieldAmount = 0;
        instanceId = ++instanceCount;
        unitClass = 100;
        width = 20;
        height = 20;
        baseSpeed = 100;
        active = true;
        targetLocked = false;
    }

    public final void applyScale()
    {
        // Each call scales the current size by scaleTenths / 10 and truncates, so a second call
        // would scale again; scale 15 turns width 40 into 60.
        float f = (float)scaleTenths * 0.1F;
        width = (int)((float)width * f);
        height = (int)(f * (float)height);
    }

    void loadStats(int i)
    {
        MarkupTextReader f3markuptextreader = WidgetNode.textReader;
        // The stat table is loaded before seekTag, then 14 values are read by offset in fixed
        // order: delay, hp, speed, min and max damage, seek range, armor, magic armor, effect, hit
        // chance, scale, special chance, action interval and extra stat.
        BattleScreen.loadSave(1000);
        f3markuptextreader.seekTag(i);
        animDelay = f3markuptextreader.getOffset(0);
        hp = f3markuptextreader.getOffset(1);
        maxHp = hp;
        speed = f3markuptextreader.getOffset(2);
        baseSpeed = speed;
        minDamage = f3markuptextreader.getOffset(3);
        maxDamage = f3markuptextreader.getOffset(4);
        seekRange = f3markuptextreader.getOffset(5);
        armor = f3markuptextreader.getOffset(6);
        magicArmor = f3markuptextreader.getOffset(7);
        effectId = f3markuptextreader.getOffset(8);
        hitChance = f3markuptextreader.getOffset(9);
        scaleTenths = f3markuptextreader.getOffset(10);
        specialChance = f3markuptextreader.getOffset(11);
        actionIntervalSeconds = f3markuptextreader.getOffset(12);
        extraStat = f3markuptextreader.getOffset(13);
        // In ranked play row 23 gets specialChance 100.
        if(BattleScreen.isRanked && i == 23)
            specialChance = 100;
        // Rows below 100 are scaled by the enemyPercents. maxHp 200 at 150 gives 300.
        // The damage floors keep minDamage at least 1 and maxDamage at least 2.
        if(BattleScreen.isChallenge && i < 100)
        {
            int j = BattleScreen.enemyPercents[0];
            maxHp = maxHp * j / 100;
            hp = maxHp;
            int k = BattleScreen.enemyPercents[1];
            minDamage = minDamage * k / 100;
            if(minDamage <= 0)
                minDamage = 1;
            maxDamage = k * maxDamage / 100;
            if(maxDamage <= 1)
                maxDamage = 2;
            armor = armor * BattleScreen.enemyPercents[2] / 100;
            magicArmor = magicArmor * BattleScreen.enemyPercents[3] / 100;
        } else
        if(BattleScreen.isEndlessMode && i < 100)
        {
            // Endless mode scales only hp, by the first percent.
            int l = BattleScreen.enemyPercents[0];
            maxHp = maxHp * l / 100;
            hp = maxHp;
        }
        // Scaling runs last, so it uses scaleTenths from the row and the size set by the subclass
        // constructor.
        applyScale();
    }

    final void applyWeaken(int i, int j)
    {
        // Durations of 0 or less, and units past state 4, are ignored.
        if(i <= 0 || state > 4)
            return;
        // Reapplying only moves the end time to now plus i; speed is not halved again. The end
        // time is in active time, so paused spans lengthen the weaken.
        if(weakened)
        {
            sourceId = j;
            pathProgressBase = pathProgress;
            travelBaseTime = activeTime();
            weakenEndTime = travelBaseTime + i;
        } else
        {
            weakened = true;
            sourceId = j;
            pathProgressBase = pathProgress;
            // weakenedSpeed keeps the speed before halving; speed 60 becomes 30, and speed 1 would
            // become 0 and is raised to 1.
            weakenedSpeed = speed;
            speed /= 2;
            if(speed <= 0)
                speed = 1;
            travelBaseTime = activeTime();
            weakenEndTime = travelBaseTime + i;
        }
    }

    final void applyPoison(int i, int j, int k)
    {
        // Ignored while already poisoned or past state 4; the slow applies only when no debuff is
        // active, and savedSpeed keeps the old speed for endDebuff.
        if(poisoned || state > 4)
            return;
        poisonDamage = k;
        poisoned = true;
        // freezeStartTime and freezeEndTime serve as this poison's tick and end times; update ends
        // the poison and calls endDebuff after i ms.
        freezeStartTime = GameClock.elapsedTime();
        freezeEndTime = freezeStartTime + (long)i;
        if(!debuffed)
        {
            debuffed = true;
            pathProgressBase = pathProgress;
            travelBaseTime = activeTime();
            savedSpeed = speed;
            // Types 120 to 125 take a tenth of the slow: j 50 lowers speed by 5 instead of 50.
            if(typeId == 120 || typeId == 121 || typeId == 122 || typeId == 123 || typeId == 124 || typeId == 125)
                speed -= (int)(0.10000000000000001D * (double)j);
            else
                speed -= j;
            if(speed <= 1)
                speed = 1;
            // Copying the new speed into weakenedSpeed or hastedSpeed and into baseSpeed keeps the
            // slow when those effects end.
            if(weakened)
                weakenedSpeed = speed;
            else
            if(hasted)
                hastedSpeed = speed;
            baseSpeed = speed;
        }
        // The poison damage is dealt here with every armor step skipped.
        takeDamage(0, poisonDamage, false, true);
    }

    final void setupPath(BattleScreen battlescreen, int i, Unit f3unit)
    {
        level = battlescreen;
        pathIndex = i;
        // The path must hold at least two points: with one, segmentEnds is empty and reading
        // segmentEnds[k - 1] throws.
        ArrayList arraylist = battlescreen.stageMap.paths[pathIndex];
        int j = arraylist.size();
        int k = j - 1;
        pathPoints = new int[j][2];
        segmentEnds = new double[k];
        if(f3unit == null)
        {
            // Shift the whole path by a random offset so units don't overlap
            int l = MainGameScene.randomRange(0, 360);
            int i1 = MainGameScene.randomRange(0, 20) + 10;
            for(int j1 = 0; j1 < j; j1++)
            {
                pathPoints[j1][0] = ((PathPoint)arraylist.get(j1)).x + (int)(MathUtil.cos(l) * i1);
                pathPoints[j1][1] = ((PathPoint)arraylist.get(j1)).y + (int)(MathUtil.sin(l) * i1);
            }
        } else
        {
            // The given unit's points are copied so both walk the same offset path; it must hold
            // at least as many points as this path.
            for(int k1 = 0; k1 < j; k1++)
            {
                pathPoints[k1][0] = f3unit.pathPoints[k1][0];
                pathPoints[k1][1] = f3unit.pathPoints[k1][1];
            }
        }
        // Cumulative distance to the end of each segment
        for(int l1 = 0; l1 < k; l1++)
        {
            // Example: points (0,0), (30,40), (30,100) give segment lengths 50 and 60, so
            // segmentEnds is {50, 110} and pathLength 110.
            double d = MathUtil.distance(pathPoints[l1][0], pathPoints[l1][1], pathPoints[l1 + 1][0], pathPoints[l1 + 1][1]);
            segmentEnds[l1] = d + segmentEnds[l1];
            if(l1 > 0)
                segmentEnds[l1] += segmentEnds[l1 - 1];
        }
        pathLength = segmentEnds[k - 1];
        // mapX and mapY hold the unit's x and y here, not its size.
        mapX = pathPoints[0][0];
        mapY = pathPoints[0][1];
        pathProgress = 0.0D;
        // Progress restarts at 0 from the current active time, and state 0 lets update move the
        // unit.
        travelBaseTime = activeTime();
        state = 0;
    }

    public final void setInputHandler(BaseUnit baseunit)
    {
        inputHandler = baseunit;
    }

    final void copyStateTo(Unit f3unit)
    {
        // Copies position, state, class and grid cell to the other unit; hp, stats, path and
        // effects are not copied.
        f3unit.unitClass = unitClass;
        f3unit.state = state;
        f3unit.gridPosition[0] = gridPosition[0];
        f3unit.gridPosition[1] = gridPosition[1];
        f3unit.mapX = mapX;
        f3unit.posX = posX;
        f3unit.mapY = mapY;
        f3unit.posY = posY;
        f3unit.spareInt4 = spareInt4;
    }

    final void syncProgress(Unit f3unit, long l)
    {
        // Only the progress base changes; travelBaseTime stays, so the other unit's distance plus
        // l is where this unit's own clock counts from.
        pathProgressBase = f3unit.pathProgress + l;
    }

    /**
     * Draws nothing; subclasses such as WalkingUnit and ChasingUnit do the drawing.
     */
    @Override
    void render(GameCanvas g)
    {
    }

    final void drawHealthBar(GameCanvas g, int color)
    {
        if(state < 9)
        {
            // The bar is width - 10 wide but at least 20, centred on mapX and 10 px above mapY -
            // height; width 42 gives a 32 px bar starting at mapX - 16.
            int i = width - 10;
            if(i < 20)
                i = 20;
            int j = mapX - i / 2;
            int k = mapY - height - 10;
            // maxHp 0 skips the bar, so the fill never divides by zero.
            if(maxHp != 0)
            {
                // A frame in colour 0, one pixel larger on each side, is drawn first, then the
                // fill scaled by hp / maxHp: hp 50 of 100 on a 32 px bar fills 16.
                g.fillRoundRect(j - 1, k - 1, i + 2, 6, 2, 0);
                try
                {
                    g.fillRoundRect(j, k, hp * i / maxHp, 4, 2, color);
                }
                catch(ArithmeticException arithmeticexception) { }
            }
        }
    }

    public final boolean takeDamage(int i, int j, boolean flag)
    {
        return takeDamage(i, j, flag, false);
    }

    // Bit 1 of the damage type is reduced by armor, bit 2 by magic armor; type 3 removes the debuff instead
    public final boolean takeDamage(int i, int j, boolean flag, boolean flag1)
    {
        boolean flag2 = false;
        // Units at 0 hp ignore further damage and report false, so only the killing hit returns
        // true.
        if(hp <= 0)
            return false;
        if(BattleScreen.activeBonus > 0)
        {
            // Bonus 1 raises and bonus 9 lowers damage by damagePercent for typeId 100 to 999: 40
            // at 25 percent becomes 50 or 30.
            switch(BattleScreen.activeBonus)
            {
            case 1: // '\001'
                if(typeId >= 100 && typeId < 1000)
                    j += (BattleScreen.damagePercent * j) / 100;
                break;

            case 9: // '\t'
                if(typeId >= 100 && typeId < 1000)
                    j -= (BattleScreen.damagePercent * j) / 100;
                break;
            }
        }
        // Class 1002 is an ArcherUnit: a roll below dodgeChance zeroes the hit, otherwise
        // critBonus cuts it by that percent.
        if(unitClass == 1002)
        {
            ArcherUnit archerunit = (ArcherUnit)this;
            if(MainGameScene.randomBelow(100) < dodgeChance)
                j = 0;
            else
            if(archerunit.critBonus > 0)
                j -= (archerunit.critBonus * j) / 100;
        }
        // flag1 true skips every armor step, as applyPoison uses it.
        if(!flag1)
        {
            int l;
            // armorPierce lowers armor only for typeId >= 100, never below 0. Each subtraction leaves
            // at least 1 damage. 20 damage against armor 5 with armorPierce 2 leaves 17.
            if(BattleScreen.armorPierce > 0 && typeId >= 100)
                l = BattleScreen.armorPierce;
            else
                l = 0;
            if(i == 3)
                removeDebuff();
            else
            {
                if((i & 1) != 0)
                {
                    int i1 = armor;
                    if(l > 0)
                    {
                        i1 -= l;
                        if(i1 < 0)
                            i1 = 0;
                    }
                    j -= i1;
                    if(j <= 0)
                        j = 1;
                }
                if((i & 2) != 0)
                {
                    int j1 = magicArmor;
                    if(l > 0)
                    {
                        j1 -= l;
                        if(j1 < 0)
                            j1 = 0;
                    }
                    j -= j1;
                    if(j <= 0)
                        j = 1;
                }
                // Classes 1000 to 1002 lose armor once more on every hit of any type but 3, in
                // addition to the type bits.
                if(unitClass == 1002 || unitClass == 1000 || unitClass == 1001)
                {
                    int k1 = armor;
                    if(l > 0)
                    {
                        k1 -= l;
                        if(k1 < 0)
                            k1 = 0;
                    }
                    j -= k1;
                    if(j <= 0)
                        j = 1;
                }
            }
        }
        // Doubling comes after armor, so 12 against armor 4 gives 8, doubled to 16.
        if(flag)
            j *= 2;
        // The floating number shows the damage before the shield, with targetY 4 marking a doubled
        // hit; it sits at head height with x jittered by randomRange(0, 20) from mapX - 10.
        BaseSprite number = new BaseSprite();
        number.history[0] = j;
        number.targetY = flag ? 4 : 0;
        number.schedule((mapX - 10) + MainGameScene.randomRange(0, 20), mapY - height, 100, 600);
        level.addEffectActor(number);
        // The shield absorbs first: shield 10 against 15 leaves shield 0 and hp loses 5; against
        // 6, shield 4 remains and hp loses nothing.
        if(shieldAmount > 0)
        {
            shieldAmount -= j;
            if(shieldAmount < 0)
            {
                j = Math.abs(shieldAmount);
                shieldAmount = 0;
            } else
            {
                j = 0;
            }
        }
        hp -= j;
        if(hp <= 0)
        {
            if(stunned && freezeAnim != null && freezeAnim.state == 1)
            {
                freezeAnim.unit = null;
                stunned = false;
                // The death animation must play, so the stun's hold on the frame ends too.
                player.frozen = false;
                freezeAnim.state = 2;
            }
            // For a unit whose targetX is 2, deathListener must be set, and its nextActionTime
            // becomes now; other units still at state 4 or less spawn their death effect at head
            // height.
            if(targetX == 2)
                deathListener.nextActionTime = GameClock.elapsedTime();
            else
            if(state <= 4)
            {
                level.spawnEffect(effectId, 1, mapX, mapY - height);
                // typeId 777 is a ChargingUnit, whose combo level is stored in BattleScreen.
                if(typeId == 777)
                {
                    ChargingUnit chargingunit = (ChargingUnit)this;
                    BattleScreen.boxComboLevel = chargingunit.comboLevel;
                    chargingunit.charged = false;
                }
                // On the final stage of stage type 1, a death when killCount equals maxKillCount
                // sets slowDivisor 4, except for typeId 121.
                if(BattleScreen.isFinalStage && BattleScreen.stageType == 1 && BattleScreen.killCount == BattleScreen.maxKillCount && typeId != 121)
                    GameClock.slowDivisor = 4;
            }
            // State 9 marks death, and takeDamage ignores the unit from then on. The body stays
            // 5000 ms, or 2000 ms when slowDivisor is 4.
            hp = 0;
            state = 9;
            deathTime = GameClock.elapsedTime() + 5000L;
            if(GameClock.slowDivisor == 4)
                deathTime -= 3000L;
            flag2 = true;
        }
        return flag2;
    }

    // Position along the path at the given time, written into ai
    final boolean interpolatePosition(long l, int ai[])
    {
        // Returns false and leaves ai unchanged once the path is done or the unit is dead.
        if(pathLength <= pathProgress || state >= 9)
            return false;
        // Predicts the position l ms after the time stored by capturePauseTime, less
        // travelBaseTime and any running pause; while paused l counts as 0. capturePauseTime must
        // run first to set frozenElapsed.
        long l1 = timePaused ? 0L : l;
        long l2 = frozenElapsed + l1;
        long l3 = travelBaseTime;
        long l4 = timePaused ? GameClock.elapsedTime() - pauseStartTime : 0L;
        l2 = l2 - (l3 + l4);
        double d = pathProgressBase;
        // Integer division truncates: 1999 ms at speed 50 covers 99, not 99.95.
        double d1 = (double)((l2 * (long)speed) / 1000L);
        double d2 = d1 + d;
        int i1 = 0;
        do
        {
            if(i1 >= segmentEnds.length)
                break;
            if(d2 <= segmentEnds[i1])
                break;
            i1++;
        } while(true);
        // Same segment lookup and interpolation as update, but written into ai instead of mapX and
        // mapY.
        if(i1 < segmentEnds.length)
        {
            double d3 = segmentEnds[i1];
            if(i1 > 0)
                d3 -= segmentEnds[i1 - 1];
            if(i1 > 0)
                d2 -= segmentEnds[i1 - 1];
            double d4 = pathPoints[i1 + 1][0] - pathPoints[i1][0];
            double d5 = pathPoints[i1 + 1][1] - pathPoints[i1][1];
            double d6 = (d4 * d2) / d3;
            double d7 = (d5 * d2) / d3;
            ai[0] = (int)(d6 + (double)pathPoints[i1][0]);
            ai[1] = (int)(d7 + (double)pathPoints[i1][1]);
            return true;
        } else
        {
            return false;
        }
    }

    public final void clearInputHandler()
    {
        inputHandler = null;
    }

    final void applyStun(int i)
    {
        // Ignored while already stunned or past state 4; the end time uses raw elapsed time, so a
        // pause does not lengthen the stun.
        if(stunned || state > 4)
        {
            return;
        } else
        {
            player.frozen = true;
            stunned = true;
            stunEndTime = GameClock.elapsedTime() + (long)i;
            // resumeTimer keeps the pause while stunned, so movement waits until update clears the
            // stun.
            pauseTimer();
            return;
        }
    }

    final void applyDebuff(int i, int j)
    {
        // Unlike the other effects this has no state check; it applies once until removeDebuff or
        // endDebuff clears debuffed.
        if(debuffed)
            return;
        debuffed = true;
        pathProgressBase = pathProgress;
        travelBaseTime = activeTime();
        savedSpeed = speed;
        if(typeId == 120 || typeId == 121 || typeId == 122 || typeId == 123 || typeId == 124 || typeId == 125)
            speed -= (int)(0.10000000000000001D * (double)i);
        else
            speed -= i;
        if(speed <= 1)
            speed = 1;
        // Armor and magic armor drop by j but not below 1: armor 3 with j 5 becomes 1; only
        // removeDebuff restores the saved values.
        savedArmor = armor;
        armor -= j;
        if(armor <= 0)
            armor = 1;
        savedMagicArmor = magicArmor;
        magicArmor -= j;
        if(magicArmor <= 0)
            magicArmor = 1;
        if(weakened)
            weakenedSpeed = speed;
        else
        if(hasted)
            hastedSpeed = speed;
        baseSpeed = speed;
    }

    void setDestination(int x, int y, int angle, int distance, int newState)
    {
        // The current target is released first: its own target is cleared and its timer resumed.
        if(target != null)
        {
            target.target = null;
            target.resumeTimer();
        }
        target = null;
        gridPosition[0] = x;
        gridPosition[1] = y;
        moveAngle = angle;
        moveDistance = distance;
        state = newState;
        stateChangeTime = GameClock.elapsedTime();
    }

    final void drawHighlight(GameCanvas g)
    {
        drawHealthBar(g, 0xff0000);
    }

    public final boolean attack(Unit f3unit)
    {
        // This unit is the one hit: damage is rolled from the attacker's range and hit chance and
        // uses the attacker's damageType.
        int i = MainGameScene.randomRange(f3unit.minDamage, f3unit.maxDamage);
        boolean flag = f3unit.rollHit();
        // Achievement 16 unlocks when an attacker of class 1000 or more rolls 500 or more, before
        // armor.
        if(f3unit.unitClass >= 1000 && i >= 500)
            WidgetNode.saver.unlockAchievement(16, true);
        return takeDamage(f3unit.damageType, i, flag);
    }

    void initSprite()
    {
        try
        {
            if(player != null)
                player = null;
            // A new FrameAnimation replaces any old one, using sprite set spriteId, so spriteId
            // must be set before this runs; any exception is caught and dropped.
            player = new FrameAnimation();
            player.setSet(WidgetNode.sprites.getSprite(spriteId));
            player.setFrame(0, animDelay);
            player.sprite = this;
        }
        catch(Exception exception) { }
    }

    final void applySleep(int i)
    {
        // Like applyStun: ignored when already asleep or past state 4, it freezes the animation
        // and pauses movement until update sees sleepEndTime pass.
        if(sleeping || state > 4)
        {
            return;
        } else
        {
            pauseTimer();
            player.frozen = true;
            sleeping = true;
            sleepEndTime = GameClock.elapsedTime() + (long)i;
            return;
        }
    }

    final void applyBuff(int i, int j)
    {
        // While buffed, update deals buffLevel + 10 damage as type 0 every 500 ms until
        // buffEndTime.
        if(buffed || state > 4)
        {
            return;
        } else
        {
            buffLevel = j;
            buffed = true;
            buffStartTime = GameClock.elapsedTime();
            buffEndTime = buffStartTime + (long)i;
            return;
        }
    }

    void onTick()
    {
    }

    final void applyHaste(int i)
    {
        // Non-positive durations and units past state 4 are ignored; reapplying only restarts the
        // timer from now.
        if(i <= 0 || state > 4)
            return;
        if(hasted)
        {
            pathProgressBase = pathProgress;
            travelBaseTime = activeTime();
            hasteEndTime = travelBaseTime + i;
            return;
        }
        hasted = true;
        pathProgressBase = pathProgress;
        hastedSpeed = speed;
        // Speed doubles, capped at twice baseSpeed: speed 40 with base 40 becomes 80, and a
        // weakened 20 becomes 40.
        speed *= 2;
        if(speed > baseSpeed * 2)
            speed = baseSpeed * 2;
        travelBaseTime = activeTime();
        hasteEndTime = travelBaseTime + i;
    }

    final boolean containsPoint(int i, int j)
    {
        // The box is centred on mapX, mapY with strict edges, so a point exactly on the border is
        // outside.
        int k = mapX - width / 2;
        int l = mapY - height / 2;
        return i > k && i < k + width && j > l && j < l + height;
    }

    final double remainingPathTime()
    {
        // Total milliseconds to walk the whole path at the current speed, whatever the progress:
        // 110 at speed 50 gives 2200.
        double d = pathLength;
        double d1 = (double)speed / 1000D;
        return d / d1;
    }

    final void heal(int i)
    {
        if(state <= 6)
        {
            // i is a percent of maxHp, so 15 on 200 heals 30; a negative amount becomes 1, hp is
            // capped at maxHp, and units past state 6 are not healed.
            int j = (maxHp * i) / 100;
            if(j < 0)
                j = 1;
            hp += j;
            if(hp > maxHp)
                hp = maxHp;
        }
    }

    void update()
    {
        // l is active time, matched against weaken and haste end times that were set from it; l1
        // is raw elapsed time for stun, sleep and the ticking effects, so pauses lengthen only
        // weaken and haste.
        long l = activeTime();
        long l1 = GameClock.elapsedTime();
        if(stunned && stunEndTime < l1)
        {
            if(stunned)
            {
                stunned = false;
                player.frozen = false;
                if(state == 0)
                    resumeTimer();
                // A blocker whose targetX is 9 is released when the stun ends.
                if(blocker != null && blocker.targetX == 9)
                {
                    targetLocked = false;
                    blocker = null;
                }
            }
            // After a stun a weaken follows for the total of items 1041 and 1051; a total of 0
            // applies nothing.
            applyWeaken(WidgetNode.saver.findItemById(1041).getTotal() + WidgetNode.saver.findItemById(1051).getTotal(), 0);
        }
        if(sleeping && sleepEndTime < l1)
        {
            if(state == 0)
                resumeTimer();
            player.frozen = false;
            sleeping = false;
        }
        // When either effect ends, both flags are cleared and speed returns to baseSpeed, after
        // rebasing progress so the unit does not jump.
        if((weakened && weakenEndTime < l || hasted && hasteEndTime < l) && (weakened || hasted))
        {
            if(weakened)
                weakened = false;
            if(hasted)
                hasted = false;
            pathProgressBase = pathProgress;
            travelBaseTime = activeTime();
            if(weakened)
                speed = weakenedSpeed;
            else
            if(hasted)
                speed = hastedSpeed;
            else
                speed = baseSpeed;
        }
        if(poisoned)
        {
            // Each ticking effect pushes its start time 500 ms ahead once passed, giving one tick
            // per 500 ms.
            if(freezeStartTime < l1)
                freezeStartTime = l1 + 500L;
            if(freezeEndTime < l1 && poisoned)
            {
                poisoned = false;
                endDebuff();
            }
        }
        if(buffed)
        {
            if(buffStartTime < l1)
            {
                buffStartTime = l1 + 500L;
                if(state <= 4)
                    takeDamage(0, buffLevel + 10, false);
            }
            if(buffEndTime < l1 && buffed)
                buffed = false;
        }
        if(flashing)
        {
            if(flashStartTime < l1)
                flashStartTime = l1 + 500L;
            if(flashEndTime < l1 && flashing)
                flashing = false;
        }
        if(cursed)
        {
            if(curseStartTime < l1)
            {
                curseStartTime = l1 + 500L;
                if(state <= 4)
                    takeDamage(0, curseDamage, false);
            }
            if(curseEndTime < l1 && cursed)
                cursed = false;
        }
        // Movement happens only in state 0, unpaused and with a path; other states leave mapX and
        // mapY alone.
        if(pathPoints == null || timePaused || pathLength < pathProgress || state != 0)
            return;
        long l2 = activeTime();
        long l3 = travelBaseTime;
        long l4 = l2 - l3;
        double d = pathProgressBase;
        // Truncated distance of speed times the active ms since travelBaseTime, divided by 1000.
        double d1 = (double)((l4 * (long)speed) / 1000L);
        pathProgress = d1 + d;
        // Find the first segment whose cumulative end reaches pathProgress.
        int i = 0;
        do
        {
            if(i >= segmentEnds.length)
                break;
            if(pathProgress <= segmentEnds[i])
                break;
            i++;
        } while(true);
        // Example with segmentEnds {50, 110} and points (0,0), (30,40), (30,100): progress 80
        // lands in segment 1 at 30 of its 60, so the unit stands at (30, 70).
        if(i < segmentEnds.length)
        {
            double d2 = segmentEnds[i];
            if(i > 0)
                d2 -= segmentEnds[i - 1];
            double d3 = pathProgress;
            if(i > 0)
                d3 -= segmentEnds[i - 1];
            double d4 = pathPoints[i + 1][0] - pathPoints[i][0];
            double d5 = pathPoints[i + 1][1] - pathPoints[i][1];
            double d6 = (d4 * d3) / d2;
            mapX = (int)(d6 + (double)pathPoints[i][0]);
            mapY = (int)((d3 * d5) / d2 + (double)pathPoints[i][1]);
            int j = pathPoints[i][0];
            int k = pathPoints[i][1];
            int i1 = pathPoints[i + 1][0];
            int j1 = pathPoints[i + 1][1];
            // facingAngle follows the current segment's direction, which the subclasses' render
            // uses to pick frames.
            facingAngle = (int)MathUtil.angle(j, k, i1, j1);
        } else
        {
            // Past the last segment state becomes 11, which stops further movement.
            state = 11;
        }
    }

    final void applyCurse(int i)
    {
        // The curse runs a fixed 6000 ms, and update deals curseDamage every 500 ms.
        if(cursed || state > 4)
        {
            return;
        } else
        {
            curseDamage = i;
            cursed = true;
            curseStartTime = GameClock.elapsedTime();
            curseEndTime = curseStartTime + 6000L;
            return;
        }
    }

    void prepare()
    {
    }

    final void useSkill(int i)
    {
        switch(i)
        {
        default:
            break;

        case 0: // '\0'
            applyWeaken(4000, 1);
            break;

        case 1: // '\001'
            applySleep(4000);
            break;

        case 2: // '\002'
            applyBuff(4000, 0);
            break;

        case 3: // '\003'
            // Skill 3 sets the shield to 10, replacing any shield left.
            shieldAmount = 10;
            break;
        }
    }

    final boolean tryWander()
    {
        // Runs only when allowed, not stunned and after nextWanderTime; the next chance comes
        // actionIntervalSeconds plus randomRange(-2, 2) seconds later, so interval 5 gives 3 to 7
        // s.
        if(!canWander || stunned || nextWanderTime >= GameClock.elapsedTime())
            return false;
        long l = GameClock.elapsedTime();
        int i = actionIntervalSeconds;
        nextWanderTime = l + (long)((i + MainGameScene.randomRange(-2, 2)) * 1000);
        stateBeforeWander = state;
        // State 3 halts path movement, since update moves only in state 0; stateBeforeWander keeps
        // the old state.
        state = 3;
        return true;
    }

    void onWander()
    {
    }

    void onAttackEnd()
    {
    }

    final boolean takeDamage(int i)
    {
        // Type 0 sets neither armor bit; classes 1000 to 1002 still subtract armor once.
        return takeDamage(0, i, false);
    }

    // Releases the lock a tower put on this unit.
    final void finishHit()
    {
        targetLocked = false;
        clearInputHandler();
    }

    final public boolean rollHit()
    {
        int i = MainGameScene.randomRange(0, 100);
        // hitChance is a percent: with hitChance 25, rolls up to 25 hit.
        return i <= hitChance;
    }

    boolean isFlying()
    {
        // True for typeId 200 and above.
        return typeId >= 200;
    }

    final void capturePauseTime()
    {
        // Stores active time as frozenElapsed, the base from which interpolatePosition predicts.
        frozenElapsed = activeTime();
    }

    final void pauseTimer()
    {
        // Pauses do not nest: a second pauseTimer is ignored and one resumeTimer ends the pause.
        if(timePaused)
        {
            return;
        } else
        {
            pauseStartTime = GameClock.elapsedTime();
            timePaused = true;
            return;
        }
    }

    final void resumeTimer()
    {
        if(!timePaused)
        {
            return;
        } else
        {
            pausedTotal = pausedTotal + (GameClock.elapsedTime() - pauseStartTime);
            // The paused span is counted, but a stunned or sleeping unit stays paused with the
            // span restarted, so movement waits for the effect to end.
            if(stunned || sleeping)
                pauseStartTime = GameClock.elapsedTime();
            else
                timePaused = false;
            return;
        }
    }

    final void removeDebuff()
    {
        // Restores the speed, armor and magic armor saved by applyDebuff, rebasing progress first;
        // damage type 3 calls this.
        if(debuffed)
        {
            debuffed = false;
            targetLocked = false;
            pathProgressBase = pathProgress;
            travelBaseTime = activeTime();
            speed = savedSpeed;
            armor = savedArmor;
            magicArmor = savedMagicArmor;
            if(weakened)
                weakenedSpeed = speed;
            else
            if(hasted)
                hastedSpeed = speed;
            baseSpeed = speed;
        }
    }

    final void endDebuff()
    {
        // Like removeDebuff but restores only speed, leaving armor as it is; poison expiry calls
        // this.
        if(debuffed)
        {
            debuffed = false;
            targetLocked = false;
            pathProgressBase = pathProgress;
            travelBaseTime = activeTime();
            speed = savedSpeed;
            if(weakened)
                weakenedSpeed = speed;
            else
            if(hasted)
                hastedSpeed = speed;
            baseSpeed = speed;
        }
    }

    /**
     * A 500 ms flag; update clears it once flashEndTime passes.
     */
    final void applyFlash()
    {
        if(flashing || state > 4)
        {
            return;
        } else
        {
            flashing = true;
            flashStartTime = GameClock.elapsedTime();
            flashEndTime = flashStartTime + 500L;
            return;
        }
    }
}
