/*
 * Runs the plugin's calls in the order a Unity game would make them, under Robolectric, and prints
 * each step. Through UnityPlayer it also prints every message the game would get back. It asserts
 * nothing; its output is there to be read. Paying is never switched on, so the purchase is refused
 * and the restore and subscription check find nothing owned.
 */
package com.dorrimex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: does the Unity scripts' part and prints what the game receives. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        IapHelper store = IapHelper.getInstance(UnityPlayer.currentActivity);
        store.addProduct(new ProductVo("coins_100", "item", true, 0.99, "USD"));
        store.addProduct(new ProductVo("vip_month", "subscription", false, 4.99, "USD"));

        MOM mom = new MOM();
        step("doInit(1)");
        mom.doInit(1);
        step("doUpdatePrice");
        mom.doUpdatePrice("{\"coins_100\":\"\",\"vip_month\":\"\"}");
        step("doPurchases coins_100 (the store answers unpaid)");
        mom.doPurchases("{\"type\":0,\"storeID\":\"coins_100\"}", 2);
        step("doQueryPurchases");
        mom.doQueryPurchases("{}", 3);
        step("doCheckSubscription vip_month");
        mom.doCheckSubscription("{\"storeID\":\"vip_month\"}", 4);
        step("doShowLeaderboard best_score, doReportLeaderboard best_score 1200");
        mom.doShowLeaderboard("best_score");
        // Runs the main looper so that work posted to the UI thread finishes before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        mom.doReportLeaderboard("best_score", "1200");
        // toUri(0) prints the intent's action and extras on one line.
        System.out.println("  board shown: " + shadowOf(UnityPlayer.currentActivity).getNextStartedActivity().toUri(0));
        step("doExit");
        mom.doExit();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("  dialog shown: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        step("MOMApiHelper.getProcessName()");
        System.out.println("  " + MOMApiHelper.getProcessName());
    }

    /**
     * Marks each call in the output so the messages printed after it can be told apart.
     */
    private static void step(String call) {
        System.out.println("-> " + call);
    }
}
