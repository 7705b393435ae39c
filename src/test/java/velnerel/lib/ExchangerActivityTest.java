/*
 * Builds ExchangerActivity and sends one Back key-down. The key must be reported handled and the
 * activity left finishing at once. The Exchanger class built with these tests finishes the
 * activity inside showFinishScreen, so no looper idling is needed.
 */
package velnerel.lib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The exchanger screen starts, and Back goes through its finish screen out of it. */
@RunWith(RobolectricTestRunner.class)
public class ExchangerActivityTest {
	@Test
	public void exchangerStartsAndBackLeavesIt() {
		ExchangerActivity exchanger = Robolectric.buildActivity(ExchangerActivity.class).setup().get();
		assertFalse(exchanger.isFinishing());
		assertTrue(exchanger.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(exchanger.isFinishing());
	}
}
