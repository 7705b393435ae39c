/*
 * Runs UI work on the handler's thread for integer request codes carried in Message.what, with
 * msg.obj holding the optional text argument. GameView's static helpers send codes 9, 300, 8750,
 * 2007, 1000 and 103 through its handler field, so game code running off the main thread can show
 * toasts, dialogs, the text field and store pages. Most cases call back into the held ArmActivity,
 * and a code with no case is ignored.
 */
package velnerel.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import velnerel.game.ToyZ_Google.R;

final class ArmActivityHandler extends Handler {
	final ArmActivity activity;

	ArmActivityHandler(ArmActivity activity_) {
		activity = activity_;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// msg.obj is cast to String, so senders of code 0 must pass text or null.
			Toast toast = Toast.makeText(activity.getApplicationContext(),
					(String) msg.obj, Toast.LENGTH_SHORT);

			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
			break;
		case 2:
			try {
				Intent collabII = new Intent();
				// Cases 2 and 5 start the same activity by explicit package and class name and
				// differ only in the bytes of the URI extra: a fixed search path here, and a
				// product path built from msg.obj in case 5.
				collabII.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				collabII.setClassName("com.skt.skaf.A000Z00040",
						"com.skt.skaf.A000Z00040.A000Z00040");
				collabII.setAction("COLLAB_ACTION");

				byte[] buff = null;
				buff = "SEARCH_ACTION/0/ExampleStudio".getBytes();
				collabII.putExtra("com.skt.skaf.COL.URI", buff);
				collabII.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
				activity.startActivity(collabII);
			} catch (Exception e) {
				Toast.makeText(activity.getApplicationContext(),
						"TStore용 어플이 아닙니다.", Toast.LENGTH_LONG).show();
			}
			break;
		case 5:
			try {
				Intent collabII = new Intent();
				collabII.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				collabII.setClassName("com.skt.skaf.A000Z00040",
						"com.skt.skaf.A000Z00040.A000Z00040");
				collabII.setAction("COLLAB_ACTION");
				byte[] buff = null;
				// Example: an obj of "123" gives the bytes of "PRODUCT_VIEW/123", and a null obj
				// is concatenated as the text "null".
				buff = ("PRODUCT_VIEW/" + (String) msg.obj).getBytes();
				collabII.putExtra("com.skt.skaf.COL.URI", buff);
				collabII.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
				activity.startActivity(collabII);
			} catch (Exception e) {
				Toast.makeText(activity.getApplicationContext(),
						"TStore용 어플이 아닙니다.", Toast.LENGTH_LONG).show();
			}
			break;
		case 8:
			try {
				// Cases 8 and 9 open market: URIs with the VIEW action; when nothing can handle
				// them, the exception is caught and the string resource is shown as a toast.
				Intent goMarketIntent = new Intent("android.intent.action.VIEW");
				goMarketIntent.setData(Uri
						.parse("market://search?q=pub:ExampleStudio"));
				activity.startActivity(goMarketIntent);
			} catch (Exception e) {
				Toast.makeText(activity.getApplicationContext(),
						activity.getString(R.string.strGoogleMsg),
						Toast.LENGTH_LONG).show();
			}
			break;
		case 9:
			try {
				Intent goMarketIntent = new Intent("android.intent.action.VIEW");
				goMarketIntent.setData(Uri.parse("market://details?id="
						+ (String) msg.obj));
				activity.startActivity(goMarketIntent);
			} catch (Exception e) {
				Toast.makeText(activity.getApplicationContext(),
						activity.getString(R.string.strGoogleMsg),
						Toast.LENGTH_LONG).show();
			}
			break;
		case 1:
			activity.processMessage(msg.obj);
			break;
		case 1000:
			activity.onDestroy();
			break;
		case 101:
			// Cases 101 and 102 store msg.obj on the activity before requesting a dialog by id, so
			// the text is already in place when the dialog is asked for; 103 requests one with no
			// text.
			activity.confirmMessage = (String) msg.obj;
			activity.showDialog(998);
			break;
		case 102:
			activity.freeTrialMessage = (String) msg.obj;
			activity.showDialog(900);
			break;
		case 103:
			activity.showDialog(999);
			break;
		case 2007:
			activity.showInterstitialAd();
			break;			
		case 300:
			GameView.inputField.setVisibility(View.VISIBLE);
			// The field is cleared first, so a null obj leaves it empty instead of keeping earlier
			// input.
			GameView.inputField.setText("");
			if (((String) msg.obj) != null) {
				GameView.inputField.setText((String) msg.obj);
			}
			
			InputMethodManager mgr = (InputMethodManager) GameView.context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Focus is requested before showSoftInput because the input method attaches to the
			// focused view.
			GameView.inputField.requestFocus();
			mgr.showSoftInput(GameView.inputField, 0);
			break;
		case 8750:
			// Clears only the text and leaves the field's visibility and the soft keyboard as they
			// are.
			GameView.inputField.setText("");
			break;
		}
	}
}
