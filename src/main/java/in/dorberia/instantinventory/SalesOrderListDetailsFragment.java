/*
 * Shows one sales order and lets the user change it while it is still open. onCreateView binds the
 * views, then initializeView reads the order's columns and its line transactions through
 * MainActivity.dc and draws one row per line with setItem. The field_1 column decides the mode:
 * "1" gives a read-only delivered view, and any other value gives an editable view (date, notes,
 * paid-via, line edit and delete, the Save menu). After a line changes in the database,
 * refreshView swaps in a new instance built from the same row ID and order number, so the screen
 * is always redrawn from stored data. Delivery checks stock over all lines, writes stock movements
 * and an income entry, and then switches to the delivered view.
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
import android.view.View.OnClickListener;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The host activity must implement Callback, which onAttach enforces. The fragment must sit
 * directly in a container view, because refreshView uses getId() as that container's ID.
 */
public class SalesOrderListDetailsFragment extends Fragment implements OnClickListener {

	private static final String TAG = "SalesOrderListDetailsFragment";
	/**
	 * Request code for AddItemListActivity. onActivityResult acts only when a result carries this
	 * code together with RESULT_OK.
	 */
	public static final int PICK_SALES_ITEM = 333;

	Callback mListener;

	/**
	 * Static, so every instance shares it. It is rebuilt from getPaidViaSO each time an open order
	 * is shown, and it supplies the paid-via suggestions.
	 */
	private static String[] mPaidVia;
	
	private static final String FIELD_ID = "_id";
	/**
	 * Uses the same yyyy-MM-dd pattern as the order date compared in initializeView. It formats
	 * both the date picked in the picker and the date of the income entry written on delivery.
	 */
	private SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Starts at the moment the fragment is created. Only onDateSet changes its year, month and
	 * day, and receiveCompleteOrder takes it as the income entry date.
	 */
	private Calendar myCalendar = Calendar.getInstance();

	private TextView		mOrderNo;
	private TextView		mCustomerLbl;
	private TextView		mCustomerName;
	private TextView		mDate;
	private TextView		mTaxSlab;
	private TextView		mTermTxt;
	private TextView		mVatDesc;
	private TextView		mVatAmt;
	private TextView		mTotalAmt;
	private TextView		mStatus;
	private TextView		mDeliveryDate;
	private TextView		mNotes;
	private TextView		mNotesLbl;
	private EditText		mOrderNotesEdtx;
	private LinearLayout	mLayout;
	private LinearLayout	mDeliveryDateLay;
	private LinearLayout	mTermLayout;
	private TextView		mPaidViaTxt;
	private AutoCompleteTextView	mPaidViaEdtx;
	private LinearLayout	mAddItemEditLayout;
	private ImageView		mAddItemImageEdit;
	private TextView 		mAddItemEdit;
	private ArrayAdapter<String>	mPaidViaAdapter;

	/**
	 * Static lists shared by all instances. mSalesOrderTxns holds the line IDs drawn on screen.
	 * mSalesOrderTxnsProcess is read again at delivery, so the stock check sees the lines as they
	 * are stored at that moment.
	 */
	private static List<String>	mSalesOrderTxns = new ArrayList<String>();
	private static List<String>	mSalesOrderTxnsProcess = new ArrayList<String>();
	
	/**
	 * mSalesOrderNo keys the line transactions, stock movements and deletion. mRowID keys every
	 * order column read, and it is passed through Integer.parseInt for the update calls.
	 */
	private String 			mSalesOrderNo;
	private String 			mRowID;
	private TextView		mOpenSinceTxt;
	/**
	 * True only while an open order is shown. onCreateOptionsMenu reads it, so each change to it
	 * is followed by invalidateOptionsMenu.
	 */
	private boolean			showSaveMenu = false;

	public interface Callback {
		public void onDetailsItemSelected();
	}

	public SalesOrderListDetailsFragment() {
	}

	/**
	 * Both keys go into the arguments Bundle so the fragment can be recreated with them.
	 * refreshView calls this method with the same pair to rebuild the screen.
	 */
	public static SalesOrderListDetailsFragment newInstance(String rowID, String salesOrderNo) {
		SalesOrderListDetailsFragment fragment = new SalesOrderListDetailsFragment();
		Bundle args = new Bundle();
		args.putString("rowID", rowID);
		args.putString("salesOrderNo", salesOrderNo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The layout is shared with purchase orders. initializeView retitles the labels for a
		// sale, so for example the seller label reads as customer.
		View rootView = inflater.inflate(R.layout.purchase_order_details, container, false);

		mNotesLbl = (TextView) rootView.findViewById(R.id.notesTxt);
		mCustomerLbl = (TextView) rootView.findViewById(R.id.sellerTxt);
		mCustomerName = (TextView) rootView.findViewById(R.id.sellerEdt);
		mOrderNo = (TextView) rootView.findViewById(R.id.purchaseOrderNoTxt);
		mDate = (TextView) rootView.findViewById(R.id.dateTextView);
		mTaxSlab = (TextView) rootView.findViewById(R.id.selectTax);
		mTermTxt = (TextView) rootView.findViewById(R.id.termTxt);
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
		mTermLayout.setVisibility(View.VISIBLE);
		mOpenSinceTxt = (TextView) rootView.findViewById(R.id.timeElapsedTxt);

        // initializeView dereferences the view fields above, so every findViewById must come
        // before this call.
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

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (Callback) activity;
		} catch (ClassCastException e) {
			// Rethrows with a message that names the required interface, so a wrongly wired host
			// fails as soon as it attaches.
			throw new ClassCastException(activity.toString() + " must implement SalesOrderListDetailsFragment.Callback");
		}
	}

	private void initializeView() {

		mNotesLbl.setText(this.getString(R.string.supplierNotes)+" :");
		mCustomerLbl.setText(this.getString(R.string.customer));
		
		// With no arguments nothing is loaded, and the views keep the values from the layout.
		if (getArguments() != null) {
			try {
				mRowID = getArguments().getString("rowID", "");
				mSalesOrderNo = getArguments().getString("salesOrderNo", "");
				
				mOrderNo.setText(MainActivity.dc.getSalesOrderColumnInfo("order_no", mRowID));
				mCustomerName.setText(MainActivity.dc.getSalesOrderColumnInfo("customer_name", mRowID));
				mDate.setText(MainActivity.dc.getSalesOrderColumnInfo("date", mRowID));

				String status;
				// A field_1 value of "1" marks a delivered order. Any other value, including
				// empty, is treated as open and editable.
				if (MainActivity.dc.getSalesOrderColumnInfo("field_1", mRowID).equalsIgnoreCase("1")) {
					status = this.getString(R.string.deliveredStatus);
					updateDeliveryStatus();
				} else {
					mDeliveryDateLay.setVisibility(View.GONE);
					status = this.getString(R.string.createdStatus);
					mAddItemEditLayout.setVisibility(View.VISIBLE);
					mDate.setOnClickListener(this);
					mDate.setTextColor(Color.BLACK);
					mDate.setBackgroundResource(R.drawable.screen_editext);
					mNotes.setVisibility(View.GONE);
					mPaidViaTxt.setVisibility(View.GONE);
					mOrderNotesEdtx.setText(MainActivity.dc.getSalesOrderColumnInfo("notes", mRowID));
					mOrderNotesEdtx.setVisibility(View.VISIBLE);

					// getPaidViaSO is called twice, once to fill the array and once to size it.
					mPaidVia = MainActivity.dc.getPaidViaSO().toArray(new String[MainActivity.dc.getPaidViaSO().size()]);
					mPaidViaAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, mPaidVia);
					mPaidViaEdtx.setAdapter(mPaidViaAdapter);

					mPaidViaEdtx.setText(MainActivity.dc.getSalesOrderColumnInfo("field_2", mRowID));
					mPaidViaEdtx.setVisibility(View.VISIBLE);
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date date = Calendar.getInstance().getTime();
					String today = sdf.format(date);
					
					// Counts from the stored order date to today with one pattern. The result is
					// cast to int, and the open-since label appears only when it is above 2. A
					// difference of 5 shows the label; a difference of 2 keeps it hidden.
					int daysElapsed = (int) Utils.getDateDiff(new SimpleDateFormat("yyyy-MM-dd"), mDate.getText().toString(), today);
					
					if (daysElapsed > 2) {
						mOpenSinceTxt.setText(this.getString(R.string.openSince, daysElapsed));
						mOpenSinceTxt.setVisibility(View.VISIBLE);
					}
					
					showSaveMenu = true;
					getActivity().invalidateOptionsMenu();
				}
				
				mStatus.setText(status);
				mTaxSlab.setText(MainActivity.dc.getSalesOrderColumnInfo("tax_slab", mRowID));
				mVatDesc.setText(MainActivity.dc.getSalesOrderColumnInfo("tax_slab", mRowID));
				mTermTxt.setText(MainActivity.dc.getSalesOrderColumnInfo("term", mRowID));

				// An empty total_tax becomes "0" so the parseFloat below does not throw. If
				// total_amount fails to parse, the catch leaves both amount texts unset.
				String vatAmt = MainActivity.dc.getSalesOrderColumnInfo("total_tax", mRowID);
				if(vatAmt.equalsIgnoreCase("") || vatAmt.isEmpty())
					vatAmt = "0";
				
				// The price_decimal_points preference picks the formatter used for both amounts:
				// the decimal helper when it is set, the no-decimal helper when it is not.
				boolean priceDecimalCheck = Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()),
						"price_decimal_points");
				if(priceDecimalCheck){
					try {
						mVatAmt.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()), "currency") + " "+ 
								Utils.doubleToStringWithDecimal(Float.parseFloat(vatAmt)));
						
						mTotalAmt.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()), "currency") +" " +
								Utils.doubleToStringWithDecimal(Float.parseFloat(MainActivity.dc.getSalesOrderColumnInfo("total_amount", mRowID))));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					try {
						mVatAmt.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()), "currency") + " "+
								Utils.doubleToStringNoDecimal(Float.parseFloat(vatAmt)));
						
						mTotalAmt.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()), "currency") +" " +
								Utils.doubleToStringNoDecimal(Float.parseFloat(MainActivity.dc.getSalesOrderColumnInfo("total_amount", mRowID))));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// setItem inserts each row at index 0. The last line returned therefore ends up on
				// top, and the rows appear in reverse order.
				mSalesOrderTxns = MainActivity.dc.getSalesOrderTxns(mSalesOrderNo);
				for (String salestxn : mSalesOrderTxns) {
					String productID = MainActivity.dc.getSalesOrderTxnColumnInfo("product_id", salestxn);
					String productName = MainActivity.dc.getColumnInfo("name", productID);
					String price = MainActivity.dc.getSalesOrderTxnColumnInfo("order_price", salestxn);
					String quantity = MainActivity.dc.getSalesOrderTxnColumnInfo("order_qty", salestxn);
					setItem(productName, price, quantity, salestxn);
				}
				
				mAddItemEdit.setClickable(true);
				// This listener and the image listener below both start AddItemListActivity for
				// PICK_SALES_ITEM. They are attached in both modes, but updateDeliveryStatus hides
				// their layout for delivered orders.
				mAddItemEdit.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getActivity(), AddItemListActivity.class);
						startActivityForResult(intent, PICK_SALES_ITEM);
					}
				});
				
				mAddItemImageEdit.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getActivity(), AddItemListActivity.class);
						startActivityForResult(intent, PICK_SALES_ITEM);
					}
				});
				
			} catch (Exception e) {
				// Any exception in the load is only logged, and the remaining setup steps are
				// skipped. For example, a failing column read leaves the later views unfilled and
				// no add-item listeners attached.
				Log.e(TAG, "Error: " + e.getMessage());
			}
		}
	}

	/**
	 * Builds one line row and puts it at the top of mLayout. The description repeats the raw
	 * quantity and price strings. The right-hand amount is quantity times price: quantity "3" and
	 * price "2.5" give 7.5, then formatted according to price_decimal_points.
	 */
	private void setItem(String productName, String price, String quantity, final String txnRowID) {

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.po_so_item, null, false);
		mLayout.addView(v, 0);

		RelativeLayout parent = (RelativeLayout) v.findViewById(R.id.po_so_item_parent_layout);
		TextView productNameTxt = (TextView) v.findViewById(R.id.productNameTextView);
		TextView priceTxt = (TextView) v.findViewById(R.id.priceTextView);
		TextView productDescTxt = (TextView) v.findViewById(R.id.productDescTextView);
		productNameTxt.setText(productName);

		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The status is checked by comparing the shown text at click time. Once
				// updateDeliveryStatus sets the delivered text, rows already drawn stop offering
				// edit and delete.
				if(mStatus.getText().toString().equalsIgnoreCase(SalesOrderListDetailsFragment.this.getString(R.string.createdStatus)))
					showOptionsChooser(txnRowID);
				else
					Utils.toast(getActivity(), SalesOrderListDetailsFragment.this.getString(R.string.editOrderError));
			}
		});

		// A non-numeric quantity or price throws here, outside the local try blocks. The exception
		// reaches initializeView's catch, so later rows are not drawn.
		float totalPrice = Float.parseFloat(quantity) * Float.parseFloat(price);
		productDescTxt.setText(quantity + " unit at " + Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()), 
				"currency")+ " " + price + " each");

		boolean priceDecimalCheck = Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()),
				"price_decimal_points");
		if(priceDecimalCheck){
			try {
				priceTxt.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()), 
						"currency")+	" "+ Utils.doubleToStringWithDecimal(Float.parseFloat(String.valueOf(totalPrice))));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			try {
				priceTxt.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()), 
						"currency")+	" "+ Utils.doubleToStringNoDecimal(Float.parseFloat(String.valueOf(totalPrice))));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks for confirmation, deletes the order on a background thread, then refreshes whichever
	 * visible list or report shows orders. Cancel closes the dialog without doing anything.
	 */
	private void deleteSalesOrder() {
		
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
		alt_bld.setIcon(R.drawable.ic_launcher);
		alt_bld.setTitle(R.string.confirmTitle);
		alt_bld.setMessage(R.string.confirmMessage);
		alt_bld.setPositiveButton(R.string.delete_btn, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {

				AsyncTask<String, Boolean, Boolean> deleteTask = new AsyncTask<String, Boolean, Boolean>() {

					@Override
					protected Boolean doInBackground(String... params) {
						try {
							// params[0] is mRowID and params[1] is mSalesOrderNo, in the order
							// passed to execute below.
							MainActivity.dc.deleteSalesOrder(params[0], params[1]);
							return true;
						} catch (Exception e) {
							e.printStackTrace();
						}
						return false;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						// Runs on the UI thread whatever the delete returned. It hides the details
						// container of whichever host fragment is visible and redraws that
						// fragment. If neither is visible, nothing is refreshed.
						try {
							SalesOrderListFragment soFragment = (SalesOrderListFragment) getFragmentManager().findFragmentById(R.id.sales_order_list_fragment);
							SalesOrderReportFragment soReportFragment = (SalesOrderReportFragment) getFragmentManager().findFragmentById(R.id.sales_order_report_fragment);
							
							if (soFragment != null && soFragment.isVisible()) {
								((FrameLayout) getActivity().findViewById(R.id.sales_order_list_details_fragment_container)).setVisibility(View.GONE);
								soFragment.refreshAdapter();
							} else if (soReportFragment != null && soReportFragment.isVisible()) {
								((FrameLayout) getActivity().findViewById(R.id.sales_order_report_details_fragment_container)).setVisibility(View.GONE);
								soReportFragment.initializeView();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};

				try {
					deleteTask.execute(mRowID, mSalesOrderNo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		alt_bld.setNegativeButton(R.string.cancel_btn, null);
		alt_bld.show();
	}

	/**
	 * Delivers the order in two passes. The first checks stock, with lines of the same product
	 * drawing on one running balance in combinedProducts; a product's first line reads
	 * quantity_new, where empty counts as 0. For example, with stock 10 and lines of 6 and 5, the
	 * balance goes 10 → 4, then 4 < 5 marks it short. The second pass, which runs only if nothing
	 * was short, writes the stock changes and the status updates.
	 */
	private void receiveCompleteOrder() {
		
		try {

			// Runs only when the stored status is not already "1" (delivered). Otherwise the user
			// is told the order was already received.
			if(!MainActivity.dc.getSalesOrderColumnInfo("field_1", mRowID).equalsIgnoreCase("1") && MainActivity.dc.getSalesOrderColumnInfo("field_1", mRowID)!=null){

				boolean inventoryUpdateTxnValid = false;
				boolean outOfStockFound = false;
				HashMap<String, Float> combinedProducts = new HashMap<String, Float>();
				mSalesOrderTxnsProcess = MainActivity.dc.getSalesOrderTxns(mSalesOrderNo);
				String productName = "";

				// Check that stock covers every line, summing lines of the same product
				for (String txn : mSalesOrderTxnsProcess) {
					String productID = MainActivity.dc.getSalesOrderTxnColumnInfo("product_id", txn);
					String orderQty = MainActivity.dc.getSalesOrderTxnColumnInfo("order_qty", txn);

					// outOfStockFound stays true once any line is short, whereas
					// inventoryUpdateTxnValid reflects only the last line checked. With no lines
					// the flag stays false, so the order is not delivered and the toast shows an
					// empty product name.
					if(combinedProducts.containsKey(productID)){
						if((combinedProducts.get(productID) >= Float.parseFloat(orderQty)))
							inventoryUpdateTxnValid = true;
						else{
							productName = MainActivity.dc.getColumnInfo("name", productID);		
							inventoryUpdateTxnValid = false;
							outOfStockFound = true;
						}
						combinedProducts.put(productID, combinedProducts.get(productID) - Float.parseFloat(orderQty));
					}else{
						String stockQty;
						if(MainActivity.dc.getColumnInfo("quantity_new", productID).isEmpty() || 
								MainActivity.dc.getColumnInfo("quantity_new", productID).equalsIgnoreCase(""))
							stockQty = "0";
						else
							stockQty = MainActivity.dc.getColumnInfo("quantity_new", productID);

						if((Float.parseFloat(stockQty) >= Float.parseFloat(orderQty)))
							inventoryUpdateTxnValid = true;
						else{
							productName = MainActivity.dc.getColumnInfo("name", productID);
							inventoryUpdateTxnValid = false;
							outOfStockFound = true;
						}
						combinedProducts.put(productID, (Float.parseFloat(stockQty)) - Float.parseFloat(orderQty));
					}
				}

				// Delivery needs both the last line to be valid and no short line anywhere in the
				// order.
				if(inventoryUpdateTxnValid && !outOfStockFound){

					for (String soTxn : mSalesOrderTxnsProcess) {
						String salesOrderProductID = MainActivity.dc.getSalesOrderTxnColumnInfo("product_id", soTxn);
						String salesOrderPrice = MainActivity.dc.getSalesOrderTxnColumnInfo("order_price", soTxn);
						String salesOrderQuantity = MainActivity.dc.getSalesOrderTxnColumnInfo("order_qty", soTxn);

						// quantity_new is read again for each line. Two lines of the same product
						// therefore subtract in turn, provided each stockOutInventory call stores
						// the value before the next read.
						float newSalesQty = Float.parseFloat(MainActivity.dc.getColumnInfo("quantity_new", salesOrderProductID))
								- Float.parseFloat(salesOrderQuantity);

						// The new quantity is rounded through the decimal or no-decimal helper,
						// chosen by quantity_decimal_points, and parsed back to float before it is
						// stored.
						float roundedOffNewSalesQty = 0.0f;
						boolean quantityDecimalCheck = Utils.getBooleanFalseFromSharedPreferences(getActivity(),
								"quantity_decimal_points");
						if(quantityDecimalCheck){
							roundedOffNewSalesQty = Float.parseFloat(Utils.doubleToStringWithDecimalNoComma(newSalesQty));
						}else{
							roundedOffNewSalesQty = Float.parseFloat(Utils.doubleToStringNoDecimalNoComma(newSalesQty));
						}
						long productRowID = Long.valueOf(MainActivity.dc.getColumnInfo(FIELD_ID, salesOrderProductID));

						// Stock is changed only if the OUT movement insert does not return -1. The
						// mail status is reset to 0 only if the stock update does not return -1
						// either.
						if(MainActivity.dc.insertInventoryMovement(salesOrderProductID, salesOrderQuantity, salesOrderPrice,
								"OUT", MainActivity.dc.getSalesOrderColumnInfo("customer_name", mRowID), mSalesOrderNo) != -1){
							
							if(MainActivity.dc.stockOutInventory(productRowID, salesOrderProductID, Float.toString(roundedOffNewSalesQty)) != -1)
								MainActivity.dc.updateMailStatus((int)productRowID, 0);
						}
					}

					// Notes, date and paid-via are saved together with the status, so edits that
					// were not yet saved are kept when the order is delivered.
					MainActivity.dc.updateSalesOrderStatus(Integer.parseInt(mRowID), 1);
					MainActivity.dc.updateSalesOrderNotes(Integer.parseInt(mRowID), mOrderNotesEdtx.getText().toString());
					MainActivity.dc.updateSalesOrderDate(Integer.parseInt(mRowID), mDate.getText().toString());
					MainActivity.dc.updateSalesOrderPaidVia(Integer.parseInt(mRowID), mPaidViaEdtx.getText().toString());
					Utils.toast(InstantInventoryLiteApplication.from(getActivity()), this.getString(R.string.orderReceived));
					// Called after the updates above so it reads the delivered row back and shows
					// the saved notes and paid-via values.
					updateDeliveryStatus();
					// Books the order total as income. The date comes from myCalendar, which holds
					// the picked date if one was chosen and otherwise the fragment's creation
					// time. The payment method is always "Cash", and the category is "SO".
					MainActivity.dc.insertIncomeExpense( "Income", fmtDate.format(myCalendar.getTime()), 
							MainActivity.dc.getSalesOrderColumnInfo("total_amount", mRowID), 
							MainActivity.dc.getSalesOrderColumnInfo("customer_name", mRowID), "Cash", 
							"SO", "For SO #"+mSalesOrderNo);

				}else{
					// productName holds the last short product found by the check loop.
					Utils.toast(InstantInventoryLiteApplication.from(getActivity()), productName + " " + this.getString(R.string.outOfStockProductError));
				}
			}else{
				Utils.toast(InstantInventoryLiteApplication.from(getActivity()), this.getString(R.string.orderAlreadyReceived));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Switches the screen to read-only. It shows the part of delivered_timestamp before the first
	 * space as the delivery date, swaps the editable notes and paid-via fields for plain text,
	 * removes the date picker, and hides Save. A null timestamp throws and is caught, and the
	 * steps after it are skipped.
	 */
	private void updateDeliveryStatus(){
		try {
			mStatus.setText(this.getString(R.string.deliveredStatus));
			mDeliveryDateLay.setVisibility(View.VISIBLE);
			String deliveryDateFull = MainActivity.dc.getSalesOrderColumnInfo("delivered_timestamp", mRowID);
			String[] deliveryDate = deliveryDateFull.split(" "); 
			mDeliveryDate.setText(deliveryDate[0]);
			mAddItemEditLayout.setVisibility(View.GONE);
			mOrderNotesEdtx.setVisibility(View.GONE);
			mPaidViaEdtx.setVisibility(View.GONE);
			mNotes.setText(MainActivity.dc.getSalesOrderColumnInfo("notes", mRowID));
			mNotes.setVisibility(View.VISIBLE);
			mPaidViaTxt.setText(MainActivity.dc.getSalesOrderColumnInfo("field_2", mRowID));
			mPaidViaTxt.setVisibility(View.VISIBLE);
			mDate.setOnClickListener(null);
			mDate.setBackgroundResource(0);
			mDate.setTextColor(Color.WHITE);
			showSaveMenu = false;
			getActivity().invalidateOptionsMenu();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Items 3 and 4 are plain integer IDs added beside the inflated menu, and
	 * onOptionsItemSelected matches on those numbers. The delete item reuses the purchase-order
	 * label.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		getActivity().getMenuInflater().inflate(R.menu.activity_add_supplier, menu);
		menu.add(Menu.NONE, 3, 0, this.getString(R.string.receiveCompleteOrder));
		menu.add(Menu.NONE, 4, 0, this.getString(R.string.deletePurchaseOrder));
		MenuItem saveMenu = menu.findItem(R.id.itemSave);
		// Visibility is set only when the menu is created, so any change to showSaveMenu needs
		// invalidateOptionsMenu to take effect.
		saveMenu.setVisible(showSaveMenu);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case 3:
			receiveCompleteOrder();
			return true;
		case 4:
			deleteSalesOrder();
			return true;
		// Saves the edited notes, date and paid-via without changing the status. A mRowID that is
		// not an integer throws and is caught, so nothing is written.
		case R.id.itemSave:
			try {
				MainActivity.dc.updateSalesOrderNotes(Integer.parseInt(mRowID), mOrderNotesEdtx.getText().toString());
				MainActivity.dc.updateSalesOrderDate(Integer.parseInt(mRowID), mDate.getText().toString());
				MainActivity.dc.updateSalesOrderPaidVia(Integer.parseInt(mRowID), mPaidViaEdtx.getText().toString());
				Utils.toast(InstantInventoryLiteApplication.from(getActivity()), this.getString(R.string.changesSaved));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Item index 0 edits the line and index 1 deletes it. The dialog is dismissed before either
	 * action runs.
	 */
	private void showOptionsChooser(final String txnRowID) {

		AlertDialog.Builder mDialog = new AlertDialog.Builder(getActivity());
		String[] items = new String[] { getActivity().getString(R.string.editItemLbl), getActivity().getString(R.string.deleteItemLbl) };

		mDialog.setItems(items, new DialogInterface.OnClickListener() {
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

		mDialog.show();
	}

	/**
	 * Pre-fills the dialog from the stored line, quantity and order price, and shows the product's
	 * avg_price as a reference value.
	 */
	private void editItem(String ID) {
		String productName = MainActivity.dc.getColumnInfo("name", MainActivity.dc.getSalesOrderTxnColumnInfo("product_id", ID));
		String productPrice = MainActivity.dc.getColumnInfo("avg_price", MainActivity.dc.getSalesOrderTxnColumnInfo("product_id", ID));
		String productQuantity = MainActivity.dc.getSalesOrderTxnColumnInfo("order_qty", ID);
		String productOrderPrice = MainActivity.dc.getSalesOrderTxnColumnInfo("order_price", ID);
		showQuantityPriceDialog(productName, productPrice, productQuantity, productOrderPrice, ID);
	}

	private void deleteItem(final String ID) {
		refreshView();
		MainActivity.dc.deleteSalesOrderTxn(ID);
	}
	
	/**
	 * The decimal input type and digit filter are applied only when the matching preference is on.
	 * Otherwise the input types from the layout stay in force.
	 */
	private void showQuantityPriceDialog(String productName, String productPrice, String productQuantity, String productOrderPrice, final String ID) {
		LayoutInflater li = LayoutInflater.from(getActivity());
		View dialogView = li.inflate(R.layout.add_item_prompt, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setView(dialogView);
		alertDialogBuilder.setTitle(productName);
		final EditText quantityEdtx = (EditText) dialogView.findViewById(R.id.quantityEdtx);
		final EditText priceEdtx = (EditText) dialogView.findViewById(R.id.priceEdtx);
		final TextView avgPriceTxt = (TextView) dialogView.findViewById(R.id.avgPriceText);
		
		boolean priceDecimalCheck = Utils.getBooleanFalseFromSharedPreferences(getActivity(),
				"price_decimal_points");
		if(priceDecimalCheck){
			priceEdtx.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL );
			priceEdtx.setFilters(new InputFilter[] {
					new DecimalDigitsInputFilter(99, Integer.parseInt(Utils.getZeroStringFromSharedPreferences(getActivity(),
							"price_decimal_points_value")))});
		}
		
		boolean quantityDecimalCheck = Utils.getBooleanFalseFromSharedPreferences(getActivity(),
				"quantity_decimal_points");
		if(quantityDecimalCheck){
			quantityEdtx.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL );
			quantityEdtx.setFilters(new InputFilter[] {
					new DecimalDigitsInputFilter(99, Integer.parseInt(Utils.getZeroStringFromSharedPreferences(getActivity(),
							"quantity_decimal_points_value")))});
		}
		
		quantityEdtx.setText(productQuantity);
		priceEdtx.setText(productOrderPrice);
		avgPriceTxt.setText(this.getString(R.string.value) + " " + Utils.getCurrencyStringFromSharedPreferences
				(InstantInventoryLiteApplication.from(getActivity()), "currency") + productPrice);
		alertDialogBuilder.setCancelable(false).setPositiveButton(this.getString(R.string.errorButton), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				String quantity = quantityEdtx.getText().toString();
				String price = priceEdtx.getText().toString();
				// As when an item is added, an empty field counts as 0.
				if(quantity.isEmpty())
					quantity = "0";
				if(price.isEmpty())
					price = "0";
				// An empty field is treated as 0 before parsing. Quantity 4 and price 2.5 give a
				// line total of "10.0", and with a 5% tax slab the tax is "0.50". Locale.ENGLISH
				// makes the tax string use a dot whatever the device locale.
				String lineTotal = String.valueOf(Float.parseFloat(quantity) * Float.parseFloat(price));
				String vatAmt = String.format(Locale.ENGLISH, "%.2f", (Float.parseFloat(lineTotal) *
						MainActivity.dc.getTaxPercent(mTaxSlab.getText().toString())/100));

				MainActivity.dc.editSalesOrderTxn(ID, quantity, price, lineTotal, vatAmt);
				dialog.cancel();
				// Rebuilds the screen so the edited line is read back from the database.
				refreshView();
			}
		}).setNegativeButton(this.getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	
	/**
	 * Adds the item picked in AddItemListActivity as a new line. It inserts the line, adds its
	 * total and tax to the order total, and redraws. A missing orderPrice or orderQty extra throws
	 * and is caught, so nothing is inserted. Quantity 2 at price 50 gives "100.0", and with an 18%
	 * slab the tax is "18.00".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == PICK_SALES_ITEM && resultCode == Activity.RESULT_OK) {
			try {
				String price = intent.getStringExtra("orderPrice");
				if(price.equalsIgnoreCase("") || price.isEmpty())
					price = "0";

				String quantity = intent.getStringExtra("orderQty");
				if(quantity.equalsIgnoreCase("") || quantity.isEmpty())
					quantity = "0";

				String lineTotal = String.valueOf(Float.parseFloat(quantity) * Float.parseFloat(price));
				String vatAmt = String.format(Locale.ENGLISH, "%.2f",
						(Float.parseFloat(lineTotal) * MainActivity.dc.getTaxPercent(mTaxSlab.getText().toString())/100));
				MainActivity.dc.insertSalesOrderTxn(mSalesOrderNo, intent.getStringExtra("productID"), quantity, price, vatAmt, "");
				MainActivity.dc.updateSalesOrderTotal(lineTotal, vatAmt, mSalesOrderNo);
				refreshView();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears the whole back stack, then adds a fresh instance for the same order into this
	 * fragment's container and makes that container visible. The new instance loads everything
	 * again from the database.
	 */
	private void refreshView() {
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		getFragmentManager().beginTransaction()
		.add(getId(), SalesOrderListDetailsFragment.newInstance(mRowID, mSalesOrderNo))
		.addToBackStack(null)
		.commit();
		((FrameLayout) getActivity().findViewById(getId())).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Registered only on the date view of an open order. The picker opens at myCalendar's date,
	 * not at the order date currently shown.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dateTextView:
			new DatePickerDialog(getActivity(), todaysDate, myCalendar.get(Calendar.YEAR), 
					myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Stores the picked day in myCalendar and shows it as yyyy-MM-dd. The date is written to the
	 * order only by Save or by delivery.
	 */
	DatePickerDialog.OnDateSetListener todaysDate = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			mDate.setText(fmtDate.format(myCalendar.getTime()));
		}
	};
}
