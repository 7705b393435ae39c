/*
 * Dialog button handler that ends the whole process at once with exit status 1.
 */
package velnerel.lib;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {
	final ArmActivity activity;
	ExitClickListener(ArmActivity activity_) {
		activity = activity_;
	}
    public final void onClick(DialogInterface dialog, int whichButton) {
    	System.exit(1);
    }
}
