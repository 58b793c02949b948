// Stand-in for Samsung's IAP SDK (billing): one store per application, selling
// the products that the example or a test adds; a payment is refused unless a test's own setPaying(true).
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;

import com.samsung.android.sdk.iap.lib.constants.HelperDefine;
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class IapHelper {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_PAYMENT_NOT_COMPLETED = 1;

    private static IapHelper sInstance;

    private final Context mApplication;
    private final Map<String, ProductVo> mCatalogue = new LinkedHashMap<>();
    private final Map<String, PurchaseVo> mOwned = new LinkedHashMap<>();
    private final Set<String> mAcknowledged = new HashSet<>();
    private boolean mPaying;

    private IapHelper(Context application) {
        mApplication = application;
    }

    public static IapHelper getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (sInstance == null || sInstance.mApplication != application) {
            sInstance = new IapHelper(application);
        }
        return sInstance;
    }

    /** The stand-in's own: puts a product on sale. */
    public void addProduct(ProductVo product) {
        mCatalogue.put(product.getItemId(), product);
    }

    /** The stand-in's own, for a test only: whether payments go through. */
    public void setPaying(boolean paying) {
        mPaying = paying;
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
        // the stand-in's store behaves the same in every mode
    }

    public void getProductsDetails(String productIds, OnGetProductsDetailsListener listener) {
        ArrayList<ProductVo> products = new ArrayList<>();
        // An empty id list yields no products in this stub, while Samsung's helper returns every
        // product for an empty string.
        for (String id : productIds.split(",")) {
            if (mCatalogue.containsKey(id)) {
                products.add(mCatalogue.get(id));
            }
        }
        listener.onGetProducts(new ErrorVo(ERROR_NONE), products);
    }

    /**
     * This stub calls the listener at once, inside the call. Samsung's helper binds to the store's
     * service and answers later.
     */
    public void startPayment(String itemId, OnPaymentListener listener) {
        ProductVo product = mCatalogue.get(itemId);
        if (!mPaying || product == null) {
            listener.onPayment(new ErrorVo(ERROR_PAYMENT_NOT_COMPLETED), null);
            return;
        }
        PurchaseVo purchase = new PurchaseVo(product, UUID.randomUUID().toString(), UUID.randomUUID().toString());
        mOwned.put(purchase.getPurchaseId(), purchase);
        listener.onPayment(new ErrorVo(ERROR_NONE), purchase);
    }

    public void consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener) {
        ArrayList<ConsumeVo> consumed = new ArrayList<>();
        for (String id : purchaseIds.split(",")) {
            if (mOwned.remove(id) != null) {
                consumed.add(new ConsumeVo(id));
            }
        }
        listener.onConsumePurchasedItems(new ErrorVo(ERROR_NONE), consumed);
    }

    public void acknowledgePurchases(String purchaseIds, OnAcknowledgePurchasesListener listener) {
        ArrayList<AcknowledgeVo> acknowledged = new ArrayList<>();
        for (String id : purchaseIds.split(",")) {
            if (mOwned.containsKey(id) && mAcknowledged.add(id)) {
                acknowledged.add(new AcknowledgeVo(id));
            }
        }
        listener.onAcknowledgePurchases(new ErrorVo(ERROR_NONE), acknowledged);
    }

    /** type is "item" or "subscription". */
    public void getOwnedList(String type, OnGetOwnedListListener listener) {
        ArrayList<OwnedProductVo> owned = new ArrayList<>();
        for (PurchaseVo purchase : mOwned.values()) {
            // A type of "all" matches nothing in this stub, while Samsung's helper returns every
            // owned product for it.
            if (purchase.getType().equals(type)) {
                owned.add(new OwnedProductVo(purchase, mAcknowledged.contains(purchase.getPurchaseId())
                        ? HelperDefine.AcknowledgedStatus.ACKNOWLEDGED : HelperDefine.AcknowledgedStatus.NOT_ACKNOWLEDGED));
            }
        }
        listener.onGetOwnedProducts(new ErrorVo(ERROR_NONE), owned);
    }
}
