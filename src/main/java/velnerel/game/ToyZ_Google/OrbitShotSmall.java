/*
 * Implements the smaller orbit shot: the same placement on one of twelve angles around the start
 * point, with five frames instead of seven. There is one hit when the frame first passes 0. In the
 * render where endTime passes, it ends in state 2 and calls finishHit, with no extra damage. After
 * that, render returns at once.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.MathUtil;

final class OrbitShotSmall extends Projectile
{
  int phase = 0;
  double scale = 1.0D;
  int savedState = 0;
  int stepCount = 5;
  int level = 0;
  boolean soundPlayed = false;
  int[] angles = new int[12];
  boolean anglesReady;
  int offsetX;
  int offsetY;
  int angleIndex;

  public OrbitShotSmall(BattleScreen screen, int fromX, int fromY, Unit target, int index) {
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

    if (state == 2)
    {
      return;
    }

    if (state != 1)
    {
      return;
    }

    long curTime = GameClock.elapsedTime() - startTime2;
    if (GameClock.elapsedTime() >= endTime) {
      state = 2; //end
      startTime = GameClock.elapsedTime() + 2000L;
      curTime = duration;
      arcHeight = 0;
    }

    if (!anglesReady) {
      curTime = 1L;
      // speed sets the distance from the start point; the offsets start at 0.
      x = ((int)(startX + MathUtil.cos(angles[angleIndex]) * (speed * 1.0D)) + offsetX);
      y = ((int)(startY + MathUtil.sin(angles[angleIndex]) * (speed * 1.0D)) + offsetY);
      anglesReady = true;
    }
    if (state == 2) {
      arcHeight = 0;
    }

    if (state != 2) {
      if (curTime > duration)
      {
        frame=stepCount - 1;
      } else {
        // Example with a duration of 1500: 1500 / 5 = 300 ms per frame, so 700 ms gives frame 2.
        // Past the duration, frame 4 is used.
        frame= (int)(curTime / (duration / stepCount));
      }

      // The hit is applied once, on the first render whose frame is above 0; soundPlayed guards
      // it.
      if ((frame > 0) && (!soundPlayed)) {
        soundPlayed = true;

        if (target.state < 9) {
          target.takeDamage(2, hitDamage, pierce);
          notifyField(targetX2, targetY2, 12, 200);
        }
      }
      // Draws images 0..4 of set 27, rotated by the chosen angle.
      WidgetNode.drawer.drawScaled(gc, 27, frame, x, y, angles[angleIndex]);
    }

    // This block runs only in the render call that turns the state to 2.
    if (state == 2) {
      owner.hasLaunched = false;
      shoot(20, 2, false);

      WidgetNode.sound.playSound(4, false);
      
      if (target.state < 9)
      {
        target.finishHit();
      }
    }
  }

  /**
   * Sets state 2 and clears armorPierce only while the target's state is below 9; otherwise
   * returns false and changes nothing.
   */
  final boolean shoot(int code, int type, boolean resetTimer)
  {
    if (target.state < 9)
    {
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
   * Takes the level and the saved extraRange from the unit. The sound plays only when the base
   * launch left state 1.
   */
  final void attach(BaseUnit unit, int index)
  {
    super.launch(unit, index);

    level = unit.radius;
    owner = unit;
    if (state == 1) {
      WidgetNode.sound.playSound(36, false);
    }

    phase = 0;
    savedState = unit.extraRange;
  }
}
