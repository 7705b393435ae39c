/*
 * Runs a unit with four stages, each with its own frame block, projectile and timing. fire starts
 * an attack. Stage 0 launches a MovingUnit at once, while stages 1 to 3 set fireState 1 and leave
 * the launch to render. render waits for a given animation frame, launches an ArcProjectile,
 * Missile or SpecialShot, and frees the unit when the animation wraps. fireState goes through 0
 * (idle), 1 (armed), 2 (launched or charging) and, in stage 3 only, 3 (launched).
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.MathUtil;
import velnerel.lib.sprite.FrameAnimation;

public final class MultiShotSkill extends BaseUnit
{
	/**
	 * Muzzle offsets per stage: rows 0 and 1 hold 12 pairs for 30-degree directions, and row 2
	 * holds 8 pairs for stage 2's 45-degree directions. Stage 3 uses a fixed point instead.
	 */
	int offsetTable[][] =
		{
		{ 0,-75,10,-68,18,-58,25,-50,26,-43,18,-30,-3,-24,-25,-30,-33,-42,-32,-55,-26,-63,-15,-70 },
		{ 0,-85,20,-80,30,-73,33,-60,33,-41,15,-36,0,-35,-18,-50,-28,-45,-20,-55,-22,-72,-12,-68 },
		{ 0,-88,22,-76,25,-52,22,-40,0,-30,-20,-36,-30,-53,-25,-75 }
		};

	/**
	 * Direction index set by fire: 0 to 11 in stages 0 and 1, and 0 to 7 in stage 2.
	 */
	int aimIndex;
	int fireState;

	public MultiShotSkill(BattleScreen battleScreen)
	{
		super(battleScreen);
		this.fireState = 0;
		this.cycle = 4;
		this.radius = 150;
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
			if (this.animPlayer.wrapped)
			{
				this.animPlayer.setFrame(this.frameBase + 1, 10000);
				this.setState(6);
			}
			break;
		case 6:
		case 7:
			switch (this.stage)
			{
			case 0:
				// Stage 0 already launched in fire, so render only returns to idle once the aim
				// set wraps.
				if (this.animPlayer.currentSetId > this.frameBase + 1 && this.animPlayer.wrapped)
				{
					this.animPlayer.setFrame(this.frameBase + 1, 10000);
					this.busy = false;
				}
				break;
			case 1:
				// Launches at frameIndex 1 of the looping aim set, then stops looping so the set
				// can wrap and release the unit.
				if (this.fireState == 1 && this.animPlayer.frameIndex == 1)
				{

					this.target.capturePauseTime();
					int startX = this.posX + this.offsetTable[this.stage][this.aimIndex * 2];
					int startY = this.posY + 30 + this.offsetTable[this.stage][this.aimIndex * 2 + 1];
					Unit aimTarget = this.target;
					ArcProjectile arc = new ArcProjectile(this.world, startX, startY, aimTarget, this.aimIndex);
					arc.launch(this, MainGameScene.randomRange(this.damageMin, this.damageMax));
					arc.pierce = this.rollHit();
					arc.targetX = 6;
					arc.posY = 10000;
					if (arc.state == 1)
					{
						this.world.addActor(arc);
					}
					this.fireState = 2;
					this.animPlayer.looping = false;
				}
				if (this.fireState == 2 && this.animPlayer.wrapped)
				{
					this.busy = false;
					this.fireState = 0;
				}
				break;
			case 2:
				if (this.fireState == 1 && this.animPlayer.frameIndex == 2)
				{
					this.target.capturePauseTime();
					int startX = this.posX + this.offsetTable[this.stage][this.aimIndex * 2];
					int startY = this.posY + 30 + this.offsetTable[this.stage][this.aimIndex * 2 + 1];
					Unit aimTarget = this.target;
					Missile missile = new Missile(this.world, startX, startY, aimTarget);
					missile.launch(this, MainGameScene.randomRange(this.damageMin, this.damageMax));
					missile.pierce = this.rollHit();
					missile.targetX = 6;
					missile.posY = 10000;
					this.world.addActor(missile);
					this.fireState = 2;
				}

				if (this.fireState == 2 && this.animPlayer.wrapped)
				{
					// Even directions return to set frameBase+10 and odd ones to frameBase+1; in
					// stage 2 that is set 38 or 29.
					this.animPlayer.setFrame(this.frameBase + (this.aimIndex % 2 == 0 ? 10 : 1), 1000);
					this.busy = false;
					this.fireState = 0;
				}
				break;
			case 3:
				// Stage 3 plays a charge set, then loops set frameBase+3 and launches at its
				// frameIndex 1. A rejected SpecialShot goes straight back to idle, while an
				// accepted one waits for wrapped.
				if (this.fireState == 1 && this.animPlayer.wrapped)
				{
					this.animPlayer.setFrame(this.frameBase + 3, 100);
					this.animPlayer.looping = true;
					this.fireState = 2;
				}
				else if (this.fireState == 2 && this.animPlayer.frameIndex == 1)
				{
					int x1 = this.posX;
					int y1 = this.posY + 30 - 80;

					SpecialShot special = null;

					{
						Unit aimTarget = this.target;
						aimTarget.capturePauseTime();

						special = new SpecialShot(this.world, x1, y1, aimTarget);

						special.launch(this, MainGameScene.randomRange(this.damageMin, this.damageMax));
						special.pierce = this.rollHit();
						special.targetX = 6;
						special.posY = 10000;
						if (special.state == 1)
						{
							this.world.addActor(special);
						}
						else
						{
							special = null;
						}
					}
					if (special == null)
					{
						this.animPlayer.setFrame(this.frameBase + 1, 10000);
						this.busy = false;
						this.fireState = 0;
					}
					else
					{
						this.fireState = 3;
					}
				}
				else if (this.fireState == 3 && this.animPlayer.wrapped)
				{
					this.animPlayer.setFrame(this.frameBase + 1, 10000);
					this.busy = false;
					this.fireState = 0;
				}
				break;
			}
			break;
		}
		this.drawAnim(canvas);

		if (this.unitState >= 6)
		{
			this.attackIfReady();
		}
	}

	@Override
	final void init()
	{
		this.loadStats();
		// Frame blocks start at 0, 14, 28 and 39, and stages 2 and 3 are not aggressive. Any other
		// stage leaves frameBase unchanged.
		switch (this.stage)
		{
		case 0:
			this.frameBase = 0;
			this.aggressive = true;
			break;
		case 1:
			this.frameBase = 14;
			this.aggressive = true;
			break;
		case 2:
			this.frameBase = 28;
			this.aggressive = false;
			break;
		case 3:
			this.frameBase = 39;
			this.aggressive = false;
			break;
		}
		try
		{
			if (this.animPlayer != null)
			{
				this.animPlayer = null;
			}
			this.animPlayer = new FrameAnimation();

			this.animPlayer.setSet(WidgetNode.sprites.getSprite(15));
			this.animPlayer.setFrame(this.frameBase, 100);
		}
		catch (Exception exception)
		{
		}
	}

	@Override
	final void fire()
	{

		this.busy = true;
		int monsterPos[] = new int[2];
		switch (this.stage)
		{
		case 0:
		case 1:
			this.target.interpolatePosition(150L, monsterPos);
			// The target position is predicted 150 ms ahead; an angle of 40 becomes 55 and index
			// 1.
			this.aimIndex = (int) MathUtil.angle(this.posX, this.posY - 20, monsterPos[0], monsterPos[1] - this.target.height / 2);
			this.aimIndex += 15;

			// one of 12 directions, 30 degrees each
			if (this.aimIndex >= 360)
			{
				this.aimIndex = 0;
			}
			if (this.aimIndex != 0)
			{
				this.aimIndex /= 30;
			}

			if (this.stage == 0)
			{
				this.animPlayer.setFrame(this.frameBase + 2 + this.aimIndex, 70);
				this.animPlayer.looping = false;

				int startX = this.posX + this.offsetTable[this.stage][this.aimIndex * 2];
				int startY = this.posY + 30 + this.offsetTable[this.stage][this.aimIndex * 2 + 1];
				Unit aimTarget = this.target;

				MovingUnit bolt = new MovingUnit(this.world, startX, startY, aimTarget);
				bolt.launch(this, MainGameScene.randomRange(this.damageMin, this.damageMax));
				bolt.pierce = this.rollHit();
				bolt.targetX = 6;
				bolt.posY = 10000;
				if (bolt.state == 1)
				{
					this.world.addActor(bolt);
				}
			}
			else
			{

				// Stage 1 loops the aim set until render sees the launch frame.
				this.animPlayer.startSet(this.frameBase + 2 + this.aimIndex, 70);
				this.animPlayer.looping = true;
				this.fireState = 1;
			}
			break;
		case 2:
			this.target.interpolatePosition(200L, monsterPos);
			// Stage 2 predicts 200 ms ahead and adds 22 before dividing by 45: an angle of 100
			// gives 122 and index 2, and 340 gives 362, which is folded to 0.
			this.aimIndex = (int) MathUtil.angle(this.posX - 2, this.posY - 25, monsterPos[0], monsterPos[1] - this.target.height / 2);
			this.aimIndex += 22;
			// one of 8 directions, 45 degrees each
			if (this.aimIndex >= 360)
			{
				this.aimIndex = 0;
			}
			if (this.aimIndex != 0)
			{
				this.aimIndex /= 45;
			}
			this.animPlayer.setFrame(this.frameBase + 2 + this.aimIndex, 100);
			this.fireState = 1;
			break;
		case 3:
			// Ignored until the previous stage-3 attack has reset fireState to 0.
			if (this.fireState == 0)
			{
				this.animPlayer.setFrame(this.frameBase + 2, 100);
				this.animPlayer.looping = false;
				this.fireState = 1;
			}
			break;
		}
	}
}
