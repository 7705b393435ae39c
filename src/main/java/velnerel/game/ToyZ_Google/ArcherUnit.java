/*
 * Player-side unit that walks out from its base (deathListener) to engage units and walks back
 * when it is done. render runs a state machine each frame: 0 and 6 look for targets, 1 walks
 * toward one, 4 attacks on animation frames 1 and 4, 8 plays an animation at the base before
 * walking home, and 9 plays the death animation before state 10. setDestination and advanceMove
 * share gridPosition, moveAngle, moveDistance and stateChangeTime. The static kills count raises
 * damage for every archer.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.MathUtil;
import velnerel.lib.sprite.FrameAnimation;

public class ArcherUnit extends Unit
{
    /**
     * Starting in state 0 makes the first render run findTarget; render needs player, which only
     * initSprite creates.
     */
    public ArcherUnit(BaseUnit baseunit, BattleScreen battlescreen)
    {
        bonusPercent = 0;
        critBonus = 0;
        healUnlocked = false;
        nextHealTime = 0L;
        attackStep = 4;
        level = battlescreen;
        deathListener = baseunit;
        state = 0;
    }

    private void scheduleNextHeal()
    {
        nextHealTime = GameClock.elapsedTime() + healInterval;
    }

    /**
     * Percent added on top of the damage in dealDamage; for example, 20 turns 60 into 72.
     */
    int bonusPercent;
    int critBonus;
   
   
    int attackStep;
    
    /**
     * Set in initSprite from item 40. While it is false, healIfDue never heals and healInterval
     * stays 0.
     */
    boolean healUnlocked;
    int healInterval;
    long nextHealTime;

    /**
     * Lands at most one hit per pass over frameA or frameB: attackDone latches on the first
     * matching frame and clears on any other frame. With splash set, the given damage plus
     * bonusPercent hits an area; with splash off, damage 0 selects a random roll against the
     * target alone. The sound plays whenever the hit fires, even if neither branch ran.
     */
    final void dealDamage(int frameA, int frameB,int damage, boolean splash)
    {
    	 // Upper bound on the kill bonus percent, so once the bonus reaches 20% further kills add
    	 // nothing.
    	 int max=20;
    	 if(player.frameIndex == frameA || player.frameIndex == frameB)
        {
            if(!attackDone)
            {
                if(splash){
                    int damBoost = damage;
                  if (bonusPercent>0) 
                    damBoost += bonusPercent * damage / 100;
                    if(target != null)
                    {
                        // The splash centre sits 80 px from the archer on the target's side, with
                        // radius 50; for example, mapX 300 with the target to its left gives
                        // centre x 220. The target is dropped afterwards whether or not it died.
                        level.damageEnemiesSplash(0, mapX + (target.mapX < mapX ? -80 : 80), mapY, 50, damBoost, 0, true, true);
                        target = null;
                    }
                 }
                   else if(target != null && damage ==0){
                	   
                    // Reached only with splash false and damage 0. For example, a roll of 40 with
                    // bonusPercent 25 gives 50, and a 10% kill bonus then makes 55.
                    int damageValue = WidgetNode.root.randomRange(minDamage, maxDamage);
                    if(bonusPercent > 0)
                        damageValue += bonusPercent * damageValue / 100;
                    if(kills > 0)
                        {
                        // The kill bonus is kills as a percent of level.stageEnemyCount, which must
                        // be nonzero here. For example, 3 kills out of 30 gives 10%.
                        int boostPercent = kills * 100 / level.stageEnemyCount;
                        if(boostPercent > max)
                            boostPercent = max;
                        damageValue += boostPercent * damageValue / 100;
                        }
                    // Achievement 16 checks the final value after both bonuses are added.
                    if(damageValue >= 500)
                        WidgetNode.saver.unlockAchievement(16, true);
                    // A true result counts as a kill: kills grows, the target is dropped and the
                    // archer heads home.
                    if(target != null && target.takeDamage(0, damageValue, rollHit(), true))
                    {
                        kills++;
                        // kills is static, so this threshold counts kills by all archers together.
                        if(kills > 100)
                            WidgetNode.saver.unlockAchievement(22, true);
                        target = null;
                        returnHome();
                    }
                }
                attackDone = true;
                // unitClass 1001 gets sound 13, and every other class gets sound 12.
                if(unitClass == 1001)
                    WidgetNode.sound.playSound(13, false);
                else
                    WidgetNode.sound.playSound(12, false);
            }
    		
        }
        else
        {
            // Clearing the flag here lets the next pass over the hit frames strike again.
            attackDone = false;
        }
    	
    }
    
    final void attackTargets(int frameA, int frameB)
    {
    
        // This is always the single-target path, since damage 0 with splash off selects the random
        // roll.
        dealDamage(frameA, frameB, 0, false);
    
    }
    void render(GameCanvas gamecanvas)
    {    
    	// Default facing is mirrored when the walk started right of the current x, that is while
    	// moving left; state 4 replaces it with the target's side.
    	boolean flag = gridPosition[0] > mapX;
        switch(state)
        {
    		default:
    			break;
    			
		    // No break: state 0 seeks a target, then falls into the move step of state 1.
		    case 0:
		        findTarget();
		        
		    case 1:
		        if(advanceMove())
		            state = state != 1 && target == null ? 6 : 4;
		        player.setFrame(4, 100);
		        break;
		    
		    case 4:	//called when attacking
		    	if(target ==null){
		    		returnHome();
		    		break;	    	
		    	}else{    		
		    	
		    	flag = target.mapX < mapX;
		    	// While the target is at state 4 or below, a typeId under 200 is pinned to this
		    	// archer each frame by pointing its target here and forcing its state to 4. Past
		    	// state 4, such a target is dropped.
		    	if (target.state<=4)
		    	{
		    		  if(target.typeId < 200)
		                  {
		                      target.target = this;
		                      target.state = 4;
		                      
		                  }
		    	}else{
		    		if(target.typeId < 200)
                        target = null;	
		    		
		    	}
		        
		    	player.setFrame(6, animDelay);
		        // A target with typeId 200 or more is left once it reaches state 10, or after one
		        // full attack animation, whichever comes first.
		        if(target != null && target.typeId >= 200 && target.state >= 10)
		        {
		            target = null;
		            returnHome();
		        }
		        if(target != null)
		        {
		        	attackTargets(1,4);
		        }
		        if(player.wrapped && target != null && target.typeId >= 200)
		        {
		            target = null;
		            returnHome();
		        }
		        break;
		    	}   
		    case 6:
		        findTarget();
		        player.setFrame(5, 100);
		        break;    
			
		    // Draws relative to the base with an offset, and the return skips the shared drawing,
		    // health bar and healing. When the animation wraps, the archer is placed 30 px below
		    // the base position and walks home.
		    case 8:
		        player.setFrame(0, animDelay);
		        player.looping = false;
		        player.drawSprite(gamecanvas, deathListener.posX + 5, deathListener.posY - 20);
		        if(player.wrapped)
		        {
		            mapX= deathListener.posX;
		            mapY= deathListener.posY + 30;
		            returnHome();
		        }
		        return;
		
		    // When the death animation wraps, the base cooldown resets, the state becomes 10 and
		    // nothing more is drawn this frame.
		    case 9:
		        player.setFrame(1, 200);
		        player.looping = false;
		        if(player.wrapped)
		        {
		            deathListener.resetCooldown();
		            state = 10;
		            return;
		        }
		        break;
		    }
        if(flag) 
            player.drawSpriteAligned(gamecanvas, mapX, mapY);
        else
            player.drawSprite(gamecanvas, mapX, mapY);
        drawHealthBar(gamecanvas, 0x8000);
        healIfDue();
        posY = mapY;
    }

    /**
     * x,y is the start point, angle the heading and distance the length of the walk.
     */
    final void setDestination(int x, int y, int angle, int distance, int state)
    {
        // Clearing target means a caller that walks toward a unit must set target afterwards, as
        // findTarget does. stateChangeTime restarts the clock that advanceMove measures distance
        // from.
        target = null;
        gridPosition[0] = x;
        gridPosition[1] = y;
        moveAngle = angle;
        moveDistance = distance;
        this.state=state;
        stateChangeTime = GameClock.elapsedTime();
    }

    /**
     * Creates player, which render needs, reads the heal upgrade, then applies the stat upgrades
     * through onTick.
     */
    void initSprite()
    {
        width = 50;
        height = 80;
        applyScale();       
        try
        {
            if(player != null)
                player = null;
            player = new FrameAnimation();
            player.setSet(WidgetNode.sprites.getSprite(4));
            player.setFrame(0, animDelay);
        }
        catch(Exception exception) { }
        
        ProgressGauge healItem = WidgetNode.saver.findItemById(40);
        healUnlocked = healItem.getProgress() > 0;
        if(healUnlocked)
        {
            // The interval is in ms; for example, getUnit 500 and getTotal 2500 give 8000.
            healInterval = 10000 + healItem.getUnit() - healItem.getTotal();        
            scheduleNextHeal();
        }
        onTick();
    }

    /**
     * Adds the upgrade totals of items 6020 and 6021 to armor and to both damage bounds, and sets
     * the base's delayOffset from item 6030. Each call adds the totals again, so repeated calls
     * stack them.
     */
    final void onTick()
    {
        armor += WidgetNode.saver.findItemById(6020).getTotal();
        minDamage += WidgetNode.saver.findItemById(6021).getTotal();
        maxDamage += WidgetNode.saver.findItemById(6021).getTotal();
        deathListener.delayOffset = WidgetNode.saver.findItemById(6030).getTotal();
    }

    final void update()
    {
    }

    final void healIfDue()
    {
        // Heals 5 each time healInterval ms have passed.
        if(healUnlocked && GameClock.elapsedTime() > nextHealTime)
        {
            heal(5);
            scheduleNextHeal();
        }
    }

    /**
     * Returns true only once the walked distance reaches moveDistance. In state 1 with no target,
     * or with a target past state 4, it sends the archer home instead and returns false, so the
     * caller's arrival branch does not run that frame.
     */
    final boolean advanceMove()
    {
        boolean complete=false;
        if(state == 1 && (target == null || target.state > 4)){
            returnHome();
        }else{
        // Distance is elapsed ms * baseSpeed / 1000, clamped to moveDistance. For example, 1500 ms at
        // speed 60 gives 90.
        int progress = (int)(GameClock.elapsedTime() - stateChangeTime);
        progress=progress*baseSpeed/1000;
        
        if(moveDistance <= progress)
                { progress = moveDistance; complete=true; }
        else
                complete=false;
        
            mapX= gridPosition[0] + (int)(MathUtil.dirX(moveAngle) * (progress));
            mapY= gridPosition[1] + (int)(MathUtil.dirY(moveAngle) * (progress));
        }
       
        return complete;
    }

    	final void findTarget()
    	{
    		// Seeks only when the archer has no target, is alive and is tied to a base; the first
    		// matching actor in list order wins.
    		if(target == null && deathListener != null && hp > 0)
    		{
    			for(int index = 0; index < level.actors.size(); index++)
    			{
    				BaseSprite basesprite = (BaseSprite)level.actors.get(index) ;
    				if(basesprite.targetX == 3)
    				{
    					Unit unit = (Unit)basesprite;
    					if(unit.state <= 4)
    					{
    						// Units with typeId under 200, or a selectable 777, are chased when
    						// they are within seekRange of the base spawn point, not of the
    						// archer.
    						if((unit.typeId < 200 || unit.typeId == 777 && unit.selectable) && MathUtil.distance(unit.mapX, unit.mapY, deathListener.spawnX, deathListener.spawnY) <= seekRange)
    						{
    							// Stops 10 px plus half the unit's width short of it, on the near
    							// side; for example, a 40-wide unit at x 500, right of the archer,
    							// gives 470.
    							int x = unit.mapX + (unit.mapX > mapX ? -(10 + unit.width / 2) : 10 + unit.width / 2);
    							int y = unit.mapY;
    							setDestination(mapX, mapY, (int)MathUtil.angle(mapX, mapY, x, y), (int)MathUtil.distance(mapX, mapY, x, y), 1);
    							target = unit;
    							target.target = this;
    							// The chased unit is pointed at this archer and its timer is
    							// paused.
    							unit.pauseTimer();
    							return;
    						}
    					// Other units with typeId 200 or more are fought where the archer stands,
    					// using the smaller range seekRange/2 + 10 measured from the archer; no
    					// walk is set up.
    					if(unit.typeId >= 200 && unit.typeId != 777 && MathUtil.distance(unit.mapX, unit.mapY, mapX, mapY) <= seekRange / 2 + 10)
                        {
                            target = unit;
                            state = 4;
                            return;
                        }
    					}
    				}
    			}
    		
    		}
    	}
    	/**
    	 * Walks back to the base spawn point in state 0 and clears target through setDestination.
    	 * On arrival, render switches to idle state 6 unless a target has been set.
    	 */
    	final void returnHome()
        { 		
            int x = deathListener.spawnX;
            int y = deathListener.spawnY;
            setDestination(mapX, mapY, (int)MathUtil.angle(mapX, mapY, x, y), (int)MathUtil.distance(mapX, mapY, x, y), 0);
        }
   
    	/**
    	 * Shared by every ArcherUnit and never reset in this code, so the kill bonus and
    	 * achievement 22 use the running total.
    	 */
    	static int kills = 0;
}
