/*
 * Holds the shared state and behaviour of a placed unit on the battle screen: placement, stats
 * read from tagged text rows, touch selection, drawing of the build timer and range, cooldown
 * timing and enemy targeting. The subclasses shown here override init, render, advance, isReady,
 * findTarget and fire. place calls init. Each subclass render steps its state machine and then
 * calls one of the targeting methods, and those call fire once a target is chosen. Targeting scans
 * the world's actor list, keeps the chosen enemy in target, and uses isReady both to test the
 * cooldown and to restart it. Touch handling works through the static PanelGroup.dragOwner and the
 * BattleScreen selection fields.
 */
package velnerel.game.ToyZ_Google;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class BaseUnit extends WidgetNode {
    /**
     * Set while an attack is in progress. acquireTarget, attackIfReady and chooseTarget skip their
     * search while it is true, and the subclasses clear it when their attack animation ends.
     */
    boolean busy = false;
    /**
     * Lets targeting pick enemies whose typeId is 200 or more. Units with typeId 777 are picked
     * only when selectable, whatever this flag says.
     */
    boolean aggressive = false;
    /**
     * State codes as the code uses them: 0 and 1 draw the static image, 0 and 6 accept presses, 2
     * plays the build animation, 3 and 4 the upgrade animation, 5 the Summoner spawn, and 6 or
     * above attack each frame.
     */
    int unitState;
    int previousState;
    int kind;
    /**
     * Selects stats row 6000 + stage once cycle reaches 4.
     */
    int stage;
    int frameBase = 0;
    int radius;
    velnerel.lib.sprite.FrameAnimation animPlayer = null;
    int phase = 0;
    /**
     * Upgrade level: advance raises it by one, loadStats reads row cycle - 1, and the subclasses
     * offset their animation sets by cycle - 1.
     */
    int cycle = 0;
    int cooldown;
    int tickCount;
    int queuedCount = 0;
    int spawnCount;
    int extraCount = 0;
    int angleIndex;
    /**
     * Amount taken off cooldown when resetCooldown sets the next action time.
     */
    int delayOffset = 0;
    int primaryStat = 0;
    int secondaryStat = 0;
    int level = 1;
    int hitCount = 0;
    int lifeCount = 0;
    int waitCount = 0;
    int range = 80;
    int durationScale = 100;
    int bonus;
    int bonusStat = 0;
    int extraRange = 0;
    int targetMode = 0;
    int damageMin;
    int damageMax;
    int cost;
    int spawnX = 0;
    int spawnY = 0;
    boolean hasLaunched = false;
    long nextActionTime;
    boolean isHidden = false;
    long buildStartTime;
    BattleScreen world = null;
    /**
     * Enemy chosen by the last search. The fire implementations read it.
     */
    Unit target = null;
    ArrayList units = new ArrayList();
    int hitChance;

    /**
     * buildStartTime is stamped here, so drawTimer measures the build bar from construction.
     */
    public BaseUnit(BattleScreen battleScreen) {
        this.cycle = 0;
        this.world = battleScreen;
        this.previousState = 0;
        this.unitState = 0;
        this.radius = 100;
        this.buildStartTime = GameClock.elapsedTime();
        reset();
    }

    public final void reset() {
        this.phase = 0;
        this.hasLaunched = false;
        this.busy = false;
    }

    final void setState(int i) {
        this.previousState = this.unitState;
        this.unitState = i;
    }

    /**
     * Centres a 100 by 100 touch box on the point, so posX 300 and posY 200 give a box from (250,
     * 150). The spawn point is set 80 pixels from the unit along direction index angle, or to the
     * fallback point when angle is -1. init runs last, so subclass stats and sprites are set up
     * only after the position and kind are known.
     */
    final void place(int posX, int posY, int angle, int fallbackX, int fallbackY, int kind) {
        this.kind = kind;
        this.boundX = posX - 50;
        this.boundY = posY - 50;
        this.boundWidth = 100;
        this.boundHeight = 100;
        this.posX = posX;
        this.posY = posY;
        if (angle != -1) {
            this.angleIndex = angle;
            this.spawnX = this.posX + ((int) (velnerel.lib.MathUtil.dirX(this.angleIndex) * 80.0d));
            this.spawnY = this.posY + ((int) (velnerel.lib.MathUtil.dirY(this.angleIndex) * 80.0d));
        } else {
            this.spawnX = fallbackX;
            this.spawnY = fallbackY;
        }
        init();
    }

    @Override
    public void render(velnerel.lib.GameCanvas canvas) {
        switch (this.unitState) {
            case 0:
            case 1:
                if (this.pressed) {
                    canvas.setAlpha(128);
                }
                this.drawer.drawImageAnchor(canvas, 3, 0, this.posX, this.posY, 3);
                // Alpha is restored so later draws are not left at half opacity.
                canvas.setAlpha(255);
                return;
            default:
                return;
        }
    }

    @Override
    public final boolean onTouchDown(int i, int i2) {
        // While rallyPending is set, no unit takes a press.
        if (BattleScreen.rallyPending) {
            return false;
        }
        // Only states 0 and 6 take a press, and only when the unit is enabled and the point is
        // inside its touch box. The press records this unit as dragOwner so onTouchMove can
        // confirm it.
        switch (this.unitState) {
            case 0:
            case 6:
                if (!this.enabled || !contains(i, i2)) {
                    return false;
                }
                this.pressed = true;
                PanelGroup.dragOwner = this;
                return true;
            default:
                return false;
        }
    }

    /**
     * The sprite is drawn 30 pixels below posY. Launcher and TwinShooter use the same offset for
     * their shot origin and barrel overlays.
     */
    final void drawAnim(velnerel.lib.GameCanvas canvas) {
        if (this.unitState == 6 && this.pressed) {
            canvas.setAlpha(128);
        }
        this.animPlayer.drawSprite(canvas, this.posX, this.posY + 30);
        canvas.setAlpha(255);
    }

    /**
     * Draws a translucent filled ellipse with horizontal radius i and vertical radius 0.8 × i,
     * centred on the unit, then an opaque outline. For i = 100 the box runs from posX - 100, posY
     * - 80, and is 200 wide and 160 high. The targeting range tests use the same 0.8 ratio.
     */
    final void drawRange(velnerel.lib.GameCanvas canvas, int i, int i2) {
        canvas.setAlpha(64);
        canvas.setColor(i2);
        int i3 = (int) (this.posY - i * 0.8d);
        int i4 = (int) (i * 1.6d);
        canvas.fillCircle(this.posX - i, i3, i * 2, i4);
        canvas.setAlpha(255);
        canvas.drawOval((float) (this.posX - i), (float) i3, (float) (this.posX + i), (float) (i3 + i4), canvas.linePaint);
    }

    @Override
    public final boolean onTouchUp(int i, int i2) {
        return false;
    }

    /**
     * Shows only while the first build set plays. The clip width scales 89 pixels by the elapsed
     * time over the first frame delay: with a delay of 2000 and 1000 elapsed it is 1000 × 89 /
     * 2000 = 44.
     */
    final void drawTimer(velnerel.lib.GameCanvas canvas) {
        if (this.animPlayer.currentSetId == this.frameBase) {
            int elapsedTime = (int) (GameClock.elapsedTime() - this.buildStartTime);
            int i = this.posY + 32;
            this.drawer.drawImageAt(canvas, 1, 5, this.posX - 45, i);
            // fill the bar up to the share of the build time already passed
            canvas.pushClip();
            canvas.setClip(this.posX - 45, i, (elapsedTime * 89) / this.animPlayer.frameDelays[0], 15);
            this.drawer.drawImageAt(canvas, 1, 6, this.posX - 45, i);
            canvas.popClip();
        }
    }

    @Override
    public boolean onTouchMove(int i, int i2) {
        boolean z = false;
        // pressed is cleared on every move event, so the half-alpha highlight ends at once.
        this.pressed = false;
        if (BattleScreen.rallyPending) {
            return false;
        }
        switch (this.unitState) {
            case 0:
                // Selection completes here rather than in onTouchUp, which always returns false.
                // The unit must still be dragOwner and the point must still lie inside its box.
                // dragOwner is then cleared, so one press selects only once.
                if (this.enabled && PanelGroup.dragOwner == this && contains(i, i2)) {
                    BattleScreen.phase = 1;
                    BattleScreen.selectedUnit = this;
                    BattleScreen.actionMode = 1;
                    BattleScreen.actionStartTime = GameClock.elapsedTime();
                    if (this.tag != null) {
                        this.tag.trigger();
                    }
                    PanelGroup.dragOwner = null;
                    z = true;
                }
                break;
            case 6:
                if (this.enabled && PanelGroup.dragOwner == this && contains(i, i2)) {
                    BattleScreen.phase = 1;
                    BattleScreen.selectedUnit = this;
                    // A unit in state 6 gets actionMode 2 below cycle 4 and 3 from cycle 4 on. A
                    // unit in state 0 always gets mode 1.
                    BattleScreen.actionMode = this.cycle < 4 ? 2 : 3;
                    BattleScreen.actionStartTime = GameClock.elapsedTime();
                    if (this.tag != null) {
                        this.tag.trigger();
                    }
                    PanelGroup.dragOwner = null;
                    z = true;
                }
                break;
            default:
                break;
        }
        return z;
    }

    /**
     * Outlines the range only once the unit is past states 0 and 1.
     */
    final void drawAura(velnerel.lib.GameCanvas canvas) {
        if (this.unitState > 1) {
            drawRange(canvas, this.radius, 32768);
        }
    }

    /**
     * Tests a touched point before it is used as a spawn point. The map mask pixel must match, and
     * the point must lie in the same ellipse as the range drawing.
     */
    final boolean isPixelHit(int i, int i2) {
        Bitmap bitmap = this.world.currentStage.getMask().bitmap;
        // the point must lie on a magenta mask pixel and inside the range ellipse
        if (i >= bitmap.getWidth() || i2 >= bitmap.getHeight() || -65281 != bitmap.getPixel(i, i2) || !velnerel.lib.MathUtil.inEllipse(this.posX, this.posY, this.radius, (int) (this.radius * 0.8d), i, i2)) {
            return false;
        }
        return true;
    }

    void init() {
        loadStats();
    }

    /**
     * Reads stats from tagged text rows. Row (kind + 1) × 1000 + cycle - 1 is used while cycle - 1
     * is below 3, otherwise row 6000 + stage; kind 0 at cycle 2 reads row 1001. Offsets 1 and 2
     * give the damage range. For kind 2, and for stages 4 and 5 from cycle 4 on, they fill
     * primaryStat and secondaryStat instead, and damage is fixed at secondaryStat. A kind of -1
     * leaves every stat unchanged.
     */
    final void loadStats() {
        if (this.kind != -1) {
            int i = this.cycle - 1;
            BattleScreen.loadSave(1000);
            if (i < 3) {
                this.textReader.seekTag(((this.kind + 1) * 1000) + i);
            } else {
                this.textReader.seekTag(this.stage + 6000);
            }
            if (this.kind == 2) {
                this.primaryStat = this.textReader.getOffset(1);
                this.secondaryStat = this.textReader.getOffset(2);
                this.damageMin = this.secondaryStat;
                this.damageMax = this.secondaryStat;
            } else if (i >= 3 && (this.stage == 4 || this.stage == 5)) {
                this.primaryStat = this.textReader.getOffset(1);
                this.secondaryStat = this.textReader.getOffset(2);
                this.damageMin = this.secondaryStat;
                this.damageMax = this.secondaryStat;
            } else {
                this.damageMin = this.textReader.getOffset(1);
                this.damageMax = this.textReader.getOffset(2);
            }
            this.cooldown = this.textReader.getOffset(3);
            this.radius = this.textReader.getOffset(4);
            this.hitChance = this.textReader.getOffset(5);
            // Cost and bonus come from the next level's row (cycle rather than cycle - 1), and
            // only while cycle is below 3. Otherwise bonus stays 0 and cost keeps its old value.
            this.bonus = 0;
            if (this.cycle < 3) {
                int[] upgradeItemIds = {2022, 3022, 4030, 5022};
                this.textReader.seekTag((this.kind + 1) * 1000 + this.cycle);
                int discount = saver.findItemById(30).getTotal();
                this.cost = Crypt.scale(this.textReader.getOffset(0));
                // Item 30's total acts as a percentage off: an unscaled cost of 200 with a total
                // of 10 has scale(20) taken off.
                if (discount > 0) {
                    this.cost -= Crypt.scale((discount * Crypt.unscale(this.cost)) / 100);
                }
                this.bonus = this.textReader.getOffset(4);
                // Kinds 0 to 3 add the total of their matching entry in upgradeItemIds to bonus.
                if (this.kind < 4) {
                    this.bonus += saver.findItemById(upgradeItemIds[this.kind]).getTotal();
                }
            }
        }
    }

    void advance() {
        this.cycle++;
    }

    /**
     * A larger hitChance passes more draws. The result becomes the pierce flag of the projectile.
     */
    final boolean rollHit() {
        return root.randomRange(0, 100) <= this.hitChance;
    }

    /**
     * A successful test also restarts the cooldown, so a caller that then finds no target has
     * still used up this turn.
     */
    boolean isReady() {
        if (this.nextActionTime > GameClock.elapsedTime()) {
            return false;
        }
        resetCooldown();
        return true;
    }

    /**
     * A cooldown of 1000 with delayOffset 200 makes the next action due 800 after now.
     */
    final void resetCooldown() {
        this.nextActionTime = GameClock.elapsedTime() + (this.cooldown - this.delayOffset);
    }

    /**
     * Unlike the other searches, this one skips debuffed, stunned and already locked enemies. It
     * releases its previous target's lock first and locks the new target, so other acquireTarget
     * callers pass that enemy over.
     */
    final void acquireTarget() {
        if (!this.busy && isReady()) {
            ArrayList arrayList = this.world.actors;
            if (this.target != null) {
                this.target.targetLocked = false;
            }
            this.target = null;
            // The range is an ellipse with vertical radius 0.8 × radius, matching drawRange.
            int i = (int) (this.radius * 0.8d);
            double d = 0.0d;
            // the screen's marked enemy wins; otherwise targetMode 0 takes the most advanced unit, any other mode the least
            for (int i2 = 0; i2 < arrayList.size(); i2++) {
                BaseSprite baseSprite = (BaseSprite) arrayList.get(i2);
                // Only actors with targetX 3 are treated as enemies, and the cast to Unit relies
                // on that tag.
                if (baseSprite.targetX == 3) {
                    Unit unit = (Unit) baseSprite;
                    // mapX and mapY are passed as the point tested against the
                    // range ellipse.
                    if (unit.state <= 4 && ((unit.typeId != 777 && (unit.typeId < 200 || this.aggressive)) || (unit.typeId == 777 && unit.selectable)) && !unit.debuffed && !unit.targetLocked && !unit.stunned && velnerel.lib.MathUtil.inEllipse(this.posX, this.posY, this.radius, i, unit.mapX, unit.mapY)) {
                        // Example with targetMode 0 and no marked enemy: candidates with
                        // pathProgress 0.3, 0.7 and 0.5 end with the 0.7 one. Any other mode keeps
                        // the 0.3 one.
                        double d2 = unit.pathProgress;
                        if (this.target == null) {
                            this.target = unit;
                            if (this.world.targetEnemy == unit) {
                                break;
                            }
                            d = d2;
                        } else if (this.world.targetEnemy == unit) {
                            this.target = unit;
                            break;
                        } else if (this.targetMode == 0) {
                            if (d2 > d) {
                                this.target = unit;
                                d = d2;
                            }
                        } else if (d2 < d) {
                            this.target = unit;
                            d = d2;
                        }
                    }
                }
            }
            if (this.target != null) {
                this.target.targetLocked = true;
                this.target.capturePauseTime();
            }
            if (this.target != null) {
                fire();
            }
        }
    }

    /**
     * isReady runs before findTarget, so the cooldown restarts even when nothing is in range.
     */
    final void attackIfReady() {
        if (!this.busy && isReady() && findTarget()) {
            fire();
        }
    }

    /**
     * Makes the same choice as acquireTarget, but without the lock bookkeeping and without the
     * debuffed, locked and stunned filters.
     */
    final void chooseTarget() {
        if (!this.busy && isReady()) {
            ArrayList arrayList = this.world.actors;
            this.target = null;
            int i = (int) (this.radius * 0.8d);
            double d = 0.0d;
            for (int i2 = 0; i2 < arrayList.size(); i2++) {
                BaseSprite baseSprite = (BaseSprite) arrayList.get(i2);
                if (baseSprite.targetX == 3) {
                    Unit unit = (Unit) baseSprite;
                    if (unit.state <= 4 && ((unit.typeId != 777 && (unit.typeId < 200 || this.aggressive)) || (unit.typeId == 777 && unit.selectable)) && velnerel.lib.MathUtil.inEllipse(this.posX, this.posY, this.radius, i, unit.mapX, unit.mapY)) {
                        double d2 = unit.pathProgress;
                        if (this.target == null) {
                            this.target = unit;
                            if (this.world.targetEnemy == unit) {
                                break;
                            }
                            d = d2;
                        } else if (this.world.targetEnemy == unit) {
                            this.target = unit;
                            break;
                        } else if (this.targetMode == 0) {
                            if (d2 > d) {
                                this.target = unit;
                                d = d2;
                            }
                        } else if (d2 < d) {
                            this.target = unit;
                            d = d2;
                        }
                    }
                }
            }
            if (this.target != null) {
                this.target.capturePauseTime();
            }
            if (this.target != null) {
                fire();
            }
        }
    }

    /**
     * Counts enemy-tagged actors that are debuffed, whatever their range or state.
     */
    final int countActiveTargets() {
        ArrayList arrayList = this.world.actors;
        int i = 0;
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            BaseSprite baseSprite = (BaseSprite) arrayList.get(i2);
            if (baseSprite.targetX == 3) {
                Unit unit = (Unit) baseSprite;
                if (unit != null && unit.debuffed) {
                    i++;
                }
            }
        }
        return i;
    }

    /**
     * Makes the same choice without checking busy or the cooldown. It returns whether a target was
     * set and leaves target null when none is in range.
     */
    boolean findTarget() {
        ArrayList arrayList = this.world.actors;
        this.target = null;
        int i = (int) (this.radius * 0.8d);
        double d = 0.0d;
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            BaseSprite baseSprite = (BaseSprite) arrayList.get(i2);
            if (baseSprite.targetX == 3) {
                Unit unit = (Unit) baseSprite;
                if (unit.state <= 4 && ((unit.typeId != 777 && (unit.typeId < 200 || this.aggressive)) || (unit.typeId == 777 && unit.selectable)) && velnerel.lib.MathUtil.inEllipse(this.posX, this.posY, this.radius, i, unit.mapX, unit.mapY)) {
                    double d2 = unit.pathProgress;
                    if (this.target == null) {
                        this.target = unit;
                        if (this.world.targetEnemy == unit) {
                            break;
                        }
                        d = d2;
                    } else if (this.world.targetEnemy == unit) {
                        this.target = unit;
                        break;
                    } else if (this.targetMode == 0) {
                        if (d2 > d) {
                            this.target = unit;
                            d = d2;
                        }
                    } else if (d2 < d) {
                        this.target = unit;
                        d = d2;
                    }
                }
            }
        }
        if (this.target != null) {
            this.target.capturePauseTime();
        }
        return this.target != null;
    }

    /**
     * Does nothing here. The subclasses start their attack from it once target is set.
     */
    void fire() {
    }
}
