/*
 * Runs and draws one archer each frame. render calls update, picks an animation from state and
 * animBase, changes state when a one-shot animation wraps, then draws the sprite, mirrored or not,
 * and its highlight. Attacking pauses the timer; losing the target sends the unit back to state 0
 * and resumes the timer.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;

public class Archer extends Unit
{
    BattleScreen stage = null;
    int animBase = 0;
    /**
     * Stays false until the animBase + 5 animation has played through once; after that, the
     * default branch walks instead.
     */
    boolean retreated;

    public Archer(BattleScreen gs)
    {
        stage = gs;
        width = 40;
        height = 50;
        this.applyScale();
        spriteId = 13;
        retreated = false;
    }

    @Override
    final void render(GameCanvas canvas)
    {
        boolean dir = false;
        update();
        switch(state)
        {
        case 4://공격
            if(target == null)//타겟이 없으면
            {
                state = 0;
                resumeTimer();//최종 목적지로 감
            }
            else
            {
                pauseTimer();
                dir = (target!=null) ? (target.mapX<mapX) ? true : false : false;
                if(!stunned) {
                    player.setFrame(animBase + 3, 100);
                    // The hit lands only on frame 4. attackDone blocks repeats while that frame is
                    // still showing and is cleared on any other frame, so each loop of the attack
                    // animation hits once. If attack returns true, the target is cleared and the
                    // next call goes back to state 0.
                    if(player.frameIndex == 4) {
                        if(!attackDone) {
                            if(target != null && target.attack(this))//공격
                                target = null;
                            attackDone = true;
                        }
                    }
                    else attackDone = false;
                }
            }
            break;
        case 9://죽음
            // The dying sprite is mirrored when facingAngle is above 180.
            dir = (facingAngle>180) ? true : false;
            player.looping = false;
            player.setFrame(animBase + 4, animDelay);
            // Returning here skips drawing, so the frame that reaches state 10 draws nothing.
            if( player.wrapped )
            {
                state = 10;
                return;
            }
            break;
        default:
            if(!retreated)
            {
                pauseTimer();
                dir = (facingAngle>180) ? true : false;
                // This plays once with the timer paused; when it wraps, the unit switches to
                // walking in state 0 and the timer runs again.
                player.setFrame(animBase + 5, 100);
                player.looping = false;
                if(player.wrapped)
                {
                    retreated = true;
                    state = 0;
                    resumeTimer();
                }
            }
            else
            {
                // 각도에 따른 이동 처리
                int angle = facingAngle;
                // The walking frame follows facingAngle: below 45 or from 315 uses +1, 45–134
                // uses +2, 135–224 uses +0, and 225–314 uses +2 mirrored.
                if(angle >= 45 && angle < 315)
                {
                    if(angle < 135) 
                        player.setFrame(animBase + 2, animDelay);
                    else if(angle < 225) 
                        player.setFrame(animBase + 0, animDelay);
                    else if(angle < 315)
                    {
                        dir = true;
                        player.setFrame(animBase + 2, animDelay);
                    }
                }
                else player.setFrame(animBase + 1, animDelay);
                // The timer resumes only while walking in state 0 with no target.
                if(state == 0 && target == null) {
                    resumeTimer();
                }
            }
            break;
        }

        // 캐릭터 그리기
        if(dir) player.drawSpriteAligned(canvas , mapX , mapY);
        else player.drawSprite(canvas , mapX , mapY);
        // 선택되었다면 선택 원을 그린다
        drawHighlight(canvas);
        posY = mapY;
    }
}
