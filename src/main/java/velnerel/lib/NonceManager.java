/*
 * Issues random 64-bit nonces from one shared SecureRandom and keeps each in a static set until
 * removeNonce drops it. Membership in knownNonces therefore tells whether a nonce was issued here
 * and not yet removed.
 */
package velnerel.lib;

import java.security.SecureRandom;
import java.util.HashSet;

/**
 * Nonces sent with purchase-information requests; each stays known until it is removed.
 */
final class NonceManager {
    static final SecureRandom random = new SecureRandom();
    static final HashSet<Long> knownNonces = new HashSet<Long>();

    static long generateNonce() {
        long nonce = random.nextLong();
        knownNonces.add(nonce);
        return nonce;
    }

    static void removeNonce(long nonce) {
        knownNonces.remove(nonce);
    }
}
