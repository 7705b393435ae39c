/*
 * Placed trap drawn from sprite set 36 that arms, waits for a unit to come near, then damages it
 * once. State 10 plays frame 0 until it wraps, then switches to frame 1 and state 0. State 0 scans
 * the battle's actors, and on the first match it switches to frame 2 and state 1. State 1 moves to
 * 2 when that animation wraps. State 2 has no case, so the trap is no longer drawn.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.MathUtil;
import velnerel.lib.GameCanvas;
import velnerel.lib.sprite.FrameAnimation;

public final class ProximityTrigger extends BaseSprite {

   BattleScreen game;
   int damage;

   public ProximityTrigger(BattleScreen game) {
      this.game = game;
      state = 10;
      // Damage is the sum of the totals of saved items 12 and 22, fixed when the trigger is built.
      damage = WidgetNode.saver.findItemById(12).getTotal() + WidgetNode.saver.findItemById(22).getTotal();

      try {
         if(player != null) {
            player = null;
         }

         player = new FrameAnimation();
         player.setSet(WidgetNode.sprites.getSprite(36));
         player.setFrame(0, 80);
      } catch (Exception e) {
         ;
      }

   }

   @Override
   final void render(GameCanvas canvas) {
      switch(state) {
      case 0:
         player.drawSprite(canvas, posX, posY);

         for(int i = 0; i < game.actors.size(); ++i) {
            BaseSprite sprite = (BaseSprite)game.actors.get(i);
            // Only actors whose targetX is 3 are cast to Unit and tested.
            if(sprite.targetX == 3) {
               Unit unit = (Unit)sprite;
               // A unit triggers the trap when MathUtil.inEllipse around (posX, posY - 2) with 30
               // and 20 holds for its map position, its typeId is below 200 and its state is 4 or
               // less. The break ends the scan, so one unit is hit.
               if(MathUtil.inEllipse(posX, posY - 2, 30, 20, unit.mapX, unit.mapY) && unit.typeId < 200 && unit.state <= 4) {
                  state = 1;
                  player.setFrame(2, 80);
                  unit.takeDamage(0, damage, false);
                  break;
               }
            }
         }
         break;
      case 1:
         player.drawSprite(canvas, posX, posY);
         if(player.wrapped) {
            state = 2;
         }
         break;
      case 10:
         player.drawSprite(canvas, posX, posY);
         if(player.wrapped) {
            player.setFrame(1, 80);
            state = 0;
         }
      }

   }
}
