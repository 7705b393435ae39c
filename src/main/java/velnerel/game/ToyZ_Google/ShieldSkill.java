package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.sprite.FrameAnimation;

/**
 * Summons a unit into the first free slot whenever a slot is open.
 */
public final class ShieldSkill extends Summoner
{
    @Override
	public final void render(GameCanvas canvas)
    {
        switch (this.state7)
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
                	// A free slot reads 0. The break fills at most one slot per finished
                	// animation.
                	for (int slotIndex = 0; slotIndex < this.slots; ++slotIndex)
                	{
                		if (this.slotUsed[slotIndex] == 0)
                		{
                			ChargeUnit guard = new ChargeUnit(this, this.world);
                			guard.loadUnitStats(910);
                			guard.initSprite();
                			this.assignSlot(guard);
                			break;
                		}
                	}
                	this.animPlayer.setFrame(this.frameBase + 1, 100);
                	this.setState(6);

					BattleScreen.pendingReset = false;
                }
                break;
        }
        this.drawAnim(canvas);
        // Starts another summon while fewer units than slots exist and the skill is ready.
        if (this.state7 >= 6 && this.spawnCount < this.slots && this.isReady())
        {
            this.animPlayer.setFrame(this.frameBase + 2, 100);
            this.animPlayer.looping = false;
            this.setState(5);
        }
        else if (this.state7 == 8)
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

        	this.animPlayer.setSet(Globals.strings.get(21));
        	this.animPlayer.setFrame(this.frameBase, 100);
        }
        catch (Exception exception)
        {
        }
        this.radius += Globals.stats.getData(4060).getValueInt();
        // slotUsed and slotReadyTimes are indexed up to slots - 1, so they must hold at least 2
        // plus this stat value.
        this.slots = 2 + Globals.stats.getData(4070).getValueInt();
        // Any positive value gives 1, otherwise 0.
        this.queuedCount = Globals.stats.getData(4080).getValue() <= 0 ? 0 : 1;

        for (int slotIndex = 0; slotIndex < this.slots; ++slotIndex)
        {
        	// A large negative time puts every slot's ready time behind the clock from the start.
        	this.slotReadyTimes[slotIndex] = -999999L;
        }
    }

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
