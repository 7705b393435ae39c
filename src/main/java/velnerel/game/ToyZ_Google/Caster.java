/*
 * A unit that, once built, fires a beam at enemies chosen by acquireTarget, which locks each
 * target. render steps the build and upgrade animations, then from state 6 on calls acquireTarget
 * each frame. Its fire starts the cast animation and launches the beam. castStep tracks the cast
 * so the idle set returns when the cast ends. Animation sets start at 31 on sheet 53, with three
 * sets per upgrade level.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;

public final class Caster extends BaseUnit {
    int castStep = 0;

    public Caster(BattleScreen battleScreen) {
        super(battleScreen);
    }

    @Override
    public final void render(GameCanvas canvas) {
        super.render(canvas);
        // Build: the first set shows the timer until it wraps, then the second set plays once with
        // a sound, then the idle set plays and the state becomes 6.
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
                    this.animPlayer.setFrame(this.frameBase + 2, 100);
                    setState(6);
                    break;
                }
            case 3:
                // Each upgrade level has three sets, so cycle 2 starts its upgrade at set 31 + 1 +
                // 3 = 35.
                this.animPlayer.setFrame(this.frameBase + 1 + ((this.cycle - 1) * 3), 100);
                this.unitState = 4;
                // fall through
            case 4:
                if (this.animPlayer.wrapped) {
                    this.animPlayer.setFrame(this.frameBase + 2 + ((this.cycle - 1) * 3), 100);
                    setState(6);
                    break;
                } else {
                    break;
                }
        }
        drawAnim(canvas);
        // When the cast set (frameBase + 3 + 3 × (cycle - 1)) wraps, the idle set returns and busy
        // clears, which lets acquireTarget search again.
        if (this.unitState >= 6 && this.castStep == 1 && this.animPlayer.wrapped) {
            this.animPlayer.setFrame(this.frameBase + 2 + ((this.cycle - 1) * 3), 100);
            this.busy = false;
            this.castStep = 0;
        }
        if (this.unitState >= 6) {
            acquireTarget();
        }
    }

    @Override
    final void init() {
        loadStats();
        this.frameBase = 31;
        this.aggressive = true;
        this.unitState = 2;
        try {
            if (this.animPlayer != null) {
                this.animPlayer = null;
            }
            this.animPlayer = new velnerel.lib.sprite.FrameAnimation();
            this.animPlayer.setSet(sprites.getSprite(53));
            this.animPlayer.setFrame(this.frameBase, 2000);
        } catch (Exception e) {
        }
    }

    @Override
    final void fire() {
        // only one beam is ever launched
        if (!this.hasLaunched) {
            this.busy = true;
            this.animPlayer.setFrame(this.frameBase + 3 + ((this.cycle - 1) * 3), 50);
            this.castStep = 1;
            // The beam starts 35 pixels above posY and deals a random value between damageMin and
            // damageMax. It is added to the world only if its state is 1 after beginBeam.
            Beam beam = new Beam(this.world, this.posX, this.posY - 35, this.target);
            beam.beginBeam(this, root.randomRange(this.damageMin, this.damageMax));
            beam.pierce = rollHit();
            beam.targetX = 13;
            beam.posY = 10000;
            if (beam.state == 1) {
                this.world.addActor(beam);
            } else {
                beam = null;
            }
            if (beam != null) {
                this.hasLaunched = true;
            }
        }
    }
}
