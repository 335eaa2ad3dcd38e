/* Stand-in for Play Billing, which no registry here serves: see BillingClient. */
package com.android.billingclient.api;

/**
 * Holds none of Play Billing's purchase data.
 */
public class Purchase {
}
