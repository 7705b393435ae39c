/*
 * Binds a widget to a code; trigger passes the code to that widget's setIndex unless the widget is
 * null.
 */
package velnerel.game.ToyZ_Google;

public final class ClickAction {
	WidgetNode owner;
	public int actionCode;

	public ClickAction(WidgetNode owner, int actionCode) {
		this.owner = owner;
		this.actionCode = actionCode;
	}

	public final void trigger() {
		if (this.owner != null) {
			this.owner.setIndex(this.actionCode);
		}
	}
}
