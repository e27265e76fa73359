/*
 * Tests of AppActivity's in-app billing: purchases already owned at start, a purchase launch and
 * its result, and the queue that holds operations while one is running. Owned purchases are placed
 * in IabHelper.OWNED before the game starts.
 */
package com.prilefen.cricket;

import static com.prilefen.cricket.Host.got;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.prilefen.cricket.inappbilling.util.IabHelper;
import com.prilefen.cricket.inappbilling.util.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static void own(String sku) throws Exception {
        // A minimal purchase whose JSON gives the product id and order GPA.1, with signature sig.
        IabHelper.OWNED.addPurchase(new Purchase("{\"productId\":\"" + sku + "\",\"orderId\":\"GPA.1\"}", "sig"));
    }

    /** The SKU that native code is told of when the game starts owning only this purchase. */
    private static String reportedAtStart(String sku) throws Exception {
        own(sku);
        Host.start();
        // Removes the purchase again so the next call starts with only its own; exactly one
        // pending purchase is expected after each start.
        IabHelper.OWNED.erasePurchase(sku);
        assertEquals(1, AppActivity.pendingPurchase.size());
        return got("nativePurchaseCallback").split("\\|")[1];
    }

    @Test
    public void pendingPurchasesAreReportedAtStartWithoutPrefix() throws Exception {
        // The gplay_ prefix is stripped only when text follows it, and a SKU without it passes
        // unchanged. The callback fields are: empty, SKU, purchase JSON, signature, order id.
        assertEquals("coins100", reportedAtStart("gplay_coins100"));
        assertEquals("|coins100|{\"productId\":\"gplay_coins100\",\"orderId\":\"GPA.1\"}|sig|GPA.1", got("nativePurchaseCallback"));
        assertEquals("store|1|bought|coins100|GPA.1||", got("nativeStatsCount"));
        assertEquals("gplay_", reportedAtStart("gplay_"));
        assertEquals("bat", reportedAtStart("bat"));
    }

    @Test
    public void purchaseIsLaunchedWithPrefixAndAnswersUnpaid() {
        ShadowActivity game = shadowOf(Host.start().get());
        // The SKU is sent with gplay_ prepended, under request code 10002. An OK result with no
        // purchase data reports an error with all fields empty.
        AppActivity.purchase("gems");
        ShadowActivity.IntentForResult buy = game.getNextStartedActivityForResult();
        assertEquals("gplay_gems", buy.intent.getStringExtra("sku"));
        assertEquals(10002, buy.requestCode);
        game.receiveResult(buy.intent, Activity.RESULT_OK, new Intent());
        assertEquals("error||||", got("nativePurchaseCallback"));
    }

    @Test
    public void operationsQueueWhileOneRunsAndDrainInOrder() throws Exception {
        ShadowActivity game = shadowOf(Host.start().get());
        // While the first purchase is open, the consume and the second purchase wait. Canceling
        // the first runs the consume and then launches pads.
        AppActivity.purchase("gems");
        ShadowActivity.IntentForResult buy = game.getNextStartedActivityForResult();
        own("gplay_ball");
        AppActivity.consumePurchase("ball");
        AppActivity.purchase("pads");
        assertNull(game.getNextStartedActivityForResult());

        game.receiveResult(buy.intent, Activity.RESULT_CANCELED, null);
        Host.idle();
        assertNull(IabHelper.OWNED.getPurchase("gplay_ball"));
        buy = game.getNextStartedActivityForResult();
        assertEquals("gplay_pads", buy.intent.getStringExtra("sku"));
        game.receiveResult(buy.intent, Activity.RESULT_CANCELED, null);
        Host.idle();
    }
}
