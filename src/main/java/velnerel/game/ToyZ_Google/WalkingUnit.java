/*
 * Walking unit that, after update moves it, picks its animation by state. The default branch faces
 * by facingAngle and may start a wander; state 3 plays frame 4 once with movement paused and calls
 * onWander when the clip wraps. State 9 plays the death clip and switches to state 10 without
 * drawing, and every other case then draws the sprite, mirrored when facingLeft, and the health
 * bar.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;

public class WalkingUnit extends Unit
{
    public WalkingUnit()
    {
        width = 42;
        height = 36;
        spriteId = 8;
    }

    @Override
    final void render(GameCanvas g)
    {
        update();
        switch(state)
        {
        default:
            facingLeft = false;
            // tryWander may switch to state 3 here; this frame still shows the walking frame and
            // skips the timer resume below.
            tryWander();
            int i = facingAngle;
            if(i >= 45 && i < 315)
            {
                if(i < 135)
                    player.setFrame(2, animDelay);
                else
                if(i < 225)
                    player.setFrame(0, animDelay);
                else
                if(i < 315)
                {
                    facingLeft = true;
                    player.setFrame(2, animDelay);
                }
            } else
            {
                player.setFrame(1, animDelay);
            }
            if(state == 0 && target == null)
                resumeTimer();
            break;

        case 3: // '\003'
            facingLeft = facingAngle > 180;
            pauseTimer();
            player.setFrame(4, animDelay);
            player.looping = false;
            if(player.wrapped)
                onWander();
            break;

        case 9: // '\t'
            facingLeft = facingAngle > 180;
            player.looping = false;
            player.setFrame(3, animDelay);
            // Unlike ChasingUnit, death ends when the clip wraps rather than at deathTime.
            if(player.wrapped)
            {
                state = 10;
                return;
            }
            break;
        }
        if(facingLeft)
            player.drawSpriteAligned(g, mapX, mapY);
        else
            player.drawSprite(g, mapX, mapY);
        drawHighlight(g);
        posY = mapY;
    }

    @Override
    void onWander()
    {
    }
}
