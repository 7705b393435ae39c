/*
 * Plays one strike animation from sprite set 0x12 at (width, height) and, once it has played
 * through, applies the area stun and frees the sprite set. onUpdate builds the animation and plays
 * sound 10. onDraw runs while frame is 1, drawing each call until the animation wraps, and then
 * drops frame to 0.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.MathUtil;
import velnerel.lib.sprite.FrameAnimation;
import velnerel.lib.sprite.SpriteCache;

/**
 * One-shot area effect. When the animation wraps, every enemy that MathUtil.inEllipse accepts for a
 * 150 by 100 area at (width, height) is stunned with strength state and gets an attached
 * animation.
 */
final class AreaStrikeState extends BaseEntity {
	/**
	 * Horizontal and vertical extents of the ellipse passed to MathUtil.inEllipse, centred on
	 * (width, height).
	 */
	int strikeWidth;
	int strikeHeight;
	int strikeDamage;

	public AreaStrikeState(BattleScreen battle) {
		super(battle);
		this.strikeWidth = 150;
		this.strikeHeight = 100;
		this.strikeDamage = 500;
	}

	@Override
	final void onUpdate() {
		try {
			if (this.timer != null) {
				this.timer = null;
			}
			this.timer = new FrameAnimation();
			this.timer.setSet(WidgetNode.sprites.getSprite(0x12));
			this.timer.setFrame(0, 50);
		} catch (Exception ex) {
			System.out.println("Exception e:" + ex);
		}
		WidgetNode.sound.playSound(10, false);
	}

	@Override
	final void onDraw(GameCanvas canvas) {
		if (this.frame != 0) {
			if (this.frame == 1) {
				this.timer.drawSprite(canvas, this.width, this.height);
				if (this.timer.wrapped) {
					for (int i = 0; i < this.owner.actors.size(); i++) {
						BaseSprite actor = (BaseSprite) this.owner.actors.get(i);
						// Only actors whose targetX is 3 are cast to Unit, so other actors in the
						// list are skipped without a cast.
						if (actor.targetX == 3) {
							Unit unit = (Unit) actor;
							if (MathUtil.inEllipse(this.width, this.height,
									this.strikeWidth, this.strikeHeight,
									unit.mapX, unit.mapY)) {
								unit.applyStun(this.state);
								IntroAnimation anim = new IntroAnimation(
										unit);
								// The attached animation starts one map row below the unit's
								// position.
								anim.start(unit.mapX, unit.mapY + 1,
										9, 0, 200000);
								this.owner.addActor(anim);
							}
						}
					}
					// Frame 0 stops further drawing; the seven named images of set 0x12 and then
					// the set itself are released, and onUpdate builds a new animation before any
					// later strike.
					this.frame = 0;
					for (int j = 0; j < 7; j++) {
						WidgetNode.drawer.removeNamedImage(
								"mmr/" + SpriteCache.spriteNames[0x12],
								j);
					}
					WidgetNode.sprites.removeSprite(0x12);
					this.timer = null;
				}
			}
		}
	}
}
