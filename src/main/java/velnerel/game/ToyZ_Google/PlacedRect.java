package velnerel.game.ToyZ_Google;

/**
 * A rectangle tied to the battle screen that made it; all four fields start at 0.
 */
final class PlacedRect
{
  int left;
  int top;
  int width;
  int height;
  final BattleScreen owner;

  PlacedRect(BattleScreen screen)
  {
    owner = screen;
  }
}
