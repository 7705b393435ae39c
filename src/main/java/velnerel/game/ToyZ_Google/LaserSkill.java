/*
 * Runs a unit that builds up, then aims at its target and launches an OrbitShotLarge. render moves
 * through the build and return-to-idle animations, clears the busy flag that fire set, and calls
 * attackIfReady from state 6 on. fire maps the predicted target angle onto 12 directions to pick a
 * muzzle offset and one of 8 facing frames.
 */
package velnerel.game.ToyZ_Google;

import android.util.Log;
import velnerel.lib.GameCanvas;
import velnerel.lib.MathUtil;
import velnerel.lib.sprite.FrameAnimation;

public final class LaserSkill extends BaseUnit
{

	/**
	 * Twelve x,y muzzle offset pairs per row; fire reads only row 0, whatever the stage.
	 */
	int offsetTable[][] =

		{
		{ 0,-80,60,-48,78,-22,84,10,70,52,36,84,4,94,-50,78,-68,54,-80,12,-74,-12,-46,-56 },
		{ 6,-80,60,-48,78,-22,88,12,78,46,36,78,-1,90,-56,62,-70,36,-80,4,-68,-26,-42,-62 },
		{ 6,-80,60,-48,78,-22,88,12,78,46,36,78,-1,90,-56,62,-70,36,-80,4,-68,-26,-42,-62 }
		};

	int fireState;

	public LaserSkill(BattleScreen battleScreen)
	{
		super(battleScreen);
		this.fireState = 0;
		this.cycle = 4;
		this.queuedCount = 0;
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
			if (this.animPlayer.wrapped)
			{
				this.animPlayer.setFrame(this.frameBase + 1, 100);
				this.setState(6);
			}
			break;
		case 7:
			// Returns any set past idle to idle after it wraps, which frees the unit.
			if (this.animPlayer.currentSetId > this.frameBase + 1 && this.animPlayer.wrapped)
			{
				this.animPlayer.setFrame(this.frameBase + 1, 1000);
				this.busy = false;
			}
			break;
		}
		this.drawAnim(canvas);

		if (this.unitState >= 6)
		{
			// The busy flag set by fire lasts only until the next render in state 6 or later.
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
		this.frameBase = 0;
		this.aggressive = true;
		this.unitState = 2;
		try
		{
			if (this.animPlayer != null)
			{
				this.animPlayer = null;
			}
			this.animPlayer = new FrameAnimation();

			this.animPlayer.setSet(WidgetNode.sprites.getSprite(54));
			this.animPlayer.setFrame(this.frameBase, 100);
		}
		catch (Exception e01)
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
		// Adding 15 before dividing by 30 centres each direction: an angle of 200 gives 215, so
		// net is 7.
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

		Log.d("tester", "tester nSuperType = " + this.stage);
		x1 += this.offsetTable[0][net * 2];
		y1 += this.offsetTable[0][net * 2 + 1];

		OrbitShotLarge shot = null;

		{
			Unit aimTarget = this.target;
			shot = new OrbitShotLarge(this.world, x1, y1, aimTarget, net);
			shot.attach(this, MainGameScene.randomRange(this.damageMin, this.damageMax));
			shot.pierce = this.rollHit();
			shot.targetX2 += MainGameScene.randomRange(0, 10) - 5;
			shot.targetY2 += MainGameScene.randomRange(0, 10) - 5;
			shot.targetX = 6;
			shot.posY = 10000;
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
			// Directions 0, 3, 6 and 9 have their own facing frame and each pair between them
			// shares one, giving 8 frames.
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
			// Facing frames start two sets after frameBase; net 7 gives frame 5, which is set 7
			// with frameBase 0.
			nFrame += this.frameBase + 2;

			this.animPlayer.setFrame(nFrame, 100);
		}

	}

}
