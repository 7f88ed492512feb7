/*
 * Shows the list of sales orders, where each row is an order row id from MainActivity.dc and the
 * adapter looks up that order's number, customer, status and date every time the row is bound. A
 * tap on a row passes the id and its order_no to the hosting activity through Callback, which
 * onAttach requires the activity to implement. The share, email and print icons on a row each
 * build a plain-text summary with createBody, which also reads the line items and the customer's
 * shipping address. The list is loaded in onCreateView and reloaded on every onResume, with a new
 * adapter each time.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SalesOrderListFragment extends Fragment {
    /**
     * Set in onAttach, which runs before onCreateView, so it is in place before any row can be
     * tapped.
     */
    Callback mListener;
    private ListView mListView;
    /**
     * Holds order row ids in list order, so a ListView position indexes straight into it. It is
     * static, so every instance of this fragment shares and reassigns the same list.
     */
    private static List<String> mSalesOrders = new ArrayList<>();
    /**
     * Holds the transaction ids of the order that createBody summarised last; each call to
     * createBody overwrites it.
     */
    private static List<String> mSalesOrderTxns = new ArrayList<>();
    private SalesOrderListAdapter mListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the supplier list layout; only its ListView is used here.
        View v = inflater.inflate(R.layout.supplier_list, container, false);
        mListView = (ListView) v.findViewById(R.id.supplier_list_view);
        // Runs after mListView is assigned, because initializeView returns at once while the list
        // view is null.
        initializeView();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // If the cast fails, the exception is rethrown with a message that names the required
            // interface.
            mListener = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement SalesOrderListFragment.Callback");
        }
    }

    private void initializeView(){
        if (mListView == null) return;
        // Loads the order row ids that back the adapter and the click handler below.
        mSalesOrders = MainActivity.dc.getSalesOrderReport();
        mListAdapter = new SalesOrderListAdapter(getActivity(),
                R.layout.purchase_order_list_item, mSalesOrders);
        mListView.setAdapter(mListAdapter);
        // The click reads mSalesOrders at tap time, so after refreshAdapter reassigns the list,
        // the position indexes into the new list.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // pass the order id together with its order no
                mListener.onItemSelected( mSalesOrders.get(position), MainActivity.dc.getSalesOrderColumnInfo("order_no", mSalesOrders.get(position)) );
            }
        });
        // A transparent selector means a press adds no highlight, so the status background set in
        // getView stays visible.
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Implemented by the hosting activity, which receives the order row id and its order_no for a
     * tapped row.
     */
    public static interface Callback {
        public void onItemSelected(String orderId, String orderNo);
    }

    /**
     * Builds the plain-text order summary used by the share, email and print actions. With details
     * true it also adds customer, date, status, product ids, shipping address and notes. Any
     * exception is only logged, so the caller gets the text built up to that point.
     */
    private String createBody(String id, String orderNo, boolean details){
        // The text is built up step by step; a failure at any step leaves only what was added
        // before it.
        String body = "";
        float amount;

        try{
            //customer header
            body += getString(R.string.addSalesOrderLbl) + " #: " + orderNo + "\n";

            if(details) {
                body += getString(R.string.customer) + " " + MainActivity.dc.getSalesOrderColumnInfo("customer_name", id) + "\n" ;
                body += getString(R.string.date) + " " + MainActivity.dc.getSalesOrderColumnInfo("date", id) + "\n";
                // field_1 is "1" once the order is delivered
                String status = MainActivity.dc.getSalesOrderColumnInfo("field_1", id);
                // Any value other than "1", including an empty one, is shown as the created
                // status.
                if ( status.equalsIgnoreCase("1") )
                    status = getString(R.string.deliveredStatus);
                else
                    status = getString(R.string.createdStatus);
                body += getString(R.string.orderStatus) + " " + status + "\n";
            }
            body += "********************\n";
            //txn list
            String txnID, prodID, prodName = "", qty, price;
            // Numbers the line items from 1 in the order the transactions are returned.
            int i = 1;

            // Line items are looked up by order number (orderNo), while the order's own columns use
            // the row id.
            mSalesOrderTxns = MainActivity.dc.getSalesOrderTxns(orderNo);
            // Each transaction id leads to its product id, then to the product name, then to the
            // price and quantity stored on that transaction.
            for (String s : mSalesOrderTxns){
                txnID = s;
                prodID = MainActivity.dc.getSalesOrderTxnColumnInfo("product_id", txnID);
                prodName = MainActivity.dc.getColumnInfo("name", prodID);
                price = MainActivity.dc.getSalesOrderTxnColumnInfo("order_price", txnID);
                qty = MainActivity.dc.getSalesOrderTxnColumnInfo("order_qty", txnID);

                // Worked example: qty "3" and price "2.5" give 7.5, printed as "7.5". A value that
                // is not numeric throws NumberFormatException, which the outer catch logs, so the
                // body stops after the previous item.
                amount = Float.parseFloat(qty) * Float.parseFloat(price);
                body += i + ") Item : " + prodName + "\n";
                if(details)
                    body += "Product ID : " + prodID + "\n";

                body += "Quantity : " + qty + "\n";
                // The currency string is read from shared preferences under the key "currency"
                // each time it is printed.
                body += "Unit Price : " + Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()), "currency")+ " " + price + "\n";
                body += "Amount : " + Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()), "currency")+ " " + amount + "\n\n";
                i++;
            }

            String tax = MainActivity.dc.getSalesOrderColumnInfo("total_tax", id );
            // An empty tax value is replaced by "0", so the tax line always shows an amount.
            if ( tax.equalsIgnoreCase("") || tax.isEmpty() )
                tax = "0";
            // The total is printed as stored on the order; it is not recomputed from the line
            // amounts above.
            String totalAmount = MainActivity.dc.getSalesOrderColumnInfo("total_amount", id);

            body += "********************\n";
            body += getString(R.string.tax) + " " + Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()), "currency")+ " " + tax + "\n";
            body += getString(R.string.total) + " : " + Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()), "currency")+ " " + totalAmount;
            // Terms
            body += "\n********************\n";
            body += getString(R.string.term) + " " + MainActivity.dc.getSalesOrderColumnInfo("term", id);

            if(details){
                //shipping address

                String supplierRowID = MainActivity.dc.getSupplierIDFromName("_id", MainActivity.dc.getSalesOrderColumnInfo("customer_name", id));
                // The customer name is matched to a supplier/customer row id; when there is no
                // match, the shipping address section is left out.
                if(!supplierRowID.isEmpty() && !supplierRowID.equalsIgnoreCase("")) {
                    body += "\n********************\n";
                    body += getString(R.string.shippingAddress) + "\n";
                    body += getAvailableShippingAddress(supplierRowID);

                }
                // Notes
                String notes = MainActivity.dc.getSalesOrderColumnInfo("notes", id);
                // The notes section is added only when the order has non-empty notes.
                if(!notes.isEmpty() && !notes.equalsIgnoreCase("")){
                    body += "********************\n";
                    body += getString(R.string.supplierNotes) + " : " + MainActivity.dc.getSalesOrderColumnInfo("notes", id);
                }
            }
            body += "                                                            ";
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return body;
    }

    private String getAvailableShippingAddress(String supplierRowID){
        String msg = "";
        if(MainActivity.dc.getSupplierCustomerColumnInfo("shipping_add_line1", supplierRowID)!= null)
            msg += MainActivity.dc.getSupplierCustomerColumnInfo("shipping_add_line1", supplierRowID) + " ";
        if(MainActivity.dc.getSupplierCustomerColumnInfo("shipping_add_line2", supplierRowID)!= null)
            msg += MainActivity.dc.getSupplierCustomerColumnInfo("shipping_add_line2", supplierRowID) + "\n";
        if(MainActivity.dc.getSupplierCustomerColumnInfo("shipping_city", supplierRowID)!= null)
            msg += MainActivity.dc.getSupplierCustomerColumnInfo("shipping_city", supplierRowID) + " ";
        if(MainActivity.dc.getSupplierCustomerColumnInfo("shipping_pincode", supplierRowID)!= null)
            msg += MainActivity.dc.getSupplierCustomerColumnInfo("shipping_pincode", supplierRowID) + "\n";
        if(MainActivity.dc.getSupplierCustomerColumnInfo("shipping_state", supplierRowID)!= null)
            msg += MainActivity.dc.getSupplierCustomerColumnInfo("shipping_state", supplierRowID) + " ";
        if(MainActivity.dc.getSupplierCustomerColumnInfo("shipping_country", supplierRowID)!= null)
            msg += MainActivity.dc.getSupplierCustomerColumnInfo("shipping_country", supplierRowID);
        return msg;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the orders each time the fragment returns to the foreground, so changes made
        // elsewhere appear in the list.
        refreshAdapter();
    }

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView purchaseOrderNo;
        TextView supplierName;
        TextView orderStatus;
        TextView orderDate;
        ImageView sms,email,print;
    }

    /**
     * Binds each order row id to a row, wiring its status colour and its share, email and print
     * actions.
     */
    public class SalesOrderListAdapter extends ArrayAdapter<String> {
        public SalesOrderListAdapter(Context context, int textViewResourceId, List<String> salesOrders) {
            super(context, textViewResourceId, salesOrders);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is passed in; a new row is inflated and tagged with a
            // ViewHolder only when convertView is null.
            View v = convertView;
            LayoutInflater li = getActivity().getLayoutInflater();
            ViewHolder holder;
            if (v == null) {
                v = li.inflate(R.layout.purchase_order_list_item, parent, false);
                holder = new ViewHolder();
                holder.purchaseOrderNo = (TextView) v.findViewById(R.id.purchaseOrderNo);
                holder.supplierName = (TextView) v.findViewById(R.id.supplierName);
                holder.orderStatus = (TextView) v.findViewById(R.id.orderStatus);
                holder.orderDate = (TextView) v.findViewById(R.id.orderDate);
                holder.sms = (ImageView) v.findViewById(R.id.sms);
                holder.email = (ImageView) v.findViewById(R.id.email);
                holder.print = (ImageView) v.findViewById(R.id.print);
                v.setTag(holder);
            }else{
                holder = (ViewHolder) v.getTag();
            }
            // If any lookup throws, the rest of this row's binding is skipped and it keeps
            // whatever a recycled view last showed.
            try {
                holder.purchaseOrderNo.setText(MainActivity.dc.getSalesOrderColumnInfo("order_no", mSalesOrders.get(position)));
                holder.supplierName.setText(MainActivity.dc.getSalesOrderColumnInfo("customer_name", mSalesOrders.get(position)));

                String status = MainActivity.dc.getSalesOrderColumnInfo("field_1", mSalesOrders.get(position));
                // Delivered orders get a dark background and other orders get a transparent one;
                // both branches set it because recycled rows keep the colour from their previous
                // order.
                if (status.equalsIgnoreCase("1")){
                    status = getString(R.string.deliveredStatus);
                    v.setBackgroundColor(Color.parseColor("#2F4F4F"));
                }
                else {
                    status = getString(R.string.createdStatus);
                    v.setBackgroundColor(Color.TRANSPARENT);
                }
                holder.orderStatus.setText(status);
                holder.orderDate.setText(MainActivity.dc.getSalesOrderColumnInfo("date", mSalesOrders.get(position)));
                // Declared final so the click listeners below can capture it.
                final String supplierRowID = MainActivity.dc.getSupplierIDFromName("_id", MainActivity.dc.getSalesOrderColumnInfo("customer_name", mSalesOrders.get(position)));
                // The actions are wired only when the order's customer resolves to a
                // supplier/customer row.
                if(!supplierRowID.isEmpty() && !supplierRowID.equalsIgnoreCase("")) {
                    holder.sms.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                // Package names passed to Utils.generateCustomChooserIntent
                                // together with the share intent.
                                String[] filters = new String[]{"com.box.android", "com.dropbox.android", "com.google.android.apps.docs", "com.android.bluetooth","com.google.zxing.client.android","com.srowen.bs.android"};
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.addSalesOrderLbl) + " # " + MainActivity.dc.getSalesOrderColumnInfo("order_no", mSalesOrders.get(position)));
                                // Builds the detailed summary (details true) at click time, so it
                                // reflects the data as it is when tapped.
                                String comment = createBody(mSalesOrders.get(position), MainActivity.dc.getSalesOrderColumnInfo("order_no", mSalesOrders.get(position)), true);
                                shareIntent.putExtra(Intent.EXTRA_TEXT, comment);
                                startActivity(Utils.generateCustomChooserIntent(getActivity(), shareIntent,filters, getString(R.string.sendSOTitle)));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                    });
                    // The email icon is shown only when the customer has an email address;
                    // INVISIBLE hides it but keeps its space in the row layout.
                    if(!MainActivity.dc.getSupplierCustomerColumnInfo("email", supplierRowID).isEmpty()) {
                        holder.email.setVisibility(View.VISIBLE);
                        holder.email.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                // Reads the recipient address at click time from the captured
                                // supplier row id.
                                String[] TO = {MainActivity.dc.getSupplierCustomerColumnInfo("email", supplierRowID)};
                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                emailIntent.setType("message/rfc822");
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.addSalesOrderLbl) + " # " + MainActivity.dc.getSalesOrderColumnInfo("order_no", mSalesOrders.get(position)));
                                String comment = createBody(mSalesOrders.get(position), MainActivity.dc.getSalesOrderColumnInfo("order_no", mSalesOrders.get(position)), true);
                                emailIntent.putExtra(Intent.EXTRA_TEXT, comment);
                                startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
                            }
                        });
                    }else
                        holder.email.setVisibility(View.INVISIBLE);
                    holder.print.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view){
                            // Writes the detailed summary to a file named after the order number
                            // plus ".txt", so order_no "SO-5" gives "SO-5.txt".
                            Utils.generateNoteOnSD(getActivity(), MainActivity.dc.getSalesOrderColumnInfo("order_no", mSalesOrders.get(position)) + ".txt", createBody(mSalesOrders.get(position), MainActivity.dc.getSalesOrderColumnInfo("order_no", mSalesOrders.get(position)), true));
                        }
                    });

                } else {
                    // A recycled row drops the actions of the order it showed before.
                    holder.sms.setOnClickListener(null);
                    // The share and print icons stay visible but have no listener, while the email
                    // icon is hidden.
                    holder.email.setVisibility(View.INVISIBLE);
                    holder.print.setOnClickListener(null);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            return v;
        }
    }

    /**
     * Builds a new adapter over a freshly loaded list instead of updating the old one, which needs
     * mListView to be set first; onCreateView runs before onResume calls this method.
     */
    public void refreshAdapter(){
        mSalesOrders = MainActivity.dc.getSalesOrderReport();
        mListAdapter = new SalesOrderListAdapter(getActivity(),
                R.layout.purchase_order_list_item, mSalesOrders);
        mListView.setAdapter(mListAdapter);
        if(mListAdapter != null)
            mListAdapter.notifyDataSetChanged();
    }
}
