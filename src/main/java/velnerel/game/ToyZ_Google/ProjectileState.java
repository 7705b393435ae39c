/*
 * Runs a ranged attack in two phases keyed by state. While state is 1, render draws a stepped
 * animation from the launch point toward the target; on reaching endTime it switches to 2 and
 * settles the hit. enter launches the attack, hands the target's input handler to the attacker and
 * plays sound 34, and render clears that binding when the attack finishes. shoot is the immediate
 * path: it damages the target and finishes without the stun or poison roll.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.GameView;
import velnerel.lib.MathUtil;

final class ProjectileState extends Projectile {

   int attackTimer = 0;
   double attackScale = 1.0;
   int lastStep = 0,
      stepCount = 8,
      baseDelay = 100,
      durationMs = 500,
      bonusLevel = 0;

   boolean started = false;
   int lastIndex = 0,
      spareE = 0,
      waitCount = 0;

   public ProjectileState(BattleScreen owner, int x, int y, Unit target) {
      super(owner, x, y, 1000, target);

      this.target = target;
      started = false;
   }

   @Override
   final void render(GameCanvas canvas) {
      // While finished, every frame clears the launch and target flags again.
      if (state == 2) {
         GameClock.elapsedTime();
         arcHeight = 0;
         owner.hasLaunched = false;
         target.active = true;
         state = 2;
         target.targetLocked = false;
         target.clearInputHandler();
      } else if (state == 1) {
         GameClock.elapsedTime();
         if (GameClock.elapsedTime() >= endTime) {
            state = 2;
            startTime = GameClock.elapsedTime() + 2000L;
            if (owner.countActiveTargets() >= 10)
               WidgetNode.saver.unlockAchievement(21, true);
         }

         if (state != 2) {
            long elapsed = GameClock.elapsedTime() - startTime2;
            int frame;
            if (elapsed > duration)
               frame = stepCount - 1;
            else
               frame = (int) (elapsed / (duration / stepCount));
            if (frame < 0)
               frame = 0;

            if (frame < 4) {
               WidgetNode.drawer.drawImageAnchor(canvas, 28, frame + 15, startX, startY, 3);
            } else if (frame < stepCount) {
               int imageId = frame + 11;
               long flight = GameClock.elapsedTime() - startTime2;
               int targetX = target.mapX;
               int targetY = target.mapY - target.height / 2;
               angle = MathUtil.angle(startX, startY, targetX, targetY);
               // These locals shadow the startY and startX fields with the same values.
               int startY = this.startY;
               x = (int) (startX + MathUtil.dirX(angle) * flight * speed);
               y = (int) (flight * MathUtil.dirY(angle) * speed + startY);
               // beam length: distance to the target, scaled to the screen
               float dx = startX > targetX + 0.0F ? startX - (targetX + 0.0F) : targetX + 0.0F - startX;
               float dy = startY - (targetY + 0.0F);
               // Averaging the two screen scale factors converts the map distance into on-screen
               // length for drawFaded.
               float length = (float) Math.hypot(dx, dy < 0.0F ? dy * -1.0F : dy)
                  * ((0.0F + GameView.screenScaleX + GameView.screenScaleY) / 2.0F);
               if (length < 0.0F)
                  length *= -1.0F;
               if (length < 0.0F)
                  length = 2.0F;
               int startX = this.startX;
               // The beam is drawn only for a target whose state is below 10.
               if (target != null && target.state < 10) {
                  // Frames 4-7 give imageId 15-18. 15 draws faded image 19 with hit image 22, 16
                  // and 17 draw faded 20 or 21 with hit image 22 or 23, and 18 draws faded 24 with
                  // no hit image.
                  if (imageId == 15) {
                     imageId += 4;
                     WidgetNode.drawer.drawFaded(canvas, imageId, startX, startY, (int) angle, (int) length);
                     WidgetNode.drawer.drawImageAnchor(canvas, 28, 22, targetX, targetY, 3);
                  } else if (imageId == 18) {
                     WidgetNode.drawer.drawFaded(canvas, 24, startX, startY, (int) angle, (int) length);
                  } else if (imageId == 16 || imageId == 17) {
                     imageId += 4;
                     WidgetNode.drawer.drawFaded(canvas, imageId, startX, startY, (int) angle, (int) length);
                     WidgetNode.drawer.drawImageAnchor(canvas, 28, imageId + 2, targetX, targetY, 3);
                  }
               }
            }
         }

         // Runs only on the frame that switches state from 1 to 2, since later frames take the
         // first branch; a finish set by shoot never reaches it.
         if (state == 2) {
            owner.hasLaunched = false;
            target.targetLocked = false;
            target.clearInputHandler();
            if (target.state <= 4) {
               if (!target.stunned) {
                  // roll against the owner's chance to attach a status effect
                  if (MainGameScene.randomBelow(100) < owner.extraCount) {
                     // A stun attaches an IntroAnimation as the target's blocker and returns
                     // early, so a stunning hit skips the poison.
                     target.applyStun(20000);
                     IntroAnimation effect = new IntroAnimation(target);
                     effect.start(target.mapX, target.mapY + 1, 9, 0, 40000);
                     target.blocker = effect;
                     this.field.addEffect(effect);
                     return;
                  }
               }
               // Targets that are already stunned or whose roll fails are poisoned with the
               // owner's primaryStat and damageMax; targets with state above 4 get neither effect.
               target.applyPoison(20000, owner.primaryStat, owner.damageMax);
            }
         }
      }
   }

   @Override
   final boolean shoot(int source, int damageType, boolean instant) {
      // Always returns true; when instant is set, startTime is also zeroed.
      target.takeDamage(damageType, hitDamage, pierce);
      BattleScreen.pendingAttack = 0;
      state = 2;
      if (instant)
         startTime = 0;
      return true;
   }

   final void enter(BaseUnit attacker, int toyType) {
      super.launch(attacker, toyType);
      if (state == 1)
         WidgetNode.sound.playSound(34, false);
      attackTimer = 0;
      owner = attacker;
      // Paired with clearInputHandler in render, so the target's input goes to the attacker until
      // the projectile finishes.
      target.setInputHandler(owner);
   }
}
