/*
 * Maps an integer billing response code to the constant at that ordinal, so 0 gives RESULT_OK and
 * 3 gives RESULT_BILLING_UNAVAILABLE; negative or out-of-range codes give RESULT_ERROR.
 */
package velnerel.lib;

public enum BillingResult {	
    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR;               // Catch-all error.

    public static BillingResult fromResponseCode(int responseCode) {
        BillingResult[] values = BillingResult.values();
        return responseCode >= 0 && responseCode < values.length ?
                values[responseCode] : RESULT_ERROR;
    }
}
