/*
 * Variant of the bullet spawner that plays frames from 3 of sprite set 52 and spawns a boost unit
 * with stats 970 and class 1002 instead of the base skill unit. The parent's render state machine
 * decides when spawnBullet runs.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.sprite.FrameAnimation;

public final class AltBulletSpawner extends BulletSpawner {

   public AltBulletSpawner(BattleScreen game) {
      super(game);
      queuedCount = 0;
   }

   @Override
   final void init() {
      loadStats();
      // Frame base 3 shifts every frame the parent's render picks; with queuedCount 0 the spawn
      // frame frameBase + 2 becomes 5.
      frameBase = 3;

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
   final void spawnBullet() {
      // The spawnCount check limits this to one boost unit, since the count stays nonzero after
      // the first.
      if (spawnCount == 0) {
         BoostUnit bullet = new BoostUnit(this, world);
         bullet.loadStats(970);
         bullet.initSprite();
         bullet.state = 8;
         bullet.unitClass = 1002;
         world.addSoldier(bullet);
         spawnCount += 1;
         ArcherUnit.kills = 0;

      }
   }
}
