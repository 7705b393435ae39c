/*
 * Holds a rectangle's position and size, with visible and active flags both starting false, tied
 * to its battle screen.
 */
package velnerel.game.ToyZ_Google;

final class AnimRect
{
  int left;
  int top;
  int width;
  int height;
  final BattleScreen owner;
  boolean visible;
  boolean active;

  AnimRect(BattleScreen screen)
  {
    owner = screen;

    visible = false;
    active = false;
  }
}
