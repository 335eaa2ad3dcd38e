/*
 * Holds two integer resource identifiers as public compile-time constants.
 */
package app.resids;

public final class PairResIds {
    public static final int firstResId = 2131166809;
    public static final int secondResId = 2131166810;
}
