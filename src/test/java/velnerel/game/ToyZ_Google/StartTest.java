package velnerel.game.ToyZ_Google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import velnerel.lib.DataFile;
import velnerel.lib.GameView;

/** A1 start, A4 pause/resume and A5 the crack check, through ToyDefender as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h600dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
    ActivityController<ToyDefender> controller;
    TD view;

    @Before
    public void start()
    {
        controller = Robolectric.buildActivity(ToyDefender.class).setup();
        view = (TD) controller.get().findViewById(R.id.main_view);
    }

    @After
    public void stop()
    {
        controller.pause().stop().destroy();
    }

    @Test
    public void startPreparesTheViewWritesANewGameAndDrawsTheFirstScreen()
    {
        assertSame(view, TD.instance);
        assertSame(view.logic.mainMenu, WidgetNode.saver);
        assertTrue(DataFile.exists("TZ2.cfg"));
        assertTrue(DataFile.exists("TZ.prt"));
        GameView.screen.resetClip();
        view.onRendererReady(GameView.screen);
        ShadowLooper.idleMainLooper();
        Bitmap frame = view.frameBuffer;
        boolean drawn = false;
        for (int y = 0; y < frame.getHeight() && !drawn; y += 4)
            for (int x = 0; x < frame.getWidth() && !drawn; x += 4)
                drawn = (frame.getPixel(x, y) & 0xFFFFFF) != 0;
        assertTrue(drawn);
    }

    @Test
    public void pauseSavesAndStopsTheFrameThreadUnlessInErrorStateAndResumeRestartsIt()
    {
        assertNotNull(view.gameThread);
        DataFile.delete("TZ2.cfg");
        controller.pause();
        assertNull(view.gameThread);
        assertTrue(DataFile.exists("TZ2.cfg"));
        // GameClock's names are inverted: paused true means game time runs.
        assertFalse(GameClock.paused);
        controller.resume();
        assertNotNull(view.gameThread);
        assertTrue(GameClock.paused);

        DataFile.delete("TZ2.cfg");
        view.logic.mainMenu.state6 = 11;
        controller.pause();
        assertFalse(DataFile.exists("TZ2.cfg"));
        controller.resume();
    }

    void frames(int n)
    {
        for (int i = 0; i < n; i++)
        {
            GameView.screen.resetClip();
            view.onRendererReady(GameView.screen);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aSecondCrackNoticeBlocksTheGameForGood()
    {
        for (int round = 1; round <= 2; round++)
        {
            // A value that is not a multiple of the scale: memory was edited.
            assertEquals(0, Crypt.unscale(Crypt.scale(5) + 1));
            frames(99);
            assertFalse(controller.get().isFinishing());
            frames(1);
            assertEquals(round, Crypt.mode);
            assertTrue(controller.get().isFinishing());
            controller.pause().stop().destroy();
            start();
        }
        assertEquals(707, Crypt.state);
        frames(1);
        view.onTouchDown(450, 300);
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().isFinishing());
    }
}
