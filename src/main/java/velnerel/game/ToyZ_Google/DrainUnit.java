/*
 * Melee unit that strikes on frame 3 of its attack animation and spawns a short hit effect near
 * the target. Its wander action heals every targetX 3 unit within seekRange by extraStat,
 * including itself, since the loop does not skip this unit.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.MathUtil;

public final class DrainUnit extends MeleeUnit {

    public DrainUnit() {
        width = 60;
        height = 76;
        applyScale();
        spriteId = 42;
        canWander = true;
        spareH = 5;
    }

    final void onAttackEnd() {
        if (!stunned) {
            player.setFrame(3, animDelay);
            if (player.frameIndex == 3) {
                // One hit per pass over frame 3: attackDone latches there and clears on any other
                // frame.
                if (!attackDone) {
                    BaseSprite effect = new BaseSprite();
                    effect.targetY = 8;
                    if (target != null) {
                        // x is jittered to within 10 px either side of target.mapX, and y is half
                        // the target's height above its mapY.
                        effect.schedule(target.mapX - 10 + WidgetNode.root.randomRange(0, 20), target.mapY - target.height / 2, 100, 300);
                        WidgetNode.saver.battle.addEffectActor(effect);
                    }
                    // A true result from attack drops the target.
                    if (target != null && target.attack(this)) {
                        target = null;
                    }
                    attackDone = true;
                }
            } else {
                attackDone = false;
            }
        }
    }

    final void onWander() {
        for (int i = 0; i < level.actors.size(); i++) {
            BaseSprite actor = (BaseSprite) level.actors.get(i);
            if (actor.targetX == 3) {
                Unit unit = (Unit) actor;
                if (MathUtil.distance(unit.mapX, unit.mapY, mapX, mapY) <= seekRange) {
                    unit.heal(extraStat);
                }
            }
        }
        state = stateBeforeWander;
        resumeTimer();
    }

}
