/*
 * A unit with range 200 that shoots a Shot at targets chosen by findTarget. render handles the
 * build and upgrade sets, then runs a three-step shot sequence. fire sets the wind-up set and
 * shotStep 1, the next set releases the shot, and a recovery set returns to idle and clears busy.
 * attackIfReady runs each frame from state 6 on. Sets start at 27 on sheet 0, with four per
 * upgrade level.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;

public final class Launcher extends BaseUnit {
    int shotStep = 0;

    public Launcher(BattleScreen battleScreen) {
        super(battleScreen);
        this.frameBase = 27;
        this.radius = 200;
        this.unitState = 2;
        try {
            if (this.animPlayer != null) {
                this.animPlayer = null;
            }
            this.animPlayer = new velnerel.lib.sprite.FrameAnimation();
            this.animPlayer.setSet(sprites.getSprite(0));
            this.animPlayer.setFrame(this.frameBase, 2000);
        } catch (Exception e) {
        }
    }

    @Override
    public final void render(GameCanvas canvas) {
        super.render(canvas);
        switch (this.unitState) {
            case 2:
                if (!this.animPlayer.wrapped) {
                    drawTimer(canvas);
                    break;
                } else if (this.animPlayer.currentSetId == this.frameBase) {
                    this.animPlayer.setFrame(this.frameBase + 1, 100);
                    sound.playSound(16, false);
                    break;
                } else {
                    this.animPlayer.setFrame(this.frameBase + 2, 1000);
                    setState(6);
                    break;
                }
            case 3:
                // Four sets per level: cycle 2 upgrades through set 27 + 1 + 4 = 32 and then idles
                // on 33.
                this.animPlayer.setFrame(this.frameBase + 1 + ((this.cycle - 1) * 4), 100);
                this.unitState = 4;
                // fall through
            case 4:
                if (this.animPlayer.wrapped) {
                    this.animPlayer.setFrame(this.frameBase + 2 + ((this.cycle - 1) * 4), 100);
                    setState(6);
                    break;
                } else {
                    break;
                }
        }
        drawAnim(canvas);
        // shotStep: 1 winding up, 2 releasing on frame 2, 3 recovering
        if (this.unitState >= 6) {
            if (this.shotStep == 1 && this.animPlayer.wrapped) {
                this.animPlayer.setFrame(this.animPlayer.currentSetId + 1, 50);
                this.shotStep++;
            } else if (this.shotStep == 2 && this.animPlayer.frameIndex == 2) {
                Unit unit = this.target;
                unit.capturePauseTime();
                // The shot leaves from 35 pixels above posY, and its aim point is jittered by up
                // to 5 pixels each way.
                Shot shot = new Shot(this.world, this.posX, (this.posY + 30) - 65, unit);
                shot.launchAt(this, this.cycle, root.randomRange(this.damageMin, this.damageMax));
                shot.pierce = rollHit();
                shot.targetX2 += root.randomRange(0, 10) - 5;
                shot.targetY2 += root.randomRange(0, 10) - 5;
                shot.targetX = 6;
                shot.posY = 10000;
                if (shot.state == 1) {
                    this.world.addActor(shot);
                } else {
                    shot = null;
                }
                // With no shot added, the unit drops straight back to idle. At cycle 1 the release
                // set 31 minus 2 is 29, which is the idle set frameBase + 2.
                if (shot == null) {
                    this.animPlayer.setFrame(this.animPlayer.currentSetId - 2, 2000);
                    this.busy = false;
                    this.shotStep = 0;
                } else {
                    this.shotStep++;
                }
            } else if (this.shotStep == 3 && this.animPlayer.wrapped) {
                this.animPlayer.setFrame(this.animPlayer.currentSetId - 2, 2000);
                this.busy = false;
                this.shotStep = 0;
            }
        }
        if (this.unitState >= 6) {
            attackIfReady();
        }
    }

    /**
     * Only starts the wind-up. The shot itself is created in render when the animation reaches its
     * release frame, and target is read at that point.
     */
    @Override
    final void fire() {
        this.busy = true;
        this.animPlayer.setFrame(this.frameBase + 3 + ((this.cycle - 1) * 4), 50);
        this.shotStep = 1;
    }
}
