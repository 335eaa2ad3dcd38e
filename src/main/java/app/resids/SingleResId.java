/*
 * Holds a single integer resource identifier as a public compile-time constant.
 */
package app.resids;

public final class SingleResId {
    public static final int resId = 2131100462;
}
