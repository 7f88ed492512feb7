// Stand-in for Google Play Billing's ProductDetails: a product found by queryProductDetailsAsync.
package com.android.billingclient.api;

public class ProductDetails {

    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
