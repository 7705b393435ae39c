/*
 * Keeps up to slotCount summoned guards, adding at most one per summon animation. render plays the
 * summon animation in state 5, fills the first unused slot when it wraps, then returns to state 6.
 * From state 6 on, it restarts the summon whenever spawnCount is below slotCount and isReady
 * allows. It never attacks or looks for targets.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.sprite.FrameAnimation;

/**
 * Summons a unit into the first free slot whenever a slot is open.
 */
public final class ShieldSkill extends Summoner
{
    public ShieldSkill(BattleScreen battleScreen)
    {
        super(battleScreen);
    }

    @Override
	public final void render(GameCanvas canvas)
    {
        switch (this.unitState)
        {
            case 2:
                if (this.animPlayer.wrapped)
                {
                    this.animPlayer.setFrame(this.frameBase + 2, 100);
                    this.animPlayer.looping = false;
                    this.setState(5);
                }
                break;
            case 5:
                if (this.animPlayer.wrapped)
                {
                	// Only the first slot with slotUsed 0 gets a guard; if none is free, nothing
                	// is summoned but the unit still returns to idle.
                	for (int slotIndex = 0; slotIndex < this.slotCount; ++slotIndex)
                	{
                		if (this.slotUsed[slotIndex] == 0)
                		{
                			// Stage 11, the barracks' other form, summons casters (row 920).
                			Fighter guard = this.stage == 11 ? new CasterUnit(this, this.world) : new ChargeUnit(this, this.world);
                			guard.loadStats(this.stage == 11 ? 920 : 910);
                			guard.initSprite();
                			this.assignSlot(guard);
                			break;
                		}
                	}
                	this.animPlayer.setFrame(this.frameBase + 1, 100);
                	this.setState(6);

					BattleScreen.rallyPending = false;
                }
                break;
        }
        this.drawAnim(canvas);
        if (this.unitState >= 6 && this.spawnCount < this.slotCount && this.isReady())
        {
            this.animPlayer.setFrame(this.frameBase + 2, 100);
            this.animPlayer.looping = false;
            this.setState(5);
        }
        else if (this.unitState == 8)
        {
            this.drawAura(canvas);
        }
    }

    @Override
    final void init()
    {
        this.loadStats();
        this.frameBase = 30;
        try
        {
        	if (this.animPlayer != null)
        	{
        		this.animPlayer = null;
        	}
        	this.animPlayer = new FrameAnimation();

        	this.animPlayer.setSet(WidgetNode.sprites.getSprite(21));
        	this.animPlayer.setFrame(this.frameBase, 100);
        }
        catch (Exception exception)
        {
        }
        // Upgrade totals from the saver: item 4060 widens the radius, 4070 adds slots beyond the
        // base of two (a total of 1 gives 3), and any positive 4080 total sets queuedCount to 1.
        this.radius += WidgetNode.saver.findItemById(4060).getTotal();
        this.slotCount = 2 + WidgetNode.saver.findItemById(4070).getTotal();
        this.queuedCount = WidgetNode.saver.findItemById(4080).getTotal() <= 0 ? 0 : 1;
        this.slotReadyTimes = new long[this.slotCount];
        this.slotUsed = new int[this.slotCount];

        for (int slotIndex = 0; slotIndex < this.slotCount; ++slotIndex)
        {
        	// A large negative ready time puts every slot far in the past.
        	this.slotReadyTimes[slotIndex] = -999999L;
        }
    }

    /**
     * Empty overrides: no attack, no movement step, and findTarget always reports none.
     */
    @Override
    final void fire()
    {
    }

    @Override
    final void advance()
    {
    }

    @Override
    final boolean findTarget()
    {
        return false;
    }
}
