/*
 * Starts the Exchanger library when the activity is created and acts as its listener. It shows a
 * spinner while the library waits and dismisses it once the overlay shows or cannot be shown. The
 * progressDialog field is the state these callbacks share. The back key opens the library's finish
 * screen in place of the default back handling.
 */
package velnerel.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.metaps.Exchanger;
import com.metaps.ExchangerListener;

public class ExchangerActivity extends Activity implements ExchangerListener {
    
    /** Custom progressDialog object to show "loading". */
    private ProgressDialog progressDialog = null;
    
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Exchanger.start(this, "YOUR_METAPS_APP_ID", 3, false);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back press, so super.onKeyDown never sees it.
			Exchanger.showFinishScreen(this, this, false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
    }
    
    /** 
     * Callback that is called when the overlay/exchanger is showed.
     */
    @Override
    public void onShow(Activity activity) {
        // The null check covers an overlay that shows without onStartWaiting having created a
        // dialog first.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
    /** 
     * Callback that is called when failed to prepare for showing the overlay/exchanger.
     */
    @Override
    public boolean onShowNotPossible(Activity activity, int reason) {
        
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Reason codes 0 to 3 get fixed text, and any other value is shown with its number; for
        // example, 7 gives "Cause unknown (7)".
        String reasonText = null;

        if (reason == 1) {
            reasonText = "UI changed";
        } else if (reason == 0) {
            reasonText = "No application to display";
        } else if (reason == 2) {
            reasonText = "All applications to display are installed on this device";
        } else {
            if (reason == 3) {
                reasonText = "Not yet fully loaded";
            } else {
                reasonText = "Cause unknown (" + reason + ")";
            }
        }

        // The toast uses the activity passed in by the library, not this field-less instance's own
        // context.
        Toast.makeText(activity, "Overlay can't be shown : " + reasonText, Toast.LENGTH_SHORT).show();
        
        return false;
    }

    /** 
     * Callback that is called while waiting; shows a loading dialog.
     */
    @Override
    public void onStartWaiting(Activity activity) {
        // A new dialog is built only when none exists or the last one is no longer showing, so
        // repeated waiting callbacks never stack a second spinner.
        if (progressDialog == null || (progressDialog != null && !progressDialog.isShowing())) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Loading...");
            // Because the dialog cannot be cancelled, the spinner stays up until onShow or
            // onShowNotPossible dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /** 
     * Callback that is called when the overlay/exchanger is hidden.
     */
	@Override
	public void onDismiss(Activity activity, int reason) {
		
	}
}
