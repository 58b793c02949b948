// Stand-in for Samsung's IAP SDK (billing): the purchase id of one consumed purchase.
package com.samsung.android.sdk.iap.lib.vo;

public class ConsumeVo {
    public final String mPurchaseId;

    public ConsumeVo(String purchaseId) {
        mPurchaseId = purchaseId;
    }
}
