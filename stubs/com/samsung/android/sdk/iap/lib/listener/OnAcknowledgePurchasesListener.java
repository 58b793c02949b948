// Stand-in for Samsung's IAP SDK (billing): the answer of IapHelper's call.
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.AcknowledgeVo;

import java.util.ArrayList;

public interface OnAcknowledgePurchasesListener {
    void onAcknowledgePurchases(ErrorVo error, ArrayList<AcknowledgeVo> acknowledgeList);
}
