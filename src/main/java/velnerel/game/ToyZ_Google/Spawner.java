package velnerel.game.ToyZ_Google;

public final class Spawner extends MeleeUnit
{
   BattleScreen stage = null;
   int maxSpawns = 6;
   
   public Spawner(BattleScreen level)
   {
		//캐릭터의 실제 영역을 설정한다
		stage = level;
	   	width = 36;
  	 	height = 50;
  	 	this.applyScale();
		spriteId = 12;
		canWander = true;
		spareH = 5;
    }
    
	// 특수 이동을 한다
    @Override
    final void onWander()
    {
        //생성 시작!!
        resumeTimer();
        int x = mapX;
        int y = mapY;
        // Each wander creates at most extraStat enemies, and spawnedCount caps the total over all
        // wanders at maxSpawns. With spawnedCount 4 and extraStat 3, only 2 more appear.
        int n = extraStat;
        
        // 캐릭터를 한개 하나씩 생성한다
        for(int i = 0;i < n && maxSpawns>spawnedCount;i++)
        {          
            stage.createEnemy( 99 , pathIndex , this , false );
            spawnedCount++;
        }
        
        //생성 종료
        pauseTimer();        

		// 이전 상태로 돌아간다
        state = stateBeforeWander;            
		resumeTimer();
    }
}
