/*
 * MeleeUnit whose state 9 plays animation 4 once with its timer paused; when that wraps, it
 * creates ten type-98 enemies on its pathIndex and moves to state 10. Its attack applies one
 * damage roll to each nearby targetX 2 unit around a point in front of it. Its wander buff picks
 * at random among three mixes of shield, heal and haste for nearby targetX 3 units other than
 * itself. Every other state uses MeleeUnit's render.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.MathUtil;

public final class SummonerUnit extends MeleeUnit {
    BattleScreen game;

    public SummonerUnit(BattleScreen battle) {
        game = battle;
        width = 54;
        height = 70;
        applyScale();
        spriteId = 38;
        canWander = true;
        spareH = 4;
    }

    final void render(GameCanvas gamecanvas) {
        switch (state) {
            case 9: 
                // The timer stays paused for every frame of this state and resumes only when the
                // spawn happens.
                pauseTimer();
                facingLeft = facingAngle > 180;
                player.setFrame(4, animDelay);
                player.looping = false;
                
                if(player.wrapped) {
                    // Spawns ten type-98 enemies on this unit's path and counts each one in
                    // spawnedCount.
                    for (int i = 0; i < 10; i++) {
                        game.createEnemy(98,pathIndex, this, false);                
                        spawnedCount++;
                      }
                    resumeTimer();
                    state = 10;
                }else{
                    // Drawing happens only while the animation is still playing; the wrap frame
                    // spawns instead of drawing.
                    if(facingLeft)
                    player.drawSpriteAligned(gamecanvas, mapX, mapY);
                    else
                    player.drawSprite(gamecanvas, mapX, mapY);
                }
                break;

            default:
                super.render(gamecanvas);
                break;
           
        }
    }
    
    

    /**
     * Replaces MeleeUnit's single-target hit with an area hit, still landing once per pass over
     * frame i. The centre is 80 px from the unit on the target's side; for example, mapX 300 with
     * the target at 350 gives x 380. One roll is shared by every unit hit.
     */
    final void updateAttackState(int i) {
        if (player.frameIndex == i) {
            if (!attackDone) {
                if (target != null) {
                    int xPos = mapX + (target.mapX < mapX ? -80 : 80);
                    int damageValue = WidgetNode.root.randomRange(minDamage, maxDamage);
                    // Scans the battle's actor list through WidgetNode.saver rather than
                    // level.actors.
                    for (int index = 0; index < WidgetNode.saver.battle.actors.size(); index++) {
                        BaseSprite actor = (BaseSprite) WidgetNode.saver.battle.actors.get(index);
                        if (actor.targetX == 2) {
                            Unit targetUnit = (Unit) actor;
                            // Short-circuit order matters: only units at state 6 or below within
                            // 100 px are damaged, and every one of them is, since takeDamage runs
                            // before the identity check. target is cleared only when the call
                            // returns true for the target itself.
                            if (targetUnit.state <= 6 &&
                                    (int) MathUtil.distance(xPos, mapY, targetUnit.mapX, targetUnit.mapY) <= 100 &&
                                    targetUnit.takeDamage(0, damageValue, false, true) &&
                                    targetUnit == target) {
                                target = null;
                            }
                        }
                    }
                }
                attackDone = true;
            }
        } else {
            attackDone = false;
        }
    }

    final void onWander() {
        //shield, heal, addSpeed
        int buffType = WidgetNode.root.randomRange(0, 2);
        for (int i = 0; i < level.actors.size(); i++) {
            BaseSprite actor = (BaseSprite) level.actors.get(i);
            if (actor.targetX == 3 && actor != this) {
                Unit targetUnit = (Unit) actor;
                if (MathUtil.distance(targetUnit.mapX, targetUnit.mapY, mapX, mapY) <= seekRange) {
                    switch (buffType) {
                        case 0:
                            // The shield is extraStat percent of maxHp. For example, maxHp 300
                            // with extraStat 20 gives 60.
                            targetUnit.shieldAmount = targetUnit.maxHp * extraStat / 100;
                            // applyHaste gets extraStat times 100; for example, 20 gives 2000.
                            targetUnit.applyHaste(extraStat * 100);
                            break;
                        case 1:
                            targetUnit.heal(extraStat);
                            targetUnit.applyHaste(extraStat * 100);
                            break;
                        default:
                            // The default case gives shield and heal but no haste.
                            targetUnit.shieldAmount = targetUnit.maxHp * extraStat / 100;
                            targetUnit.heal(extraStat);
                            break;
                    }
                }
            }
        }
        // Restores the state from before the wander and restarts the timer, as MeleeUnit's
        // onWander does.
        state = stateBeforeWander;
        resumeTimer();
    }
}
