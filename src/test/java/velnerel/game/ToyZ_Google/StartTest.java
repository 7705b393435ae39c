/*
 * Checks the game right after launch, then across pause and resume, then across restarts for the
 * tamper check. The first test starts nothing itself, so it sees the activity as GameHarness
 * leaves it. The later tests use the harness's controller, frames() and start(). A restart must
 * follow the lifecycle order pause, stop, destroy, then start.
 */
package velnerel.game.ToyZ_Google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import velnerel.lib.DataFile;

/** A1 start, A4 pause/resume and A5 the crack check, through ToyDefender as the launcher opens it. */
public class StartTest extends GameHarness
{
    @Test
    public void startPreparesTheViewWritesANewGameAndDrawsTheFirstScreen() throws Exception
    {
        assertSame(td(), TD.instance);
        assertSame(td().logic.mainMenu, WidgetNode.saver);
        assertTrue(DataFile.exists("TZ2.cfg"));
        assertTrue(DataFile.exists("TZ.prt"));
        Bitmap frame = td().frameBuffer;
        boolean drawn = false;
        // Samples every fourth pixel in both directions and masks off the alpha byte, so a frame
        // of only black or transparent pixels counts as not drawn. The loops stop at the first
        // coloured pixel.
        for (int y = 0; y < frame.getHeight() && !drawn; y += 4)
            for (int x = 0; x < frame.getWidth() && !drawn; x += 4)
                drawn = (frame.getPixel(x, y) & 0xFFFFFF) != 0;
        assertTrue(drawn);
    }

    @Test
    public void pauseSavesAndStopsTheFrameThreadUnlessInErrorStateAndResumeRestartsIt()
    {
        assertNotNull(td().gameThread);
        // Deleting the file first makes the exists check below prove that pause itself wrote it,
        // not the earlier start.
        DataFile.delete("TZ2.cfg");
        controller.pause();
        assertNull(td().gameThread);
        assertTrue(DataFile.exists("TZ2.cfg"));
        assertFalse(GameClock.running);
        controller.resume();
        assertNotNull(td().gameThread);
        assertTrue(GameClock.running);

        DataFile.delete("TZ2.cfg");
        // The same delete-then-pause sequence, now with sceneState 11, must leave no file behind.
        // Resume is still called so the activity is running again afterwards.
        td().logic.mainMenu.sceneState = 11;
        controller.pause();
        assertFalse(DataFile.exists("TZ2.cfg"));
        controller.resume();
    }

    @Test
    public void aSecondCrackNoticeBlocksTheGameForGood() throws Exception
    {
        // Each round plants one bad value. 99 frames pass with the activity still open, and the
        // 100th finishes it with Crypt.mode equal to the round number (1, then 2). The activity is
        // then destroyed and started again, so the count must carry over a restart.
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
        // After the second round no bad value is planted: one frame and a single touch must be
        // enough to finish the newly started activity.
        assertEquals(707, Crypt.state);
        frames(1);
        td().onTouchDown(450, 300);
        // Runs the work queued on the main looper before finishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().isFinishing());
    }
}
