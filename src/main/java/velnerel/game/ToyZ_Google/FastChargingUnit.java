/*
 * ChargingUnit with a 45 by 80 box and sprite 46. In state 9 it plays frame 4 once at the normal
 * animDelay, with no combo frame choice, then moves to state 10; every other state uses
 * ChargingUnit's render.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;

public final class FastChargingUnit extends ChargingUnit{
	
	
	public FastChargingUnit(){
		width  = 45;
		height = 80;
		applyScale();
		spriteId       = 46;		
	}	
	
	final void render(GameCanvas gamecanvas)
    {
        if(state == 9)
        {
            facingLeft = facingAngle > 180;
            player.looping = false;
            player.setFrame(4, animDelay);
            if(player.wrapped)
            {
                state = 10;
            } else
            {
                player.drawSprite(gamecanvas, mapX, mapY);
                posY = mapY;
            }
        } else
        {
            super.render(gamecanvas);
        }
    }
}
