/*
 * Shows a sprite over a unit in three stages. In state 1 it holds frame 0 at a start point, raised
 * by a third of the unit's height for flying units. Once the unit is no longer stunned, state 4
 * plays frame 1. After that animation wraps, state 2 drops the player.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.sprite.FrameAnimation;

/**
 * Plays a one-off sprite over a unit and registers itself as that unit's freezeAnim.
 */
final class IntroAnimation extends BaseSprite
{
  Unit unit;
  int startX;
  int startY;

  public IntroAnimation(Unit unit)
  {
    this.unit = unit;
    startX = unit.mapX;
    startY = (unit.mapY - (
      unit.isFlying() ? unit.height / 3 : 0));

    unit.freezeAnim = this;
    try {
      player = new FrameAnimation();
      player.setSet(WidgetNode.sprites.getSprite(20));
      player.setFrame(0, 100);
      player.looping = false;
    }
    catch (Exception e) {
    }
    state = 1;
  }

  final void render(GameCanvas gc) {
    if ((state == 0) || 
      (state == 2)) return ;

    // A null unit ends the hold as well.
    if ((state == 1) && 
      ((unit == null) || 
      (!unit.stunned)))
    {
      state = 4;
      player.setFrame(1, 50);
    }

    // After player is dropped nothing is drawn, and later calls return at the state-2 check.
    if ((state == 4) && 
      (player.wrapped)) {
     player = null;
     state = 2;
    }

    if (player != null) {
      player.drawSprite(gc, startX, startY);
    }
  }
}
