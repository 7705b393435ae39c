/*
 * Dialog button handler that invokes the activity's onDestroy directly on any button press.
 */
package velnerel.lib;

import android.content.DialogInterface;

final class ExitActivityListener implements DialogInterface.OnClickListener {
	final ArmActivity activity;
	ExitActivityListener(ArmActivity activity_) {
		activity = activity_;
	}
    public final void onClick(DialogInterface dialog, int whichButton) {
    	activity.onDestroy();
    }
}
