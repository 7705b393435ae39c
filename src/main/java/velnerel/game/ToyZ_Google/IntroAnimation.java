package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.sprite.FrameAnimation;

/**
 * Plays a one-off sprite over a unit and registers itself as that unit's summoner.
 */
final class IntroAnimation extends BaseSprite
{
  Unit owner3;
  int startX;
  int startY;

  public IntroAnimation(Unit unit)
  {
    owner3 = unit;
    startX = owner3.spriteWidth;
    startY = (owner3.spriteHeight - (
      owner3.isFlying() ? owner3.height / 3 : 0));

    owner3.summoner = this;
    try {
      player = new FrameAnimation();
      player.setSet(WidgetNode.strings.getSprite(20));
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

    // Stays on the first sequence while the unit is stunned. With no unit, or once the stun ends,
    // it switches to sequence 1.
    if ((state == 1) && 
      ((owner3 == null) || 
      (!owner3.stunned)))
    {
      state = 4;
      player.setFrame(1, 50);
    }

    // Once sequence 1 wraps, the player is dropped and state 2 stops all drawing.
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
