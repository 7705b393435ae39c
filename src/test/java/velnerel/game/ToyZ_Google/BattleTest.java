/*
 * Plays battles through GameHarness. Each test enters stage 0 from the stage select with real
 * taps, then moves time with advance, which adds 500 ms to GameClock.totalTime per frame so that
 * waves, cooldowns and build timers run without waiting. Enemies are the actors with targetX == 3
 * and slots are the battle's children. A menu is opened the way a player opens it: tap the slot,
 * then the button that carries the menu code. The static BattleScreen flags and percents are reset
 * before super.start because they outlive a test, and 100 keeps enemies at base strength.
 */
package velnerel.game.ToyZ_Google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;

/**
 * The battle jobs (C1-C11) played by taps from the stage select on stage 0 of the assets
 * (txtStage/0: one path along y 300, six slots, typeId 1 walkers), plus damage and removal rules.
 */
public class BattleTest extends GameHarness
{
    BattleScreen battle;

    @Before
    @Override
    public void start() throws Exception
    {
        BattleScreen.isChallenge = false;
        BattleScreen.isRanked = false;
        BattleScreen.enemyPercents = new int[] {100, 100, 100, 100};
        super.start();
        battle = hub.battle;
    }

    /** Moves game time on by ms, one frame per 500 ms. */
    void advance(long ms) throws InterruptedException
    {
        for (long t = 0; t < ms; t += 500) {
            // Game time jumps 500 ms per frame, so advance(2000) runs four frames; advance(1)
            // still runs one because the loop starts at 0.
            GameClock.totalTime += 500;
            frames(1);
        }
    }

    void killAll()
    {
        for (int i = 0; i < battle.actors.size(); i++) {
            BaseSprite actor = (BaseSprite) battle.actors.get(i);
            // Each enemy takes one hit of 100000 damage of type 0, without crit.
            if (actor.targetX == 3)
                ((Unit) actor).takeDamage(0, 100000, false);
        }
    }

    /** Ends the waves and kills what walks (minions a boss leaves included) until the battle ends. */
    void winNow() throws InterruptedException
    {
        // With waveIndex at waveCount no wave is left. Up to five rounds of killing and then 6 s
        // of game time also catch minions that a dying boss leaves, and the loop stops once the
        // scene leaves BATTLE.
        battle.waveIndex = battle.waveCount;
        for (int i = 0; i < 5 && hub.sceneState == MainGame2.BATTLE; i++) {
            killAll();
            advance(6000);
        }
    }

    BaseUnit slot(int i)
    {
        // A build or specialise replaces the child at i with a new tower object, so call slot(i)
        // again instead of keeping an old reference.
        return (BaseUnit) battle.getChild(i);
    }

    Unit firstEnemy()
    {
        for (Object o : battle.actors)
            if (((BaseSprite) o).targetX == 3)
                return (Unit) o;
        return null;
    }

    /** Taps the slot, then its menu button with the code. */
    void menu(int slot, int code) throws InterruptedException
    {
        tap(slot(slot).posX, slot(slot).posY);
        // phase 1 means the slot's menu is open, and it must drop back to 0 once a button is hit.
        assertEquals(1, BattleScreen.phase);
        int index = -1;
        // If codes repeat, the last matching button wins; index stays -1 when the slot offers no
        // such code, and the assert then names the code.
        for (int i = 0; i < battle.menuCount; i++)
            if (battle.menuCodes[i] == code)
                index = i;
        assertTrue("menu code " + code, index >= 0);
        PlacedRect b = battle.menuButtons[index];
        // A player can only hit a button on the 900x600 screen.
        assertTrue(b.left >= 0 && b.left + b.width <= 900 && b.top >= 0 && b.top + b.height <= 600);
        // Taps the button's centre: a 60x60 button at (800,200) is hit at (830,230).
        tap(b.left + b.width / 2, b.top + b.height / 2);
        assertEquals(0, BattleScreen.phase);
    }

    /** Waits until the tower in the slot is idle (unitState 6). */
    void untilReady(int slot) throws InterruptedException
    {
        // Up to 40 steps of 500 ms, which is 20 s of game time, for a build or upgrade to finish.
        for (int i = 0; i < 40 && slot(slot).unitState != 6; i++)
            advance(500);
        assertEquals(6, slot(slot).unitState);
    }

    @Test
    public void stageLoadsMapPathsSlotsWavesAndHud() throws Exception
    {
        enterBattle(1);
        assertEquals(0, battle.stageKey);
        assertEquals(1, battle.stageMap.paths.length);
        assertEquals(2, battle.stageMap.paths[0].size());
        assertEquals(6, battle.children.size());
        assertEquals(0, slot(0).unitState);
        // Gold is stored scaled by Crypt, so it is compared after unscale.
        assertEquals(250, Crypt.unscale(battle.gold));
        assertEquals(20, battle.lives);
        assertEquals(4, battle.waveCount);
        assertNotNull(battle.currentStage.getMask());
        // Two frames check that the loaded battle draws without throwing.
        frames(2);
    }

    @Test
    public void enemiesSpawnInWavesAndWalkThePath() throws Exception
    {
        enterBattle(1);
        Unit enemy = firstEnemy();
        assertNotNull(enemy);
        assertEquals(1, enemy.typeId);
        assertTrue(enemy instanceof Tower);
        int x = enemy.mapX;
        advance(2000);
        assertTrue(enemy.mapX > x);
        // More than one enemy after 2 s shows that a second walker has spawned.
        assertTrue(battle.enemyCount(9) > 1);
        // Wave 0 ends when all six have spawned and none is left alive.
        advance(6000);
        killAll();
        // The extra second lets the battle see the empty field and move waveIndex from 0 to 1.
        advance(1000);
        assertEquals(1, battle.waveIndex);
    }

    @Test
    public void bossAbilitiesSummonAndHeal() throws Exception
    {
        enterBattle(1);
        // typeId 100 gives a Spawner, and onWander is called directly to fire its ability at once.
        Unit summoner = battle.createEnemy(100, 0, null, false);
        assertTrue(summoner instanceof Spawner);
        summoner.onWander();
        int minions = 0;
        for (Object o : battle.actors)
            if (o instanceof Archer && ((Unit) o).typeId == 99)
                minions++;
        assertEquals(summoner.extraStat, minions);
        // typeId 102, with the summoner as its third argument, gives a DrainUnit; dropping the
        // summoner to 10 hp lets one onWander show the heal.
        Unit healer = battle.createEnemy(102, 0, summoner, false);
        assertTrue(healer instanceof DrainUnit);
        summoner.hp = 10;
        healer.onWander();
        assertTrue(summoner.hp > 10);
    }

    @Test
    public void buildingOnAnEmptySlotPaysItsCost() throws Exception
    {
        enterBattle(1);
        menu(0, 0);
        assertTrue(slot(0) instanceof TwinShooter);
        // Code 0 builds the first tower for 70 gold, so 180 remain, and the tower starts at cycle
        // 1.
        assertEquals(250 - 70, Crypt.unscale(battle.gold));
        assertEquals(1, slot(0).cycle);
        untilReady(0);
        // the selected tower's range is translucent: the grass shows through it
        tap(slot(0).posX, slot(0).posY);
        // The point 100 px left of and 20 px above the tower lies inside its range circle; a tower
        // at (300,300) samples (200,280), and red above 20 shows the grass under the tint.
        int inRange = td().frameBuffer.getPixel(slot(0).posX - 100, slot(0).posY - 20);
        assertTrue(Integer.toHexString(inRange), Color.red(inRange) > 20);
    }

    @Test
    public void buildMenuOfASlotAtTheScreenEdgeCanBeHit() throws Exception
    {
        enterBattle(1);
        // Stage 1-3 has a slot 50 px from the right edge; its cannon button lies right of it.
        battle.start(2);
        int edge = 0;
        // Picks the slot with the largest posX, and a tie keeps the earlier slot.
        for (int i = 0; i < battle.children.size(); i++)
            if (slot(i).posX > slot(edge).posX)
                edge = i;
        assertTrue(slot(edge).posX > 820);
        // Code 1 builds a Launcher, and menu also asserts that the button lies fully on screen.
        menu(edge, 1);
        assertTrue(slot(edge) instanceof Launcher);
    }

    @Test
    public void upgradeToLevelThreeThenSpecialise() throws Exception
    {
        enterBattle(1);
        // No more enemies come and those that came are paid for, so no kill pays gold while the tower is upgraded.
        battle.waveStartTime = Long.MAX_VALUE / 2;
        killAll();
        frames(1);
        // battle.gold holds a Crypt-scaled value, so the amount is set through scale.
        battle.gold = Crypt.scale(5000);
        menu(0, 0);
        untilReady(0);
        // Two code-10 upgrades cost 110 and then 160 on top of the 70 build, so 5000 - 340 = 4660
        // must remain.
        menu(0, 10);
        untilReady(0);
        menu(0, 10);
        untilReady(0);
        assertEquals(3, slot(0).cycle);
        assertEquals(5000 - 70 - 110 - 160, Crypt.unscale(battle.gold));
        // Code 101 turns the level-3 tower into a MultiShotSkill with stage 1 and cycle 4.
        menu(0, 101);
        assertTrue(slot(0) instanceof MultiShotSkill);
        assertEquals(1, slot(0).stage);
        assertEquals(4, slot(0).cycle);
        untilReady(0);
    }

    @Test
    public void barracksRallyPointGoesOnlyOnTheRoad() throws Exception
    {
        enterBattle(1);
        battle.gold = Crypt.scale(5000);
        menu(0, 3);
        Summoner barracks = (Summoner) slot(0);
        // Waits up to 30 s of game time for the barracks to fill all its slots.
        for (int i = 0; i < 60 && barracks.spawnCount < barracks.slotCount; i++)
            advance(500);
        untilReady(0);
        // Code 30 arms a rally, and the next tap moves spawnX and spawnY only if it lands on the
        // road along y 300. (390,295) is on the road; (400,150) is not, so spawnX stays 390.
        menu(0, 30);
        assertTrue(BattleScreen.rallyPending);
        tap(390, 295);
        assertEquals(390, barracks.spawnX);
        assertEquals(295, barracks.spawnY);
        assertFalse(BattleScreen.rallyPending);
        menu(0, 30);
        tap(400, 150);
        assertEquals(390, barracks.spawnX);
    }

    @Test
    public void tappedEnemyBecomesTheTowersTarget() throws Exception
    {
        enterBattle(1);
        battle.gold = Crypt.scale(5000);
        advance(3000);
        Unit enemy = firstEnemy();
        // Alone on the road, so no neighbour on a shifted path lies over it.
        battle.actors.removeIf(o -> o instanceof Unit && o != enemy);
        // Tapping half its height above the feet hits the body: mapY 300 and height 40 tap y 280.
        tap(enemy.mapX, enemy.mapY - enemy.height / 2);
        assertEquals(enemy, battle.targetEnemy);
        // a red mark at its feet, filled
        int mark = td().frameBuffer.getPixel(enemy.mapX + 15, enemy.mapY + 4);
        assertTrue(Integer.toHexString(mark), Color.red(mark) - Color.green(mark) > 80);
        menu(0, 0);
        // A radius of 2000 puts every enemy in range, so only the tapped target decides
        // findTarget.
        slot(0).radius = 2000;
        assertTrue(slot(0).findTarget());
        assertEquals(enemy, slot(0).target);
        // A box drops onto the road; towers leave it alone until it is tapped.
        ChargingUnit box = (ChargingUnit) battle.createEnemy(777, 0, null, false);
        assertEquals(7, box.state);
        // The box falls with state 7, and up to 10 s of game time are given for it to land at
        // state 0.
        for (int i = 0; i < 20 && box.state != 0; i++)
            advance(500);
        assertEquals(0, box.state);
        battle.targetEnemy = null;
        // targetX goes to 0 for a moment so killAll skips the box, then back to 3 so the box
        // counts as an enemy again.
        box.targetX = 0;
        killAll();
        box.targetX = 3;
        // With only the untapped box left, no target is found; tapping it makes it selectable and
        // the tower's target.
        assertFalse(slot(0).findTarget());
        tap(box.mapX, box.mapY);
        assertTrue(box.selectable);
        assertTrue(slot(0).findTarget());
        assertEquals(box, slot(0).target);
    }

    @Test
    public void spellsAreCastAtTheTappedPoint() throws Exception
    {
        enterBattle(1);
        battle.lives = 1000;
        // 21 s of game time pass before the first spell is tried, and 1000 lives keep that time's
        // leaks from ending the battle.
        advance(21000);
        AnimRect ice = battle.spellButtons[0];
        tap(ice.left + 10, ice.top + 10);
        // The first spell button arms spell 0, and the next tap on the field casts it at
        // (500,300).
        assertEquals(0, battle.armedSpell);
        tap(500, 300);
        assertEquals(1, battle.spells[0].frame);
        assertEquals(500, battle.spells[0].width);
        assertEquals(3000, battle.spells[0].state);
        AnimRect trap = battle.spellButtons[4];
        // Spell 4 places a ProximityTrigger at the tapped x of 300.
        tap(trap.left + 10, trap.top + 10);
        tap(300, 300);
        boolean placed = false;
        for (Object o : battle.actors)
            placed |= o instanceof ProximityTrigger && ((BaseSprite) o).posX == 300;
        assertTrue(placed);
        // On cooldown again: the button does not arm.
        tap(ice.left + 10, ice.top + 10);
        assertEquals(-1, battle.armedSpell);
    }

    @Test
    public void towersShootEnemiesAndKillsPayGold() throws Exception
    {
        enterBattle(1);
        battle.gold = Crypt.scale(1000);
        menu(0, 0);
        untilReady(0);
        // Walkers have 13 hp at 100 percent (see the challenge test), so a 1000 hit kills at once.
        slot(0).damageMin = slot(0).damageMax = 1000;
        int gold = Crypt.unscale(battle.gold);
        // Up to 30 s of game time for the first kill.
        for (int i = 0; i < 60 && battle.killCount == 0; i++)
            advance(500);
        assertTrue(battle.killCount > 0);
        assertTrue(Crypt.unscale(battle.gold) > gold);
    }

    @Test
    public void lastWaveClearedWinsWithStarsAndOpensTheNextStage() throws Exception
    {
        enterBattle(1);
        // 14 lives, six fewer than the starting 20, must still earn 3 stars.
        battle.lives = 14;
        winNow();
        until(MainGame2.RESULT);
        assertEquals(3, battle.stars);
        assertTrue(Crypt.unscale(battle.roundScore) > 0);
        assertTrue(hub.isStageCleared(1));
        assertEquals(3, hub.countClearedStages(0));
    }

    @Test
    public void aWinUnlocksItsAwardsAndPaysEachRewardOnce() throws Exception
    {
        enterBattle(1);
        winNow();
        until(MainGame2.RESULT);
        // First Victory (10) and, no life lost, Perfect Defense (20): txtDlg/3's rewards
        assertTrue(hub.hasUnlock(0) && hub.hasUnlock(4));
        // The two awards pay 10 + 20 = 30 coins, and the replayed win below must leave coins at
        // 30.
        assertEquals(30, Crypt.unscale(hub.coins));
        untilChildren(hub.resultScreen, 2);
        // Child 0 of the result screen replays the stage.
        tap(hub.resultScreen.getChild(0));
        until(MainGame2.BATTLE);
        winNow();
        until(MainGame2.RESULT);
        assertEquals(30, Crypt.unscale(hub.coins));
    }

    @Test
    public void leaksUseUpTheLivesAndLose() throws Exception
    {
        enterBattle(1);
        // With one life, the first leak ends the battle, and 80 s of game time bound the wait.
        battle.lives = 1;
        for (int i = 0; i < 80 && hub.sceneState == MainGame2.BATTLE; i++)
            advance(1000);
        until(MainGame2.RESULT);
        assertEquals(0, battle.stars);
        assertFalse(hub.isStageCleared(1));
    }

    @Test
    public void pauseShowsOptionsOverTheFrozenBattleAndMapLeaves() throws Exception
    {
        enterBattle(1);
        // (860,40) is the pause button; later, (790,40) leaves for the stage select.
        tap(860, 40);
        until(MainGame2.OPTIONS);
        // While OPTIONS shows, elapsedTime must not move across frames, and options child 2
        // resumes the battle.
        long time = GameClock.elapsedTime();
        frames(3);
        assertEquals(time, GameClock.elapsedTime());
        tap(hub.options.getChild(2));
        until(MainGame2.BATTLE);
        frames(3);
        assertTrue(GameClock.elapsedTime() > time);
        assertTrue(battle.running);
        tap(790, 40);
        until(MainGame2.STAGES);
        assertFalse(battle.running);
        assertNull(battle.currentStage);
    }

    @Test
    public void challengeStrengthensEnemiesAndScoresTheRanking() throws Exception
    {
        // 200 percent for group 0 doubles walker hp: 13 * 200 / 100 = 26.
        BattleScreen.enemyPercents = new int[] {200, 100, 100, 100};
        hub.stageBits[5] = 3;
        // the setup's price (500) is paid from the coins
        hub.coins = Crypt.scale(500);
        for (int i = 0; i < 3 && hub.sceneState != MainGame2.AREA; i++)
            tap(450, 300);
        until(MainGame2.AREA);
        tap(hub.areaScreen.getChild(0));
        untilChildren(hub.areaScreen.menuLayer, 2);
        tap(hub.areaScreen.menuLayer.getChild(1));
        until(MainGame2.STAGES);
        // Stage child 8 opens the challenge screen, whose child 9 starts the battle.
        tap(hub.stageScreen.getChild(8));
        until(MainGame2.CHALLENGE);
        tap(hub.challengeScreen.getChild(9));
        until(MainGame2.BATTLE);
        frames(1);
        assertTrue(BattleScreen.isChallenge);
        assertEquals(13 * BattleScreen.enemyPercents[0] / 100, firstEnemy().maxHp);
        winNow();
        until(MainGame2.CHALLENGE_RESULT);
        // The saved ranking must hold exactly the round score just earned.
        assertEquals(Crypt.unscale(battle.roundScore), Crypt.unscale(battle.loadRanking().score));
    }

    @Test
    public void rankedWinScoresItsSpeedForTheRanking() throws Exception
    {
        enterBattle(0);
        assertTrue(BattleScreen.isRanked);
        winNow();
        until(MainGame2.CHALLENGE_RESULT);
        // Index 4 of scoreParts must be positive after a ranked win.
        assertTrue(Crypt.unscale(battle.scoreParts[4]) > 0);
        assertEquals(Crypt.unscale(battle.roundScore), Crypt.unscale(battle.loadRanking().score));
    }

    @Test
    public void armorCritAndShieldShapeTheDamage() throws Exception
    {
        enterBattle(1);
        Unit enemy = firstEnemy();
        // The expected hp values follow these rules. Type 1 subtracts armor (20 - 5 = 15). Type 2
        // subtracts magicArmor and the crit doubles it ((20 - 2) * 2 = 36). A hit below armor
        // still takes 1. Type 0 skips armor while the shield absorbs 10 of 25. The fatal hit
        // returns true and sets state 9.
        enemy.hp = 100;
        enemy.armor = 5;
        enemy.magicArmor = 2;
        enemy.takeDamage(1, 20, false);
        assertEquals(85, enemy.hp);
        enemy.takeDamage(2, 20, true);
        assertEquals(49, enemy.hp);
        enemy.takeDamage(1, 3, false);
        assertEquals(48, enemy.hp);
        enemy.shieldAmount = 10;
        enemy.takeDamage(0, 25, false);
        assertEquals(33, enemy.hp);
        assertTrue(enemy.takeDamage(0, 100, false));
        assertEquals(9, enemy.state);
    }
}
