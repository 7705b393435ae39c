/*
 * Plays ToyDefender from a script given in the play system property, or read from the file named
 * by play.file, and turns each command into touches, key presses, dialog clicks, text input,
 * frames or lifecycle calls on the activity. Commands run strictly in order, and each one that
 * changes the screen pumps at least one frame so that the next command sees the result. The shot
 * command writes the current frame buffer as a PNG.
 */
package velnerel.game.ToyZ_Google;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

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
public class PlayLauncher extends GameHarness
{
    {
        // The README's scripts count their waits in frames of this pace.
        frameMillis = 30;
    }

    @Test
    public void play() throws Exception
    {
        String script = System.getProperty("play", "");
        String file = System.getProperty("play.file");
        if (file != null)
        {
            script = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
        }
        // Splitting on ";" and new lines leaves empty or blank commands. They trim to "" and are
        // skipped by the empty case.
        for (String command : script.split("[;\n]"))
        {
            // Only the first word is the command. The rest stays whole in w[1] for text and is
            // split into arguments for the other commands.
            String[] w = command.trim().split("\\s+", 2);
            String[] a = w.length > 1 ? w[1].split("\\s+") : new String[0];
            switch (w[0])
            {
            case "tap":
                tap(Integer.parseInt(a[0]), Integer.parseInt(a[1]));
                break;
            case "drag":
                int x1 = Integer.parseInt(a[0]), y1 = Integer.parseInt(a[1]);
                int x2 = Integer.parseInt(a[2]), y2 = Integer.parseInt(a[3]);
                touch(MotionEvent.ACTION_DOWN, x1, y1);
                for (int i = 1; i <= 5; i++)
                {
                    // Moves in five equal steps with integer division. For example, x from 100 to
                    // 600 passes 200, 300, 400, 500 and 600.
                    touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
                    frames(1);
                }
                touch(MotionEvent.ACTION_UP, x2, y2);
                frames(1);
                break;
            case "back":
                backKey();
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
                // Uses the raw rest of the command, so the text keeps its inner spaces. The Done
                // action then submits it as the keyboard would.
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
                // restart tears the activity down and start builds a new one, so the game reads
                // back what it saved.
                controller.pause().stop().destroy();
                start();
                break;
            case "":
                break;
            default:
                // A misspelled command stops the run instead of being skipped.
                throw new IllegalArgumentException("unknown command: " + command);
            }
        }
    }

    void shot(String name) throws Exception
    {
        File dir = new File("target/play");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png")))
        {
            // PNG is lossless, so the quality value of 100 has no effect on the written file.
            td().frameBuffer.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("play: wrote target/play/" + name + ".png");
    }
}
