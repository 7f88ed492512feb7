// Stand-in for Google Play Billing's Purchase: a subscription given by a test through
// BillingClient.givePurchaseForTest.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String sku;
    private final String orderId;
    private final String purchaseToken;
    private final long purchaseTime;
    boolean acknowledged;

    Purchase(String sku, String orderId, String purchaseToken, long purchaseTime) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    public List<String> getSkus() {
        return Collections.singletonList(sku);
    }

    /**
     * Fixed at PURCHASED in this stub; Play Billing can also report PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Fixed here; Play Billing reports false after cancellation.
     */
    public boolean isAutoRenewing() {
        return true;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
