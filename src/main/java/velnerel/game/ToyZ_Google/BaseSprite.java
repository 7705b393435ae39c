/*
 * Base for map sprites: holds position, target, owner and animation, and schedule or start sets
 * the start point, the target and a delay counted from GameClock's elapsed time, while subclasses
 * override the empty render.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.sprite.FrameAnimation;

public class BaseSprite
{
	long startTime;

    public int width = 20;
    public int height = 20;
    
    public int mapX;
    public int mapY;
    
    public BaseUnit owner = null;
    FrameAnimation player = null;
    public int state = 0;
    
    final void start(int x, int y, int endX, int endY, int startTime) {
    	this.schedule(x, y, endX, startTime);
    	this.targetY = endY;
    }
	final void schedule(int x, int y, int endX, int startTime) {
		this.posX = x;
		this.posY = y;
		this.targetX = endX;
		delay = startTime;
		// Absolute due time on GameClock; delay keeps the relative offset.
		this.startTime = GameClock.elapsedTime() + startTime;
	}
	int targetX = -1;
	int targetY = -1;
    int posX = 0;
    int posY = 0;
    int delay = 0;
	int[] history = new int[5];

    void render(GameCanvas paramCanvas)
    {
    }
}
