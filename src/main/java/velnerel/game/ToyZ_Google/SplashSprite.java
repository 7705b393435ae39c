/*
 * Splash effect on a unit: it draws sprite set 41, switching from setFrame(0, 80) to setFrame(1,
 * 80) when the animation wraps. When that wraps as well, it calls createEnemy with 97 at the
 * target's path index and enters state 2, where nothing more is drawn or spawned.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.sprite.FrameAnimation;

public final class SplashSprite extends BaseSprite
{
	BattleScreen game;
	double startProgress;
	Unit target;

	public SplashSprite(BattleScreen gameScene, Unit target)
	{
		this.game = gameScene;
		this.target = target;
		// Saved now, so the spawned unit starts from the target's progress at the moment the
		// splash began.
		this.startProgress = target.pathProgress;
		this.state = 0;
		
		try
		{
			if (player != null)
				player = null;
			
			player = new FrameAnimation();
			player.setSet(WidgetNode.sprites.getSprite(41));
			player.setFrame(0, 80);
		} catch (Exception e) { }		
	}
	
	@Override
	final void render(GameCanvas canvas)
	{
		if (this.state != 2)
			this.player.drawSprite(canvas, this.posX, this.posY);
		
		switch (state)
		{
		case 0:
			if (player.wrapped)
			{
				this.player.setFrame(1, 80);
				this.state = 1;
			}
			break;
		case 1:
			if (this.player.wrapped)
			{

				Unit localUnit = this.game.createEnemy(97, this.target.pathIndex, this.target, true);
				localUnit.pathProgressBase = this.startProgress;
				this.state = 2;
			}
			break;
		}
	}	
}
