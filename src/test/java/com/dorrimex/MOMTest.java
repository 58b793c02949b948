/*
 * Exercises MOM under Robolectric against the stubbed store, Play Games and UnityPlayer, and reads
 * each answer back from the messages UnityPlayer keeps. setUp gives every test a new activity and
 * so a new store, stocks four products, then runs doInit and doUpdatePrice before the test body.
 * doUpdatePrice names only gem, sword and vip. Payments go through only after buy() switches
 * setPaying on.
 */
package com.dorrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.samsung.android.sdk.iap.lib.constants.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MOMTest {
    private Activity activity;
    private IapHelper store;
    private MOM mom;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both UnityPlayer fields are static and outlive a test. The message list is cleared so
        // that message() counts only this test's sends.
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
        // getInstance keys its single store on the application, so each test's new activity gets
        // an empty catalogue.
        store = IapHelper.getInstance(activity);
        store.addProduct(new ProductVo("gem", "item", true, 0.99, "USD"));
        store.addProduct(new ProductVo("sword", "item", false, 2.5, "EUR"));
        store.addProduct(new ProductVo("vip", "subscription", false, 4.99, "USD"));
        // The store sells this product, but setUp's doUpdatePrice leaves it out.
        store.addProduct(new ProductVo("unloaded", "item", true, 1, "USD"));
        mom = new MOM();
        mom.doInit(1);
        mom.doUpdatePrice("{\"gem\":0,\"sword\":0,\"vip\":0}");
    }

    /** The JSON of a message that the game got, counted back from the last (0). */
    private static JSONObject message(int back) throws Exception {
        String line = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1 - back);
        // Each line looks like "MOM.OnCallback {...}". The JSON starts after the first space,
        // which neither the object name nor the method name contains.
        return new JSONObject(line.substring(line.indexOf(' ') + 1));
    }

    private static JSONObject last() throws Exception {
        return message(0);
    }

    private String answer(int callback) throws Exception {
        JSONObject msg = last();
        assertEquals(callback, msg.getInt("callback"));
        // A missing data object prints as "null" through String.valueOf. A failed call therefore
        // compares as "null", and an empty answer as "{}".
        return String.valueOf(msg.optJSONObject("data"));
    }

    private List<OwnedProductVo> owned(String type) {
        List<OwnedProductVo> owned = new ArrayList<>();
        // The stub answers inside the call, so the list is filled before it is returned.
        store.getOwnedList(type, (error, list) -> owned.addAll(list));
        return owned;
    }

    private void buy(String storeID, int type) {
        // The store refuses every payment until this flag is on, and it stays on for the rest of
        // the test.
        store.setPaying(true);
        mom.doPurchases("{\"type\":" + type + ",\"storeID\":\"" + storeID + "\"}", 9);
    }

    @Test
    public void startUpAnswersTheConfig() throws Exception {
        mom.doInit(7);
        assertEquals("samsung", new JSONObject(answer(7)).getString("TypeName"));
        // A second MOM, built after the Play Games leaderboard metadata is removed, must still
        // report the samsung type.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("google.play.leaderboards");
        new MOM().doInit(8);
        assertEquals("samsung", new JSONObject(answer(8)).getString("TypeName"));
    }

    @Test
    public void loadPricesSendsTheKnownProductsPrices() throws Exception {
        mom.doUpdatePrice("{\"gem\":0,\"nope\":0}");
        // nope is not in the catalogue, so only gem's price comes back, as the currency code and
        // two decimals.
        assertEquals("{\"event\":\"IAP.Update\",\"data\":{\"gem\":\"USD 0.99\"}}", last().toString());
    }

    @Test
    public void buy() throws Exception {
        // Paying is still off here, so the store refuses and the game gets its callback with no
        // data. Input that is not JSON gets the same answer.
        mom.doPurchases("{\"type\":0,\"storeID\":\"gem\"}", 2);
        assertEquals("null", answer(2));
        mom.doPurchases("not json", 3);
        assertEquals("null", answer(3));

        // The store would take payment for unloaded. Its only difference from gem is that
        // doUpdatePrice never listed it, yet the test expects a refusal and nothing owned.
        buy("unloaded", 0);
        assertEquals("null", answer(9));
        assertTrue(owned("item").isEmpty());

        buy("gem", 0);
        // A successful purchase sends two messages: first the callback with payType, then an
        // iap_success event. That is why the callback sits one back from the last message.
        assertEquals("{\"callback\":9,\"data\":{\"payType\":\"samsung\"}}", message(1).toString());
        assertEquals("iap_success", last().getString("event"));
        // The event's iap field is a JSON string, matched exactly including key order. It carries
        // the store's random order id, which owned() reads back from the store.
        assertEquals("{\"amount\":0.99,\"currency\":\"USD\",\"item\":\"gem\",\"orderId\":\"" + owned("item").get(0).getOrderId()
                + "\"}", last().getJSONObject("data").getString("iap"));

        // Type 2 buys a subscription, and the event becomes sub_success.
        buy("vip", 2);
        assertEquals("sub_success", last().getString("event"));
    }

    @Test
    public void finishAPurchase() throws Exception {
        // Finishing gem before it has been bought fails with no data.
        mom.doConsumable("{\"type\":0,\"storeID\":\"gem\"}", 2);
        assertEquals("null", answer(2));

        buy("gem", 0);
        // Type 0 consumes: gem leaves the owned list, and the answer is an empty object.
        mom.doConsumable("{\"type\":0,\"storeID\":\"gem\"}", 3);
        assertEquals("{}", answer(3));
        assertTrue(owned("item").isEmpty());

        buy("sword", 1);
        // Type 1 acknowledges instead: sword stays owned and is now marked acknowledged.
        mom.doConsumable("{\"type\":1,\"storeID\":\"sword\"}", 4);
        assertEquals("{}", answer(4));
        assertEquals(HelperDefine.AcknowledgedStatus.ACKNOWLEDGED, owned("item").get(0).getAcknowledgedStatus());
    }

    @Test
    public void restoreListsAndConsumesOwnedConsumables() throws Exception {
        buy("gem", 0);
        buy("sword", 1);
        // gem is consumable, so the restore lists it in Result and removes it from the store.
        // sword is not consumable, so it is neither listed nor removed.
        mom.doQueryPurchases("{}", 5);
        assertEquals("{\"payType\":\"samsung\",\"Result\":[\"gem\"]}", answer(5));
        assertEquals("[sword]", owned("item").stream().map(ProductVo::getItemId).toList().toString());
    }

    @Test
    public void checkSubscription() throws Exception {
        // A product id the store does not know fails with no data.
        mom.doCheckSubscription("{\"storeID\":\"nope\"}", 2);
        assertEquals("null", answer(2));
        mom.doCheckSubscription("{\"storeID\":\"vip\"}", 3);
        assertEquals("{\"payType\":\"samsung\",\"IsAvailable\":false,\"Result\":[]}", answer(3));

        // After the purchase, the first check lists vip in Result. A repeated check still reports
        // IsAvailable true but gives an empty Result.
        buy("vip", 2);
        mom.doCheckSubscription("{\"storeID\":\"vip\"}", 4);
        assertEquals("{\"payType\":\"samsung\",\"IsAvailable\":true,\"Result\":[\"vip\"]}", answer(4));
        mom.doCheckSubscription("{\"storeID\":\"vip\"}", 5);
        assertEquals("{\"payType\":\"samsung\",\"IsAvailable\":true,\"Result\":[]}", answer(5));
    }

    @Test
    public void exitAsksAndQuitFinishes() {
        mom.doExit();
        // The dialog is built on the UI thread, so the main looper must run before it exists.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit Game?", shadowOf(dialog).getMessage());
        // The negative button closes the dialog and leaves the activity running. The positive one
        // below finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        mom.doExit();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leaderboards() {
        LeaderboardsClient boards = PlayGames.getLeaderboardsClient(activity);
        // The test expects MOM to turn the game's name best_score into this board id.
        String boardId = "CgkIexample_best_score";
        mom.doInitLeaderboard();
        shadowOf(Looper.getMainLooper()).idle();
        // The first MOM records nothing for this report, while the same calls on the newly
        // initialised MOM below do record it.
        mom.doReportLeaderboard("best_score", "5");
        assertNull(boards.getBestScore(boardId));

        mom.doShowLeaderboard("best_score");
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, shown.getAction());
        assertEquals(boardId, shown.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));

        // A second MOM in the same application gets the same Play Games clients, so its submitted
        // score shows through boards.
        MOM restarted = new MOM();
        restarted.doInit(2);
        restarted.doInitLeaderboard();
        shadowOf(Looper.getMainLooper()).idle();
        restarted.doReportLeaderboard("best_score", "5");
        assertEquals(Long.valueOf(5), boards.getBestScore(boardId));
        // A name with no mapping opens the screen of all leaderboards instead.
        restarted.doShowLeaderboard("unmapped");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LeaderboardsClient.ACTION_SHOW_ALL_LEADERBOARDS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
