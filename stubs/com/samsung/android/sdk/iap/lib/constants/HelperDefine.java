// Stand-in for Samsung's IAP SDK (billing): the constants that MOM uses.
package com.samsung.android.sdk.iap.lib.constants;

public class HelperDefine {
    public enum OperationMode { OPERATION_MODE_PRODUCTION }

    public enum AcknowledgedStatus { ACKNOWLEDGED, NOT_ACKNOWLEDGED }
}
