/*
 * Dialog button handler that removes managed dialog 1, so the next showDialog(1) builds it again.
 */
package velnerel.lib;

import android.content.DialogInterface;

final class RemoveDialog1Listener implements DialogInterface.OnClickListener {
	final ArmActivity activity;
	RemoveDialog1Listener(ArmActivity activity_) {
		activity = activity_;
	}
	public final void onClick(DialogInterface dialog, int whichButton) {
	    activity.removeDialog(1);
	}
}
