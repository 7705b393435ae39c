/*
 * Implements a fire projectile that a unit launches and that burns an area after it lands. attach
 * takes burn power, radius and pierce modifier from the launching unit and loads sprite 50. In
 * state 1, render places the projectile once along its angle, hits the area through shoot and
 * draws the sprite until that animation wraps, then moves to state 2. In state 2, while power is
 * positive, render burns the area again each time a 0/1 parity, taken from the timer or the wall
 * clock, changes.
 */
package velnerel.game.ToyZ_Google;

import android.util.Log;
import velnerel.lib.GameCanvas;
import velnerel.lib.MathUtil;
import velnerel.lib.sprite.FrameAnimation;

final class FireAttackSkill extends Projectile
{
  public FrameAnimation fireAnim = null;
  int frameIndex = 0;
  double scale = 1.0D;
  int pierceMod = 0;
  /**
   * Milliseconds per burn tick; the constructor also passes it to the cooldown timer.
   */
  int timerMs = 500;
  CooldownTimer timer = null;
  /**
   * Parity seen at the last burn; a value of -1 forces a burn on the next state-2 render.
   */
  int lastFrame = 0;
  int burstCount = 0;
  int power = 0;
  int radius = 0;
  boolean launched = false;
  boolean timerStarted = false;
  int counter = 0;
  int slot = 0;

  public FireAttackSkill(BattleScreen screen, int fromX, int fromY, Unit target) {
    super(screen, fromX, fromY, 500, target);
    if (timer != null) {
      timer = null;
    }
    timer = new CooldownTimer(timerMs);
    timerStarted = false;
  }

  final void render(GameCanvas gc) {   
      
      int frame = 0;
      if (state == 2) {

          if (power > 0) {
              int interval = timerMs;
              CooldownTimer cooldown = timer;

              // alternates between 0 and 1 every interval
              if (cooldown == null) {
                  // Example with an interval of 500: at 1200 ms, 1200 / 500 = 2 and 2 % 2 = 0; at
                  // 1600 ms, 1600 / 500 = 3, which gives 1.
                  frame += (int) (System.currentTimeMillis() / interval % 2L);
              } else {
                  // An armed timer supplies its count in place of the milliseconds elapsed since
                  // its start time.
                  frame += (cooldown.armed ? cooldown.count
                          : (int) (System.currentTimeMillis() - cooldown.startTime)) / interval % 2;
              }

              if (lastFrame == -1) {
                  field.burnArea(2, x, y, radius, power, 0, true, false);
                  lastFrame = frame;
              } else if (lastFrame != frame) {

                  // Burning only when the parity changes gives one burn per interval, not one per
                  // frame.
                  field.burnArea(2, x, y, radius, power, 0, true, false);
                  lastFrame = frame;

              }

          }
         
      } else if (this.state == 1) {
          long curTime = GameClock.elapsedTime();
          curTime = curTime - this.startTime2;

          // When the animation wraps, the projectile moves to state 2, with startTime set 2000 ms
          // ahead, and clears the owner's hasLaunched flag.
          if (this.fireAnim.wrapped) {
              this.startTime = (GameClock.elapsedTime() + 2000L);
              this.state = 2;
              this.owner.hasLaunched = false;

              Log.i("dev_tag", "dev_tag FireAttack End");

              long total = this.duration;
              this.arcHeight = 0;
          }

          // The launched flag makes placement, the area hit and the sound happen only on the first
          // state-1 render.
          if (!this.launched) {

              this.x = (int) (this.startX + MathUtil.dirX(this.angle)
                      * 1.0D * this.speed);
              this.y = (int) (this.startY + MathUtil.dirY(this.angle)
                      * 1.0D * this.speed);

              this.launched = true;

              shoot(20, 2, false);
              WidgetNode.sound.playSound(4, false);
          }

          // State may have turned to 2 earlier in this call; the sprite is then skipped.
          if (this.state == 2) {
              this.arcHeight = 0;
          }

          if (this.state == 1)
              this.fireAnim.drawSprite(gc, this.x, this.y);
      }

  }

  /**
   * Acts only while target.state is below 9. It hits the area, unlocks achievement 20, notifies
   * the field at the target point and zeroes the static armorPierce. startTime is cleared when
   * resetTimer is true. Returns whether it acted; code is not read.
   */
  final boolean shoot(int code, int type, boolean resetTimer)
  {
    if (target.state < 9)
    {
      field.attackArea(type, x, y, radius, hitDamage, pierceMod, pierce);

      WidgetNode.saver.unlockAchievement(20, true);

      notifyField(targetX2, targetY2, 12, 200);

      BattleScreen.armorPierce = 0;

      if (resetTimer) {
        startTime = 0L;
      }
      return true;
    }
    
    return false;
  }

  /**
   * Runs after construction. The base launch runs first, so the state checked below is the one
   * that launch set.
   */
  final void attach(BaseUnit unit, int index)
  {
    super.launch(unit, index);

    // Burn power, radius and armor pierce are all taken from the launching unit.
    power = unit.waitCount;
    radius = unit.radius;
    owner = unit;
    try
    {
      if (fireAnim != null) fireAnim = null;
      fireAnim = new FrameAnimation();
      fireAnim.setSet(WidgetNode.sprites.getSprite(50));
      fireAnim.setFrame(16, 50);
    }
    catch (Exception e) {
    }
    // The launch sound plays only when the base launch left the projectile in state 1.
    if (state == 1) {
          WidgetNode.sound.playSound(37, false);
    }
    frameIndex = 0;
    pierceMod = unit.extraRange;
  }
}
