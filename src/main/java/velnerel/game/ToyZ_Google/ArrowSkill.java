/*
 * Runs a unit that plays a build animation, then keeps aiming at its target and launching an
 * OrbitShotSmall. render advances the build and upgrade animations, clears the busy flag that fire
 * set, and calls attackIfReady from state 6 on. fire turns the predicted target angle into one of
 * 12 directions, which select both the muzzle offset and the facing frame.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.MathUtil;
import velnerel.lib.sprite.FrameAnimation;

public final class ArrowSkill extends BaseUnit
{

	/**
	 * Twelve x,y muzzle offsets per row, one pair per direction; fire picks the row by stage, so
	 * stage must stay within 0..2.
	 */
	int offsetTable[][] =
		{
		{ 6,-80,60,-48,78,-22,88,12,78,46,36,78,-1,90,-56,62,-70,36,-80,4,-68,-26,-42,-62 },
		{ 6,-80,60,-48,78,-22,88,12,78,46,36,78,-1,90,-56,62,-70,36,-80,4,-68,-26,-42,-62 },
		{ 6,-80,60,-48,78,-22,88,12,78,46,36,78,-1,90,-56,62,-70,36,-80,4,-68,-26,-42,-62 }
		};

	int fireState;

	public ArrowSkill(BattleScreen battleScreen)
	{
		super(battleScreen);
		this.fireState = 0;
		this.frameBase = 0;
		this.aggressive = true;
		this.unitState = 2;

	}

	@Override
	public final void render(GameCanvas canvas)
	{

		super.render(canvas);
		switch (this.unitState)
		{
		default:

			break;
		case 2:
			// The first wrap moves from set frameBase to frameBase+1 with a sound; the next wrap,
			// no longer on frameBase, shows frameBase+2 and enters state 6.
			if (this.animPlayer.wrapped)
			{
				if (this.animPlayer.currentSetId == this.frameBase)
				{
					this.animPlayer.setFrame(this.frameBase + 1, 100);
					WidgetNode.sound.playSound(16, false);
				}
				else
				{
					this.animPlayer.setFrame(this.frameBase + 2, 1000);
					this.setState(6);
				}
			}
			else
			{
				this.drawTimer(canvas);
			}
			break;
		case 3:

			this.animPlayer.setFrame(this.frameBase + 1 + (this.cycle - 1) * 10, 100);
			this.unitState = 4;
			// falls through
		case 4:
			if (this.animPlayer.wrapped)
			{
				this.animPlayer.setFrame(this.frameBase + 2 + (this.cycle - 1) * 10, 100);
				this.setState(6);
			}
			break;
		}
		this.drawAnim(canvas);

		if (this.unitState >= 6)
		{
			if (this.fireState == 1)
			{
				this.busy = false;
				this.fireState = 0;
			}
		}
		if (this.unitState >= 6)
		{
			this.attackIfReady();
		}
	}

	@Override
	final void init()
	{
		this.loadStats();
		try
		{
			if (this.animPlayer != null)
			{
				this.animPlayer = null;
			}
			this.animPlayer = new FrameAnimation();

			this.animPlayer.setSet(WidgetNode.sprites.getSprite(53));
			this.animPlayer.setFrame(this.frameBase, 2000);
		}
		catch (Exception exception)
		{
		}
	}

	@Override
	final void fire()
	{
		this.busy = true;
		this.fireState = 1;
		int x1 = this.posX;
		int y1 = this.posY - 35;
		int loc[] = new int[2];
		this.target.interpolatePosition(150L, loc);
		// Adding 15 centres each 30-degree direction: an angle of 100 gives 115 and net 3, while
		// 350 gives 365, which is folded to 0.
		int offsetType = (int) MathUtil.angle(this.posX, this.posY - 20, loc[0], loc[1] - this.target.height / 2) + 15;

		if (offsetType >= 360)
		{
			offsetType = 0;
		}

		// one of 12 directions, 30 degrees each
		int net = 0;
		if (offsetType != 0)
		{
			net = offsetType / 30;
		}
		else
		{
			net = 0;
		}

		x1 += this.offsetTable[this.stage][net * 2];
		y1 += this.offsetTable[this.stage][net * 2 + 1];
		OrbitShotSmall shot = null;

		{
			Unit aimTarget = this.target;

			shot = new OrbitShotSmall(this.world, x1, y1, aimTarget, net);

			shot.attach(this, MainGameScene.randomRange(this.damageMin, this.damageMax));
			shot.pierce = this.rollHit();
			shot.targetX2 += MainGameScene.randomRange(0, 10) - 5;
			shot.targetY2 += MainGameScene.randomRange(0, 10) - 5;
			shot.targetX = 6;

			shot.posY = 10000;
			// A shot that is not in state 1 after attach is dropped, leaving hasLaunched and the
			// frame untouched.
			if (shot.state == 1)
			{
				this.world.addActor(shot);
			}
			else
			{
				shot = null;
			}
		}
		if (shot != null)
		{
			this.hasLaunched = true;
			int nFrame = 0;
			// Folds 12 directions onto 8 frames: directions 0, 3, 6 and 9 get their own frame and
			// the neighbours share one, so net 4 or 5 both give frame 3.
			if (net == 0)
			{
				nFrame = 0;
			}
			else if (net == 1 || net == 2)
			{
				nFrame = 1;
			}
			else if (net == 3)
			{
				nFrame = 2;
			}
			else if (net == 4 || net == 5)
			{
				nFrame = 3;
			}
			else if (net == 6)
			{
				nFrame = 4;
			}
			else if (net == 7 || net == 8)
			{
				nFrame = 5;
			}
			else if (net == 9)
			{
				nFrame = 6;
			}
			else if (net == 10 || net == 11)
			{
				nFrame = 7;
			}
			// Each cycle owns ten sets; with frameBase 0, cycle 1 and net 4, this selects set 6.
			nFrame += this.frameBase + 3 + (this.cycle - 1) * 10;

			this.animPlayer.setFrame(nFrame, 100);
		}

	}

}
