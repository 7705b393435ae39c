/*
 * Dialog button handler that cancels the clicked dialog, whichever button was pressed.
 */
package velnerel.lib;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final ArmActivity activity;
	CancelClickListener(ArmActivity activity_) {
		activity = activity_;
	}
    public final void onClick(DialogInterface dialog, int whichButton) {
    	dialog.cancel();
    }
}
