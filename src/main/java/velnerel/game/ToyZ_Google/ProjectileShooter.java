/*
 * Ranged unit on frames from 13 of sprite set 54 that launches one projectile at its target. init
 * sets its extra count from two saved items and starts it in state 2. render draws the base unit,
 * then on the first animation wrap shows the idle frame, moves to state 6 and plays sound 16. fire
 * sets the shot frame, busy and shotPending. A later wrap in render clears busy and shotPending.
 * hasLaunched stops fire once a projectile has been added.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.sprite.FrameAnimation;

/**
 * Unit that fires a single projectile at its target.
 */
public final class ProjectileShooter extends BaseUnit {

   int shotPending = 0;     // whether a shot is queued this frame

   public ProjectileShooter(BattleScreen game) {
      super(game);
      cycle = 4;
      queuedCount = 0;
   }

   @Override
   public final void render(GameCanvas canvas) {
      super.render(canvas);
      switch(unitState) {
      case 2:
         if(animPlayer.wrapped) {
            animPlayer.setFrame(frameBase + 1, 100);
            setState(6);
            sound.playSound(16, false);
         } else {
            drawTimer(canvas);
         }
      // Case 2 has no break, so it falls through and the animation is drawn in every state.
      default:

         drawAnim(canvas);
         // When the shot animation wraps after fire, busy and shotPending are cleared, freeing the
         // unit for its next action.
         if(unitState >= 6 && shotPending == 1 && animPlayer.wrapped) {
            animPlayer.setFrame(frameBase + 2, 100);
            busy = false;
            shotPending = 0;
         }
         if(unitState >= 6) {
            acquireTarget();
         }
      }
   }

   @Override
   final void init() {
      loadStats();
      // extraCount is the sum of the totals of saved items 4070 and 4080.
      extraCount = saver.findItemById(4070).getTotal();
      extraCount = extraCount + saver.findItemById(4080).getTotal();
      frameBase = 13;
      aggressive = true;
      this.unitState = 2;

      try {
         if(animPlayer != null) {
            animPlayer = null;
         }

         animPlayer = new FrameAnimation();
         animPlayer.setSet(WidgetNode.sprites.getSprite(54));
         animPlayer.setFrame(frameBase, 100);
      } catch (Exception e) {
         ;
      }

   }

   @Override
   final void fire() {
      if(!hasLaunched) {
         busy = true;
         animPlayer.setFrame(frameBase + 2, 50);
         shotPending = 1;
         int startX = this.spawnX;
         // The projectile starts 35 above the spawn point.
         int startY = spawnY - 35;
         Unit aim = target;
         ProjectileState proj = new ProjectileState(world, startX, startY, aim);
         proj.enter(this, MainGameScene.randomRange(damageMin, damageMax));
         proj.pierce = rollHit();
         proj.targetX = 13;
         proj.posY = 10000;
         // Only a projectile whose state is 1 after enter is added to the world. Otherwise it is
         // dropped and hasLaunched stays false, so a later fire call may try again.
         if(proj.state == 1) {
            world.addActor(proj);
         } else {
            proj = null;
         }

         if(proj != null) {
            this.hasLaunched = true;
         }

      }
   }
}
