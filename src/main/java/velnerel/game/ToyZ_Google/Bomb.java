package velnerel.game.ToyZ_Google;

import velnerel.lib.MathUtil;

public final class Bomb extends MeleeUnit
{
	public Bomb(){
		width=56;
		height=66;
		this.applyScale();
		spriteId=39;
		canWander=true;
		spareH=5;
	}
	
	/**
	 * Every other enemy-side actor within seekRange gets applyHaste(extraStat * 100), so
	 * extraStat 3 gives 300. The state held before wandering is then restored.
	 */
	@Override
	final void onWander(){
		for(int i=0;i<level.actors.size();i++){
        	BaseSprite actor=(BaseSprite)level.actors.get(i);
            if((actor).targetX==3 && actor!=this){            		
            	Unit unit=(Unit)actor;
                double dist=MathUtil.distance(unit.mapX,unit.mapY,this.mapX,this.mapY);
                if(dist<=seekRange){
               		unit.applyHaste(extraStat*100);
                }
            }
        }
            
		// 이전 상태로 돌아간다
        state = stateBeforeWander;            
		resumeTimer();
	}
}
