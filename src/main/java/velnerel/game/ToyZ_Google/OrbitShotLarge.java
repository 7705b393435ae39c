/*
 * Implements a projectile that appears on a circle around its start point and hits its target
 * once. The index picks one of twelve angles. On the first state-1 render the shot is placed at
 * speed distance along that angle. Each render picks one of seven frames from elapsed time and
 * applies the hit on the first frame above 0. When endTime passes it switches to state 2, adds the
 * unit's lifeCount as extra damage and calls finishHit. The state-2 block runs only in the render
 * that sets state 2, since later calls return at once.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.MathUtil;

final class OrbitShotLarge extends Projectile
{
  int phase = 0;
  double scale = 1.0D;
  int savedState = 0;
  int stepCount = 7;
  int damage = 0;
  int level = 0;
  boolean soundPlayed = false;
  int[] angles = new int[12];
  boolean anglesReady;
  int offsetX;
  int offsetY;
  int angleIndex;

  public OrbitShotLarge(BattleScreen screen, int fromX, int fromY, Unit target, int index) {
    super(screen, fromX, fromY, 1500, target);
    // Index 3 stays at 0 degrees; an index outside 0..11 throws on the first render.
    this.angles[0] = 270;
    this.angles[1] = 312;
    this.angles[2] = 340;
    this.angles[4] = 20;
    this.angles[5] = 70;
    this.angles[6] = 90;
    this.angles[7] = 132;
    this.angles[8] = 160;
    this.angles[9] = 180;
    this.angles[10] = 200;
    this.angles[11] = 240;

    this.anglesReady = false;
    this.offsetX = 0;
    this.offsetY = 0;

    this.angleIndex = index;

    this.anglesReady = false;
    this.soundPlayed = false;
  }

  final void render(GameCanvas gc) {
    int frame = 0;

    if (state == 2) return ;
    if (state != 1) return ;

    long curTime = GameClock.elapsedTime() - startTime2;

    if (GameClock.elapsedTime() >= endTime) {
      state = 2; 
      startTime = (GameClock.elapsedTime() + 2000L);
      curTime = duration;
      arcHeight = 0;
    }

    if (!anglesReady) {
      curTime = 1L;
      // The offsets start at 0, so the shot sits exactly speed units from the start point.
      x = ((int)(startX + MathUtil.cos(angles[angleIndex]) * (speed * 1.0D)) + offsetX);
      y = ((int)(startY + MathUtil.sin(angles[angleIndex]) * (speed * 1.0D)) + offsetY);
      anglesReady = true;
    }
    if (state == 2) {
      arcHeight = 0;
    }

    if (state != 2) {
      if (curTime > duration){
        frame=stepCount - 1;
      } else  {
        // Example with a duration of 1500: 1500 / 7 = 214 ms per frame, so 700 ms gives frame 3.
        // Past the duration, the last frame, 6, is used.
        frame=(int)(curTime / (duration / stepCount));
      }
      // soundPlayed is the one-shot guard, so the hit lands once, on the first render whose frame
      // is above 0.
      if ((frame > 0) && (!soundPlayed)) {
        soundPlayed = true;

        if (target.state < 9) {
          target.takeDamage(2, hitDamage, pierce);
          notifyField(targetX2, targetY2, 12, 200);
        }
      }
      // Frames 0..6 are drawn as images 5..11 of set 27, rotated by the chosen angle.
      WidgetNode.drawer.drawScaled(gc, 27, frame + 5, x, y, angles[angleIndex]);
    }

    if (state == 2) {
      owner.hasLaunched = false;
      // shoot only sets state 2 again and clears armorPierce while the target's state is below 9.
      shoot(20, 2, false);

      WidgetNode.sound.playSound(4, false);

      if (damage > 0)
      {
        if (target.state < 9) {
          target.takeDamage(damage);
        }
      }

      if (target.state < 9)
      {
        target.finishHit();
      }
    }
  }

  /**
   * Deals no damage itself; it only ends the projectile and reports whether the target's state was
   * below 9.
   */
  final boolean shoot(int code, int type, boolean resetTimer)
  {
    if (target.state < 9) {
      BattleScreen.armorPierce = 0;

      state = 2;

      if (resetTimer) {
        startTime = 0L;
      }
      return true;
    }

    return false;
  }

  /**
   * Extra damage comes from lifeCount and the level from radius. The sound plays only when the
   * base launch left state 1.
   */
  final void attach(BaseUnit unit, int index)
  {
    super.launch(unit, index);

    damage = unit.lifeCount;
    level = unit.radius;
    owner = unit;

    if (state == 1) {
      WidgetNode.sound.playSound(36, false);
    }

    phase = 0;
    savedState = unit.extraRange;
  }
}
