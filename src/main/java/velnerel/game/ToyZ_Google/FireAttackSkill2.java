/*
 * Runs a unit that fires a single FireAttackSkill shot per wind-up. fire only starts the wind-up
 * animation and sets phase 1. render waits for that animation to wrap, then builds and launches
 * the shot, returns to the idle frame and resets phase. Target selection through chooseTarget
 * continues only until one shot has been launched.
 */
package velnerel.game.ToyZ_Google;

import android.util.Log;
import velnerel.lib.GameCanvas;
import velnerel.lib.sprite.FrameAnimation;

public final class FireAttackSkill2 extends BaseUnit
{
	public FireAttackSkill2(BattleScreen battleScreen)
	{
		super(battleScreen);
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
			// Any set past the idle set frameBase+1 is returned to idle once it wraps, which frees
			// the unit.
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
			if (this.phase == 1)
			{
				// launch once the wind-up animation has finished
				if (this.animPlayer.wrapped && !this.hasLaunched)
				{
					int x1 = this.posX + 2;
					int y1 = this.posY - 23;
					FireAttackSkill shot = null;

					Unit aimTarget = this.target;
					shot = new FireAttackSkill(this.world, x1, y1, aimTarget);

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

					// If the shot was rejected, hasLaunched stays false, so the next fire can wind
					// up and try again; the phase reset below happens either way.
					if (shot != null)
					{
						this.hasLaunched = true;
						shot.launched = false;
						if (shot.fireAnim != null)
						{
							shot.counter = 0;
							shot.slot = 0;
							shot.fireAnim.setFrame(16, 50);
						}
					}

					Log.i("tester666", "tester666 FireAttack Start");
					this.animPlayer.setFrame(this.frameBase + 1, 100);
					this.busy = false;
					this.phase = 0;
				}
			}

		}

		if (this.unitState >= 6 && !this.hasLaunched)
		{
			this.chooseTarget();
		}

	}

	@Override
	final void init()
	{
		this.loadStats();
		// Its sets start at 10 on sprite 54, which LaserSkill reads from set 0.
		this.frameBase = 10;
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
		catch (Exception exception)
		{
		}
	}

	@Override
	final void fire()
	{
		// Ignored while a wind-up is pending or after a launch, so one call cannot queue two
		// shots.
		if (!this.hasLaunched && this.phase == 0)
		{

			this.busy = true;
			this.phase = 1;

			this.animPlayer.setFrame(this.frameBase + 2, 100);
		}
	}

}
