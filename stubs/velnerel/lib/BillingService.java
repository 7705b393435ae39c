// Stand-in for the store's old (v2) billing service: the store is not available here.
package velnerel.lib;

import android.os.Bundle;
import android.os.RemoteException;

public class BillingService {
	public static MarketService marketService = new MarketService();

	/** Every request is answered with RESPONSE_CODE 3 (billing unavailable). */
	public static class MarketService {
		public Bundle sendBillingRequest(Bundle request) throws RemoteException {
			Bundle response = new Bundle();
			response.putInt("RESPONSE_CODE", 3);
			return response;
		}
	}
}
