/*
 * A Shot variant whose launch uses sprite set 16, sound 20, a splash size from item 3062, impact
 * frame 1 and a 1.3 arc scale. Its shoot uses a fixed radius of 70 and an offset taken from items
 * 3071 and 3081.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.sprite.FrameAnimation;

final class SpecialShot extends Shot {
    public SpecialShot(BattleScreen battleField, int srcX, int srcY, Unit target) {
        super(battleField, srcX, srcY, target);
    }

    /**
     * Callers must use launch rather than launchAt: launchAt calls Projectile.launch directly, so
     * it would set up Shot's sprite and values instead of these.
     */
    @Override
    final void launch(BaseUnit srcUnit, int dmgMod) {
        super.launch(srcUnit, dmgMod);
        try {
            if (this.animation != null)
                this.animation = null;
            this.animation = new FrameAnimation();
            this.animation.setSet(WidgetNode.sprites.getSprite(16));
            this.animation.setFrame(0, 50);
        } catch (Exception e)
        { }
        if (this.state == 1)
        WidgetNode.sound.playSound(20, false);

        this.size = WidgetNode.saver.findItemById(3062).getTotal();
        this.animFrame = 1;
        this.wobbleScale = 1.3D;
    }



    @Override
    final boolean shoot(int unusedType, int damageType, boolean isSplash) {
        boolean landed = false;
        if (this.target.state < 9) {
            int bb = WidgetNode.saver.findItemById(3071).getTotal();
            bb += WidgetNode.saver.findItemById(3081).getTotal();
            // A positive sum is negated and anything else becomes 0, so totals of 3 and 2 give an
            // offset of -5.
            if (bb > 0)
                bb = -bb;
            else
                bb = 0;
            int count = this.field.damageEnemiesSplash(damageType, this.x, this.y, 70, this.hitDamage, bb, false, this.pierce);
            if (count >= 10)
                WidgetNode.saver.unlockAchievement(20, true);


            this.state = 2;
            if (isSplash)
                this.startTime = 0L;
            landed = true;
        }
        return landed;
    }
}
