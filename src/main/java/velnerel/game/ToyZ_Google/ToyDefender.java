/*
 * The activity shows the main layout and connects its handler and the hidden FakeEditText to
 * GameView's statics. It keeps the TD view and forwards keys to it.
 */
package velnerel.game.ToyZ_Google;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import velnerel.lib.ArmActivity;
import velnerel.lib.GameView;

public class ToyDefender extends ArmActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        GameView.handler = handler;
        gameView = (TD) findViewById(R.id.main_view);
        GameView.inputField = (FakeEditText) findViewById(R.id.edit);
        GameView.inputField.setVisibility(View.INVISIBLE);
        // nextInt % 63 lies in -62..62, so abs gives 0..62 and scale ranges from 36 to 98.
        Crypt.scale = Math.abs(TD.random.nextInt() % 63) + 36;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (!super.onKeyDown(keyCode, event))
        {
            return gameView.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
    {
        // Key repeats and releases always report handled, whatever the view returns.
        gameView.onKeyMultiple(keyCode, repeatCount, event);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        gameView.onKeyUp(keyCode, event);
        return true;
    }
}
