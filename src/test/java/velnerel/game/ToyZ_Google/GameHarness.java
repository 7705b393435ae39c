/*
 * Base for the Robolectric game tests. start registers the sounds, builds ToyDefender on a 900x600
 * landscape mdpi screen and runs two frames before taking the menu hub. frames drives rendering by
 * hand, calling the view's onRendererReady and then draining the main looper, so each tap is a
 * down frame followed by an up frame. The until helpers run at most 80 frames and then assert, so
 * a stuck state fails the test instead of hanging it. stop tears the activity down unless the game
 * is already finishing.
 */
package velnerel.game.ToyZ_Google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import velnerel.lib.GameView;

/** ToyDefender started as the launcher starts it, with frames and taps as the player makes them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h600dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameHarness
{
    ActivityController<ToyDefender> controller;
    MainGame2 hub;
    /** Wall-clock pause before each frame; the menus animate by the wall clock. */
    int frameMillis = 20;

    @Before
    public void start() throws Exception
    {
        // Sounds are registered before setup so that players created during setup find their media
        // info.
        registerSounds();
        controller = Robolectric.buildActivity(ToyDefender.class).setup();
        frames(2);
        // hub is taken only after the two frames.
        hub = td().logic.mainMenu;
    }

    /** The host's part: its media player is told of the 38 raw sounds, so MediaPlayer.create gives players. */
    static void registerSounds()
    {
        // The 38 consecutive ids from 0x7F040000 each get empty media info.
        for (int i = 0; i < 38; i++)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + RuntimeEnvironment.getApplication().getPackageName() + "/" + (0x7F040000 + i)), new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void stop()
    {
        // A finishing activity is left to end by itself, and any other goes through pause, stop
        // and destroy in that order.
        if (!controller.get().isFinishing())
            controller.pause().stop().destroy();
    }

    TD td()
    {
        return (TD) controller.get().findViewById(R.id.main_view);
    }

    /** Frames as RenderThread runs them once the surface posts, then the handler's messages; none once the game is closing. */
    void frames(int n) throws InterruptedException
    {
        for (int i = 0; i < n && !controller.get().isFinishing(); i++) {
            // The sleep lets wall-clock menu animations move about 20 ms per frame.
            Thread.sleep(frameMillis);
            // The clip is reset so that the last frame's clip cannot cut this frame's drawing.
            GameView.screen.resetClip();
            td().onRendererReady(GameView.screen);
            // Draining the looper afterwards runs whatever the frame posted to the main thread.
            ShadowLooper.idleMainLooper();
        }
    }

    void touch(int action, int x, int y)
    {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the last 0 is the meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        td().onTouchEvent(event);
        // The event is recycled right after dispatch, so the view must not keep it.
        event.recycle();
    }

    void backKey()
    {
        // Down and then up, as a key press arrives, both sent to the activity rather than the
        // view.
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    void tap(int x, int y) throws InterruptedException
    {
        // A frame between down and up lets the game see the press before the release.
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(1);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(1);
    }

    void tap(WidgetNode w) throws InterruptedException
    {
        // Taps the centre of the widget's bounds: boundX 100 with width 80 gives x 140.
        tap(w.boundX + w.boundWidth / 2, w.boundY + w.boundHeight / 2);
    }

    /** Frames until the hub is in the state (buttons of mode 1 fire after a 300 ms bounce). */
    void until(int state) throws InterruptedException
    {
        // 80 frames at 20 ms give about 1.6 s of wall clock for the 300 ms bounce, and one more
        // frame after the state is reached lets the new scene draw once.
        for (int i = 0; i < 80 && hub.sceneState != state; i++)
            frames(1);
        assertEquals(state, hub.sceneState);
        frames(1);
    }

    void untilChildren(PanelGroup panel, int count) throws InterruptedException
    {
        // Waits until the panel holds at least count children, as when a popup's buttons appear.
        for (int i = 0; i < 80 && panel.children.size() < count; i++)
            frames(1);
        assertTrue(panel.children.size() >= count);
    }

    /** The first tap ends the logo, the second leaves the title for the area select. */
    void toArea() throws InterruptedException
    {
        // Taps the screen centre up to three times, stopping as soon as the area select shows.
        for (int i = 0; i < 3 && hub.sceneState != MainGame2.AREA; i++)
            tap(450, 300);
        until(MainGame2.AREA);
    }

    void toStages() throws InterruptedException
    {
        toArea();
        // Area child 0 opens a popup whose child 1 leads to the stage select.
        tap(hub.areaScreen.getChild(0));
        untilChildren(hub.areaScreen.menuLayer, 2);
        tap(hub.areaScreen.menuLayer.getChild(1));
        until(MainGame2.STAGES);
    }

    /** Title, area 0, slot 0, and the popup's normal (1) or ranked (0) start. */
    void enterBattle(int popupButton) throws InterruptedException
    {
        toStages();
        // Stage child 0 is the first stage slot; its popup needs three children before the child
        // at popupButton is tapped.
        tap(hub.stageScreen.getChild(0));
        untilChildren(hub.stageScreen.menuLayer, 3);
        tap(hub.stageScreen.menuLayer.getChild(popupButton));
        until(MainGame2.BATTLE);
        assertTrue(hub.battle.running);
    }
}
