/*
 * fromOrdinal maps 0 to 2 onto the constants in order; any other value, such as -1 or 3, gives
 * CANCELED.
 */
package velnerel.lib;

public enum PurchaseState {
    PURCHASED,
    CANCELED,
    REFUNDED;

    public static PurchaseState fromOrdinal(int ordinalValue) {
        PurchaseState[] values = PurchaseState.values();
        return ordinalValue >= 0 && ordinalValue < values.length ?
                values[ordinalValue] : CANCELED;
    }
}
