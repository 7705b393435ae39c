/*
 * An EditText that turns a hardware Enter key press into a done editor action on the shared
 * GameView.inputField, which ToyDefender sets to the FakeEditText in its layout. Other keys keep
 * normal EditText handling.
 */
package velnerel.game.ToyZ_Google;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import velnerel.lib.GameView;

public class FakeEditText extends EditText
{
    public FakeEditText(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public FakeEditText(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FakeEditText(final Context context)
    {
        super(context);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        // Returning true without calling super keeps the base EditText from handling Enter itself.
        if (keyCode == KeyEvent.KEYCODE_ENTER)
        {
            GameView.inputField.onEditorAction(EditorInfo.IME_ACTION_DONE);
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
}
