/*
 * Sets up a SkillUnit variant. initSprite replaces the SkillUnit setup with sprite set 23, a 50 by
 * 80 size and stats read from save-data items.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.sprite.FrameAnimation;

public final class BoostUnit extends SkillUnit 
{
	public BoostUnit(BaseUnit cmd, BattleScreen gs)
	{
		super( cmd , gs);	
	} 

    @Override
    final void initSprite()
    {
        attackStep = 0;
        this.width = 50;
        this.height = 80;
        this.applyScale();
		// 스프라이트를 생성한다
        try{
			if( player!=null ) player = null;
			player = new FrameAnimation();
			// 모션셋트는 일단 하나
			player.setSet(WidgetNode.sprites.getSprite(23));
			player.setFrame(0, animDelay);
        }  
        catch(Exception e ) { }     
        
		this.canWander = true;		
		armor+= WidgetNode.saver.findItemById(6062).getTotal();
		// The cooldown is actionIntervalSeconds in ms minus the item 6063 total, e.g. 10 s and
		// 2000 give 8000 ms.
		skillCooldownMs = this.actionIntervalSeconds * 1000 - WidgetNode.saver.findItemById(6063).getTotal();
        damageBonus = WidgetNode.saver.findItemById(6071).getTotal();
        // damageBonus feeds both the class 1002 heal percent and this radius, e.g. 5 gives a
        // radius of 75.
        splashRadius = 70 + damageBonus;
        skillChance = 10;
		dodgeChance = WidgetNode.saver.findItemById(6081).getTotal();
        critBonus = WidgetNode.saver.findItemById(6091).getTotal();
    }
}
