/*
 * Summon skill that animates from sprite set 52 and puts one skill unit into the world. render
 * steps through states: in 2, a wrapped animation switches to the spawn frame and moves to 5. In
 * 5, the next wrap calls spawnBullet, moves to 6 and clears BattleScreen.rallyPending. In 6 it
 * holds an idle frame. Subclasses override init and spawnBullet to change the frame base and the
 * unit made.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.sprite.FrameAnimation;

public class BulletSpawner extends SummonSkill {

   public BulletSpawner(BattleScreen game) {
      super(game);
      cycle = 4;
      queuedCount = 0;
   }

   @Override
   public final void render(GameCanvas canvas) {
      // Each frame index is frameBase plus an offset plus queuedCount * 3, so each queued level
      // picks a block of three frames. With frameBase 0 and queuedCount 0 the spawn frame is 2 and
      // the idle frame is 1.
      switch(unitState) {
      case 2:
         if(animPlayer.wrapped) {
            animPlayer.setFrame(frameBase + 2 + queuedCount * 3, 100);
            setState(5);
         }
         break;
      case 5:
         if(animPlayer.wrapped) {
            spawnBullet();
            setState(6);
            BattleScreen.rallyPending = false;
         }
         break;
      case 6:
         animPlayer.setFrame(frameBase + 1 + queuedCount * 3, 10000);
      }

      drawAnim(canvas);
      // A unit at state 6 or later that has spawned nothing goes back to state 5 once isReady is
      // true, so the spawn frame replays and spawnBullet runs on its next wrap.
      if(unitState >= 6 && spawnCount == 0 && isReady()) {
         animPlayer.setFrame(frameBase + 2 + queuedCount * 3, 100);
         setState(5);
      } else if(unitState == 8) {
          drawAura(canvas);
      }

   }

   @Override
   void init() {
      loadStats();
      frameBase = 0;

      try {
         if(animPlayer != null) {
            animPlayer = null;
         }

         animPlayer = new FrameAnimation();
         animPlayer.setSet(WidgetNode.sprites.getSprite(52));
         animPlayer.setFrame(frameBase, 100);
      } catch (Exception e) {
         ;
      }

   }

   @Override
   final void advance() {
   }

   /**
    * Adds one skill unit with stats 960 and class 1001 at state 8, counts it and resets the shared
    * ArcherUnit.kills. Later calls do nothing while spawnCount is nonzero.
    */
   void spawnBullet() {
      if (spawnCount == 0) {
         SkillUnit bullet = new SkillUnit(this, world);
         bullet.loadStats(960);
         bullet.initSprite();
         bullet.state = 8;
         bullet.unitClass = 1001;
         world.addSoldier(bullet);
         spawnCount += 1;
         ArcherUnit.kills = 0;

      }
   }
}
