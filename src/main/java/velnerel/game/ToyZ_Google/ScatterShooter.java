/*
 * Ranged unit on frames from 16 of sprite set 54 that fires one effect projectile with a jittered
 * impact point. fire only arms the shot: it sets busy, phase 1 and the firing frame. render
 * launches on the next animation wrap while the unit is at state 6 or later and has not launched,
 * then resets phase and busy. From state 6 on, chooseTarget runs every frame. hasLaunched allows
 * one projectile that reaches the world.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.sprite.FrameAnimation;

public final class ScatterShooter extends BaseUnit {

   public ScatterShooter(BattleScreen game) {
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
         }
         break;
      case 7:
         // In state 7, once the animation has wrapped on a frame past frameBase + 1, it returns to
         // frameBase + 1 with a 1000 duration and busy is cleared.
         if(animPlayer.currentSetId > frameBase + 1 && animPlayer.wrapped) {
            animPlayer.setFrame(frameBase + 1, 1000);
            busy = false;
         }
      }

      drawAnim(canvas);
      // The launch needs phase 1 from fire, a wrapped animation, state 6 or later and no earlier
      // launch.
      if(unitState >= 6 && phase == 1 && animPlayer.wrapped && !hasLaunched) {
          int startX = this.spawnX;
          int startY = spawnY;
          Unit aim = target;
          EffectState proj = new EffectState(world, startX, startY, aim);
          proj.enter(this, MainGameScene.randomRange(damageMin, damageMax));
          proj.pierce = rollHit();
          // scatter the impact point by up to 5 in each direction
          // The offset is randomRange(0, 10) - 5, so a roll of 0 shifts by -5 and a roll of 10 by
          // +5.
          proj.targetX2 += MainGameScene.randomRange(0, 10) - 5;
          proj.targetY2 += MainGameScene.randomRange(0, 10) - 5;
          proj.targetX = 13;
          proj.posY = 10000;
          // The projectile is added only if its state is 1 after enter. Otherwise it is discarded
          // and hasLaunched stays false.
          if(proj.state == 1) {
             world.addActor(proj);
          } else {
             proj = null;
          }

          if(proj != null) {
             this.hasLaunched = true;
             proj.placed = false;
             // With an effect present, the effect restarts at frame 5 and a crystal field is made from
             // the projectile's stored start, chance and timing values.
             if(proj.effect != null) {
                proj.frameCount = 0;
                proj.waitCount = 0;
                proj.effect.setFrame(5, 200);
                proj.field.createCrystalField(proj.owner, proj.startX, proj.startY, proj.radius, proj.primaryStat, proj.secondaryStat, proj.hitCount);
             }
          }

         // These resets run whether or not the projectile was added, so after a failed launch fire
         // must set phase 1 again.
         animPlayer.setFrame(frameBase + 1, 100);
         busy = false;
         phase = 0;
      }

      if(unitState >= 6) {
         chooseTarget();
      }

   }

   @Override
   final void init() {
      loadStats();
      frameBase = 16;
      aggressive = true;
      // Starting at state 2 makes render play the opening animation before the unit reaches state
      // 6 and can target.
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
      if(phase == 0) {
         busy = true;
         phase = 1;
         animPlayer.setFrame(frameBase + 1, 100);
      }

   }
}
