// Stand-in for Samsung's IAP SDK (billing): a purchase that the player owns.
package com.samsung.android.sdk.iap.lib.vo;

import com.samsung.android.sdk.iap.lib.constants.HelperDefine;

public class OwnedProductVo extends PurchaseVo {
    private final HelperDefine.AcknowledgedStatus mAcknowledgedStatus;

    public OwnedProductVo(PurchaseVo purchase, HelperDefine.AcknowledgedStatus acknowledgedStatus) {
        super(purchase, purchase.getPurchaseId(), purchase.getOrderId());
        mAcknowledgedStatus = acknowledgedStatus;
    }

    public HelperDefine.AcknowledgedStatus getAcknowledgedStatus() {
        return mAcknowledgedStatus;
    }
}
