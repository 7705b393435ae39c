/*
 * Holds parallel int arrays for a battle screen: 32 slots for positions and ticks, and 100 for hp,
 * speeds and kinds. The next index and the count start at zero.
 */
package velnerel.game.ToyZ_Google;

final class ObjectPool
{
  final BattleScreen owner;
  int nextIndex;
  int[] xs;
  int count;
  int[] ys;
  int[] ticks;
  int[] hp;
  int[] speeds;
  int[] kinds;

  ObjectPool(BattleScreen screen)
  {
    owner = screen;

    nextIndex = 0;
    xs = new int[32];
    count = 0;

    ys = new int[32];
    ticks = new int[32];
    hp = new int[100];
    speeds = new int[100];
    kinds = new int[100];
  }
}
