/*
 * Ranged unit with an active skill chosen by unitClass: class 1001 (0x3E9) calls dealDamage, and
 * class 1002 (0x3EA) heals allied actors. render runs a state machine each frame (0 and 1 walk, 4
 * attack, 6 wait, 5 skill, 8 return to spawn, 9 death). States 4 and 6 call checkSkill to enter
 * state 5, saving the state to resume when the skill animation wraps. initSprite sets size and
 * sprite set 22 and applies save-data upgrades to frame delays, range, damage, cooldown and skill
 * chance.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.MathUtil;
import velnerel.lib.sprite.FrameAnimation;

public class SkillUnit extends ArcherUnit
{
	int rangeOffset;
	int damageBonus;
	int splashRadius = 70;
	int skillCooldownMs = 10000;
	int skillChance = 0;
	int savedState = 0;
	long lastSkillTime = 0;
	boolean hitSoundPlayed = false;

    public SkillUnit(BaseUnit cmd, BattleScreen gs)
    {
    	super( cmd , gs );
    	// Starting lastSkillTime at creation makes the first skill wait a full skillCooldownMs.
    	lastSkillTime = GameClock.elapsedTime();
	} 

    
    private boolean checkSkill()
    {
        switch( unitClass )
        {
        	// Class 1001 must be attacking, at the end of an animation loop and past cooldown,
        	// then win a roll: randomBelow(100) under skillChance, e.g. 10 gives 10 chances in
        	// 100. A lost roll leaves lastSkillTime unchanged, so the unit rolls again at the next
        	// wrap.
        	case 0x3E9:
        		if( state==4 && player.wrapped && GameClock.elapsedTime()-lastSkillTime>skillCooldownMs )
        		{
        			if( MainGameScene.randomBelow(100) < skillChance) 
        			{
        				savedState = state;
        				state = 5;
        	        	lastSkillTime = GameClock.elapsedTime();
        			}
        		}
        		break;
            // Class 1002 needs no roll and no attack state, so it also fires while waiting in
            // state 6 whenever the cooldown has passed and the animation wraps.
            case 0x3EA:
            	if( GameClock.elapsedTime()-lastSkillTime>skillCooldownMs && player.wrapped )

                {
                	savedState = state;
                    state = 5;
	            	lastSkillTime = GameClock.elapsedTime();
                }
            	break;
        }
        // Always returns false; callers act on the state change instead.
        return false;
    }
    
    @Override
    final void render(GameCanvas canvas)
    {
       // 캐릭터 방향 설정
       boolean dir = ( gridPosition[0] > mapX ) ? true : false;
       // attackStep is 0 after initSprite, so each setFrame here picks a fixed frame: 0 return, 1
       // death, 4 walk, 5 idle, 6 attack, 7 skill.
       switch(state)
       {
          case 0:
           	 findTarget();
          case 1: //이동
             if( advanceMove() )
             {
                // From state 1 the walk always ends in attack. From state 0 it ends in attack only
                // if findTarget set a target; otherwise it ends in waiting state 6.
                state = (state!=1 && target==null)?6:4;                       
             }                                   
             // 이동모션
             player.setFrame(deathListener.queuedCount * attackStep + 4,animDelay);
          break;
          case 4: //공격        
          	// 타겟이 없는가?
             if( target==null )
             {
                // 이전 좌표로 이동
                returnHome();
                break;
			 }        
             // 타겟이 있으면
             if( target!=null )
             { 
                // 방항 설정
                dir = (target.mapX<mapX)?true:false;                
           		// 체크
                if( target.state<=4 )
                {
                   // Only targets with typeId below 200 are made to fight back, or dropped once
                   // they leave states 0 to 4; other targets are handled by the wrap check below.
                   if( target.typeId<200 )
                   {
                       // 유닛에게 공격
                       target.target = this;
                       target.state = 4;
                   }
                }
                else if(target.typeId<200 )
                	target = null;
             }
    		 
             // Subtracting rangeOffset shortens each attack frame, e.g. an item 6060 total of 150
             // gives 15 ms less per frame.
             player.setFrame(6,animDelay - rangeOffset);
             attackTargets(unitClass==1001 ? 3 : 1, -1000);
             // A target with typeId 200 or more is released after one full attack loop, and the
             // unit walks home.
             if( player.wrapped && target!=null && target.typeId>=200 )
             {
                target = null;
                returnHome();
                break;
             }
             checkSkill();
          break;
          case 6://유지 대기
           	 findTarget();
             // 대기모션
            player.setFrame( deathListener.queuedCount*attackStep + 5,animDelay );
            checkSkill();
          break;
          case 5: //스킬
              // 방향 결정
             dir = ( target!=null ) ? (target.mapX<mapX) ? true : false : false;
             // 액티브 스킬 처리
        	 player.setFrame( deathListener.queuedCount*attackStep + 7, animDelay-rangeOffset );
        	 player.looping = false;
        	 
             switch( unitClass )
             {
               // Class 1001 calls dealDamage on every frame of the skill animation and resumes
               // savedState once it wraps.
               case 0x3E9:
               		// 데미지 산출
               		this.dealDamage( 3, -10,  maxDamage, true);
               		if(player.wrapped)
               			state = savedState;    
               		break;
   	           case 0x3EA:
                   // hitSoundPlayed lets the sound play once per cast while frame 0 shows; it is
                   // cleared when the cast ends.
                   if( player.frameIndex==0 && !hitSoundPlayed ) {
                		WidgetNode.sound.playSound(14, false);
                		hitSoundPlayed = true;
                	}
                	// 모션이 끝나야만 스킬을 작동하게 한다
                	if(player.wrapped)
                {
               		hitSoundPlayed = false;
 	               // There is one roll per cast. On success, every live allied actor (targetX 2,
 	               // state 6 or below) is healed regardless of distance; otherwise only those
 	               // within splashRadius are healed.
 	               boolean isProkTime = (MainGameScene.randomBelow(100) < skillChance);
	               for(int i=0;i<level.actors.size();i++)
	               {
	        			BaseSprite sprite=(BaseSprite)level.actors.get(i);
	        			if(sprite.targetX==2)
	        			{
	        				Unit actor=(Unit)sprite;
	        				// 살아있는 유닛이면..
	        				if(actor.state<=6)
	        				{
	        					int dist=(int)MathUtil.distance(mapX, mapY, actor.mapX, actor.mapY);
	        					// 확률 발동이거나 범위 안이면 체력을 회복시킨다
	        					if(isProkTime || dist<=splashRadius)
	        					{
	        		               	// The heal is extraStat + damageBonus percent of current hp,
	        		               	// at least 1 and capped at maxHp; e.g. hp 200 with 5 + 3 gives
	        		               	// 16.
	        		               	int damage = (int) (actor.hp * ( extraStat+damageBonus ) / 100);
	        				    	if( damage<=0 ) damage = 1;
	         				    	actor.hp += damage;
	       				      		if( actor.hp>actor.maxHp )
	       				      			actor.hp = actor.maxHp;
	       				    	}
	       				    }
	       				}
	       			 } 
	       			 state = savedState;
       			}
   	            break;   
             }
          break;
          case 8: //되돌아가기
             // State 8 snaps the unit to its spawn point, plays frame 0 once, then waits in state
             // 6.
             mapX = deathListener.spawnX;
             mapY = deathListener.spawnY;
             dir = false;
             // 모션 체크	
             player.setFrame(deathListener.queuedCount * attackStep,animDelay);
             player.looping = false;
             if( player.wrapped )
                state = 6;
          break;
          case 9://죽음
             // 죽는 모션
             player.setFrame( deathListener.queuedCount*attackStep + 1, 200 );
             player.looping = false;
             if( player.wrapped )
             {                
                // When the death animation wraps, the owner's cooldown is reset and the return
                // skips drawing this frame.
                deathListener.resetCooldown();
                // 상태 변경
                state =  10;
                return;
             }
          break;
       }
       
       // 캐릭터 그리기
       if( dir ) player.drawSpriteAligned(canvas , mapX , mapY  );
       else player.drawSprite( canvas , mapX , mapY  );
       // 체력바는 죽기전까지 그린다
       drawHealthBar(canvas , 0x80<<8);
       // 꼭 그려야 함!!!
       healIfDue();
       posY = mapY;
    }
    
    @Override
    void initSprite()
    {
        attackStep = 0;
        this.width = 50;
        this.height = 90;
        this.applyScale();
		// 스프라이트를 생성한다
        try{
			if( player!=null ) player = null;
			player = new FrameAnimation();
			// 모션셋트는 일단 하나
			player.setSet(WidgetNode.sprites.getSprite(22));
			player.setFrame(0, animDelay);
        }  
        catch(Exception e ) { }       
        
		this.canWander = true;		
    	// rangeOffset is a tenth of the item 6060 total and is subtracted from the attack and
    	// skill frame delays.
    	rangeOffset = WidgetNode.saver.findItemById(6060).getTotal() / 10;
    	seekRange += WidgetNode.saver.findItemById(6061).getTotal();
        minDamage += WidgetNode.saver.findItemById(6070).getTotal();
        maxDamage += WidgetNode.saver.findItemById(6070).getTotal();
        // The skill cooldown is actionIntervalSeconds in ms, e.g. 8 gives 8000, replacing the
        // field default of 10000.
        skillCooldownMs = this.actionIntervalSeconds * 1000;		                       
		skillChance = WidgetNode.saver.findItemById(6080).getTotal();
        bonusPercent = WidgetNode.saver.findItemById(6090).getTotal();
    }
}
