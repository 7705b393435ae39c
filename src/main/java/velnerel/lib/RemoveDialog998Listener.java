/*
 * Dialog button handler that removes managed dialog 998, so the next showDialog(998) builds it
 * again.
 */
package velnerel.lib;

import android.content.DialogInterface;

final class RemoveDialog998Listener implements  DialogInterface.OnClickListener {
	final ArmActivity activity;
	RemoveDialog998Listener(ArmActivity activity_) {
		activity = activity_;
	}
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
	    activity.removeDialog(998);
	}
}
