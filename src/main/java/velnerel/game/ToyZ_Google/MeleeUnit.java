/*
 * Ground melee unit: render calls update, then acts by state. Idle and moving states pick a frame
 * from facingAngle and may start a wander. State 3 plays the wander animation and calls onWander
 * when it wraps, state 4 attacks through onAttackEnd and updateAttackState, and state 9 plays once
 * before state 10. The default onWander sets shieldAmount on nearby targetX 3 units, and
 * subclasses override onAttackEnd, updateAttackState and onWander.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.MathUtil;

public class MeleeUnit extends Unit
{
	public MeleeUnit() {
		super();
		width=70;
		height=80;
		applyScale();	
		spriteId=14;
		canWander=true;
		spareH=6;
	}

	final void loadStats(int i) {
		super.loadStats(i);
		// The first wander is due actionIntervalSeconds from now, give or take up to 2 s; for
		// example, 8 with a roll of -2 gives 6000 ms.
		nextWanderTime=GameClock.elapsedTime()+1000 * (actionIntervalSeconds + WidgetNode.root.randomRange(-2, 2));
	}
	
	void render(GameCanvas gamecanvas) {
		update();
		switch (state) {
		default:
			facingLeft=false;
			tryWander();
			// Under 45 or from 315 uses frame 1, under 135 frame 2, under 225 frame 0, and under
			// 315 frame 2 mirrored.
			int i = facingAngle;
			if (i < 45 || i >= 315)
			{
				player.setFrame(1, animDelay);
			} else
			if (i < 135)
			{
				player.setFrame(2, animDelay);
			} else
			if (i < 225)
			{
				player.setFrame(0, animDelay);
			} else
			if (i < 315)
			{
				player.setFrame(2, animDelay);
				facingLeft= true;
			}
			// tryWander may have moved the unit into state 3, so the timer resumes only if it is
			// still in state 0 with no target.
			if (state == 0 && target == null)
			{
				resumeTimer();
			}
			break;
		
		case 3:		
			pauseTimer();
			facingLeft=facingAngle > 180;
			player.setFrame(5, animDelay);			
			player.looping = false;
			if(player.wrapped)
				onWander();
			break;
			
		case 4:		//called when attacking
			// With the target gone, the current attack animation plays out, and the unit returns
			// to state 0 only when it wraps.
			if (target == null)
			{
				attackDone= false;
				if (player.wrapped)
				{
					state = 0;
					resumeTimer();
				}
			} else
			{
				pauseTimer();	
				tryWander();
				// target is checked again because tryWander runs in between.
				if (target != null)		
					facingLeft = target.mapX < mapX;
				onAttackEnd();
			}
			break;
		
		
		case 9:
			facingLeft= facingAngle > 180;
			player.setFrame(4, animDelay);
			player.looping = false;
			if (player.wrapped)
			{
				state = 10;
				// Returning skips drawing on the frame the unit enters state 10.
				return;
			}
			break;
		
		}
		if (facingLeft)
			player.drawSpriteAligned(gamecanvas, mapX, mapY);
		else
			player.drawSprite(gamecanvas, mapX, mapY);
		drawHighlight(gamecanvas);
		posY = mapY;
	}
	
	final boolean isFlying()
    {
        return false;
    }

	/**
	 * Plays attack frame 3 and strikes on frame spareH; a stunned unit neither animates the attack
	 * nor hits.
	 */
	void onAttackEnd() {
		if (!stunned)
		{
			player.setFrame(3, animDelay);
			updateAttackState(spareH);
		}	
	}
	
	/**
	 * One hit per pass: attackDone latches when frame i first shows and clears on any other frame.
	 * A true result from target.attack drops the target.
	 */
	void updateAttackState(int i)
	{
		if(player.frameIndex == i)
		{
			if(!attackDone)
	        {
	            if(target != null && target.attack(this))
	                target = null;
	            attackDone = true;
	        }
	    } else
	    {
	        attackDone = false;
	    }
	}
	
	void onWander()
	{
		for(int index = 0; index < level.actors.size(); index++)
	   {
	       BaseSprite sprite = (BaseSprite)level.actors.get(index); 
	       // Other actors with targetX 3, within seekRange and at state 4 or below, get
	       // shieldAmount set to extraStat. The value replaces the old shield rather than adding
	       // to it.
	       if(sprite.targetX == 3 && sprite != this)
	       {
	           Unit unit = (Unit)sprite;
	           if(unit.state <= 4 && MathUtil.distance(unit.mapX, unit.mapY, mapX, mapY) <= seekRange)
	           {
	        	   unit.shieldAmount = extraStat;
	           }
	       }
	   }
	
	    state = stateBeforeWander;
	    resumeTimer();
	}
}
