/*
 * Draws a one-off sprite effect launched by a unit, and marks it finished once the animation has
 * wrapped and endTime has passed. enter copies the attacker's radius and stats, rebuilds a
 * FrameAnimation from sprite set 51 and plays sound 35 if launch left state 1. render then draws
 * the effect at its start point on each frame while state is 1.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.MathUtil;
import velnerel.lib.sprite.FrameAnimation;

final class EffectState extends Projectile {
   public FrameAnimation effect = null;
   int frameCount = 0;
   double scale = 1.0;
   int extraRange = 0;
   int radius = 0,
      primaryStat = 0,
      secondaryStat = 0,
      hitCount = 0;

   boolean placed = false;
   int spare = 0;
   int waitCount = 0;

   public EffectState(BattleScreen owner, int x, int y, Unit target) {
      super(owner, x, y, 500, target);
   }

   @Override
   final void render(GameCanvas canvas) {
      if (state == 1) {
         GameClock.elapsedTime();
         if (effect.wrapped && GameClock.elapsedTime() >= endTime) {
            startTime = GameClock.elapsedTime() + 2000L;
            state = 2;
            arcHeight = 0;
         }

         if (!placed) {
            // The direction offset is multiplied by 0.0, so the effect sits exactly at
            // startX/startY.
            x = (int) (startX + MathUtil.dirX(angle) * 1.0 * 0.0);
            y = (int) (startY + MathUtil.dirY(angle) * 1.0 * 0.0);
            placed = true;
         }

         if (state == 2)
            arcHeight = 0;

         effect.drawSprite(canvas, x, y);

         // Runs only on the frame that finishes the effect: it lets the owner launch again and
         // unlocks achievement 21 when there are ten or more active targets.
         if (state == 2) {
            owner.hasLaunched = false;
            if (owner.countActiveTargets() >= 10)
               WidgetNode.saver.unlockAchievement(21, true);
         }
      }
   }

   final void enter(BaseUnit attacker, int effectType) {
      super.launch(attacker, effectType);
      radius = attacker.radius;
      primaryStat = attacker.primaryStat;
      secondaryStat = attacker.secondaryStat;
      hitCount = attacker.hitCount;

      // An exception while building the animation is swallowed, leaving effect null or only partly
      // configured.
      try {
         if (effect != null)
            effect = null;
         effect = new FrameAnimation();
         effect.setSet(WidgetNode.sprites.getSprite(51));
         effect.setFrame(5, 300);
      } catch (Exception e) {
      }

      if (state == 1)
         WidgetNode.sound.playSound(35, false);

      frameCount = 0;
      extraRange = attacker.extraRange;
      owner = attacker;
   }
}
