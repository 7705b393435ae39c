// Stand-in for the in-app billing helper library's result (store billing can't be had here).
package billing.iab.util;

public class HelperResult {
	int response;
	String message;

	public HelperResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return message + " (response: " + response + ")";
	}
}
