/*
 * Runs a unit that keeps one ArcherUnit summoned and lets the player send it somewhere by touch.
 * render plays the build, upgrade and summon animations, creating the archer when the summon set
 * wraps with no spawn yet. From state 6 it restarts the summon while spawnCount is 0 or less.
 * advance refreshes the archer's stats for the current cycle on each step.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.MathUtil;
import velnerel.lib.sprite.FrameAnimation;

/**
 * 소환구축하거나 병력을 초기화한다.
 */
public class SummonSkill extends BaseUnit
{

	final int slots = 1;
	int spawnCount2;

	public SummonSkill(BattleScreen battleScreen)
	{
		super(battleScreen);
		this.spawnCount2 = 0;
		this.frameBase = 17;
		this.isHidden = true;
		this.radius = 100;
		this.unitState = 2;
	}

	@Override
	public void render(GameCanvas canvas)
	{
		super.render(canvas);
		switch (this.unitState)
		{
		default:

			break;
		case 2:
			if (this.animPlayer.wrapped)
			{
				if (this.animPlayer.currentSetId == this.frameBase)
				{
					this.animPlayer.setFrame(this.frameBase + 1, 100);
					WidgetNode.sound.playSound(16, false);
				}
				else
				{
					// Each cycle owns three sets after frameBase: upgrade, idle and summon. With
					// frameBase 17 and cycle 2 these are 21, 22 and 23.
					this.animPlayer.setFrame(this.frameBase + (this.cycle - 1) * 3 + 3, 100);
					this.setState(5);
				}
			}
			else
			{
				this.drawTimer(canvas);
			}
			break;
		case 3:

			this.animPlayer.setFrame(this.frameBase + 1 + (this.cycle - 1) * 3, 100);
			this.unitState = 4;
			// falls through
		case 4:
		case 5:

			if (this.animPlayer.wrapped)
			{
				if (this.unitState == 5)
				{
					// Summons only while spawnCount is 0; the kills count on ArcherUnit restarts
					// from zero for the new archer.
					if (this.spawnCount == 0)
					{
						ArcherUnit summoned = new ArcherUnit(this, this.world);
						summoned.loadStats(950 + this.cycle - 1);
						summoned.initSprite();
						summoned.state = 8;
						summoned.unitClass = 1000;
						this.world.addSoldier(summoned);
						++this.spawnCount;
						ArcherUnit.kills = 0;
					}
				}
				this.animPlayer.setFrame(this.frameBase + 2 + (this.cycle - 1) * 3, 100);
				this.setState(6);

				BattleScreen.rallyPending = false;
			}
			break;
		}
		this.drawAnim(canvas);

		if (this.unitState >= 6 && this.spawnCount <= 0 && this.isReady())
		{
			this.animPlayer.setFrame(this.frameBase + (this.cycle - 1) * 3 + 3, 100);
			this.setState(5);

			BattleScreen.rallyPending = false;
		}
		else if (this.unitState == 8)
		{
			this.drawAura(canvas);
		}
	}

	@Override
	public final boolean onTouchMove(int x1, int y1)
	{
		boolean touched = super.onTouchMove(x1, y1);
		if (touched)
		{
			touched = true;
		}
		else
		{
			// Touch handling runs only when the superclass did not consume the move, and the
			// return value stays the superclass's answer.
			switch (this.unitState)
			{
			default:
				break;
			case 1:
			case 7:
			case 8:
				if (this.isPixelHit(x1, y1))
				{
					this.spawnX = x1;
					this.spawnY = y1;
					this.world.addEffect(x1, y1, 7);

					// send this skill's summoned units towards the touched point
					for (int i = 0; i < this.world.actors.size(); i++)
					{
						BaseSprite sprite = (BaseSprite) this.world.actors.get(i);
						// targetX 2 marks unit actors; only this skill's live summons (state 6 or
						// less) are redirected.
						if (sprite.targetX == 2)
						{
							Unit unit = (Unit) sprite;
							if (unit.deathListener == this && unit.state <= 6)
							{
								if (unit.target != null)
								{
									unit.target.target = null;
								}
								// Moves from the unit's map position by angle and distance; a unit
								// at 0,0 touched at 30,40 is sent 50 along that heading.
								unit.setDestination(unit.mapX, unit.mapY, (int) MathUtil.angle(unit.mapX, unit.mapY, x1, y1), (int) MathUtil.distance(unit.mapX, unit.mapY, x1, y1), 0);
							}
						}
					}
				}
				else if (this.unitState == 8)
				{
					this.world.addEffect(x1, y1, 8);
				}
				// State 8 always falls back to state 6 after a touch.
				if (this.unitState == 8)
				{
					this.setState(6);

					BattleScreen.rallyPending = false;
				}
				break;
			}
		}
		return touched;
	}

	@Override
	void init()
	{
		this.loadStats();
		try
		{
			if (this.animPlayer != null)
			{
				this.animPlayer = null;
			}
			this.animPlayer = new FrameAnimation();

			this.animPlayer.setSet(WidgetNode.sprites.getSprite(0));
			this.animPlayer.setFrame(this.frameBase, 2000);
		}
		catch (Exception exception)
		{
		}
	}

	@Override
	void advance()
	{
		super.advance();
		for (int i = 0; i < this.world.actors.size(); i++)
		{
			BaseSprite sprite = (BaseSprite) this.world.actors.get(i);
			if (sprite.targetX == 2)
			{
				Unit unit = (Unit) sprite;
				if (unit.deathListener == this && unit.state <= 6)
				{
					// Reloads stats from row 950 plus cycle minus 1, so the archer follows
					// upgrades.
					unit.loadStats(950 + this.cycle - 1);
					unit.onTick();
				}
			}
		}
	}

	@Override
	final void fire()
	{
	}

	@Override
	final boolean findTarget()
	{
		return false;
	}
}
