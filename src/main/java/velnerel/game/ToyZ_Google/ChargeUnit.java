/*
 * Melee fighter with a timed rush. render runs the Fighter states (0 and 1 walk, 4 fights, 6
 * waits, 9 dies) and adds state 5, a rush that hits for double damage. checkRush moves an
 * attacking unit into state 5 at most once per 5000 ms and saves the state to return to when the
 * rush ends. initSprite sets the sprite set, a frame stride of 5 and upgrades from save data.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.sprite.FrameAnimation;

public final class ChargeUnit extends Fighter
{
	int areaDamage = 0;
	int rushBonus = 0;
	int savedState = 0;
	long lastRushTime = 0;

	public ChargeUnit(BaseUnit cmd, BattleScreen gs)
	{
		super( cmd , gs);
		// 캐릭터의 실제 영역을 설정한다
		height = 40;
		this.applyScale();
	} 	
	
	// 러시 쿨타임 체크 - 5초
	private boolean checkRush()
    {
		// Fires only in state 4 and only when the current animation has wrapped, so a rush starts
		// at the end of an attack loop; called from state 6 it does nothing. It always returns
		// false.
		if( state==4 && GameClock.elapsedTime()-lastRushTime>5000 && player.wrapped )
		{
			savedState = state;
			state = 5;
        	lastRushTime = GameClock.elapsedTime();
		}
		return false;
    }
    
    @Override
    final void render(GameCanvas canvas)
    {
       // 캐릭터 방향 설정
       boolean dir = ( gridPosition[0] > mapX) ? true : false;
       switch(state)
       {
          // State 0 looks for a target, then falls through into the walk. When the walk ends,
          // state 1 goes to 4 and state 0 goes to 6.
          case 0:
           	 acquireTarget();          	  
          case 1: //이동
             // 이동
             if( advanceMove() )
                state = ( state==1 ) ? 4:6;
             // 이동하면서 모션을 취한다.
             player.setFrame(deathListener.queuedCount*frameStride + 1,animDelay);             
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
                 if( target.state<=4 )
                 {
                     // 유닛에게 공격
                     target.target = this;
                     // Setting the target's state to 4 and its target to this makes it fight back
                     // against this unit.
                     target.state = 4;
                 }
                 else  target = null;
             }
    		 acquireTarget();
             // Frames come in rows of frameStride (5): offset 0 idles, 1 walks, 2 attacks, 3 dies
             // and 4 rushes, so with queuedCount 1 the attack uses frame 7.
             player.setFrame(deathListener.queuedCount * frameStride + 2,200);
             // 더블타입
             attackOnFrame(1 , true);
             // 특수 모션 발동 스킬 체크
             checkRush();
          break;
          case 5: //스킬
              dir = (target!=null && target.mapX<mapX) ? true : false;
              
        	  acquireTarget();
    		  // 돌진모션
              player.setFrame(deathListener.queuedCount * frameStride + 4,animDelay);
        	  player.looping = false;
        	  // The rush hits on frame 5 with finish false, which doubles the rolled damage in
        	  // attackOnFrame. The non-looping animation returns to savedState once it wraps.
        	  attackOnFrame(5 , false);
        	  if(player.wrapped)
        		  state = savedState;
          break;
          case 6://유지 대기
       		// 적을 찾아서 타겟을 잡는다
       		acquireTarget();
             // 대기모션
            player.setFrame(deathListener.queuedCount* frameStride + 0,animDelay);
            // 특수 모션 발동 스킬 체크
            checkRush();
          break;
          case 9://죽음
              // 죽는 모션
              player.setFrame(deathListener.queuedCount* frameStride + 3,200);
              player.looping = false;
              // Only when queuedCount is 1 does the death animation trigger the area effect, on
              // frame 5, using areaDamage.
              if(deathListener.queuedCount == 1 && player.frameIndex == 5) level.addBonusEffect(mapX,mapY,areaDamage);
              // 죽는 모션이 끝났을 때 state = 10( 죽음 끝)
              if( player.wrapped )
              {
                 if(target!=null && target.state<=4 )
                     target.target = null;
                 target = null;
                 ((Summoner)deathListener).slotReadyTimes[unitClass]= GameClock.elapsedTime();
                 // The Summoner slot for this unitClass records the time of death before the unit
                 // ends in state 10; the return skips drawing.
                 state= 10;
                 return;
              }                  
          break;
       }
       
       // 캐릭터 그리기
       if(dir) player.drawSpriteAligned(canvas , mapX , mapY  );
       else player.drawSprite(canvas , mapX , mapY  );
       // 체력바는 죽기전까지 그린다
       drawHealthBar(canvas , 0x80<<8);
       // 꼭 그려야 함!!!
       healIfDue();
       posY = mapY;
    }

    @Override
    final void initSprite()
    {

		// 스프라이트를 생성한다
        try
        {
			if( player!=null ) player = null;
			player = new FrameAnimation();
			// 모션셋트는 일단 하나
            player.setSet(WidgetNode.sprites.getSprite(25));
			player.setFrame(0, animDelay);
        }  
        catch( Exception e) {}     
        
        
        frameStride = 5;        
        // 방어구 업그레이드 처리
		armor += WidgetNode.saver.findItemById(4061).getTotal();
	    // areaDamage is the sum of the totals of items 4080 and 4090, e.g. 20 + 15 gives 35.
	    areaDamage  = WidgetNode.saver.findItemById(4080).getTotal();
	    areaDamage += WidgetNode.saver.findItemById(4090).getTotal();
	} 
}
