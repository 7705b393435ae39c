package velnerel.game.ToyZ_Google;

import velnerel.lib.MathUtil;

/**
 * State 0 means created, 1 in flight, 2 landed. A -1 from a failed aim becomes 0 on launch, so it
 * never flies.
 */
public class Projectile extends BaseSprite {
    int x;
    int y;
    int startX;
    int startY;
    int targetX2;
    int targetY2;
    long startTime2;
    double angle;
    double distance;
    long duration;
    long endTime;
    int hitDamage;
    Unit target;
    boolean pierce;
    BattleScreen field;
    double speed;
    int arcHeight;

    public Projectile(BattleScreen battleField, int srcX, int srcY, int totalTime, Unit target) {
        this.field = null;
        this.speed = 1.0D;
        this.pierce = false;
        this.field = battleField;
        this.target = target;
        this.startX = srcX;
        this.startY = srcY;
        this.duration = (long) totalTime;
        int[] pos = new int[2];
        this.state = 0;
        // The aim point is where the target will be after duration ms. If that cannot be found,
        // state becomes -1 and launch raises it only to 0.
        if (!target.interpolatePosition(this.duration, pos))
            this.state = -1;

        this.targetX2 = pos[0];
        this.targetY2 = pos[1];
    }

    final void notifyField(int targetX2, int targetY2, int unitType, int timeOffset) {
        if (this.field != null) {
            // Type 12 creates an effect tied to target. Every other type creates a plain actor.
            if (unitType == 12)
                this.field.createEffect(targetX2, targetY2, unitType, timeOffset, this.target);
            else
                this.field.createActor(targetX2, targetY2, unitType, timeOffset);

        }
    }

    void launch(BaseUnit srcUnit, int dmgMod) {
        // hitDamage is dmgMod plus the source unit's extraRange, plus its bonusStat when target
        // flies. For example, 5 + 3 + 2 gives 10.
        this.hitDamage = dmgMod;
        if (srcUnit != null) {
            this.hitDamage += srcUnit.extraRange;
            if (this.target.isFlying())
                this.hitDamage += srcUnit.bonusStat;
        }

        this.distance = MathUtil.distance(this.startX, this.startY, this.targetX2, this.targetY2);
        this.angle = MathUtil.angle(this.startX, this.startY, this.targetX2, this.targetY2);
        ++this.state;
        this.startTime2 = GameClock.elapsedTime();
        this.endTime = this.startTime2 + this.duration;
        // Speed is in pixels per millisecond. For example, 300 px over 1000 ms gives 0.3.
        this.speed = this.distance / (double) this.duration;
    }

    boolean shoot(int shotKind, int damageType, boolean isSplash) {
        boolean landed = true;
        if (this.target.state < 9) {
            // Achievement 19 unlocks for types 10 to 12 when a flying target's maxHp is no more
            // than the modifier.
            if ((shotKind >= 10) && (shotKind <= 12) && (this.target.isFlying()) && (this.target.maxHp <= this.hitDamage)) {
                WidgetNode.saver.unlockAchievement(19, true);
            }
            if (shotKind == 12)
                field.armorPierce = WidgetNode.saver.findItemById(2071).getTotal() + WidgetNode.saver.findItemById(2081).getTotal();

            this.target.takeDamage(damageType, this.hitDamage, this.pierce);
            field.armorPierce = 0;
            this.state = 2;
            if (isSplash)
                this.startTime = 0L;

        } else {
            // A target at state 9 or above takes no damage, and the shot's state is left
            // unchanged.
            landed = false;
        }

        return landed;
    }
}
