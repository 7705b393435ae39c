/*
 * Drives and draws a unit that fights nearby actors as it walks. render first runs Unit.update to
 * advance timers and path movement, then acts on state. In the default branch it scans
 * battle.actors for the first actor with targetX 2, state 6 or lower and within seekRange, makes
 * it the target, switches to state 2 and pauses its travel timer so the path halts. States 2 and 4
 * play an attack clip that lands one hit per loop, and state 9 holds the body until deathTime.
 * Every branch except the expired death then draws the sprite, mirrored when facingLeft, and its
 * health bar.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.MathUtil;

public final class ChasingUnit extends Unit
{

     BattleScreen battle;

    /**
     * Size 36 by 50 and seekRange 100 are starting values; if loadStats runs later it replaces
     * seekRange and scales this size.
     */
    public ChasingUnit(BattleScreen battleScreen)
    {
        battle = null;
        battle = battleScreen;
        width = 36;
        height = 50;
        animDelay = 100;
        spriteId = 11;
        seekRange = 100;
    }

    @Override
    final void render(GameCanvas g)
    {
        // update runs first so stun expiry and path position are current before state is read; it
        // can also set state 11 at the path end, which falls into the default branch here.
        update();
        switch(state)
        {
        default:
            facingLeft = false;
            // A stunned unit searches again even while it has a target, and the first match
            // replaces it; a unit at 0 hp never searches.
            if((target == null || stunned) && hp > 0)
            {
                for(int i = 0; i < battle.actors.size(); i++)
                {
                    BaseSprite sprite = (BaseSprite)battle.actors.get(i);
                    if(sprite.targetX != 2)
                        continue;
                    Unit unit = (Unit)sprite;
                    // Actors past state 6 are skipped, which leaves out dying ones (state 9 and
                    // up).
                    if(unit.state > 6)
                        continue;
                    if(MathUtil.distance(unit.mapX, unit.mapY, mapX, mapY) <= seekRange)
                    {
                        state = 2;
                        target = unit;
                        // Pausing the travel timer freezes path progress while fighting;
                        // activeTime leaves the paused span out, so walking later resumes from the
                        // same spot.
                        pauseTimer();
                        break;
                    }
                }
            }
            // Frame choice by angle: 45 up to 135 uses frame 2, 135 up to 225 frame 0, 225 up to
            // 315 frame 2 mirrored, and anything else frame 1; an angle of 270 gives mirrored
            // frame 2.
            int j = facingAngle;
            if(j >= 45 && j < 315)
            {
                if(j < 135)
                    player.setFrame(2, animDelay);
                else
                if(j < 225)
                    player.setFrame(0, animDelay);
                else
                if(j < 315)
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

        case 4: // '\004'
            // With no target the attack clip is allowed to finish: state returns to 0 and walking
            // resumes only once the animation wraps.
            if(target == null)
            {
                attackDone = false;
                if(player.wrapped)
                {
                    state = 0;
                    resumeTimer();
                }
                break;
            }
            pauseTimer();
            facingLeft = target.mapX < mapX;
            // A stunned unit keeps facing its target but neither animates nor hits; it is still
            // drawn below.
            if(stunned)
                break;
            player.setFrame(5, 100);
            // Damage lands when the clip reaches frame 4; attackDone blocks repeats while that
            // frame shows and is reset on any other frame, so there is one hit per loop.
            if(player.frameIndex == 4)
            {
                if(!attackDone)
                {
                    if(target != null)
                    {
                        // The rolled damage is halved and sent as type 1 (armor); a hitChance roll
                        // doubles it after armor. Example for a target outside classes 1000 to
                        // 1002: roll 10 gives 5, armor 2 leaves 3, doubled to 6.
                        int k = MainGameScene.randomRange(minDamage, maxDamage);
                        Unit f3unit1 = target;
                        int i1 = k / 2;
                        boolean flag = MainGameScene.randomRange(0, 100) <= hitChance;
                        // A true result means this hit killed the target, so it is dropped at
                        // once.
                        if(f3unit1.takeDamage(1, i1, flag))
                            target = null;
                    }
                    attackDone = true;
                }
            } else
            {
                attackDone = false;
            }
            break;

        case 2: // '\002'
            // Same wind-down as state 4 when the target is gone.
            if(target == null)
            {
                attackDone = false;
                if(player.wrapped)
                {
                    state = 0;
                    resumeTimer();
                }
                break;
            }
            // Unlike state 4, state 2 gives up a target that moves beyond seekRange and resumes
            // walking.
            if(MathUtil.distance(mapX, mapY, target.mapX, target.mapY) > seekRange)
            {
                target = null;
                resumeTimer();
                break;
            }
            facingLeft = mapX > target.mapX;
            player.setFrame(3, animDelay);
            if(player.frameIndex == 4)
            {
                if(!attackDone)
                {
                    if(target != null)
                    {
                        int l = MainGameScene.randomRange(minDamage, maxDamage);
                        Unit f3unit2 = target;
                        int j1 = l / 2;
                        boolean flag1 = MainGameScene.randomRange(0, 100) <= hitChance;
                        if(f3unit2.takeDamage(1, j1, flag1))
                            target = null;
                    }
                    attackDone = true;
                }
            } else
            {
                attackDone = false;
            }
            // Targets that died from other damage (state 9 or more) are released as well.
            if(target != null && target.state >= 9)
            {
                target = null;
                resumeTimer();
            }
            break;

        case 9: // '\t'
            // Once deathTime passes the unit moves to state 10 and returns without drawing; until
            // then it plays frame 4 once, facing left for angles above 180.
            if(deathTime < GameClock.elapsedTime())
            {
                state = 10;
                return;
            }
            target = null;
            facingLeft = facingAngle > 180;
            player.looping = false;
            player.setFrame(4, animDelay);
            break;
        }
        if(facingLeft)
            player.drawSpriteAligned(g, mapX, mapY);
        else
            player.drawSprite(g, mapX, mapY);
        drawHighlight(g);
        posY = mapY;
    }
}
