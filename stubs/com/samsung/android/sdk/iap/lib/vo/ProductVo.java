// Stand-in for Samsung's IAP SDK (billing): a product of the store's catalogue.
package com.samsung.android.sdk.iap.lib.vo;

import java.util.Locale;

public class ProductVo {
    final String mItemId;
    final String mType;
    final boolean mConsumable;
    final double mItemPrice;
    final String mCurrencyCode;

    /** type is "item" or "subscription". */
    public ProductVo(String itemId, String type, boolean consumable, double itemPrice, String currencyCode) {
        mItemId = itemId;
        mType = type;
        mConsumable = consumable;
        mItemPrice = itemPrice;
        mCurrencyCode = currencyCode;
    }

    public String getItemId() {
        return mItemId;
    }

    public String getType() {
        return mType;
    }

    public boolean getIsConsumable() {
        return mConsumable;
    }

    public String getItemPriceString() {
        // Builds text such as "USD 0.99" from the code and price. The SDK's value is the text the
        // store sends.
        return String.format(Locale.US, "%s %.2f", mCurrencyCode, mItemPrice);
    }
}
