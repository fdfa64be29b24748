package app.common.util;

/**
 * Stand-in for the billing service's ad-free purchase, which is not rebuilt here. It answers
 * unpaid; only a test's own call may set the state.
 */
public class AdPolicy {
    private static boolean adFree;

    public boolean isAdFree() {
        return adFree;
    }

    public static void setAdFreeForTest(boolean value) {
        adFree = value;
    }
}
