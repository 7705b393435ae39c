/*
 * A two-barrel unit with range 150 that fires HomingMissile shots at targets chosen by findTarget,
 * alternating barrels. Beside the body animation on sheet 0, it keeps one overlay animation per
 * barrel on sheet 1. Each overlay has 16 sets per upgrade level, with barrel 1 offset by 8. fire
 * picks a direction-dependent pulse set for the firing barrel, and render steps it back to the
 * matching idle set once the pulse wraps. advance moves both overlays to the new level's sets.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;

public final class TwinShooter extends BaseUnit {
    final int pulseSpacing;
    /**
     * Shots fired so far. Its parity picks the barrel.
     */
    int shotCount;
    /**
     * Set for a barrel while its pulse set plays.
     */
    boolean[] pulsePending;
    velnerel.lib.sprite.FrameAnimation[] shotAnims;

    public TwinShooter(BattleScreen battleScreen) {
        super(battleScreen);
        this.shotAnims = new velnerel.lib.sprite.FrameAnimation[2];
        this.shotCount = 0;
        this.pulsePending = new boolean[2];
        this.pulseSpacing = 16;
        this.frameBase = 0;
        this.aggressive = true;
        this.radius = 150;
        this.unitState = 2;
        try {
            if (this.animPlayer != null) {
                this.animPlayer = null;
            }
            this.animPlayer = new velnerel.lib.sprite.FrameAnimation();
            this.animPlayer.setSet(sprites.getSprite(0));
            this.animPlayer.setFrame(this.frameBase, 2000);
            for (int i = 0; i < 2; i++) {
                if (this.shotAnims[i] != null) {
                    this.shotAnims[i] = null;
                }
                this.shotAnims[i] = new velnerel.lib.sprite.FrameAnimation();
                this.shotAnims[i].setSet(sprites.getSprite(1));
                this.shotAnims[i].setFrame(0, this.durationScale);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void render(GameCanvas canvas) {
        super.render(canvas);
        switch (this.unitState) {
            case 2:
                if (this.animPlayer.wrapped) {
                    if (this.animPlayer.currentSetId == this.frameBase) {
                        this.animPlayer.setFrame(this.frameBase + 1, 100);
                        sound.playSound(16, false);
                        break;
                    } else {
                        this.animPlayer.setFrame(this.frameBase + 2, 1000);
                        // The barrel overlays start on their base sets: cycle 1 gives sets 0 and
                        // 8.
                        this.shotAnims[0].setFrame((this.cycle - 1) * 16, this.durationScale);
                        this.shotAnims[1].setFrame(((this.cycle - 1) * 16) + 8, this.durationScale);
                        setState(6);
                        break;
                    }
                } else {
                    drawTimer(canvas);
                    break;
                }
            case 3:
                // The body uses two sets per upgrade level.
                this.animPlayer.setFrame(this.frameBase + 1 + ((this.cycle - 1) * 2), 100);
                this.unitState = 4;
                // fall through
            case 4:
                if (this.animPlayer.wrapped) {
                    this.animPlayer.setFrame(this.frameBase + 2 + ((this.cycle - 1) * 2), 100);
                    setState(6);
                    break;
                } else {
                    break;
                }
        }
        drawAnim(canvas);
        if (this.unitState >= 6) {
            // Barrel 1 is drawn first, so barrel 0 is drawn over it. Stepping back one set turns a
            // pulse set into the idle set of the same direction.
            for (int i = 1; i >= 0; i--) {
                if (this.pulsePending[i] && this.shotAnims[i].wrapped) {
                    this.shotAnims[i].setFrame(this.shotAnims[i].currentSetId - 1, this.durationScale);
                    this.pulsePending[i] = false;
                }
                this.shotAnims[i].drawSprite(canvas, this.posX, this.posY + 30);
            }
        }
        if (this.unitState >= 6) {
            attackIfReady();
        }
    }

    @Override
    final void advance() {
        super.advance();
        // Each overlay moves up 16 sets when it is below the new level's base for its barrel, so
        // it keeps its direction. Barrel 1 idling on set 14 at cycle 1 moves to 30 at cycle 2.
        int i = (this.cycle - 1) * 16;
        for (int i2 = 0; i2 < 2; i2++) {
            if ((i2 * 8) + i > this.shotAnims[i2].currentSetId) {
                this.shotAnims[i2].setFrame(this.shotAnims[i2].currentSetId + 16, this.durationScale);
            }
        }
    }

    @Override
    final void fire() {
        // the two barrels take turns
        int side = this.shotCount % 2;
        int i3 = this.posX;
        int i4 = this.posY - 35;
        // Barrel 0 fires from 5 pixels left of posX and 35 above posY. Barrel 1 fires from 10
        // pixels right and 40 above.
        if (side == 0) {
            i3 -= 5;
        } else {
            i3 += 10;
            i4 -= 5;
        }
        HomingMissile missile = new HomingMissile(this.world, i3, i4, this.target);
        missile.launch(this, root.randomRange(this.damageMin, this.damageMax));
        missile.pierce = rollHit();
        // The aim point is jittered by up to 5 pixels each way.
        missile.targetX2 += root.randomRange(0, 10) - 5;
        missile.targetY2 += root.randomRange(0, 10) - 5;
        missile.targetX = 4;
        missile.posY = 10000;
        if (missile.state == 1) {
            this.world.addActor(missile);
        } else {
            missile = null;
        }
        // The barrel overlay and shotCount change only when the missile was added, so after a
        // rejected missile the same barrel fires next.
        if (missile != null) {
            int i5 = (int) missile.angle;
            // The missile angle maps to a direction offset: 45 to 134 gives 2, 135 to 224 gives 6,
            // 225 to 315 gives 0, and anything under 45 or over 315 gives 4.
            int i2 = i5 >= 45 && i5 <= 315 ? i5 < 135 ? 2 : i5 < 225 ? 6 : i5 < 315 ? 0 : 0 : 4;
            // Example: angle 180, cycle 1 and barrel 1 give pulse set 6 + 0 + 1 + 8 = 15 at half
            // durationScale. render later steps it back to idle set 14.
            this.shotAnims[side].setFrame(i2 + ((this.cycle - 1) * 16) + 1 + (side * 8), this.durationScale / 2);
            this.pulsePending[side] = true;
            this.shotCount++;
        }
    }
}
