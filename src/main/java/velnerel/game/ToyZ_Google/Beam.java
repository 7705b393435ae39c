package velnerel.game.ToyZ_Google;

import android.util.Log;

import velnerel.lib.GameCanvas;
import velnerel.lib.GameView;
import velnerel.lib.MathUtil;

/**
 * The beam runs in segment phases. The first four show a charge image at the source, the rest
 * stretch a beam to target, and the end releases target and applies poison.
 */
final class Beam extends Projectile {
    int frame = 0;
    double speedScale = 1.0D;
    int counter = 0;
    int spentTime = 0;
    int segments = 8;
    int maxSegments = 100;
    boolean done = false;
    int delay2 = 0;
    int shotsLeft = 0;
    int lastIndex = 0;

    public Beam(BattleScreen battleField, int srcX, int srcY, Unit beamer) {
        super(battleField, srcX, srcY, 1000, beamer);
        this.target = beamer;
        this.done = false;
    }

    @Override
    final void render(GameCanvas c) {
        // After ending, this branch runs every frame. It keeps clearing the lock and input handler.
        if (this.state == 2) {
            GameClock.elapsedTime();
            this.arcHeight = 0;
            this.owner.hasLaunched = false;
            this.target.active = true;
            this.state = 2;
            this.target.targetLocked = false;
            this.target.clearInputHandler();
        } else if (this.state == 1) {
            GameClock.elapsedTime();
            if (GameClock.elapsedTime() >= this.endTime) {
                this.state = 2;
                this.startTime = GameClock.elapsedTime() + 2000L;
                // When the beam ends, 10 or more active targets unlock achievement 21.
                if (this.owner.countActiveTargets() >= 10)
                    WidgetNode.saver.unlockAchievement(21, true);
            }

            if (this.state != 2) {
                long elapsed = GameClock.elapsedTime() - this.startTime2;
                int n;
                // Past the duration, the index is pinned to the last segment.
                if (elapsed > this.duration) {
                    n = this.segments - 1;
                } else {
                    // Each segment lasts duration/segments ms in integer math. With 1000 and 8
                    // that is 125 ms, so 600 ms gives segment 4.
                    n = (int) (elapsed / (this.duration / this.segments));
                }
                Log.i("BeamTag", "BeamTag n = " + n);
                if (n < 0) {
                    n = 0;
                }
                // Segments 0 to 3 draw frames 0 to 3 of image 28 at the source only.
                if (n < 4) {
                    WidgetNode.drawer.drawImageAnchor(c, 28, n, this.startX, this.startY, 3);
                } else if (n < this.segments) {
                    long spent = GameClock.elapsedTime() - this.startTime2;
                    int targetX = this.target.mapX;
                    // The end point follows target's current position at half its height and is
                    // re-aimed every frame.
                    int targetY = this.target.mapY - this.target.height / 2;
                    this.angle = MathUtil.angle(this.startX, this.startY, targetX, targetY);
                    int originY = this.startY;
                    this.x = (int) (this.startX + MathUtil.dirX(this.angle) * spent * this.speed);
                    this.y = (int) (spent * MathUtil.dirY(this.angle) * this.speed + originY);
                    float dx = this.startX > targetX + 0.0F ? this.startX - (targetX + 0.0F) : targetX + 0.0F - this.startX;
                    float dy = originY - (targetY + 0.0F);
                    // beam length on screen, scaled by the average screen scale
                    float distance = (float) Math.hypot(dx, dy < 0.0F ? dy * -1.0F : dy)
                            * ((0.0F + GameView.screenScaleX + GameView.screenScaleY) / 2.0F);
                    if (distance < 0.0F)
                        distance *= -1.0F;

                    if (distance < 0.0F)
                        distance = 2.0F;

                    int finalX = this.startX;
                    // The beam is drawn only while target exists and is below state 10.
                    if (this.target != null && this.target.state < 10) {
                        // Segment 4 uses beam frame 4 with impact frame 8. Segments 5 and 6 use
                        // beam frames 6 and 7 with impact frames 8 and 9. Segment 7 uses beam
                        // frame 11 with no impact.
                        if (n == 4) {
                            WidgetNode.drawer.drawFaded(c, n, finalX, originY, (int) this.angle, (int) distance);
                            WidgetNode.drawer.drawImageAnchor(c, 28, 8, targetX, targetY, 3);
                        } else if (n == 7) {
                            WidgetNode.drawer.drawFaded(c, 11, finalX, originY, (int) this.angle, (int) distance);
                        } else {
                            WidgetNode.drawer.drawFaded(c, n + 1, finalX, originY, (int) this.angle, (int) distance);
                            n += 3;
                            WidgetNode.drawer.drawImageAnchor(c, 28, n, targetX, targetY, 3);
                        }
                    }
                }
            }

            if (this.state == 2) {
                this.target.targetLocked = false;
                this.target.clearInputHandler();
                this.owner.hasLaunched = false;
                // Poison is applied once when the beam ends, using the source unit's primaryStat
                // and damageMax.
                this.target.applyPoison(10000, this.owner.primaryStat, this.owner.damageMax);
            }
        }

    }

    @Override
    final boolean shoot(int unusedType, int damageType, boolean isSplash) {
        // Unlike other shots, this hits regardless of target's state and ignores the modifier.
        this.target.takeDamage(damageType, 0, false);
        field.armorPierce = 0;
        this.state = 2;
        if (isSplash)
            this.startTime = 0L;
        return true;
    }

    final void beginBeam(BaseUnit srcUnit, int dmgMod) {
        super.launch(srcUnit, dmgMod);
        // The sound plays only when launch reached state 1.
        if (this.state == 1) {
            WidgetNode.sound.playSound(34, false);
        }
        this.frame = 0;
        this.owner = srcUnit;
        // target's input handler points at the source unit until render clears it when the beam
        // ends.
        this.target.setInputHandler(this.owner);
    }
}
