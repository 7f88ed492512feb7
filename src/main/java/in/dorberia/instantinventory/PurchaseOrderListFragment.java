/*
 * Shows every purchase order as a list row and sends the tapped order's row id and order number to
 * the hosting activity through Callback. The rows are built by PurchaseOrderListAdapter from the
 * row ids that MainActivity.dc returns, and each column value is looked up again through dc
 * whenever a row is bound or clicked. Each row has share, email and print buttons that use
 * createBody to turn one order and its transactions into plain text. The static mPurchaseOrders
 * list is shared by the adapter and the click handlers and is replaced on view creation and on
 * each resume. onAttach must run before any click, because mListener is only set there.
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

public class PurchaseOrderListFragment extends Fragment {

    /**
     * Holds purchase order row ids, where index equals list position. It is reassigned rather than
     * mutated, and click handlers read it at click time, so a position always indexes the most
     * recently loaded list.
     */
    private static List<String> mPurchaseOrders = new ArrayList<String>();
    private ListView mListView;
    private PurchaseOrderListAdapter mListAdapter;
    /**
     * Transaction row ids of the order most recently formatted by createBody; each createBody call
     * overwrites it.
     */
    private static List<String> mPurchaseOrderTxns= new ArrayList<String>();
    /**
     * The host activity, cast in onAttach; every row tap is forwarded to it.
     */
    Callback mListener;

    /**
     *  This Interface has a function used to pass purchase order number (DB Row Id) and
     *  Purchase order id from activity to the details fragment
     */
    public interface Callback {
        /**
         * rowId is the purchase order's row id and orderNo is its "order_no" column value.
         */
        public void  onItemSelected(String rowId, String orderNo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the supplier list layout, so the list view is found under the supplier_list_view
        // id.
        View rootView = inflater.inflate(R.layout.supplier_list, container, false);
        mListView = (ListView) rootView.findViewById(R.id.supplier_list_view);
        // Must follow the findViewById above, since initializeView returns without doing anything
        // while mListView is null.
        initializeView();
        return rootView;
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
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // A host that does not implement Callback fails here, at attach time, instead of on
            // the first row tap.
            mListener = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PurchaseOrderListFragment.Callback");
        }

    }

    // Set up the purchase order list
    private void initializeView() {
        if(mListView == null) {
            return;
        }

        // The report is a list of purchase order row ids, not display text; the adapter resolves
        // each column per row.
        mPurchaseOrders = MainActivity.dc.getPurchaseOrderReport();

        mListAdapter =  new PurchaseOrderListAdapter(getActivity(), R.layout.purchase_order_list_item, mPurchaseOrders);

        // Set adapter containing the purchase order list to the listView
        mListView.setAdapter(mListAdapter);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Passes the row id as is and resolves the order number from it with a separate
                // "order_no" lookup.
                mListener.onItemSelected(mPurchaseOrders.get(position), MainActivity.dc.getPurchaseOrderColumnInfo("order_no",mPurchaseOrders.get(position)));

            }
        });


        // Transparent selector so that no item stays highlighted
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

    }

    // Create receipt
    private String createBody (String Id, String orderNo, boolean details) {

        // Starts empty and grows step by step, so if any step throws, the text built so far is
        // returned. With details true, a body for order PO12 starts with the purchase order label,
        // " #: PO12", then supplier, date and status lines.
        String mBody  = "";
        try{
            mBody = getString(R.string.addPurchaseOrderLbl) + " #: " + orderNo + "\n";
            if(details) {
                mBody = mBody +
                        getString(R.string.supplier) + " : " + MainActivity.dc.getPurchaseOrderColumnInfo("supplier_name", Id) + "\n" +
                        getString(R.string.date) + " " + MainActivity.dc.getPurchaseOrderColumnInfo("date", Id) + "\n";

                String orderStatus ;
                // A "field_1" value of "1", compared without case, marks the order as delivered;
                // any other value is shown as created.
                if (MainActivity.dc.getPurchaseOrderColumnInfo("field_1", Id).equalsIgnoreCase("1")) {
                    orderStatus = getString(R.string.deliveredStatus);
                } else {
                    orderStatus = getString(R.string.createdStatus);
                }

                mBody = mBody + getString(R.string.orderStatus) + " " + orderStatus + "\n";

            }

            mBody = mBody + "********************\n";

            // Transactions are looked up by order number, while the header columns above are
            // looked up by row id.
            mPurchaseOrderTxns = MainActivity.dc.getPurchaseOrderTxns(orderNo);
            int i = 1;
            float mAmount;
            String mUnitPrice, mQuantity;
            for (String mTxnRowID : mPurchaseOrderTxns) {
                String mProductId = MainActivity.dc.getPurchaseOrderTxnColumnInfo("product_id", mTxnRowID);
                String mName = MainActivity.dc.getColumnInfo("name",mProductId);
                mUnitPrice  =  MainActivity.dc.getPurchaseOrderTxnColumnInfo("order_price", mTxnRowID);
                mQuantity = MainActivity.dc.getPurchaseOrderTxnColumnInfo("order_qty", mTxnRowID);
                // Amount is quantity times unit price as float; for example "3" and "2.5" give
                // 7.5. A value that is not numeric throws NumberFormatException, which ends the
                // loop and returns the body built so far.
                mAmount = Float.parseFloat(mQuantity) * Float.parseFloat(mUnitPrice);

                // Items are numbered from 1 in the order the transaction list returns them.
                mBody = mBody +
                        i + ") " + "Item : " + mName + "\n";
                // The product id line appears only in detailed bodies.
                if(details) {
                    mBody = mBody + "Product ID : " + mProductId + "\n";
                }
                // The currency symbol is read from shared preferences under the key "currency"
                // each time it is printed.
                mBody = mBody +
                        "Quantity : " + mQuantity + "\n" +
                        "Unit Price : " + Utils.getCurrencyStringFromSharedPreferences(
                                InstantInventoryLiteApplication.from(getActivity()),
                                "currency") + " " + mUnitPrice + "\n" +
                        "Amount : " + Utils.getCurrencyStringFromSharedPreferences(
                                InstantInventoryLiteApplication.from(getActivity()),
                                "currency") + " " + mAmount + "\n";

                mBody = mBody +  "\n";
                i++;
            }

            String mTax = MainActivity.dc.getPurchaseOrderColumnInfo("total_tax", Id);
            // An empty stored tax is shown as "0" so that the tax line always has a value.
            if (mTax.equalsIgnoreCase("")||mTax.isEmpty()) {
                mTax = "0";
            }

            // The total is printed as stored, not added up from the item amounts above.
            String mNetAmount = MainActivity.dc.getPurchaseOrderColumnInfo("total_amount", Id);

            mBody = mBody + "********************\n";
            mBody = mBody +
                    getString(R.string.tax) + " " + Utils.getCurrencyStringFromSharedPreferences(
                    InstantInventoryLiteApplication.from(getActivity()),
                    "currency") + " " + mTax + "\n" +
                    getString(R.string.total) + " : " + Utils.getCurrencyStringFromSharedPreferences(
                    InstantInventoryLiteApplication.from(getActivity()),
                    "currency") + " " + mNetAmount;
            if(details) {
                String mSupplierNotes = MainActivity.dc.getPurchaseOrderColumnInfo("notes", Id);
                // The notes section and its separator are added only when the stored notes are not
                // empty.
                if (!mSupplierNotes.isEmpty() && !mSupplierNotes.equalsIgnoreCase("")) {
                    mBody = mBody + "********************\n";
                    mBody = mBody + getString(R.string.supplierNotes) + " : " +
                            MainActivity.dc.getPurchaseOrderColumnInfo("notes", Id);
                }

            }
            mBody = mBody + "                                                            ";

        } catch (Exception e){
            // Failures are only logged; the caller still gets the partial text.
            e.printStackTrace();
        }

        return mBody;
    }

    /**
     * Updates purchase order list. refreshAdaptor gets called to update the list when
     * the fragment is resumed
     */
    @Override
    public void onResume() {

        super.onResume();
        // Reloads from the database on every resume, so orders added or changed while this
        // fragment was hidden show up.
        refreshAdapter();
    }

    /**
     * Updates purchase order list. refreshAdaptor gets called to update the list when
     * purchase order list is modified
     */
    public void refreshAdapter() {

        // Needs onCreateView to have set mListView. The click listener set in initializeView stays
        // attached and reads the reassigned static list.
        mPurchaseOrders = MainActivity.dc.getPurchaseOrderReport();

        mListAdapter =  new PurchaseOrderListAdapter(getActivity(), R.layout.purchase_order_list_item, mPurchaseOrders);
        // Set adapter containing the purchase order list to the listView
        mListView.setAdapter(mListAdapter);
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }



    /**
     * Cache of the children views for a List view row.
     */
    static class ViewHolder {
        TextView purchaseOrderNo;
        TextView supplierName;
        TextView orderStatus;
        TextView orderDate;
        ImageView sms;
        ImageView email;
        ImageView print;
    }

    /**
     * Array Adapter to show custom view containing image for each row.
     */
    public class PurchaseOrderListAdapter extends ArrayAdapter<String> {

        /**
         * The purchaseOrders list holds purchase order row ids.
         */
        public  PurchaseOrderListAdapter(Context context, int resource, List<String> purchaseOrders) {
            // The list passed here is the same object as mPurchaseOrders at creation time; later
            // reassignment of the field doesn't change this adapter's items.
            super(context, resource, purchaseOrders);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getActivity().getLayoutInflater();

            final ViewHolder viewHolder;
            // A new row is inflated and its child views are cached in a ViewHolder tag only once;
            // recycled rows reuse the tag.
            if(convertView==null){
                convertView = inflater.inflate(R.layout.purchase_order_list_item, parent, false);

                viewHolder = new ViewHolder();

                viewHolder.purchaseOrderNo = (TextView) convertView.findViewById(R.id.purchaseOrderNo);
                viewHolder.supplierName = (TextView) convertView.findViewById(R.id.supplierName);
                viewHolder.orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);
                viewHolder.orderDate = (TextView) convertView.findViewById(R.id.orderDate);
                viewHolder.sms = (ImageView) convertView.findViewById(R.id.sms);
                viewHolder.email = (ImageView) convertView.findViewById(R.id.email);
                viewHolder.print = (ImageView) convertView.findViewById(R.id.print);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Any binding failure is logged, and the row keeps whatever values it held before.
            try{

                viewHolder.purchaseOrderNo.setText(MainActivity.dc.getPurchaseOrderColumnInfo("order_no",mPurchaseOrders.get(position)));
                viewHolder.supplierName.setText(MainActivity.dc.getPurchaseOrderColumnInfo("supplier_name",mPurchaseOrders.get(position)));

                String orderStatus ;
                // Delivered orders get a dark background. Created orders must be reset to
                // transparent because a recycled row may carry the delivered color.
                if (MainActivity.dc.getPurchaseOrderColumnInfo("field_1", mPurchaseOrders.get(position)).equalsIgnoreCase("1")) {
                    orderStatus = getString(R.string.deliveredStatus);
                    convertView.setBackgroundColor(Color.parseColor("#2F4F4F"));
                } else {
                    orderStatus = getString(R.string.createdStatus);
                    convertView.setBackgroundColor(Color.TRANSPARENT);
                }

                viewHolder.orderStatus.setText(orderStatus);
                viewHolder.orderDate.setText(MainActivity.dc.getPurchaseOrderColumnInfo("date", mPurchaseOrders.get(position)));
                // The supplier is linked by name: the order's "supplier_name" is resolved to a
                // supplier "_id", which the email lookup below needs.
                final String supplierRowID = MainActivity.dc.getSupplierIDFromName("_id",MainActivity.dc.getPurchaseOrderColumnInfo("supplier_name",mPurchaseOrders.get(position)));
                // The sms, email and print actions are wired only when the supplier name resolves
                // to a supplier row id. Otherwise a recycled row drops those of its earlier order.
                if (supplierRowID.isEmpty()||supplierRowID.equalsIgnoreCase("")){
                    viewHolder.sms.setOnClickListener(null);
                    viewHolder.email.setVisibility(View.INVISIBLE);
                    viewHolder.print.setOnClickListener(null);
                } else {

                    // position is captured as final, and the order is read from mPurchaseOrders
                    // when the button is clicked, not when the row is bound.
                    viewHolder.sms.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Share the purchase order text, leaving out the listed packages from the chooser
                            try {

                                String[] mPackages = {"com.box.android", "com.dropbox.android", "com.google.android.apps.docs",
                                        "com.android.bluetooth", "com.google.zxing.client.android", "com.srowen.bs.android"};

                                Intent intent = new Intent(Intent.ACTION_SEND);

                                intent.setType("text/plain");
                                // The subject is the purchase order label, " # " and the order
                                // number; the text is the detailed body.
                                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.addPurchaseOrderLbl) + " # " + MainActivity.dc.getPurchaseOrderColumnInfo("order_no",mPurchaseOrders.get(position)));
                                intent.putExtra(Intent.EXTRA_TEXT, createBody(mPurchaseOrders.get(position), MainActivity.dc.getPurchaseOrderColumnInfo("order_no",mPurchaseOrders.get(position)), true));
                                startActivity(Utils.generateCustomChooserIntent(getActivity(), intent, mPackages, getString(R.string.sendPOTitle)));

                            }catch (Exception e) {
                                e.printStackTrace();
                            }



                        }
                    });

                    // The email button is shown and wired only when the supplier has a non-empty
                    // email address; otherwise it is hidden.
                    if (!MainActivity.dc.getSupplierCustomerColumnInfo("email",supplierRowID).isEmpty()) {
                        viewHolder.email.setVisibility(View.VISIBLE);
                        viewHolder.email.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                // The recipient address is read again at click time, so an edit to
                                // the supplier's email is used even without rebinding the row.
                                String[] mSupplierEmailString = {MainActivity.dc.getSupplierCustomerColumnInfo("email",supplierRowID)};

                                // The message/rfc822 type narrows the chooser to apps that handle
                                // email messages.
                                emailIntent.setType("message/rfc822");

                                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mSupplierEmailString);
                                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.addPurchaseOrderLbl) + " # " + MainActivity.dc.getPurchaseOrderColumnInfo("order_no",mPurchaseOrders.get(position)));
                                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,createBody(mPurchaseOrders.get(position), MainActivity.dc.getPurchaseOrderColumnInfo("order_no",mPurchaseOrders.get(position)), true));
                                startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));

                            }
                        });

                    } else {
                        viewHolder.email.setVisibility(View.INVISIBLE);
                    }

                    viewHolder.print.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Saves the detailed body through Utils.generateNoteOnSD under the
                            // file name order number plus ".txt"; for order PO12 that is
                            // "PO12.txt".
                            Utils.generateNoteOnSD(getActivity(),MainActivity.dc.getPurchaseOrderColumnInfo("order_no",mPurchaseOrders.get(position)) + ".txt", createBody(mPurchaseOrders.get(position), MainActivity.dc.getPurchaseOrderColumnInfo("order_no",mPurchaseOrders.get(position)), true));
                        }
                    });

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The row view is returned even when binding threw, so the list always gets a view for
            // each position.
            return convertView;
        }
    }
}
