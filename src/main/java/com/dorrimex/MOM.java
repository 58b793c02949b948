/*
 * Connects a Unity game to the Samsung in-app purchase helper and to Google Play Games
 * leaderboards by overriding MOMBase hooks. Prices must be loaded by doUpdatePrice before any
 * purchase, because doPurchases, doConsumable and doCheckSubscription look products up only in the
 * cached mProductDetails list. A payment goes from startPayment to checkOrder, which stores it in
 * mPurchase so that a later doConsumable can consume or acknowledge it. Results return through
 * doCallback, where null marks failure. Game-side leaderboard ids map to Play Games ids through
 * JSON that doInit reads from manifest metadata.
 */
package com.dorrimex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.samsung.android.sdk.iap.lib.constants.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnAcknowledgePurchasesListener;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.AcknowledgeVo;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MOM extends MOMBase {
    /**
     * Reported as TypeName by getConfig and as payType in every success result.
     */
    protected static final String TYPE_NAME = "samsung";
    /**
     * When this is empty, checkOrder accepts a purchase locally; otherwise the purchase JSON is
     * posted here and only a reply of 1 counts as success.
     */
    private static final String CHECK_IAP_URL = "";

    /**
     * Filled by doUpdatePrice and appended to on every successful price query, so repeated queries
     * can leave duplicates; getProductDetails returns the first match.
     */
    private List<ProductVo> mProductDetails = new ArrayList<>();
    /**
     * Every product passed to doCheckSubscription is added here, and the shown code never removes
     * any; an owned subscription counts if its id matches any entry.
     */
    private List<ProductVo> mVerifyProductDetails = new ArrayList<>();

    private ProductVo mCurrentProductDetails;
    /**
     * Last purchase accepted by checkOrder; cleared when a new payment starts and required by
     * doConsumable.
     */
    private PurchaseVo mPurchase;
    /**
     * Order type from the request JSON: doConsumable consumes type 0 and acknowledges any other
     * type, and checkOrder reports sub_success for type 2 and iap_success otherwise.
     */
    private int mOrderType;

    /**
     * Maps game-side leaderboard ids to Play Games ids; null when the metadata is missing or is
     * not valid JSON.
     */
    private JSONObject leaderboards;
    /**
     * Kept so the sign-in success path in doShowLeaderboard can reopen the requested leaderboard.
     */
    private String leaderboardID;
    /**
     * Written only by asynchronous task results in doInitLeaderboard and doShowLeaderboard, so it
     * stays false until one of those tasks completes.
     */
    private boolean isAuthenticated;
    /**
     * Request code passed to startActivityForResult when a leaderboard screen is opened.
     */
    protected final static int GOOGLE_SHOW_LEADERBOARD = 9004;

    private IapHelper mIapHelper;

    /**
     * Allows only one owned-subscription query at a time; each completion path of that query
     * resets it.
     */
    private boolean isVerifying;
    /**
     * Callback id shared by doPurchases, doQueryPurchases and checkOrder; the latest of these
     * calls decides which id later asynchronous results use.
     */
    private int mCallback;

    /**
     * Builds the feature flags for this store; if a put throws, the partly filled object is still
     * returned.
     */
    @Override
    public JSONObject getConfig() {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("TypeName", TYPE_NAME);
            data.put("IAPEnable", true);
            data.put("IAAEnable", true);
            data.put("FloatAdEnable", false);
            data.put("GoogleLoginEnable", true);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Reads the google.play.leaderboards metadata string and parses it as JSON, then gets the IAP
     * helper in production mode before running the base init. Any failure reading the metadata,
     * including a missing key whose get returns null, is swallowed and leaves leaderboards null.
     */
    @Override
    public void doInit(int callback) {
        String leaderboardStr = null;
        try {
            leaderboardStr = UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA).metaData.get("google.play.leaderboards").toString();
        } catch (Exception e) {
        }
        leaderboards = null;
        if (!TextUtils.isEmpty(leaderboardStr)) {
            try {
                leaderboards = new JSONObject(leaderboardStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mIapHelper = IapHelper.getInstance(UnityPlayer.currentActivity);
        mIapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION);
        super.doInit(callback);
    }

    /**
     * Shows a confirmation dialog: Quit finishes the Unity activity and Cancel only hides the
     * dialog.
     */
    @Override
    public void doExit() {
        MOMUtil.showDialog(UnityPlayer.currentActivity,"Tip","Exit Game?","Quit", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        UnityPlayer.currentActivity.finish();
                    }
                },"Cancel", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MOMUtil.hideDialog();
                    }
                });
    }

    /**
     * Expects JSON with an int type and a string storeID. The storeID must already be cached by
     * doUpdatePrice, or the callback gets null at once. When the payment reports error code 0 with
     * a non-null purchase, checkOrder decides the result; any other outcome reports null.
     */
    @Override
    public void doPurchases(String msg, final int callback) {
        mCallback = callback;
        try {
            JSONObject data = new JSONObject(msg);
            mOrderType = data.getInt("type");
            mCurrentProductDetails = getProductDetails(data.getString("storeID"));
            if (mCurrentProductDetails == null) {
                doCallback(callback, null);
            } else {
                // Clears the previous purchase so doConsumable cannot act on it while this payment
                // is pending.
                mPurchase = null;
                mIapHelper.startPayment(mCurrentProductDetails.getItemId(), new OnPaymentListener() {
                    @Override
                    public void onPayment(ErrorVo error, PurchaseVo purchase) {
                        if (error.getErrorCode() == 0 && purchase != null) {
                            checkOrder(purchase);
                        } else {
                            doCallback(callback, null);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            doCallback(callback, null);
        }
    }

    /**
     * Finishes the purchase stored by checkOrder. It fails with null when there is no stored
     * purchase, the JSON is malformed or the storeID is not cached. If the storeID names a
     * different item than the stored purchase, nothing is consumed or acknowledged, but the
     * callback still gets an empty object.
     */
    @Override
    public void doConsumable(String msg, int callback) {
        if (mPurchase == null) {
            doCallback(callback, null);
            return;
        }
        try {
            JSONObject data = new JSONObject(msg);
            mOrderType = data.getInt("type");
            mCurrentProductDetails = getProductDetails(data.getString("storeID"));
            if (mCurrentProductDetails == null) {
                doCallback(callback, null);
                return;
            }

            if (mPurchase.getItemId().equals(mCurrentProductDetails.getItemId())) {
                // Type 0 is a consumable item; other types are acknowledged instead
                if (mOrderType == 0) {
                    // Consume and acknowledge run asynchronously with empty listeners, so the
                    // callback below is sent without waiting for their result.
                    mIapHelper.consumePurchasedItems(mPurchase.getPurchaseId(), new OnConsumePurchasedItemsListener() {
                        @Override
                        public void onConsumePurchasedItems(ErrorVo error, ArrayList<ConsumeVo> consumeList) {
                        }
                    });
                } else {
                    mIapHelper.acknowledgePurchases(mPurchase.getPurchaseId(), new OnAcknowledgePurchasesListener() {
                        @Override
                        public void onAcknowledgePurchases(ErrorVo error, ArrayList<AcknowledgeVo> acknowledgeList) {
                        }
                    });
                }
            }
            doCallback(callback, new JSONObject());
        } catch (Exception e) {
            e.printStackTrace();
            doCallback(callback, null);
        }
    }

    /**
     * Lists owned items, consumes each consumable one, and returns the consumed ids as the Result
     * array. Non-consumable items are left out. On an error code, or an empty list, Result is an
     * empty array with payType still set, not a null reply.
     */
    @Override
    public void doQueryPurchases(String msg, final int callback) {
        mCallback = callback;
        mIapHelper.getOwnedList("item", new OnGetOwnedListListener() {
            @Override
            public void onGetOwnedProducts(ErrorVo error, ArrayList<OwnedProductVo> ownedList) {
                JSONObject data = new JSONObject();
                try {
                    data.put("payType", TYPE_NAME);
                    JSONArray items = new JSONArray();
                    // ownedList is read only when the error code is 0, and the empty check comes
                    // first.
                    if (error.getErrorCode() == 0 && !ownedList.isEmpty()) {
                        for (OwnedProductVo item : ownedList) {
                            if (item.getIsConsumable()) {
                                items.put(item.getItemId());
                                mIapHelper.consumePurchasedItems(item.getPurchaseId(), new OnConsumePurchasedItemsListener() {
                                    @Override
                                    public void onConsumePurchasedItems(ErrorVo error, ArrayList<ConsumeVo> consumeList) {
                                    }
                                });
                            }
                        }
                    }
                    data.put("Result", items);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Replies through the shared field rather than the parameter, so a doPurchases or
                // doQueryPurchases call made before this result arrives changes where it goes.
                doCallback(mCallback, data);
            }
        });
    }

    /**
     * Adds the requested product to the verify list and, if no check is running, queries owned
     * subscriptions. A call made while a query runs only adds its product, which still takes part
     * in matching when that query's result arrives; the shown code sends the result only to the
     * callback of the call that started the query.
     */
    @Override
    public void doCheckSubscription(String msg, final int callback) {
        try {
            JSONObject data = new JSONObject(msg);
            mCurrentProductDetails = getProductDetails(data.getString("storeID"));
            if (mCurrentProductDetails == null) {
                doCallback(callback, null);
                return;
            }
            mVerifyProductDetails.add(mCurrentProductDetails);

            if (isVerifying) return;
            isVerifying = true;

            mIapHelper.getOwnedList("subscription", new OnGetOwnedListListener() {
                @Override
                public void onGetOwnedProducts(ErrorVo error, ArrayList<OwnedProductVo> ownedList) {
                    if (error.getErrorCode() == 0) {
                        try {
                            JSONObject data = new JSONObject();
                            data.put("payType", TYPE_NAME);
                            JSONArray items = new JSONArray();
                            boolean isAvailable = false;
                            // IsAvailable becomes true if any owned subscription matches a verify
                            // product; Result lists only matches not yet acknowledged, each then
                            // acknowledged asynchronously. Example: owned A already acknowledged
                            // and B not, both verified, gives IsAvailable true and Result
                            // containing only B.
                            for (OwnedProductVo item: ownedList) {
                                if (hasVerifyProduct(item.getItemId())) {
                                    if (item.getAcknowledgedStatus() == HelperDefine.AcknowledgedStatus.NOT_ACKNOWLEDGED) {
                                        items.put(item.getItemId());
                                        mIapHelper.acknowledgePurchases(item.getPurchaseId(), new OnAcknowledgePurchasesListener() {
                                            @Override
                                            public void onAcknowledgePurchases(ErrorVo error, ArrayList<AcknowledgeVo> acknowledgeList) {
                                            }
                                        });
                                    }
                                    isAvailable = true;
                                }
                            }
                            data.put("IsAvailable", isAvailable);
                            data.put("Result", items);
                            isVerifying = false;
                            doCallback(callback, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                            isVerifying = false;
                            doCallback(callback, null);
                        }
                    } else {
                        isVerifying = false;
                        doCallback(callback, null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            doCallback(callback, null);
        }
    }

    /**
     * Joins the keys of the product JSON with commas, so keys a and b give "a,b", ignoring their
     * values, and requests those products' details. On success each product is cached for later
     * lookups and its price string is sent in the IAP.Update event keyed by item id; an error or
     * an empty list sends no event.
     */
    @Override
    public void doUpdatePrice(String productJson) {
        try {
            JSONObject objs = new JSONObject(productJson);
            Iterator<String> iters = objs.keys();
            StringBuilder productIDs = new StringBuilder();
            while (iters.hasNext()) {
                productIDs.append(iters.next());
                if (iters.hasNext()) productIDs.append(",");
            }
            mIapHelper.getProductsDetails(productIDs.toString(), new OnGetProductsDetailsListener() {
                @Override
                public void onGetProducts(ErrorVo error, ArrayList<ProductVo> productList) {
                    if (error.getErrorCode() == 0 && !productList.isEmpty()) {
                        // success
                        try {
                            JSONObject prices = new JSONObject();
                            for (ProductVo item: productList) {
                                mProductDetails.add(item);
                                prices.put(item.getItemId(), item.getItemPriceString());
                            }
                            doEvent("IAP.Update", prices);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks Play Games whether a player is already signed in, without prompting, and records the
     * answer; a failed check counts as not authenticated.
     */
    @Override
    public void doInitLeaderboard() {
        PlayGames.getGamesSignInClient(UnityPlayer.currentActivity)
                .isAuthenticated()
                .addOnSuccessListener(new OnSuccessListener<AuthenticationResult>() {
                    @Override
                    public void onSuccess(AuthenticationResult isAuthenticatedResult) {
                        isAuthenticated = isAuthenticatedResult.isAuthenticated();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Failed to determine authentication status
                        isAuthenticated = false;
                    }
                });
    }
    /**
     * When authenticated, opens the mapped leaderboard, or the list of all leaderboards if the id
     * is unmapped or no map was loaded. Otherwise it starts interactive sign-in and, on success,
     * calls itself again with the stored id.
     */
    @Override
    public void doShowLeaderboard(String leaderboardID) {
        this.leaderboardID = leaderboardID;
        if (isAuthenticated) {
            if (leaderboards != null && leaderboards.has(leaderboardID)) {
                PlayGames.getLeaderboardsClient(UnityPlayer.currentActivity)
                        .getLeaderboardIntent(leaderboards.optString(leaderboardID))
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                UnityPlayer.currentActivity.startActivityForResult(intent, GOOGLE_SHOW_LEADERBOARD);
                            }
                        });
            } else {
                PlayGames.getLeaderboardsClient(UnityPlayer.currentActivity)
                        .getAllLeaderboardsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                UnityPlayer.currentActivity.startActivityForResult(intent, GOOGLE_SHOW_LEADERBOARD);
                            }
                        });
            }
        } else {
            PlayGames.getGamesSignInClient(UnityPlayer.currentActivity)
                    .signIn()
                    .addOnSuccessListener(new OnSuccessListener<AuthenticationResult>() {
                        @Override
                        public void onSuccess(AuthenticationResult isAuthenticatedResult) {
                            isAuthenticated = isAuthenticatedResult.isAuthenticated();
                            if (isAuthenticated) {
                                // Uses the field rather than a captured parameter, so if another
                                // request arrives during sign-in, the newest id is shown.
                                doShowLeaderboard(MOM.this.leaderboardID);
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Sign-in failed
                            isAuthenticated = false;
                        }
                    });
        }
    }

    /**
     * Submits only when signed in and the id is mapped; otherwise the score is dropped without
     * notice. value must parse as a long, or parseLong throws NumberFormatException to the caller.
     */
    @Override
    public void doReportLeaderboard(String leaderboardID, String value) {
        if (isAuthenticated) {
            if (leaderboards != null && leaderboards.has(leaderboardID)) {
                PlayGames.getLeaderboardsClient(UnityPlayer.currentActivity)
                        .submitScore(leaderboards.optString(leaderboardID), Long.parseLong(value));
            }
        }
    }

    /**
     * Linear search of the cached products; returns the first item whose id equals productId, or
     * null when the cache is empty or nothing matches.
     */
    private ProductVo getProductDetails(String productId) {
        if (mProductDetails != null && mProductDetails.size() > 0) {
            for (ProductVo item: mProductDetails) {
                if (item != null && productId.equals(item.getItemId())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns true if any product added by doCheckSubscription has this id.
     */
    private boolean hasVerifyProduct(String productId) {
        for (ProductVo item: mVerifyProductDetails) {
            if (item != null && productId.equals(item.getItemId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the purchase, then accepts it locally when CHECK_IAP_URL is empty or asks the server
     * otherwise. On acceptance it sends payType to the callback and reports an event whose iap
     * entry is JSON holding amount, currency, item and orderId.
     */
    private void checkOrder(PurchaseVo purchase) {
        if (purchase == null) {
            doCallback(mCallback, null);
            return;
        }
        mPurchase = purchase;
        if (TextUtils.isEmpty(CHECK_IAP_URL)) {
            JSONObject back = new JSONObject();
            try {
                back.put("payType", TYPE_NAME);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The callback goes out before the event is built, so a failure while reporting cannot
            // turn an accepted purchase into a failed one.
            doCallback(mCallback, back);
            try {
                JSONObject iapInfo = new JSONObject();
                iapInfo.put("amount", mPurchase.getItemPrice());
                iapInfo.put("currency", mPurchase.getCurrencyCode());
                iapInfo.put("item", mPurchase.getItemId());
                iapInfo.put("orderId", mPurchase.getOrderId());
                HashMap<String, Object> data = new HashMap<>();
                data.put("iap", iapInfo.toString());
                doReportEvent(mOrderType == 2 ? "sub_success" : "iap_success", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("Purchase", mPurchase.getJsonString());
                MOMUtil.postRequest(CHECK_IAP_URL, json, "UTF-8", new MOMUtil.OnResponseListener() {
                    @Override
                    public void onSuccess(String msg) {
                        try {
                            // The reply must be an integer: 1 accepts, any other number rejects,
                            // and non-numeric text throws and is handled as a rejection.
                            int ret = Integer.parseInt(msg);
                            if (ret == 1) {
                                JSONObject data = new JSONObject();
                                data.put("payType", TYPE_NAME);
                                doCallback(mCallback, data);
                                JSONObject iapInfo = new JSONObject();
                                iapInfo.put("amount", mPurchase.getItemPrice());
                                iapInfo.put("currency", mPurchase.getCurrencyCode());
                                iapInfo.put("item", mPurchase.getItemId());
                                iapInfo.put("orderId", mPurchase.getOrderId());
                                HashMap<String, Object> eventData = new HashMap<>();
                                eventData.put("iap", iapInfo.toString());
                                doReportEvent(mOrderType == 2 ? "sub_success" : "iap_success", eventData);
                            } else {
                                doCallback(mCallback, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            doCallback(mCallback, null);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        doCallback(mCallback, null);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                doCallback(mCallback, null);
            }
        }
    }
}
