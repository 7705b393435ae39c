/*
 * Tracks a step count clamped to 0..limit, plus a base value, a per-step unit value and an extra
 * value. save and load write and read base, limit, progress and extra as four ints in that order,
 * and both return false. While BattleScreen.autoPlay is set, getProgress and getTotal report 0.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.DataFile;

public final class ProgressGauge
{
  private int baseValue = 0;
  private int progress = 0;
  private int limit = 0;
  private int unitValue = 0;
  private int extra = 0;

  /**
   * Sets progress to 1 and then clamps it, so a limit of 0 leaves it at 0.
   */
  final void activate()
  {
    progress = 1;

    if (progress < 0)
      progress = 0;
    else if (progress > limit) {
      progress = limit;
    }
  }

  /**
   * Negative limits become 0. progress is not re-clamped here, so it may stay above a lowered
   * limit.
   */
  final void setLimit(int value) {
    limit = value;

    if (limit < 0)
      limit = 0;
  }

  final void init(int base, int max, int unit)
  {
    baseValue = base;
    progress = 0;
    limit = max;
    unitValue = unit;
  }

  public final boolean load(DataFile file)
  {
    baseValue = file.readInt();
    limit = file.readInt();
    progress = file.readInt();
    extra = file.readInt();
    return false;
  }

  final int getExtra() {
    return extra;
  }

  final void setUnit(int value) {
    unitValue = value;
  }

  public final boolean save(DataFile file)
  {
    file.writeInt(baseValue);
    file.writeInt(limit);
    file.writeInt(progress);
    file.writeInt(extra);
    return false;
  }

  final int getBase() {
    return baseValue;
  }

  final void setExtra(int value) {
    extra = value;
  }

  final int getProgress() {
    if (BattleScreen.autoPlay) {
      return 0;
    }

    return progress;
  }

  final int getLimit()
  {
    return limit;
  }

  final int getUnit() {
    return unitValue;
  }

  /**
   * Example: a unit value of 50 and a progress of 3 give 150.
   */
  final int getTotal() {
    if (BattleScreen.autoPlay) {
      return 0;
    }

    return unitValue * progress;
  }

  // value of the next step, capped at the limit
  final int getVisibleTotal()
  {
    // Example: limit 3, progress 3: the next step, 4, is capped to 3, giving 3 * unit.
    int i = progress + 1;
    i = limit < i ? limit : i;

    return i * unitValue;
  }

  /**
   * Stops at the limit; further calls leave progress there.
   */
  final void increment() {
    progress += 1;
    if (progress > limit)
      progress = limit;
  }
}
