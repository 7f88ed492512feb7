/*
 * Base screen that sets up subscription billing and routes dictionary view and search intents for
 * the activities extending it. onCreate builds the billing client and starts a connection; when
 * setup finishes, checkHistory reads current subscriptions into shared preferences. New purchases
 * arrive through purchasesUpdatedListener, which hands each SKU to onProductPurchased to
 * acknowledge it and record its plan. The two subscribe handlers look up one product and launch
 * the purchase flow for it. Separately, a VIEW intent opens the first dictionary match through
 * launchWord, and a SEARCH intent forwards its query to SearchActivity; WordAdapter lists words
 * that open the same way when tapped.
 */
package in.dorberia.instantinventory;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

import java.util.List;

public class BaseActivity extends AppCompatActivity {
    /**
     * Starts as the "word" extra (null if absent) and is replaced by the matched word when a VIEW
     * intent finds a match.
     */
    String searchResult = "";
    BillingClient mBillingClient;
    /**
     * In-memory flags set by onProductPurchased. The lasting state is kept in the
     * "inventory_monthly_sub" and "inventory_yearly_sub" preferences.
     */
    boolean mMonthlySubscription = false;
    boolean mYearlySubscription = false;
    /**
     * SKU ids checked in checkHistory; onProductPurchased and the subscribe handlers use the same
     * ids as string literals, so both must change together.
     */
    static final String SKU_MONTHLY_SUB = "monthly_sub";
    static final String SKU_YEARLY_SUB = "yearly_sub";
    static final String SKU_MONTHLY_SUB_NEW = "monthly_sub_new";
    static final String SKU_YEARLY_SUB_NEW = "yearly_sub_new";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The purchase listener has to be given at build time, because it is where
        // launchBillingFlow results arrive. With pending purchases enabled, those reach the
        // listener too, but onProductPurchased acts only once the state is PURCHASED.
        mBillingClient = BillingClient.newBuilder(InstantInventoryLiteApplication.from(this))
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Runs whatever the setup result was; checkHistory itself queries only while
                // isReady() is true.
                checkHistory();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        Intent intent = getIntent();
        searchResult = intent.getStringExtra("word");
        // Only index and null-pointer failures are caught here, such as a VIEW intent with no data
        // or no match list.
        try {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                // The dictionary is loaded from resources before matching, and only the first
                // match opens.
                Dictionary.getInstance().ensureLoaded(getResources());
                String word = intent.getDataString();
                List<Dictionary.Word> match = Dictionary.getInstance().getMatches(word);

                if (!match.isEmpty()) {
                    Dictionary.Word someword = match.get(0);
                    launchWord(someword);
                    searchResult = someword.word;
                }
            } else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                String query = intent.getStringExtra(SearchManager.QUERY);
                Intent startIntent = new Intent();
                startIntent.setClass(this, SearchActivity.class);
                // CLEAR_TOP means that if SearchActivity is already in the task, the screens above
                // it are removed instead of stacking a second copy.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startIntent.putExtra("query", query);
                startActivity(startIntent);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void onProductPurchased(String productId, Purchase purchase) {
        try {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Play Billing refunds purchases that stay unacknowledged, so a new one is
                // acknowledged here; the callback's result is not checked.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase -> {
                    });
                }

                // Monthly ids map to 0 or 1 and yearly ids to 2 or 3. An unknown id leaves -1,
                // which matches no case below, so nothing is shown or stored.
                int plan = -1;

                switch (productId) {
                    case "monthly_sub": {
                        plan = 0;
                        break;
                    }
                    case "monthly_sub_new": {
                        plan = 1;
                        break;
                    }
                    case "yearly_sub": {
                        plan = 2;
                        break;
                    }
                    case "yearly_sub_new": {
                        plan = 3;
                        break;
                    }
                }

                switch (plan) {
                    case 0:
                    case 1:
                        alert(getString(R.string.monthlySubSuccessMsg));
                        mMonthlySubscription = true;
                        // Saving the flag to preferences keeps it after this activity is gone.
                        Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this), "inventory_monthly_sub", mMonthlySubscription);
                        break;
                    case 2:
                    case 3:
                        alert(getString(R.string.annualSubSuccessMsg));
                        mYearlySubscription = true;
                        Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this), "inventory_yearly_sub", mYearlySubscription);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkHistory() {
        try {
            if (mBillingClient.isReady()) {
                // Asks for the subscriptions the account currently owns; the callback may run
                // after this method has returned.
                mBillingClient.queryPurchasesAsync(
                        BillingClient.SkuType.SUBS,
                        (billingResult, list) -> {
                            if (list.size() != 0) {
                                for (Purchase purchase : list) {
                                    for (String productKey : purchase.getSkus()) {
                                        if (productKey.equals(SKU_MONTHLY_SUB) || productKey.equals(SKU_MONTHLY_SUB_NEW) ||
                                                productKey.equals(SKU_YEARLY_SUB) || productKey.equals(SKU_YEARLY_SUB_NEW)) {
                                            mMonthlySubscription = true;
                                            Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this), "inventory_monthly_sub", mMonthlySubscription);
                                        }
                                    }
                                }
                            } else {
                                // With no owned subscriptions, both stored flags are reset to
                                // false.
                                Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this), "inventory_monthly_sub", false);
                                Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this), "inventory_yearly_sub", false);
                            }
                        }
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the billing client after purchase flows. Failed or cancelled results and a null
     * list are ignored. A purchase may carry several SKUs, and each one is passed on with the same
     * Purchase.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, list) -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                for (String sku : purchase.getSkus()) {
                    onProductPurchased(sku, purchase);
                }
            }
        }
    };

    /**
     * Always asks for "monthly_sub_new". The purchase flow starts inside the query callback for
     * each product returned, so a failed query or an empty result shows nothing. The outcome
     * reaches purchasesUpdatedListener.
     */
    public void onMonthlySubButtonClicked() {
        try {
            ImmutableList<QueryProductDetailsParams.Product> productList =
                    ImmutableList.of(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId("monthly_sub_new")
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build());
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder().setProductList(productList).build();

            mBillingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    (billingResult, productDetailsList) -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (ProductDetails productDetails : productDetailsList) {
                                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                        ImmutableList.of(
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        .setProductDetails(productDetails)
                                                        .build());

                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .build();
                                mBillingClient.launchBillingFlow(this, billingFlowParams);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the monthly handler, for "yearly_sub_new".
     */
    public void onYearlySubButtonClicked() {
        try {
            ImmutableList<QueryProductDetailsParams.Product> productList =
                    ImmutableList.of(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId("yearly_sub_new")
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build());
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder().setProductList(productList).build();

            mBillingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    (billingResult, productDetailsList) -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (ProductDetails productDetails : productDetailsList) {
                                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                        ImmutableList.of(
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        .setProductDetails(productDetails)
                                                        .build());

                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .build();
                                mBillingClient.launchBillingFlow(this, billingFlowParams);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Lists dictionary words as two-line rows, word over definition, and acts as its own
     * item-click listener to open the tapped word. It is an inner class because it uses the
     * activity's getSystemService and launchWord.
     */
    public class WordAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        public final List<Dictionary.Word> mWords;
        public final LayoutInflater mInflater;

        public WordAdapter(List<Dictionary.Word> words) {
            mWords = words;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mWords.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TwoLineListItem v;
            // A recycled row is only rebound, which relies on every row having come from
            // createView.
            if (convertView != null) {
                v = (TwoLineListItem) convertView;
            } else {
                v = createView(parent);
            }
            bindView(v, mWords.get(position));
            return v;
        }

        private TwoLineListItem createView(ViewGroup parent) {
            TwoLineListItem item = (TwoLineListItem)
                    mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            // Each definition is cut to one line, ending in an ellipsis when it is too long.
            item.getText2().setSingleLine();
            item.getText2().setEllipsize(TextUtils.TruncateAt.END);
            return item;
        }

        private void bindView(TwoLineListItem item, Dictionary.Word word) {
            TextView text1 = item.getText1();
            text1.setText(word.word);

            TextView text2 = item.getText2();
            text2.setText(word.definition);
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            launchWord(mWords.get(position));
        }
    }

    /**
     * Only the definition is passed on, with the "flag" and "fromHint" extras set to true; the
     * word itself is not sent to UpdateActivity.
     */
    private void launchWord(Dictionary.Word word) {
        try {
            Intent subintent = new Intent();
            subintent.setClass(getApplicationContext(), UpdateActivity.class);
            subintent.putExtra("definition", word.definition);
            subintent.putExtra("flag", true);
            subintent.putExtra("fromHint", true);
            startActivity(subintent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

   /**
    * Simple dialog with a single OK button that just dismisses it; onProductPurchased uses it for
    * purchase success messages.
    */
   void alert(String msg){
       AlertDialog.Builder alert = new AlertDialog.Builder(BaseActivity.this);
       alert.setMessage(msg);
       alert.setNeutralButton("OK", null);
       alert.create().show();
   }

    @Override
    public void onDestroy() {
        // Closes the billing connection started in onCreate, before the activity itself is torn
        // down.
        if(mBillingClient !=null) {
            mBillingClient.endConnection();
        }
        super.onDestroy();
    }

}
