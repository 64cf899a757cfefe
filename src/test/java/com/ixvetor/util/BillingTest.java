/*
 * Tests of vcgooglebilling against the PlayStore fake. Before each test the store is cleared, two
 * products (gems and coins) are added and the game is set up; after each test the game is torn
 * down. Billing results arrive as main-looper tasks, so assertions that depend on them follow
 * idle(). The purchase status codes the game receives are read from GameCalls and then cleared by
 * statuses().
 */
package com.ixvetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.PlayStore;
import com.ixvetor.engine.GameCalls;
import com.ixvetor.myteam.gameactivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.bridge.NativeHelper;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private ActivityController<gameactivity> game;

    @Before
    public void startGame() {
        PlayStore.clear();
        PlayStore.addProduct("gems", "€1.99");
        PlayStore.addProduct("coins", "€0.99");
        game = Robolectric.buildActivity(gameactivity.class).setup();
    }

    @After
    public void endGame() {
        game.pause().stop().destroy();
    }

    private static void idle() {
        // Runs every task queued on the main looper, which is where the billing callbacks are
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> statuses() {
        // The whole call log is cleared, not just the status calls, so the next statuses() or
        // matching() only sees calls made after this point.
        List<String> found = GameCalls.matching("vcgooglebilling.setPurchaseStatus");
        GameCalls.calls.clear();
        return found;
    }

    /**
     * Connects and fetches the price for "gems" only, which leaves gems as the one product that
     * startPurchase and the purchase screen accept.
     */
    private void connectAndFetchPrices() {
        vcgooglebilling.connectBillingSystem();
        idle();
        assertEquals(0, vcgooglebilling.queryProductPrices(new String[] {"gems"}));
        idle();
    }

    private static String status(int status) {
        return "vcgooglebilling.setPurchaseStatus(" + status + ")";
    }

    /** The purchase screen as it would open for the product, handed under the key that the screen reads. */
    private vcgooglebilling openPurchaseScreen(String productId) {
        Bundle bundle = new Bundle();
        // The product id goes in as a Serializable under the key NativeHelper.getString(2060).
        bundle.putSerializable(NativeHelper.getString(2060), productId);
        Intent intent = new Intent(game.get(), vcgooglebilling.class).putExtras(bundle);
        return Robolectric.buildActivity(vcgooglebilling.class, intent).create().get();
    }

    @Test
    public void connectingQueriesOwnedPurchasesAndPricesComeInOrderWithTheClosingEntry() {
        // Before connectBillingSystem, a price query returns -1.
        assertEquals(-1, vcgooglebilling.queryProductPrices(new String[] {"gems"}));
        vcgooglebilling.connectBillingSystem();
        statuses();
        // Right after connecting, before the looper runs, the query returns -2.
        assertEquals(-2, vcgooglebilling.queryProductPrices(new String[] {"gems"}));
        idle();
        // Once the looper runs, the game gets statuses 2, 2, 0, 0 in that order.
        assertEquals(Arrays.asList(status(2), status(2), status(0), status(0)), statuses());

        // The query returns 0 even though it contains a blank id, a duplicate and an unknown id.
        assertEquals(0, vcgooglebilling.queryProductPrices(new String[] {"gems", "", "coins", "gems", "none"}));
        idle();
        String closing = NativeHelper.getString(2235);
        // Only gems and coins are reported, each once, in the order asked, at indexes 0 and 1. A
        // closing entry at index 2 then carries NativeHelper.getString(2235) as both its id and
        // its price.
        assertEquals(Arrays.asList("vcgooglebilling.setProductPrice(0, gems, €1.99)", "vcgooglebilling.setProductPrice(1, coins, €0.99)",
                "vcgooglebilling.setProductPrice(2, " + closing + ", " + closing + ")"), GameCalls.matching("vcgooglebilling.setProductPrice"));
    }

    @Test
    public void ownedPurchasesAreReportedCheckedAndConsumed() {
        // The purchase is owned before connecting, so connecting should find it.
        String token = PlayStore.addPurchase("gems", "com.ixvetor.myteam");
        statuses();
        vcgooglebilling.connectBillingSystem();
        idle();
        // When an owned purchase exists, connecting reports 2 and then 1.
        assertEquals(Arrays.asList(status(2), status(1)), statuses());

        // checkPurchase returns 0 for a product with no purchase and 1 for gems. The empty id also
        // returns 1, so "" matches any owned purchase, and each call that matches adds one
        // checkPurchaseResult call.
        assertEquals(0, vcgooglebilling.checkPurchase("coins"));
        assertEquals(1, vcgooglebilling.checkPurchase(""));
        assertEquals(1, vcgooglebilling.checkPurchase("gems"));
        assertEquals(Collections.nCopies(2, "vcgooglebilling.checkPurchaseResult(0, gems, " + token + ", com.ixvetor.myteam)"),
                GameCalls.matching("vcgooglebilling.checkPurchaseResult"));

        // A token that matches no purchase gives -3, and the correct token gives 0. The status 0
        // only arrives after the looper runs, after which nothing is owned and the same token
        // gives -3 again.
        assertEquals(-3, vcgooglebilling.consumePurchase("gems", "unknown"));
        assertEquals(0, vcgooglebilling.consumePurchase("gems", token));
        statuses();
        idle();
        assertEquals(Collections.singletonList(status(0)), statuses());
        assertEquals(0, vcgooglebilling.checkPurchase(""));
        assertEquals(-3, vcgooglebilling.consumePurchase("gems", token));
    }

    @Test
    public void startPurchaseOpensThePurchaseScreenForAKnownProductOnly() {
        vcgooglebilling.connectBillingSystem();
        idle();
        // Being connected is not enough: startPurchase returns -1 until prices have been fetched.
        assertEquals(-1, vcgooglebilling.startPurchase("gems"));
        assertEquals(0, vcgooglebilling.queryProductPrices(new String[] {"gems"}));
        idle();
        statuses();

        // coins exists in the store but its price was never queried, so startPurchase returns -4.
        // gems succeeds, reports status 2 and starts the vcgooglebilling screen.
        assertEquals(-4, vcgooglebilling.startPurchase("coins"));
        assertEquals(0, vcgooglebilling.startPurchase("gems"));
        assertEquals(Collections.singletonList(status(2)), statuses());
        Intent started = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(vcgooglebilling.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void anUnpaidFlowFailsAndClosesTheScreenWhileAPaidOneIsOwned() {
        connectAndFetchPrices();
        statuses();

        // The store does not pay by default, so the flow ends with status 4 and the screen
        // finishes.
        vcgooglebilling unpaid = openPurchaseScreen("gems");
        idle();
        assertTrue(unpaid.isFinishing());
        assertEquals(Collections.singletonList(status(4)), statuses());

        // With payment turned on, the flow reports status 1 and the product counts as owned.
        PlayStore.setPays(true);
        openPurchaseScreen("gems");
        idle();
        assertEquals(Collections.singletonList(status(1)), statuses());
        assertEquals(1, vcgooglebilling.checkPurchase("gems"));
    }

    @Test
    public void withoutAClientOrAConnectionConsumingIsRefusedAndDisconnectingForgetsAll() {
        // With no client yet, consuming returns -1.
        assertEquals(-1, vcgooglebilling.consumePurchase("gems", "token"));
        String token = PlayStore.addPurchase("gems", "com.ixvetor.myteam");
        connectAndFetchPrices();

        // After disconnecting, the earlier purchase no longer counts, and starting or consuming a
        // purchase returns -1.
        vcgooglebilling.disconnectBillingSystem();
        assertEquals(0, vcgooglebilling.checkPurchase(""));
        assertEquals(-1, vcgooglebilling.startPurchase("gems"));
        assertEquals(-1, vcgooglebilling.consumePurchase("gems", token));
    }
}
