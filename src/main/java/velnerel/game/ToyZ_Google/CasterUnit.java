package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.MathUtil;
import velnerel.lib.sprite.FrameAnimation;

/**
 * Overrides Fighter's render without the owner-cycle gate. Frames come in blocks of frameStride
 * per owner queuedCount.
 */
public final class CasterUnit extends Fighter
{
    int projectileBonus = 0;
    int attackBonus = 0;

    public CasterUnit(BaseUnit cmd, BattleScreen gs)
	{
    	super( cmd , gs);
	} 

    @Override
    final void render(GameCanvas canvas)
    {
       switch(state)
       {
          case 0://초기화
              // Falls through into moving, as in Fighter.
              acquireTarget();
          case 1://이동
             facingLeft = ( gridPosition[0] > mapX ) ? true : false;
             // 이동
             if(advanceMove())
                state = (state==1) ? 4 : 6;
             // 이동하면서 모션을 취한다.
             player.setFrame(deathListener.queuedCount * frameStride + 1, animDelay);
          break;
          // Attacks while moving as long as the target is alive and within twice seekRange.
          // Otherwise the target is dropped and the unit heads home. This animation runs at twice
          // animDelay.
          case 2: //이동 공격
           	 acquireTarget();
           	 // 위치와 각도를 산출한다
             facingLeft = ( target!=null ) ? (target.mapX<mapX) ? true : false : false;
             // 본성에 도착시까지 공격하도록 한다
             if( state==2  && (target!=null && (MathUtil.distance(target.mapX,
            		 target.mapY,mapX,mapY)<=seekRange*2)) && target.state<=4 )
             {                 
            	 player.setFrame(deathListener.queuedCount*frameStride + 2,animDelay*2);
        		 // 더블타입
        		 if(player.frameIndex==1)
        		 {
                     // One shot per pass through frame 1. queuedCount 0 spawns an effect near the
                     // target and attacks directly, going to state 6 on a kill. queuedCount 1
                     // launches a homing shot carrying attackBonus + projectileBonus, added only
                     // if its state is 1 after launch. Other counts fire nothing.
                     if(!attackDone)
                     {
                    	 // 공격
                         if(target!=null)
                         {
                        	 if( deathListener.queuedCount==0 )
                        	 {
                        		 level.createActor(target.mapX+MainGameScene.randomOffset(),///벌레 폭탄
                        				   target.mapY-target.height/2+MainGameScene.randomOffset(), 5, 150);
	                        	 // 유닛 공격
	                             if(target.attack(this)) {
	                                 target = null;
	                                 // 다시 돌아가게 한다
	                                 state = 6;
	                             }

	                        	 // 공격 사운드 재생( 공격용 벌레폭탄 소리)
	                             WidgetNode.sound.playSound(30,false);
                        	 }
                        	 else if( deathListener.queuedCount==1 )
                			 {
            					target.capturePauseTime();
            				    HomingShot arrow=new HomingShot( level , mapX , mapY-height/2,
            				    	target );
            				    arrow.launch( deathListener , attackBonus + projectileBonus );
                				arrow.targetX = 6;
                				arrow.posY =10000;    				    
            				    // 큐에 넣는다
                    		    if( arrow.state==1 )
                    		    {
                    		        level.addActor( arrow );
                    		    	// 화살 공격 사운드 재생
                                 	WidgetNode.sound.playSound( 29,false);
                                 	}
                			 }
	       				 }
                    	 attackDone = true;
                      }
        		 }
        		 else attackDone = false;
             }
             else
             {
               // 다른 타겟한테서 공격을 받았어도 본성을 공격해야 한다
               target = null;
               returnHome();                
             }
          break;
          case 4://공격
             // 타겟이 없으면...
             if( target==null )
             {
                // 이전 좌표로 이동
                returnHome();
                break;
             }
             // 방항 설정
             facingLeft = (target.mapX<mapX)?true:false;
             // 체크
             if(target.state<=4)
             {
                // 유닛에게 공격
                target.target = this;
                target.state = 4;
             }
             else target = null;
    	 
             // Picks another target, or keeps the pairing, before the attack frame plays.
             acquireTarget();
    		 // 공격 모션
    		 player.setFrame(deathListener.queuedCount*frameStride + 4,animDelay);
    		 // 더블타입
    		 attackOnFrame(1 , true);
          break;
          case 6: //전진
             // 본성의 왼쪽에 서있어야 한다.
             facingLeft = ( gridPosition[0] > mapX ) ? true : false;
             // 적을 찾을 때
             acquireTarget();
             // 이동모션
            player.setFrame(deathListener.queuedCount*frameStride,animDelay);
            // Only while still in state 6 after acquireTarget, an enemy within twice seekRange of
            // this unit (strictly less) starts a moving attack. Any typeId counts here except an
            // unselectable 777.
            if( state==6 )
        	{
            	// 추적거리 2배 안의 적을 찾으면 이동 공격 상태로 바꾼다
            	for(int i=0;i<level.actors.size();i++)
       			{
       				BaseSprite sprite=(BaseSprite)level.actors.get(i);
       				if( sprite.targetX==3 )
       				{
       					Unit bb=(Unit)sprite;
       					if( MathUtil.distance(bb.mapX,bb.mapY,mapX,mapY)<seekRange*2 )
       					{
       						if( bb.state<=4 && (bb.typeId!=777 || (bb.typeId==777 && bb.selectable)) )
       		                     {
               					target = bb;
               					// 이동 공격 모드로 변경
               					state = 2;
               					break;
       		                  }
       				        }
       					}
       				}
        	}
            break;
          case 9://캐스터 죽음
             // 죽는 모션
             player.setFrame(deathListener.queuedCount*frameStride + 3,animDelay);
             player.looping = false;
             // 죽는 모션이 끝났을 때 state = 10( 죽음 끝)
             if( player.wrapped )
             {
                // deathListener must be a Summoner here. Its slot for unitClass is stamped with
                // the time of death.
                if(target!=null && target.state<=4 )
                    target.target = null;
                target = null;
                ((Summoner)deathListener).slotReadyTimes[unitClass]= GameClock.elapsedTime();
                state= 10;
                return;
             }
          break;
       }

       // 그리기
       if(facingLeft) player.drawSpriteAligned(canvas , mapX , mapY);
       else player.drawSprite(canvas , mapX , mapY);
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
            // 모션셋트 설정
            player.setSet(WidgetNode.sprites.getSprite(26));
            // 현제 프레임을 변경한다.
            player.setFrame(0,animDelay);
        }
        catch(Exception e )
        {
        }      
        
        // Five frames per queuedCount block, so queuedCount 1 attacks on frame 9. Fighter's setup
        // is skipped, so onTick never runs and the gauge 40 heal stays off.
        frameStride = 5;
		this.armor+= WidgetNode.saver.findItemById(4062).getTotal();
        this.seekRange+= WidgetNode.saver.findItemById(4063).getTotal();
        attackBonus = WidgetNode.saver.findItemById(4081).getTotal();
		projectileBonus = WidgetNode.saver.findItemById(4091).getTotal();
    } 

    // 타겟 추적
    @Override
    final void acquireTarget()
    {
		// 본성이 없거나 본성의 반경 밖이면 타겟을 잡을 수 없다.
		if( deathListener==null || MathUtil.distance( deathListener.posX , deathListener.posY
				, mapX ,  mapY ) > deathListener.radius  )
			return;        	
	
		// 이동 공격 중이 아닐 때만 타겟을 조정한다
		else if(state!=2 && target!=null)
		{
			// 타겟을 조정한다.
			retarget(target);
	
		// 타겟이 없으면..
		}
		else
		{
			// 위치를 조사한다
			int x = deathListener.spawnX+Summoner.slotOffsets[unitClass*2];
			// Targets are taken only within the owner's radius of its centre, with no arrival or
			// hp check. In state 2 a fresh scan runs and may replace the target. Outside state 2,
			// an existing target goes through retarget.
			int y =deathListener.spawnY+Summoner.slotOffsets[unitClass*2+1];		    
	
			// 리스트의 모든 액터를 조사한다.
			for(int i = 0;i < level.actors.size();i++)
			{
				// 적인지 조사한다
				BaseSprite sprite=(BaseSprite)level.actors.get(i);
				if(sprite.targetX==3)
				{
					Unit bb=(Unit)sprite;
					// 일단은 유닛만 잡는다
					// 상태 체크 먼저
					if(bb.state<=4 && (bb.typeId < 200))
					{
						// Only typeId below 200 counts here. Distance is measured from the home
						// slot, and the first match in list order wins.
						if(MathUtil.distance(bb.mapX,bb.mapY,x,y)<=seekRange)
						{
							// 같은 좌표라면 표현 위치를 약간 바꾼다
							int ax = bb.mapX;
							if(bb.state<=4)
							{
								// 대상을 찾았다면 공격한다
								assignTarget(bb,(ax>mapX?-bb.width:bb.width)+ax,bb.mapY);
								break;
							}
						}
					}
				}
			}
		}

	}
}
