/*
 * Runs a loop that spaces frames about 30 ms apart and copies the view's frame buffer onto the
 * surface, then lets WidgetNode.saver draw over it. Each pass holds the GameView.surfaceHolder
 * lock while it may ask the view to render into GameView.screen, locks the dirty rect, draws and
 * posts. Clearing running ends the loop after the current pass.
 */
package velnerel.lib;

import android.graphics.Canvas;
import android.os.SystemClock;
import velnerel.game.ToyZ_Google.WidgetNode;

final class RenderThread extends Thread {
    final GameView view;
    public boolean running = true;

    public RenderThread( GameView view ) {
        this.view = view;
    }

    public final void requestRender() {
        // Delegates to the view's resetDirtyRect; the next lockCanvas call uses the view's
        // dirtyRect.
        this.view.resetDirtyRect();
    }

    @Override
    public final void run() {
        // Cleared at start so the view is not asked to render into screen until this thread has
        // posted a frame.
        GameView.framePosted = false;
        try {
            while ( running ) {
                long expectedTime = 30;
                // If the last frame began 12 ms ago, waitTime is 18 and the thread sleeps 18 ms;
                // after 30 ms or more it does not sleep.
                long waitTime = expectedTime - (SystemClock.uptimeMillis() - this.view.lastFrameTime);
                if ( waitTime > 0 ) sleep( Math.min(expectedTime, waitTime) );

                // Taken after the sleep, so the next wait is measured from the start of this pass.
                this.view.lastFrameTime = SystemClock.uptimeMillis();

                synchronized (GameView.surfaceHolder) {
                    // framePosted is set after every posted frame, so the view renders into screen
                    // again on the next pass, except while the keyboard is shown.
                    if( GameView.framePosted && GameView.keyboardVisible == false ) {
                        GameView.screen.resetClip();
                        this.view.onRendererReady(GameView.screen);
                        GameView.framePosted = false;
                    }
                    Canvas c = null;
                    try {
                        c = GameView.surfaceHolder.lockCanvas(this.view.dirtyRect);
                        // A null canvas means the surface could not be locked: nothing is drawn,
                        // framePosted keeps its value, and the loop moves on to the next pass.
                        if ( c == null ) {
                            Thread.yield();
                            continue;
                        }
                        GameView.framePosted = true;
                        c.drawBitmap(this.view.frameBuffer, 0, 0, null);
                        WidgetNode.saver.draw(c);
                    } finally {
                        // Posting happens only for a canvas that was locked, including when
                        // drawing throws.
                        if ( c != null ) GameView.surfaceHolder.unlockCanvasAndPost(c);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including an interrupt during sleep, prints its trace and ends the
            // thread.
            e.printStackTrace();
        }
    }
}
