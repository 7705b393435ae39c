package velnerel.game.ToyZ_Google;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import velnerel.lib.GameView;

/**
 * The start command: runs ToyDefender under Robolectric on a 900x600 landscape screen and does the
 * host's part (the compositor's frame calls and the main looper), driven by a script.
 *
 * mvn -B test -Dtest=PlayLauncher -Dplay="wait 20; shot title; tap 450 300; wait 20; shot next"
 * or -Dplay.file=script.txt. Commands (";" or new lines between them; coordinates are design pixels):
 * tap X Y | drag X1 Y1 X2 Y2 | back | yes | no | text WORDS | wait FRAMES | shot NAME |
 * pause | resume | restart. Screenshots go to target/play/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h600dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayLauncher
{
    ActivityController<ToyDefender> controller;

    @Test
    public void play() throws Exception
    {
        String script = System.getProperty("play", "");
        String file = System.getProperty("play.file");
        if (file != null)
        {
            script = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
        }
        controller = Robolectric.buildActivity(ToyDefender.class).setup();
        frames(2);
        for (String command : script.split("[;\n]"))
        {
            String[] w = command.trim().split("\\s+", 2);
            String[] a = w.length > 1 ? w[1].split("\\s+") : new String[0];
            switch (w[0])
            {
            case "tap":
                touch(MotionEvent.ACTION_DOWN, a[0], a[1]);
                frames(1);
                touch(MotionEvent.ACTION_UP, a[0], a[1]);
                frames(1);
                break;
            case "drag":
                touch(MotionEvent.ACTION_DOWN, a[0], a[1]);
                for (int i = 1; i <= 5; i++)
                {
                    float x = Float.parseFloat(a[0]) + (Float.parseFloat(a[2]) - Float.parseFloat(a[0])) * i / 5;
                    float y = Float.parseFloat(a[1]) + (Float.parseFloat(a[3]) - Float.parseFloat(a[1])) * i / 5;
                    touch(MotionEvent.ACTION_MOVE, "" + x, "" + y);
                    frames(1);
                }
                touch(MotionEvent.ACTION_UP, a[2], a[3]);
                frames(1);
                break;
            case "back":
                controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                controller.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                frames(1);
                break;
            case "yes":
            case "no":
                Dialog dialog = ShadowDialog.getLatestDialog();
                ((AlertDialog) dialog).getButton(w[0].equals("yes") ? DialogInterface.BUTTON_POSITIVE
                        : DialogInterface.BUTTON_NEGATIVE).performClick();
                frames(1);
                break;
            case "text":
                GameView.inputField.setText(w.length > 1 ? w[1] : "");
                GameView.inputField.onEditorAction(EditorInfo.IME_ACTION_DONE);
                frames(1);
                break;
            case "wait":
                frames(Integer.parseInt(a[0]));
                break;
            case "shot":
                shot(a[0]);
                break;
            case "pause":
                controller.pause();
                break;
            case "resume":
                controller.resume();
                frames(1);
                break;
            case "restart":
                controller.pause().stop().destroy();
                controller = Robolectric.buildActivity(ToyDefender.class).setup();
                frames(2);
                break;
            case "":
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + command);
            }
        }
        if (!controller.get().isFinishing())
        {
            controller.pause().stop().destroy();
        }
    }

    /** One frame as RenderThread would run it once the surface posts, then the handler's messages. */
    void frames(int n) throws InterruptedException
    {
        for (int i = 0; i < n && !controller.get().isFinishing(); i++)
        {
            Thread.sleep(30);
            GameView.screen.resetClip();
            view().onRendererReady(GameView.screen);
            ShadowLooper.idleMainLooper();
        }
    }

    GameView view()
    {
        return (GameView) controller.get().findViewById(R.id.main_view);
    }

    void touch(int action, String x, String y)
    {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, Float.parseFloat(x), Float.parseFloat(y), 0);
        view().onTouchEvent(event);
        event.recycle();
    }

    void shot(String name) throws Exception
    {
        File dir = new File("target/play");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png")))
        {
            view().frameBuffer.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("play: wrote target/play/" + name + ".png");
    }
}
