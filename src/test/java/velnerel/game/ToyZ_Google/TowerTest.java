/*
 * Exercises battle parts by calling their methods directly instead of through the activity's own
 * frame loop. setUp launches ToyDefender and runs one renderer-ready pass. It then starts a
 * BattleScreen on stage 0 and freezes GameClock at 1000 ms, so time moves only when a test adds to
 * totalTime. Most waits go through runUntil, which adds 50 ms and then runs a step that usually
 * calls frame() and tests a condition. Each test ends with tearDown taking the activity through
 * pause, stop and destroy.
 */
package velnerel.game.ToyZ_Google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import velnerel.lib.GameCanvas;
import velnerel.lib.GameView;

/**
 * Towers, shots, soldiers and spells on stage 0 of the shipped data, with the game clock driven by
 * hand (GameClock counts only while running is true, so with it false the time is totalTime).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h600dp-land-mdpi")
public class TowerTest
{
    ActivityController<ToyDefender> controller;
    BattleScreen battle;
    /**
     * An off-screen 900 by 600 bitmap, the pixel size the Config qualifiers give at mdpi, used as
     * the target of every render and draw call.
     */
    GameCanvas canvas = new GameCanvas(Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888));

    @Before
    public void setUp()
    {
        GameHarness.registerSounds();
        controller = Robolectric.buildActivity(ToyDefender.class).setup();
        // The first frame builds the hub (mastery items); the game's first screen needs no more.
        ((GameView) controller.get().findViewById(R.id.main_view)).onRendererReady(GameView.screen);
        battle = new BattleScreen();
        assertTrue(battle.start(0));
        // The clock is stopped and pinned only after battle.start, so every test begins at the
        // same 1000 ms, whatever start did to it.
        GameClock.running = false;
        GameClock.totalTime = 1000;
    }

    @After
    public void tearDown()
    {
        controller.pause().stop().destroy();
    }

    Unit enemy(int x, int y)
    {
        // Creates a type 1 enemy, as the tests' walkers are, then overrides the map point
        // createEnemy gave it.
        Unit unit = battle.createEnemy(1, 0, null, false);
        unit.mapX = x;
        unit.mapY = y;
        return unit;
    }

    /** Advances the game clock 50 ms before each step until the step returns true (at most 60 s). */
    void runUntil(java.util.function.BooleanSupplier step)
    {
        // 1200 steps of 50 ms make the 60 s limit. Time is added before the step, so the first
        // call already sees 1050.
        for (int i = 0; i < 1200; i++)
        {
            GameClock.totalTime += 50;
            if (step.getAsBoolean())
            {
                return;
            }
        }
        throw new AssertionError("not reached in 60 s of game time");
    }

    @Test
    public void cannonShellFliesTowardItsTargetAndHurtsOnlyEnemiesInItsSplash()
    {
        Unit aimed = battle.createEnemy(1, 0, null, false);
        // Builds on the first child of the battle; kind 1 must give a Launcher or the cast fails.
        Launcher cannon = (Launcher) battle.build((BaseUnit) battle.children.get(0), 1);
        Shot shell = new Shot(battle, 400, 500, aimed);
        shell.launchAt(cannon, 1, 40);
        // launchAt fixes the aim point in targetX2 and targetY2, which the test then uses to place
        // the enemies.
        int tx = shell.targetX2, ty = shell.targetY2;
        // near is 30 px and far is 200 px from the aim point, so the splash must reach somewhere
        // between those distances.
        Unit near = enemy(tx + 30, ty);
        Unit far = enemy(tx + 200, ty);
        // The aimed enemy is moved onto the aim point after launch, so it is inside the splash
        // when the shell arrives.
        aimed.mapX = tx;
        aimed.mapY = ty;
        int hp = far.hp;
        // Requires more than 20 px between the aim height and the start height, so the mid-way
        // check on y tests real movement along that axis.
        assertTrue(Math.abs(ty - 500) > 20);

        // Half way, the shell is half way along the line from its start to the aim point.
        GameClock.totalTime += 500;
        shell.render(canvas);
        // With a 2 px tolerance: if tx were 600, x must lie between 498 and 502, half way from
        // 400.
        assertEquals((400 + tx) / 2.0, shell.x, 2);
        assertEquals((500 + ty) / 2.0, shell.y, 2);

        GameClock.totalTime += 500;
        shell.render(canvas);
        // After another 500 ms the shell must be in state 2. The aimed and near enemies have lost
        // hp, and far keeps exactly its starting hp.
        assertEquals(2, shell.state);
        assertTrue(aimed.hp < aimed.maxHp);
        assertTrue(near.hp < near.maxHp);
        assertEquals(hp, far.hp);
    }

    /** One battle frame without wave spawns: towers, actors and spells, then removals. */
    boolean frame()
    {
        // Returns false so that runUntil(() -> frame() || cond) always runs one frame and then
        // tests cond; frame never ends the loop by itself.
        battle.updateFrame(canvas);
        battle.removeActors();
        return false;
    }

    java.util.List<Fighter> soldiers(BaseUnit owner)
    {
        java.util.List<Fighter> list = new java.util.ArrayList<>();
        for (Object actor : battle.actors)
        {
            // A soldier belongs to the tower set as its deathListener. Only state below 9 is
            // counted, so the sizes the tests wait for leave out any Fighter in a higher state.
            if (actor instanceof Fighter && ((Fighter) actor).deathListener == owner && ((Fighter) actor).state < 9)
            {
                list.add((Fighter) actor);
            }
        }
        return list;
    }

    @Test
    public void barracksSoldiersPinEnemiesAndComeBackAfterDying()
    {
        Summoner barracks = (Summoner) battle.build((BaseUnit) battle.children.get(0), 3);
        // Waits for both barracks soldiers before any enemy exists, so the walker meets a full
        // barracks.
        runUntil(() -> frame() || soldiers(barracks).size() == 2);

        // An enemy walking past is stopped by a soldier that stands and fights it.
        Unit walker = battle.createEnemy(1, 0, null, false);
        runUntil(() -> frame() || walker.target instanceof Fighter);
        assertTrue(walker.timePaused);
        runUntil(() -> frame() || walker.state == 4);
        assertTrue(walker.target instanceof Fighter);

        // A dead soldier frees its place and the barracks sends a new one there.
        Fighter dead = soldiers(barracks).get(0);
        // unitClass serves as the soldier's index into the barracks' slotUsed. The slot must drop
        // to 0 when the dead soldier is removed and go back to 1 when a replacement fills it.
        int place = dead.unitClass;
        // 100000 damage is far above a soldier's hp, so one call kills it.
        dead.takeDamage(0, 100000, false);
        runUntil(() -> frame() || !battle.actors.contains(dead));
        assertEquals(0, barracks.slotUsed[place]);
        runUntil(() -> frame() || soldiers(barracks).size() == 2);
        assertEquals(1, barracks.slotUsed[place]);
        // The replacement must be a new Fighter, not the dead one brought back.
        assertTrue(!soldiers(barracks).contains(dead));
    }

    @Test
    public void specialisedBarracksSoldiersReplaceTheOldOnesArmorCutsEnemyBlowsAndTrapAndLastBossAct()
    {
        // The trap, laid on the (shifted) road of an enemy, hurts it with its own power.
        Unit trapped = battle.createEnemy(1, 0, null, false);
        battle.castSpell(4, 150, trapped.mapY + 2);
        // hp is reset after the cast so the loss can be compared exactly with spellPower[4]: with
        // power 50 the enemy must end at 950.
        trapped.hp = 1000;
        runUntil(() -> frame() || trapped.hp < 1000);
        assertEquals(1000 - battle.spellPower[4], trapped.hp);

        Summoner barracks = (Summoner) battle.build((BaseUnit) battle.children.get(0), 3);
        runUntil(() -> frame() || soldiers(barracks).size() == 2);
        // specialise returns a new tower that owns its own soldiers. The barracks' count falling
        // to 0 shows that its old soldiers are gone once the new ones stand.
        ShieldSkill guards = (ShieldSkill) battle.specialise(barracks, 6);
        runUntil(() -> frame() || soldiers(guards).size() == 2);
        assertEquals(0, soldiers(barracks).size());

        // An enemy's blow (its crit roll never passes) loses the soldier's armor.
        Fighter guard = soldiers(guards).get(0);
        Unit walker = enemy(100, 100);
        // Fixing both damage bounds at 20 makes the blow exact. With armor 5, for example, the
        // guard loses 15 hp.
        walker.minDamage = walker.maxDamage = 20;
        walker.hitChance = -1;
        int hp = guard.hp;
        guard.attack(walker);
        assertEquals(hp - (20 - guard.armor), guard.hp);

        // The last boss shields, heals or hastes its neighbours.
        Unit boss = battle.createEnemy(104, 0, null, false);
        // near sits on the boss's own point with 1 hp, so either a shield above 0 or hp above 1
        // shows that onWander acted on it.
        Unit near = enemy(boss.mapX, boss.mapY);
        near.hp = 1;
        boss.onWander();
        assertTrue(near.shieldAmount > 0 || near.hp > 1);
    }

    @Test
    public void casterBarracksShootsHomingShotsAndStageFiveDropsBothBoxVariants()
    {
        // With the mastery item 4080, the barracks' caster form (stage 11) sends casters that shoot.
        WidgetNode.saver.findItemById(4080).increment();
        Summoner barracks = (Summoner) battle.build((BaseUnit) battle.children.get(0), 3);
        ShieldSkill casters = (ShieldSkill) battle.specialise(barracks, 11);
        runUntil(() -> frame() || soldiers(casters).size() == 2);
        assertTrue(soldiers(casters).get(0) instanceof CasterUnit);
        battle.createEnemy(1, 0, null, false);
        // Any HomingShot among the actors counts, once a type 1 enemy is on the field for the
        // casters to shoot at.
        runUntil(() -> frame() || battle.actors.stream().anyMatch(a -> a instanceof HomingShot));

        // The drop wave of stage 1-5 brings the two variants, which fall and act as boxes do.
        assertTrue(battle.start(4));
        java.util.Set<Class<?>> drops = new java.util.HashSet<>();
        for (Object group : battle.waveGroups)
        {
            if (((int[]) group)[1] >= 777)
            {
                Unit box = battle.createEnemy(((int[]) group)[1], 0, null, false);
                // Every type of 777 or above must create an enemy with typeId 777 and state 7. The
                // class set must equal the three charging classes exactly, so each appears and no
                // other does.
                assertEquals(777, box.typeId);
                assertEquals(7, box.state);
                drops.add(box.getClass());
            }
        }
        assertEquals(java.util.Set.of(ChargingUnit.class, FastChargingUnit.class, LongChargingUnit.class), drops);
    }

    @Test
    public void freezeStunsOnlyTheEnemiesInsideItsArea()
    {
        Unit inside = enemy(450, 300);
        // outside is 200 px to the right of the cast point, so the freeze must reach less than 200
        // px on that side.
        Unit outside = enemy(450 + 200, 300);
        battle.castSpell(0, 450, 300);
        // Draws the spell step by step and stops at the first draw after which its frame is 0.
        runUntil(() -> { battle.spells[0].onDraw(canvas); return battle.spells[0].frame == 0; });
        assertTrue(inside.stunned);
        assertTrue(!outside.stunned);
        // The frozen enemy's freezeAnim must be among the actors, so it is drawn and removed with
        // them.
        assertTrue(battle.actors.contains(inside.freezeAnim));
    }

    @Test
    public void nukeDamageFallsOffFromWhereTheBombLandsAndStopsAtItsRadius()
    {
        battle.spellPower[1] = 10000;
        battle.castSpell(1, 450, 300);
        // Enemies are placed only after frame 3, so their distances are measured from the landing
        // x in width, not from the aim point.
        runUntil(() -> { battle.spells[1].onDraw(canvas); return battle.spells[1].frame == 3; });
        // The bomb has landed 60 px left or 65 px right of the aim point.
        int x = battle.spells[1].width;
        Unit centre = enemy(x, 300);
        Unit side = enemy(x + 100, 300);
        Unit outside = enemy(x + 130, 300);
        // More hp than the blast can take, so the losses show the fall-off power * (125 - d) / 125.
        for (Unit u : new Unit[] {centre, side, outside})
        {
            u.hp = u.maxHp = 100000;
        }
        runUntil(() -> { battle.spells[1].onDraw(canvas); return battle.spells[1].frame == 0; });
        assertEquals(10000, 100000 - centre.hp);
        // Fall-off worked through: side is 100 px away, giving 10000 * (125 - 100) / 125 = 2000.
        // outside is 130 px away, past 125, so it takes nothing. centre at 0 px takes the full
        // 10000.
        assertEquals(2000, 100000 - side.hp);
        assertEquals(100000, outside.hp);
    }

    @Test
    public void mageUpgradedToThreeAndSpecialisedIntoTheFreezeBeamSlowsItsTarget()
    {
        Caster mage = (Caster) battle.build((BaseUnit) battle.children.get(0), 2);
        battle.upgrade(mage);
        battle.upgrade(mage);
        assertEquals(3, mage.cycle);
        // The mage is rendered until unitState reaches 6, and only then specialised.
        runUntil(() -> { mage.render(canvas); return mage.unitState == 6; });
        ProjectileShooter beam = (ProjectileShooter) battle.specialise(mage, 4);
        // The specialised tower must be in children and report cycle 4.
        assertTrue(battle.children.contains(beam));
        assertEquals(4, beam.cycle);
        // Stage 4 reads its row's damage columns as primaryStat (the slow) and secondaryStat (the damage).
        assertTrue(beam.primaryStat > 0);
        assertEquals(beam.secondaryStat, beam.damageMax);
        Unit victim = enemy(beam.posX + 40, beam.posY);
        victim.hp = victim.maxHp = 1000;
        // Each step renders the beam and every non-Unit actor, such as its shots. It iterates a
        // copy from toArray, so the loop is unaffected if a render adds or removes actors.
        runUntil(() -> { beam.render(canvas); for (Object a : battle.actors.toArray()) if (!(a instanceof Unit)) ((BaseSprite) a).render(canvas); return victim.poisoned; });
        // Poison: slowed by primaryStat (to the floor of 1) and hit once for damageMax.
        assertEquals(Math.max(1, victim.savedSpeed - beam.primaryStat), victim.speed);
        assertEquals(victim.maxHp - beam.damageMax, victim.hp);
        assertTrue(!victim.targetLocked);
    }
}
