// Stand-in for Samsung's IAP SDK (billing): the purchase id of one acknowledged purchase.
package com.samsung.android.sdk.iap.lib.vo;

public class AcknowledgeVo {
    public final String mPurchaseId;

    public AcknowledgeVo(String purchaseId) {
        mPurchaseId = purchaseId;
    }
}
