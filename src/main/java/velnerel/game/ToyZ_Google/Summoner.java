/*
 * A unit that spawns Fighter units into a fixed number of slots around a movable spawn point
 * instead of attacking. render builds the unit and, from state 6, enters state 5 whenever fewer
 * units have spawned than there are slots and a free slot's timer has run out. When the spawn set
 * wraps, one Fighter is created and assignSlot walks it from the unit to its slot. Touches in
 * states 1, 7 and 8 move the spawn point and send living units to their new slots. advance reloads
 * their stats for the new level.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;

public class Summoner extends BaseUnit {
    /** x, y offset pairs of each slot around the rally point. */
    public static int[] slotOffsets = {-15, 15, -15, -15, 15, -15, 15, 15};
    /**
     * Per-slot time of the last readiness grant, read and restamped by isReady.
     */
    long[] slotReadyTimes;
    /**
     * 1 for a slot taken by assignSlot, 0 for a free one.
     */
    int[] slotUsed;
    int slotCount;

    /**
     * Picks the first free slot, or slot 0 when every slot is taken, and marks it used. The unit's
     * goal is the spawn point plus the slot's offset: slot 0 with spawn point (200, 300) gives
     * (185, 315).
     */
    final void assignSlot(Unit unit) {
        int i = 0;
        while (true) {
            if (i >= this.slotUsed.length) {
                i = 0;
                break;
            } else if (this.slotUsed[i] == 0) {
                break;
            } else {
                i++;
            }
        }
        unit.unitClass = i;
        this.slotUsed[unit.unitClass] = 1;
        int i2 = this.spawnX + slotOffsets[unit.unitClass * 2];
        int i3 = this.spawnY + slotOffsets[(unit.unitClass * 2) + 1];
        int angle = (int) velnerel.lib.MathUtil.angle(this.posX, this.posY, i2, i3);
        // The walk starts 31 pixels below posY when the slot lies at an angle over 90 and up to
        // 270 from the unit, otherwise 10 below.
        int i4 = this.posY + (angle > 90 && angle <= 270 ? 31 : 10);
        // The start point is kept in mapX and mapY. Later moves and range tests
        // read it from there.
        unit.mapX = this.posX;
        unit.mapY = i4;
        unit.setDestination(this.posX, i4, (int) velnerel.lib.MathUtil.angle(this.posX, i4, i2, i3), (int) velnerel.lib.MathUtil.distance(this.posX, i4, i2, i3), 0);
        this.world.addSoldier(unit);
        this.spawnCount++;
    }

    @Override
    public void render(GameCanvas canvas) {
        super.render(canvas);
        switch (this.unitState) {
            case 2:
                // Unlike the other units, the build goes straight to the idle set once the first
                // set wraps.
                if (this.animPlayer.wrapped) {
                    this.animPlayer.setFrame(this.frameBase + 2 + ((this.cycle - 1) * 3), 100);
                    setState(6);
                    break;
                } else {
                    drawTimer(canvas);
                    break;
                }
            case 3:
                this.animPlayer.setFrame((this.frameBase + 1) + ((this.cycle - 1) * 3), 100);
                this.unitState = 4;
                // fall through
            case 4:
            case 5:
                if (this.animPlayer.wrapped) {
                    // Only the spawn path (state 5) creates a unit; an upgrade (state 4) just
                    // returns to idle. Fighter stats come from row 899 + cycle, so cycle 1 reads
                    // row 900.
                    if (this.unitState == 5) {
                        for (int i = 0; i < this.slotCount; i++) {
                            if (this.slotUsed[i] == 0) {
                                Fighter fighter = new Fighter(this, this.world);
                                fighter.loadStats((this.cycle - 1) + 900);
                                fighter.initSprite();
                                assignSlot(fighter);
                                break;
                            }
                        }
                    }
                    this.animPlayer.setFrame(this.frameBase + 2 + ((this.cycle - 1) * 3), 100);
                    setState(6);
                    BattleScreen.rallyPending = false;
                    break;
                }
                break;
        }
        drawAnim(canvas);
        // isReady is tested last, so a slot timer is stamped only when another spawn is still
        // allowed. Turning looping off makes the spawn set play once.
        if (this.unitState >= 6 && this.spawnCount < this.slotCount && isReady()) {
            this.animPlayer.setFrame(this.frameBase + ((this.cycle - 1) * 3) + 3, 200);
            this.animPlayer.looping = false;
            setState(5);
            BattleScreen.rallyPending = false;
        } else if (this.unitState == 8) {
            drawAura(canvas);
        }
    }

    @Override
    public final boolean onTouchMove(int i, int i2) {
        boolean z = false;
        // A touch that selects the unit takes priority. Only otherwise can the touch move the
        // spawn point.
        if (super.onTouchMove(i, i2)) {
            z = true;
        } else {
            switch (this.unitState) {
                case 1:
                case 7:
                case 8:
                    if (isPixelHit(i, i2)) {
                        this.spawnX = i;
                        this.spawnY = i2;
                        this.world.addEffect(i, i2, 7);
                        // send this summoner's living units to their slots around the new rally point
                        for (int i3 = 0; i3 < this.world.actors.size(); i3++) {
                            BaseSprite baseSprite = (BaseSprite) this.world.actors.get(i3);
                            // targetX 2 marks soldier actors. Only this summoner's units in state
                            // 6 or below are redirected, each to its own slot offset around the
                            // new point.
                            if (baseSprite.targetX == 2) {
                                Unit unit = (Unit) baseSprite;
                                if (unit.deathListener == this && unit.state <= 6) {
                                    unit.setDestination(unit.mapX, unit.mapY, (int) velnerel.lib.MathUtil.angle(unit.mapX, unit.mapY, slotOffsets[unit.unitClass * 2] + i, slotOffsets[(unit.unitClass * 2) + 1] + i2), (int) velnerel.lib.MathUtil.distance(unit.mapX, unit.mapY, slotOffsets[unit.unitClass * 2] + i, slotOffsets[(unit.unitClass * 2) + 1] + i2), 0);
                                }
                            }
                        }
                    } else if (this.unitState == 8) {
                        this.world.addEffect(i, i2, 8);
                    }
                    // In state 8 any touch, valid or not, returns the unit to state 6. An invalid
                    // point only shows effect 8.
                    if (this.unitState == 8) {
                        setState(6);
                        BattleScreen.rallyPending = false;
                    }
                    break;
                default:
                    break;
            }
        }
        return z;
    }

    @Override
    void init() {
        loadStats();
        try {
            if (this.animPlayer != null) {
                this.animPlayer = null;
            }
            this.animPlayer = new velnerel.lib.sprite.FrameAnimation();
            this.animPlayer.setSet(sprites.getSprite(0));
            this.animPlayer.setFrame(this.frameBase, 2000);
        } catch (Exception e) {
        }
        // There are two slots plus item 4099's total. delayOffset comes from item 4030's total.
        this.slotCount = saver.findItemById(4099).getTotal() + 2;
        this.delayOffset = saver.findItemById(4030).getTotal();
        this.slotReadyTimes = new long[this.slotCount];
        this.slotUsed = new int[this.slotCount];
        for (int i = 0; i < this.slotCount; i++) {
            // A start of -999999 makes each slot ready at once, as long as cooldown is under
            // 999999 plus the elapsed time.
            this.slotReadyTimes[i] = -999999L;
        }
    }

    @Override
    void advance() {
        super.advance();
        for (int i = 0; i < this.world.actors.size(); i++) {
            BaseSprite baseSprite = (BaseSprite) this.world.actors.get(i);
            if (baseSprite.targetX == 2) {
                Unit unit = (Unit) baseSprite;
                if (unit.deathListener == this && unit.state <= 6) {
                    unit.loadStats((this.cycle - 1) + 900);
                    unit.onTick();
                }
            }
        }
    }

    @Override
    final boolean isReady() {
        boolean z = false;
        for (int i = 0; i < this.slotCount; i++) {
            if (this.slotUsed[i] == 0 && this.slotReadyTimes[i] + this.cooldown < GameClock.elapsedTime()) {
                this.slotReadyTimes[i] = GameClock.elapsedTime();
                z = true;
                break;
            }
        }
        return z;
    }

    @Override
    boolean findTarget() {
        return false;
    }

    @Override
    void fire() {
    }

    public Summoner(BattleScreen battleScreen) {
        super(battleScreen);
        // Its sets 7 to 16 lie between the archer tower's and the hero tower's on sheet 0.
        this.frameBase = 7;
        this.unitState = 2;
    }

    protected Summoner() {
        super(null);
    }
}
