/*
 * Dialog button handler that removes managed dialog 900, so the next showDialog(900) builds it
 * again.
 */
package velnerel.lib;

import android.content.DialogInterface;

final class RemoveDialog900Listener implements  DialogInterface.OnClickListener {
	final ArmActivity activity;
	RemoveDialog900Listener(ArmActivity activity_) {
		activity = activity_;
	}
	public final void onClick(DialogInterface dialog, int whichButton) {
	    activity.removeDialog(900);
	}
}
