/*
 * Common state for objects owned by a BattleScreen (state code, timer, times, size, frame, speed),
 * with empty onUpdate and onDraw hooks to override.
 */
package velnerel.game.ToyZ_Google;

public class BaseEntity {
	int state = 0;

	velnerel.lib.sprite.FrameAnimation timer;
	long startTime;
	long endTime;
	int width;
	int height;
	BattleScreen owner = null;
	int frame = 0;
	int speed;

	public BaseEntity(BattleScreen field) {
		this.owner = field;
		this.frame = 0;
	}

	void onUpdate() {
	}

	void onDraw(velnerel.lib.GameCanvas graphics) {
	}
}
