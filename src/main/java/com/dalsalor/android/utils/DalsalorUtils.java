/*
 * Gives the retry pause in seconds, doubling per attempt: attempt 2 waits 1, attempt 7 waits 32,
 * and attempt 8 onward waits 60.
 */
package com.dalsalor.android.utils;

public final class DalsalorUtils {
    private static final int MAX_DELAY_SECONDS = 60;

    private DalsalorUtils() {
    }

    /**
     * Seconds to wait before retry attempt n (n >= 2): 1, 2, 4, ..., never more than 60.
     */
    public static int getDelayForRetry(int retryAttempt) {
        int exponent = retryAttempt - 2;
        return exponent >= 6 ? MAX_DELAY_SECONDS : 1 << exponent;
    }
}
