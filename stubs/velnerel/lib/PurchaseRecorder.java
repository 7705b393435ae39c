// Stand-in for an outside purchase/conversion reporting service: nothing is sent anywhere.
package velnerel.lib;

public class PurchaseRecorder {
	public void record(int value) {
	}
}
