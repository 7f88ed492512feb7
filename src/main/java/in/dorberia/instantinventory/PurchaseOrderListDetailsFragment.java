/*
 * Shows one stored purchase order, lets the user edit it while it is open, and can receive it into
 * stock or delete it. initializeView reads the row id and order number from the arguments. It
 * fills the header from getPurchaseOrderColumnInfo, keyed by row id, and the item rows from
 * getPurchaseOrderTxns, keyed by order number, passing each row to setItem. The stored "field_1"
 * value selects the mode: "1" gives the read-only received view through updateDeliveryStatus, and
 * anything else gives an editable date, notes, paid-via and a Save menu item. Item changes go to
 * the database and then refreshView swaps in a fresh instance. Receiving runs inside one database
 * transaction that updates stock, average prices, inventory movements, the order status and an
 * expense entry.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.DecimalDigitsInputFilter;
import in.dorberia.instantinventory.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener so that onClick can open the date picker for mDate; the fragment
 * registers itself on mDate only while the order is still open.
 */
public class PurchaseOrderListDetailsFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = PurchaseOrderListDetailsFragment.class
            .getSimpleName();
    /**
     * Request code passed to startActivityForResult when AddItemListActivity is opened, and
     * matched in onActivityResult before the picked item is inserted.
     */
    public static final int PICK_PURCHASE_ITEM = 222;
    /**
     * Primary key of the order row; every getPurchaseOrderColumnInfo lookup uses it, and the
     * update calls pass it through Integer.parseInt, so it must be numeric.
     */
    private String mRowID;
    /**
     * Order number; unlike mRowID, it is the key that links the order to its item rows, inventory
     * movements and total updates.
     */
    private String mPurchaseOrderNo;
    /**
     * Assigned in onAttach from the hosting activity, which must implement Callback.
     */
    Callback mListener;
    private TextView mTotalAmt;
    private TextView mVatAmt;
    private TextView mDate;
    private TextView mStatus;
    private TextView mOrderNo;
    private TextView mTaxSlab;
    private TextView mVatDesc;
    private TextView mSupplierName;
    private TextView mNotesLbl;
    private TextView mNotes;
    private TextView mDeliveryDate;
    private TextView mPaidViaTxt;
    private TextView mAddItemEdit;
    private ImageView mAddItemImageEdit;
    private EditText mOrderNotesEdtx;
    private AutoCompleteTextView mPaidViaEdtx;
    private LinearLayout mLayout;
    private LinearLayout mDeliveryDateLay;
    private LinearLayout mTermLayout;
    private LinearLayout mAddItemEditLayout;
    private TextView mOpenSinceTxt;


    /**
     * Pattern shared by the date picker output and the expense date. It matches the pattern that
     * initializeView uses to count open days, so the text in mDate stays comparable with today's
     * date.
     */
    private SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Holds the last date picked in the dialog. It starts at the moment the fragment is created,
     * so if the picker is never used, the expense written on receipt carries that creation date.
     */
    private Calendar myCalendar = Calendar.getInstance();
    /**
     * Read by onCreateOptionsMenu to show or hide Save; it is true only for open orders, and each
     * change is followed by invalidateOptionsMenu so the menu is rebuilt.
     */
    private boolean showSaveMenu = false;
    /**
     * Static, so every instance of this fragment shares these lists; each use reassigns them from
     * the database before iterating.
     */
    private static List<String> mPurchaseOrderTxns = new ArrayList<String>();
    private static List<String> mPurchaseOrderTxnsProcess = new ArrayList<String>();
    /**
     * Static array of paid-via suggestions, filled for open orders and handed to mPaidViaAdapter.
     */
    private static String[] mPaidVia;
    private ArrayAdapter<String> mPaidViaAdapter;

    /**
     * Stores the two keys in the arguments bundle under "rowID" and "purchaseOrderNo", which
     * initializeView reads back; arguments survive the framework re-creating the fragment, unlike
     * constructor fields.
     */
    public static PurchaseOrderListDetailsFragment newInstance(String rowID,
                                                               String purchaseOrderNo) {
        PurchaseOrderListDetailsFragment fragment = new PurchaseOrderListDetailsFragment();

        Bundle bundle = new Bundle();
        bundle.putString("rowID", rowID);
        bundle.putString("purchaseOrderNo", purchaseOrderNo);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The framework re-creates fragments through this public no-argument constructor, so data must
     * arrive through newInstance rather than here.
     */
    public PurchaseOrderListDetailsFragment() {
    }

    /**
     * Inflates the layout, binds every view field, then fills them through initializeView; the
     * options menu is enabled last so onCreateOptionsMenu runs for this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.purchase_order_details,
                container, false);

        mNotesLbl = (TextView) rootView.findViewById(R.id.notesTxt);
        mSupplierName = (TextView) rootView.findViewById(R.id.sellerEdt);
        mOrderNo = (TextView) rootView.findViewById(R.id.purchaseOrderNoTxt);
        mDate = (TextView) rootView.findViewById(R.id.dateTextView);
        mTaxSlab = (TextView) rootView.findViewById(R.id.selectTax);
        mVatDesc = (TextView) rootView.findViewById(R.id.vatTxt);
        mVatAmt = (TextView) rootView.findViewById(R.id.vatAmtTxt);
        mTotalAmt = (TextView) rootView.findViewById(R.id.totalAmtTxt);
        mNotes = (TextView) rootView.findViewById(R.id.orderNotes);
        mOrderNotesEdtx = (EditText) rootView.findViewById(R.id.orderNotesEdtx);
        mStatus = (TextView) rootView.findViewById(R.id.statusTxt);
        mDeliveryDate = (TextView) rootView.findViewById(R.id.deliveryDateTxt);
        mPaidViaTxt = (TextView) rootView.findViewById(R.id.paidViaTxt);
        mPaidViaEdtx = (AutoCompleteTextView) rootView.findViewById(R.id.paidViaEdtx);
        mAddItemImageEdit = (ImageView) rootView.findViewById(R.id.addItemImageEdit);
        mAddItemEdit = (TextView) rootView.findViewById(R.id.addItemEdit);
        mLayout = (LinearLayout) rootView.findViewById(R.id.purchaseOrderMainLayout);
        mDeliveryDateLay = (LinearLayout) rootView.findViewById(R.id.deliveryDateLayout);
        mTermLayout = (LinearLayout) rootView.findViewById(R.id.termLayout);
        mAddItemEditLayout = (LinearLayout) rootView.findViewById(R.id.addItemEditLayout);
        // The term section of the shared layout is never used on this screen, whatever the order
        // state.
        mTermLayout.setVisibility(View.GONE);
        mOpenSinceTxt = (TextView)rootView.findViewById(R.id.timeElapsedTxt);

        // Must run after every findViewById above, since it writes into these views and wires
        // their listeners.
        initializeView();

        setHasOptionsMenu(true);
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

    /**
     * Fails fast with a ClassCastException naming the activity if the host does not implement
     * Callback, instead of failing later when mListener is used.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PurchaseOrderListDetailsFragment.Callback");
        }
    }

    /**
     * Fills the screen from the database. If there are no arguments, nothing is loaded and the
     * layout keeps its defaults.
     */
    private void initializeView() {
        mNotesLbl.setText(getString(R.string.supplierNotes) + " :");
        if (getArguments() != null) {
            try {
                // Missing keys fall back to empty strings, so lookups still run but find no row.
                mRowID = getArguments().getString("rowID", "");
                mPurchaseOrderNo = getArguments().getString("purchaseOrderNo",
                        "");
                mOrderNo.setText(MainActivity.dc.getPurchaseOrderColumnInfo(
                        "order_no", mRowID));
                mSupplierName.setText(MainActivity.dc.getPurchaseOrderColumnInfo(
                        "supplier_name", mRowID));
                mDate.setText(MainActivity.dc.getPurchaseOrderColumnInfo(
                        "date", mRowID));

                // The label chosen here also acts as the edit lock: setItem's click handler
                // compares mStatus with createdStatus before offering edit or delete.
                String deliveryStatus;

                //If order is already received
                if ( (MainActivity.dc.getPurchaseOrderColumnInfo(
                        "field_1", mRowID)).equalsIgnoreCase("1")) {
                    deliveryStatus = getString(R.string.deliveredStatus);
                    // Switches the view to read-only and shows the stored delivery date, notes and
                    // paid-via as plain text.
                    updateDeliveryStatus();
                }

                else
                {
                    // Open order: no delivery date yet, an item-add row, a clickable date and
                    // editable notes and paid-via fields.
                    mDeliveryDateLay.setVisibility(View.GONE);
                    deliveryStatus = getString(R.string.createdStatus);
                    mAddItemEditLayout.setVisibility(View.VISIBLE);
                    // The date becomes clickable only here, so received orders cannot have their
                    // date changed through the picker.
                    mDate.setOnClickListener(this);
                    mDate.setTextColor(Color.BLACK);
                    mDate.setBackgroundResource(R.drawable.screen_editext);
                    mNotes.setVisibility(View.GONE);
                    mPaidViaTxt.setVisibility(View.GONE);
                    mOrderNotesEdtx.setText(MainActivity.dc.getPurchaseOrderColumnInfo(
                            "notes", mRowID));
                    mOrderNotesEdtx.setVisibility(View.VISIBLE);
                    // Copies the paid-via suggestion list into an array sized to the list for the
                    // dropdown adapter.
                    mPaidVia = MainActivity.dc.getPaidViaPO().toArray(new String[MainActivity.dc.getPaidViaPO().size()]);
                    mPaidViaAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, mPaidVia);
                    mPaidViaEdtx.setAdapter(mPaidViaAdapter);
                    mPaidViaEdtx.setText(MainActivity.dc.getPurchaseOrderColumnInfo(
                            "field_2", mRowID));
                    mPaidViaEdtx.setVisibility(View.VISIBLE);
                    // Counts how long the order has been open by comparing the order date shown in
                    // mDate with today's date in the same yyyy-MM-dd pattern. The result is cast
                    // to int, and only values above 2 show the label: 3 shows it, 2 does not.
                    Date now = Calendar.getInstance().getTime();
                    String today = new SimpleDateFormat("yyyy-MM-dd").format(now);
                    int openSinceDays = (int) Utils.getDateDiff(new SimpleDateFormat("yyyy-MM-dd"), mDate.getText().toString(), today);

                    if(openSinceDays > 2) {
                        mOpenSinceTxt.setText(getString(R.string.openSince, openSinceDays));
                        mOpenSinceTxt.setVisibility(View.VISIBLE);
                    }

                    // Makes Save visible; invalidateOptionsMenu forces onCreateOptionsMenu to run
                    // again with the new flag.
                    showSaveMenu = true;
                    getActivity().invalidateOptionsMenu();
                }
                mStatus.setText(deliveryStatus);
                // The tax slab name goes into two views; mTaxSlab's text is later passed to
                // getTaxPercent when items are added or edited, so it must hold the stored slab
                // name.
                mTaxSlab.setText(MainActivity.dc.getPurchaseOrderColumnInfo(
                        "tax_slab", mRowID));
                mVatDesc.setText(MainActivity.dc.getPurchaseOrderColumnInfo(
                        "tax_slab", mRowID));
                String vatAmt = MainActivity.dc.getPurchaseOrderColumnInfo(
                        "total_tax", mRowID);
                // An empty stored tax becomes "0" so that Float.parseFloat below does not throw.
                if (vatAmt.equalsIgnoreCase("") || vatAmt.isEmpty()) {
                    vatAmt = "0";
                }

                // The price_decimal_points preference decides whether amounts are shown with or
                // without decimals. Both branches prefix the stored currency string and a space.
                if(Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()), "price_decimal_points"))
                {
                    try
                    {
                        // If parsing the tax fails, the total is not set either, because the
                        // exception skips the next line; the labels then keep their layout text.
                        mVatAmt.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()), "currency") + " " + Utils.doubleToStringWithDecimal(Float.parseFloat(vatAmt)));
                        mTotalAmt.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()), "currency") + " " + Utils.doubleToStringWithDecimal(Float.parseFloat(MainActivity.dc.getPurchaseOrderColumnInfo(
                                "total_amount", mRowID))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    try
                    {
                        mVatAmt.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()), "currency") + " " + Utils.doubleToStringNoDecimal(Float.parseFloat(vatAmt)));
                        mTotalAmt.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()), "currency") + " " + Utils.doubleToStringNoDecimal(Float.parseFloat(MainActivity.dc.getPurchaseOrderColumnInfo(
                                "total_amount", mRowID))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // getting purchase order item details
                try {
                    // Items are looked up by order number, not row id; each returned string is an
                    // item row id.
                    mPurchaseOrderTxns = MainActivity.dc
                            .getPurchaseOrderTxns(mPurchaseOrderNo);

                    // For each item row, the product name comes from the product table through
                    // product_id, while the price and quantity come from the item row itself.
                    for (String purchaseOrderRowID : mPurchaseOrderTxns) {
                        final String productID = MainActivity.dc
                                .getPurchaseOrderTxnColumnInfo("product_id",
                                        purchaseOrderRowID);
                        final String productName = MainActivity.dc
                                .getColumnInfo("name", productID);
                        final String orderPrice = MainActivity.dc
                                .getPurchaseOrderTxnColumnInfo("order_price",
                                        purchaseOrderRowID);
                        final String orderQty = MainActivity.dc
                                .getPurchaseOrderTxnColumnInfo("order_qty",
                                        purchaseOrderRowID);

                        // A non-numeric quantity or price throws inside setItem and lands in the
                        // catch below, so the remaining items are not drawn.
                        setItem(productName, orderPrice, orderQty, purchaseOrderRowID);
                    }
                    // The text and the image both open AddItemListActivity with
                    // PICK_PURCHASE_ITEM; for received orders their row is hidden, so items can
                    // only be added while the order is open.
                    mAddItemEdit.setClickable(true);
                    mAddItemEdit.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(getActivity(),
                                    AddItemListActivity.class);
                            startActivityForResult(intent, PICK_PURCHASE_ITEM);
                        }
                    });

                    mAddItemImageEdit.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(getActivity(),
                                    AddItemListActivity.class);
                            startActivityForResult(intent, PICK_PURCHASE_ITEM);
                        }
                    });

                } catch (Exception e) {
                    // The inner catch keeps the header filled even if loading items fails; the
                    // outer one covers header lookups.
                    Log.e(TAG, "Error: " + e.getMessage());
                }
            } catch (Exception e) {
                Log.e(TAG, "Error: " + e.getMessage());
            }
        }
    }

    /**
     * Adds one item row to the top of mLayout. The line total is quantity times price; for
     * example, quantity "3" and price "2.5" give 7.5, shown in the price view. The raw quantity
     * and price strings appear in the description as stored.
     */
    private void setItem(String name, String price,
                         final String quantity, final String txnRowID) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.po_so_item, null, false);
        // Inserting at index 0 places every row above the existing content, so the items appear in
        // reverse of the order they were read.
        mLayout.addView(v, 0);

        RelativeLayout itemLayout = (RelativeLayout) v
                .findViewById(R.id.po_so_item_parent_layout);
        TextView nameTxt = (TextView) v
                .findViewById(R.id.productNameTextView);
        TextView priceTxt = (TextView) v.findViewById(R.id.priceTextView);
        TextView qtyTxt = (TextView) v
                .findViewById(R.id.productDescTextView);
        nameTxt.setText(name);
        // Edits are allowed only while the status label reads createdStatus; otherwise a toast
        // shows editOrderError.
        itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mStatus.getText().toString()
                        .equalsIgnoreCase(getString(R.string.createdStatus)))
                    showOptionsChooser(txnRowID);
                else {
                    Utils.toast(getActivity(),
                            getString(R.string.editOrderError));
                }
            }
        });
        // Float.parseFloat throws on an empty or non-numeric string. The exception is not caught
        // here, so it reaches the caller.
        float lineTotal = (Float.parseFloat(quantity) * Float
                .parseFloat(price));

        qtyTxt.setText(quantity + " unit at "
                + Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()), "currency") + " " + price
                + " each");
        // The total goes through String.valueOf and back to float before formatting, and the
        // preference picks decimal or whole-number output.
        boolean decimalValue = Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()), "price_decimal_points");

        if (decimalValue) {
            try {
                priceTxt.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()), "currency") + " " + Utils.doubleToStringWithDecimal(Float.parseFloat(String.valueOf(lineTotal))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                priceTxt.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()), "currency") + " " + Utils.doubleToStringNoDecimal(Float.parseFloat(String.valueOf(lineTotal))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method to Delete Purchase Order
     */

    private void deletePurchaseOrder() {
        // Asks for confirmation first. On Delete, the order is removed on a background thread, and
        // onPostExecute then refreshes whichever purchase order list or report fragment is
        // visible.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setIcon(R.drawable.ic_launcher);
        alertDialog.setTitle(R.string.confirmTitle);
        alertDialog.setMessage(R.string.confirmMessage);
        alertDialog.setPositiveButton(R.string.delete_btn,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AsyncTask<String, Boolean, Boolean> deleteTask = new AsyncTask<String, Boolean, Boolean>() {

                            /****
                             * Methode that handles long running task
                             ****/
                            @Override
                            protected Boolean doInBackground(String... params) {
                                try {
                                    MainActivity.dc.deletePurchaseOrder(params[0],
                                            params[1]);
                                    return true;
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }

                                // Reached only when deletePurchaseOrder threw.
                                return false;
                            }

                            /****
                             * Method that is called once long running task
                             * complete
                             ****/
                            @Override
                            protected void onPostExecute(Boolean result) {
                                // Runs on the UI thread whatever the result was, and refreshes the
                                // host screen.
                                try {
                                    /** Refresh the visible list after deletion **/
                                    PurchaseOrderListFragment purchaseOrderListFragment = (PurchaseOrderListFragment) getFragmentManager()
                                            .findFragmentById(
                                                    R.id.purchase_order_list_fragment);
                                    PurchaseOrderReportFragment purchaseOrderReportFragment = (PurchaseOrderReportFragment) getFragmentManager()
                                            .findFragmentById(
                                                    R.id.purchase_order_report_fragment);

                                    // The list fragment is tried first: the details container is
                                    // hidden and the list adapter refreshed. Otherwise a visible
                                    // report fragment gets the same treatment with its own
                                    // container and initializeView. If neither is visible, nothing
                                    // is refreshed.
                                    if (purchaseOrderListFragment != null
                                            && purchaseOrderListFragment
                                            .isVisible()) {
                                        FrameLayout mListDetailsFragmentContainer = (FrameLayout) getActivity()
                                                .findViewById(
                                                        R.id.purchase_order_list_details_fragment_container);
                                        mListDetailsFragmentContainer
                                                .setVisibility(View.GONE);
                                        purchaseOrderListFragment
                                                .refreshAdapter();
                                    } else if (purchaseOrderReportFragment != null
                                            && purchaseOrderReportFragment
                                            .isVisible()) {
                                        FrameLayout mReportDetailsFragmentContainer = (FrameLayout) getActivity()
                                                .findViewById(
                                                        R.id.purchase_order_report_details_fragment_container);
                                        mReportDetailsFragmentContainer
                                                .setVisibility(View.GONE);
                                        purchaseOrderReportFragment
                                                .initializeView();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        try {
                            // Argument order must match params[0] and params[1] in doInBackground.
                            deleteTask.execute(mRowID, mPurchaseOrderNo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // A null listener on Cancel just dismisses the dialog.
        alertDialog.setNegativeButton(R.string.cancel_btn, null).show();
    }

    /**
     * Receives every item of the order into stock in one transaction. Each item's quantity is
     * added to the product's stock, and its price is blended into the product's average price. An
     * inventory movement is recorded, and only if every item succeeds is the order marked
     * received, its edits saved and an expense written.
     */
    private void receiveCompleteOrder() {
        try
        {
            // A stored "1" means the order was already received: the user gets a toast, no
            // transaction is started and nothing is written.
            if ((MainActivity.dc.getPurchaseOrderColumnInfo(
                    "field_1", mRowID)).equalsIgnoreCase("1") || MainActivity.dc.getPurchaseOrderColumnInfo(
                    "field_1", mRowID) == null)
            {
                Utils.toast(InstantInventoryLiteApplication.from(getActivity()),
                        getString(R.string.orderAlreadyReceived));
            }
            else
            {
                // Items are re-read from the database rather than taken from the list drawn on
                // screen, so changes made since the view was built are included.
                mPurchaseOrderTxnsProcess = MainActivity.dc.getPurchaseOrderTxns(mPurchaseOrderNo);
                // With no items the loop never runs, success stays false, and the order is not
                // marked received; the empty transaction is ended without being marked successful.
                boolean success = false;
                // The items and the status are written in one transaction, so an item that fails
                // undoes the ones before it and the order is received whole or not at all.
                MainActivity.dc.db.beginTransaction();

                for (String purchaseOrderRowID : mPurchaseOrderTxnsProcess)
                {
                    final String productID = MainActivity.dc.getPurchaseOrderTxnColumnInfo("product_id", purchaseOrderRowID);
                    final String orderPrice = MainActivity.dc.getPurchaseOrderTxnColumnInfo("order_price", purchaseOrderRowID);
                    final String orderQty = MainActivity.dc.getPurchaseOrderTxnColumnInfo("order_qty", purchaseOrderRowID);
                    // An empty average price is treated as "0" so parsing and the weighted average
                    // still work.
                    String existingPrice = MainActivity.dc.getColumnInfo("avg_price", productID);
                    String existingQuantity;

                    if (existingPrice
                            .equalsIgnoreCase("")
                            || (existingPrice.isEmpty())) {
                        existingPrice = "0";
                    }
                    // existingQuantity holds the current stock quantity read from "quantity_new".
                    // An empty value counts as zero stock.
                    if (MainActivity.dc.getColumnInfo("quantity_new", productID)
                            .isEmpty() || MainActivity.dc.getColumnInfo("quantity_new", productID)
                            .equalsIgnoreCase("")) {
                        existingQuantity = "0";
                    } else {
                        existingQuantity = MainActivity.dc.getColumnInfo("quantity_new", productID);
                    }

                    // For example, 10 units in stock plus an order of 5 gives 15.
                    float newQuantity = (Float.parseFloat(existingQuantity) + Float
                            .parseFloat(orderQty));

                    // Weighted average of the stock already held and the incoming order. For
                    // example, 10 units at 5 plus an order of 5 at 8 gives (10*5 + 5*8) / 15 = 90
                    // / 15 = 6. With no quantity at all the existing price is kept.
                    float newPrice = newQuantity == 0 ? Float.parseFloat(existingPrice) : ((Float
                            .parseFloat(existingQuantity) * Float
                            .parseFloat(existingPrice)) + (Float
                            .parseFloat(orderQty) * Float
                            .parseFloat(orderPrice))) / newQuantity;

                    // Both new values are rounded by formatting them to a string and parsing back.
                    // The price_decimal_points and quantity_decimal_points preferences choose the
                    // decimal or whole-number format, so the stored values follow the precision
                    // those preferences allow.
                    float nNewPrice;
                    float nNewQuantity;

                    boolean decimalValue = Utils.getBooleanFalseFromSharedPreferences(getActivity(), "price_decimal_points");

                    if(decimalValue) {
                        nNewPrice = Float.parseFloat(Utils.doubleToStringWithDecimalNoComma(newPrice));
                    }
                    else {
                        nNewPrice = Float.parseFloat(Utils.doubleToStringNoDecimalNoComma(newPrice));
                    }

                    decimalValue = Utils.getBooleanFalseFromSharedPreferences(getActivity(), "quantity_decimal_points");

                    if(decimalValue) {
                        nNewQuantity = Float.parseFloat(Utils.doubleToStringWithDecimalNoComma(newQuantity));
                    }
                    else {
                        nNewQuantity = Float.parseFloat(Utils.doubleToStringNoDecimalNoComma(newQuantity));
                    }

                    // Long.valueOf throws on an empty "_id". The catch below then skips
                    // setTransactionSuccessful, so endTransaction rolls back every item written so
                    // far.
                    final long _id = Long
                            .valueOf(MainActivity.dc.getColumnInfo("_id", productID));

                    long rowId = -1;
                    long inventoryAmount = -1;
                    // success is reset for each item. It becomes true only when the movement
                    // insert and the stock update both return a value other than -1; the stock
                    // update runs only after the movement insert succeeds.
                    success = false;
                    // INSERT IN INVENTORY MOVEMENT
                    rowId = MainActivity.dc.insertInventoryMovement(productID,
                            orderQty, orderPrice,
                            "IN",
                            MainActivity.dc.getPurchaseOrderColumnInfo(
                                    "supplier_name", mRowID), mPurchaseOrderNo);
                    // INSERT IN INVENTORY
                    if (rowId != -1) {
                        // update Inventory
                        inventoryAmount = MainActivity.dc.stockInInventory(_id, productID,
                                Float.toString(nNewQuantity),
                                String.valueOf(nNewPrice));

                        if (inventoryAmount != -1) {
                            success = true;
                            // reset the item's mail status
                            MainActivity.dc.updateMailStatus((int) _id, 0);
                        }
                    }
                    // Stops at the first failed item. success is then false, the transaction is
                    // never marked successful, and the finally block rolls back earlier items too.
                    if (!success) {
                        break;
                    }
                }

                // The order is marked received, and its notes, date and paid-via saved, only after
                // the loop, and only when every item succeeded.
                if(success)
                {
                    // Status 1 is the "field_1" value that initializeView and the guard above read
                    // as received.
                    MainActivity.dc.updateOrderStatus(Integer.parseInt(mRowID),1);
                    MainActivity.dc.updatePurchaseOrderNotes(Integer.parseInt(mRowID), mOrderNotesEdtx.getText().toString());
                    MainActivity.dc.updatePurchaseOrderDate(Integer.parseInt(mRowID), mDate.getText().toString());
                    MainActivity.dc.updatePurchaseOrderPaidVia(Integer.parseInt(mRowID), mPaidViaEdtx.getText().toString());
                    Utils.toast(InstantInventoryLiteApplication.from(getActivity()),
                            getString(R.string.orderReceived));
                    // Switches the screen to the read-only view while still inside the
                    // transaction, so it reads the delivered timestamp through the same database
                    // connection.
                    updateDeliveryStatus();

                    // Records the order total as an expense, dated from myCalendar, with the
                    // supplier name, the literal payment text "Cash" and the category "PO"; the
                    // paid-via field is not used here.
                    MainActivity.dc.insertIncomeExpense ("Expense" ,
                            fmtDate.format(myCalendar.getTime()),
                            MainActivity.dc.getPurchaseOrderColumnInfo(
                                    "total_amount", mRowID), MainActivity.dc.getPurchaseOrderColumnInfo(
                                    "supplier_name", mRowID), "Cash"
                            , "PO", "For PO #" + mPurchaseOrderNo);
                    // Marked successful only after every write in this block, so an exception from
                    // any of them, including the expense insert, rolls back the whole receipt.
                    MainActivity.dc.db.setTransactionSuccessful();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The check covers the already-received path, where no transaction was begun, as well
            // as the success, failure and exception paths, which all end the one opened above.
            if (MainActivity.dc.db.inTransaction()) {
                MainActivity.dc.db.endTransaction();
            }
        }
    }

    /**
     * Switches the screen to the received, read-only state: it hides the editors, shows the stored
     * notes and paid-via as text, and shows the delivery date. That date is the part of
     * "delivered_timestamp" before the first space, or the whole value if there is none. The click
     * listener and edit styling are removed from the date, and its text is reloaded from the
     * database, so an unsaved picker choice disappears. Save is hidden.
     */
    private void updateDeliveryStatus() {
        try {
            mStatus.setText(getString(R.string.deliveredStatus));
            mDeliveryDateLay.setVisibility(View.VISIBLE);
            String[] deliveredTimestamp = MainActivity.dc.getPurchaseOrderColumnInfo(
                    "delivered_timestamp", mRowID).split(" ");

            mDeliveryDate.setText(deliveredTimestamp[0]);
            mAddItemEditLayout.setVisibility(View.GONE);
            mOrderNotesEdtx.setVisibility(View.GONE);
            mPaidViaEdtx.setVisibility(View.GONE);
            mNotes.setText(MainActivity.dc.getPurchaseOrderColumnInfo("notes", mRowID));
            mNotes.setVisibility(View.VISIBLE);
            mPaidViaTxt.setText(MainActivity.dc.getPurchaseOrderColumnInfo("field_2", mRowID));
            mPaidViaTxt.setVisibility(View.VISIBLE);

            mDate.setOnClickListener(null);
            mDate.setBackgroundResource(0);
            mDate.setTextColor(Color.WHITE);
            mDate.setText(MainActivity.dc.getPurchaseOrderColumnInfo("date", mRowID));

            showSaveMenu = false;
            getActivity().invalidateOptionsMenu();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * The inflated activity_add_supplier menu must contain R.id.itemSave, because its visibility
     * is set without a null check. Items 3 and 4 are added in code and handled in
     * onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.activity_add_supplier,
                menu);

        // The literal ids 3 and 4 must stay distinct from R.id.itemSave and any other id in the
        // inflated menu, since the switch below tells them apart by id alone.
        menu.add(Menu.NONE, 3, 0,
                getString(R.string.receiveCompleteOrder));
        menu.add(Menu.NONE, 4, 0, getString(R.string.deletePurchaseOrder));

        MenuItem saveMenu = menu.findItem(R.id.itemSave);
        saveMenu.setVisible(showSaveMenu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            // Saves notes, date and paid-via as they are on screen without changing the order
            // status; receiving saves the same three fields again.
            case R.id.itemSave:

                //saving data
                try
                {
                    MainActivity.dc.updatePurchaseOrderNotes(Integer.parseInt(mRowID), mOrderNotesEdtx.getText().toString());
                    MainActivity.dc.updatePurchaseOrderDate(Integer.parseInt(mRowID), mDate.getText().toString());
                    MainActivity.dc.updatePurchaseOrderPaidVia (Integer.parseInt(mRowID), mPaidViaEdtx.getText().toString());
                    Utils.toast(InstantInventoryLiteApplication.from(getActivity()),
                            getString(R.string.changesSaved));
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                return true;

            case 3:
                // Receive and delete are offered in both modes; receive guards itself against a
                // second run.
                receiveCompleteOrder();
                return true;

            case 4:
                deletePurchaseOrder();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Method to Show Options Chooser(Edit/Delete Item)
     */

    private void showOptionsChooser(final String txnRowID) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String[] items = {
                getActivity().getString(R.string.editItemLbl),
                getActivity().getString(R.string.deleteItemLbl) };
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0:
                        editItem(txnRowID);
                        break;
                    case 1:
                        deleteItem(txnRowID);
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Method to Edit Item
     **/
    private void editItem(final String txnRowID) {

        // The dialog title is the product name. The shown "value" is the product's average price
        // from the product table, while the prefilled quantity and price come from the item row.
        showQuantityPriceDialog(MainActivity.dc.getColumnInfo("name",
                        MainActivity.dc.getPurchaseOrderTxnColumnInfo(
                                "product_id", txnRowID)),
                MainActivity.dc.getColumnInfo("avg_price",
                        MainActivity.dc.getPurchaseOrderTxnColumnInfo(
                                "product_id", txnRowID)), MainActivity.dc.getPurchaseOrderTxnColumnInfo(
                        "order_qty", txnRowID), MainActivity.dc.getPurchaseOrderTxnColumnInfo(
                        "order_price", txnRowID), txnRowID);
    }

    /**
     * Method to Delete Item
     */

    private void deleteItem(final String txnRowID) {
        // Calls refreshView and then removes the item row through deletePurchaseOrderTxn.
        refreshView();
        MainActivity.dc.deletePurchaseOrderTxn(txnRowID);
    }

    /**
     * Method to show a dialog for editing the quantity and price of an item
     **/
    private void showQuantityPriceDialog(final String product, final String value, String oldQuantity, String oldPrice, final String txnRowID) {

        // Prefills quantity and price for one item. On OK, the item is rewritten with a new line
        // total and tax, and the screen is rebuilt.
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View quantityInset = factory.inflate(R.layout.add_item_prompt, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(quantityInset);
        builder.setTitle(product);
        final EditText mItemQuantityEdtx = (EditText) quantityInset.findViewById(R.id.quantityEdtx);
        final EditText mItemPriceEdtx = (EditText) quantityInset.findViewById(R.id.priceEdtx);
        final TextView avgPriceTxt = (TextView) quantityInset.findViewById(R.id.avgPriceText);

        // Decimal input is enabled only when the preference allows it. The
        // DecimalDigitsInputFilter is built with 99 and the stored number of decimal places, which
        // Integer.parseInt requires to be numeric.
        boolean decimalValue = Utils.getBooleanFalseFromSharedPreferences(getActivity(), "price_decimal_points");

        if (decimalValue) {
            mItemPriceEdtx.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            mItemPriceEdtx.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(
                    99, Integer.parseInt(Utils.getZeroStringFromSharedPreferences(getActivity(), "price_decimal_points_value")))});
        }
        decimalValue = Utils.getBooleanFalseFromSharedPreferences(getActivity(), "quantity_decimal_points");

        if (decimalValue) {
            mItemQuantityEdtx.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            mItemQuantityEdtx.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(
                    99, Integer.parseInt(Utils.getZeroStringFromSharedPreferences(getActivity(), "quantity_decimal_points_value")))});
        }

        mItemQuantityEdtx.setText(oldQuantity);
        mItemPriceEdtx.setText(oldPrice);
        avgPriceTxt.setText(getString(R.string.value)
                + " " + Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()), "currency") + value);
        // The dialog cannot be dismissed by back or outside taps, so it closes only through one of
        // the two buttons; OK uses the errorButton string as its label.
        builder.setCancelable(false)
                .setPositiveButton(getString(R.string.errorButton),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // Empty fields become "0". For example, quantity "4" and price
                                // "2.5" give a total of "10.0". With a 5 percent slab, the tax is
                                // 10.0 * 5 / 100, written as "0.50"; Locale.ENGLISH keeps the
                                // decimal separator a dot whatever the device locale.
                                String orderQty = mItemQuantityEdtx.getText().toString();
                                String orderPrice = mItemPriceEdtx.getText().toString();
                                // As when an item is added, an empty field counts as 0.
                                if (orderQty.isEmpty()) {
                                    orderQty = "0";
                                }
                                if (orderPrice.isEmpty()) {
                                    orderPrice = "0";
                                }
                                // Same formula as when adding an item.
                                String totalTxn =String.valueOf(Float.parseFloat(orderQty) * Float
                                        .parseFloat(orderPrice));

                                String txnGst= String.format(Locale.ENGLISH, "%.2f",
                                        ((Float.parseFloat(totalTxn) * MainActivity.dc.getTaxPercent(mTaxSlab.getText().toString())) / 100));
                                // The order's tax slab is read from mTaxSlab's text, so the tax
                                // follows the slab shown on this screen.
                                MainActivity.dc.editPurchaseOrderTxn(txnRowID, orderQty, orderPrice, totalTxn, txnGst);
                                dialog.cancel();
                                refreshView();

                            }
                        })
                .setNegativeButton(getString(R.string.cancel_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        });
        builder.create().show();
    }

    /**
     * This method gets called on the activity result
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK answer to PICK_PURCHASE_ITEM is handled. The extras "orderPrice",
        // "orderQty" and "productID" come from AddItemListActivity. A missing price or quantity
        // extra makes the string checks throw, and the catch below then drops the item silently.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case (PICK_PURCHASE_ITEM):
                if (resultCode == Activity.RESULT_OK) {
                    try {

                        String orderPrice = data.getStringExtra("orderPrice");
                        if (orderPrice.equalsIgnoreCase("")
                                || (orderPrice.isEmpty())) {
                            orderPrice = "0";
                        }

                        String orderQty = data.getStringExtra("orderQty");
                        if (orderQty.equalsIgnoreCase("")
                                || (orderQty.isEmpty())) {
                            orderQty = "0";
                        }

                        // For example, quantity "3" and price "4" give a total of "12.0"; with an
                        // 18 percent slab, the tax is 12.0 * 18 / 100, written as "2.16".
                        String total = String.valueOf(Float.parseFloat(orderQty) * Float
                                .parseFloat(orderPrice));

                        String taxAmount = String.format(Locale.ENGLISH, "%.2f",
                                ((Float.parseFloat(total) * MainActivity.dc.getTaxPercent(mTaxSlab.getText().toString())) / 100));

                        // The new item is stored under the order number with its quantity, unit
                        // price and tax, and an empty last argument.
                        MainActivity.dc.insertPurchaseOrderTxn(mPurchaseOrderNo,
                                data.getStringExtra("productID"),
                                orderQty,
                                orderPrice,
                                taxAmount, "");

                        // Passes this item's total and tax with the order number to
                        // updatePurchaseOrderTotal.
                        MainActivity.dc.updatePurchaseOrderTotal(total, taxAmount, mPurchaseOrderNo);

                        refreshView();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

    }

    /**
     * Method to refresh View
     */
    private void refreshView() {
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getFragmentManager().beginTransaction().add(getId(), PurchaseOrderListDetailsFragment.newInstance(mRowID, mPurchaseOrderNo)).addToBackStack(null).commit();
        ((FrameLayout) getActivity().findViewById(getId())).setVisibility(View.VISIBLE);
    }

    /**
     * Contract the hosting activity must implement; onAttach enforces it.
     */
    public interface Callback {
        public void onDetailsItemSelected();
    }

    /**
     * Stores the picked date in myCalendar and writes it into mDate as yyyy-MM-dd. monthOfYear is
     * zero-based, like Calendar.MONTH, so it is set without adjustment. The text is what Save and
     * receive write back through updatePurchaseOrderDate.
     */
    DatePickerDialog.OnDateSetListener todaysDate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            mDate.setText(fmtDate.format(myCalendar.getTime()));
        }
    };

    /**
     * Only the date view is registered with this listener. The picker opens at myCalendar's date,
     * which is the last picked date or the creation time, not the order's stored date.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dateTextView:
                new DatePickerDialog(getActivity(), todaysDate, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            default:
                break;
        }

    }
}
