// Stand-in for Samsung's IAP SDK (billing): a paid purchase of a product.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVo extends ProductVo {
    private final String mPurchaseId;
    private final String mOrderId;

    public PurchaseVo(ProductVo product, String purchaseId, String orderId) {
        super(product.mItemId, product.mType, product.mConsumable, product.mItemPrice, product.mCurrencyCode);
        mPurchaseId = purchaseId;
        mOrderId = orderId;
    }

    public String getPurchaseId() {
        return mPurchaseId;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public double getItemPrice() {
        return mItemPrice;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public String getJsonString() {
        try {
            // Gives only five fields, while the SDK's string is the store's full JSON for the
            // purchase.
            return new JSONObject().put("mItemId", mItemId).put("mPurchaseId", mPurchaseId).put("mOrderId", mOrderId)
                    .put("mItemPrice", mItemPrice).put("mCurrencyCode", mCurrencyCode).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
