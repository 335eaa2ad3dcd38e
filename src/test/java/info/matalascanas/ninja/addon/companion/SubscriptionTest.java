/*
 * Covers the subscription screen against a billing store that each test fills beforehand. It
 * checks the price line built from a product's offers, a held purchase that makes the user
 * premium, and a free trial whose purchase isn't paid. Products and purchases are held before the
 * screen opens, so the screen finds them when it loads.
 */
package info.matalascanas.ninja.addon.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails;
import com.android.billingclient.api.Purchase;

import app.ui.fragments.ContentListFragment;
import app.ui.fragments.SubscriptionFragment;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SubscriptionTest extends AppTestBase {

    private static SubscriptionOfferDetails offer(String period, String price) {
        // One offer with a single pricing phase; period is an ISO 8601 duration, such as P3D for
        // three days or P1M for one month.
        return new SubscriptionOfferDetails("offer-" + period, Collections.singletonList(new PricingPhase(period, price)));
    }

    private String priceLineFor(SubscriptionOfferDetails... offers) {
        // The store is emptied before each product so that earlier offers don't remain, and a new
        // screen is shown so that it reads the new product.
        BillingClient.clearStore();
        BillingClient.holdProduct(new ProductDetails("premium_subscription", Arrays.asList(offers)));
        activity.replaceFragment(new SubscriptionFragment(), false);
        idle();
        return ((TextView) view(R.id.textViewPrice)).getText().toString();
    }

    @Test
    public void thePriceLineReadsTheProductsOffers() {
        click(R.id.buttonAccept);
        // The button text is checked on the first screen shown after Accept.
        assertEquals("Start free trial", ((Button) view(R.id.buttonStartFreeTrial)).getText().toString());

        // A free P3D phase before a €1.99 P1M one gives the trial sentence with 3 days. A lone P1M
        // gives only the monthly price. An offer with no phases falls back to the general text,
        // even next to a free trial.
        assertEquals("€1.99/month after 3 days FREE trial", priceLineFor(offer("P3D", "Free"), offer("P1M", "€1.99")));
        assertEquals("€1.99/month", priceLineFor(offer("P1M", "€1.99")));
        assertEquals("Press the button to get more info about the subscription's conditions",
                priceLineFor(offer("P3D", "Free"), new SubscriptionOfferDetails("empty", Collections.emptyList())));
    }

    @Test
    public void aPurchaseThatTheStoreHoldsMakesTheUserPremium() {
        // Held before Accept, so the subscription screen already finds the purchase and moves the
        // user on to the list.
        BillingClient.holdPurchase(new Purchase());

        click(R.id.buttonAccept);

        assertTrue(activity.isPremium);
        assertTrue(shown() instanceof ContentListFragment);
    }

    @Test
    public void startFreeTrialEndsUnpaidOnTheList() {
        BillingClient.holdProduct(new ProductDetails("premium_subscription", Collections.singletonList(offer("P1M", "€1.99"))));
        click(R.id.buttonAccept);
        assertTrue(shown() instanceof SubscriptionFragment);

        click(R.id.buttonStartFreeTrial);

        // The store's billing flow answered, unpaid.
        assertEquals("Purchase error", ShadowLog.getLogsForTag("ERROR_BILLING").get(0).msg);
        // An unpaid answer leaves isPremium false but still moves on to the list.
        assertFalse(activity.isPremium);
        assertTrue(shown() instanceof ContentListFragment);
    }
}
