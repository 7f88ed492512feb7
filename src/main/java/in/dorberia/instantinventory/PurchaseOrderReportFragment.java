/*
 * Shows a filterable report of purchase orders. The user picks an optional date range, a status,
 * and either one supplier or all suppliers, then presses the show button. onClick opens
 * DatePickerDialogs whose listeners write yyyy-MM-dd text into the date labels, and the show
 * button calls initializeView. initializeView checks the inputs, gathers filters into a map, turns
 * them into a SQL WHERE clause and loads the matching row ids. The adapter looks up each order's
 * columns by id, row taps pass the id and order number to the hosting activity's Callback, and the
 * options menu exports the last query.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseOrderReportFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Static, so every instance shares it; onCreateView refills it from dc each time it runs.
	 */
	private static String[] mSupplierNames;
	private ArrayAdapter<String> mSupplierNameAdapter;
	private ListView mListView;
	private AutoCompleteTextView mSupplierName;
	/**
	 * Set only when a dropdown suggestion is picked, and reset to null by the text watcher on
	 * edits; initializeView refuses to run with a null value unless the all-suppliers box is
	 * checked.
	 */
	String mSupplierNameValue;
	private CheckBox mAllSuppliers;
	private TextView mFrom;
    private TextView mTo;
	private Button mShowResult;
	/**
	 * initializeView copies the date label texts into From and To, and getConditionalQry reads
	 * these fields, not the map value, when it builds the date clause.
	 */
	private String From;
	private String To;
	private RadioButton mOpen, mDelivered;
	/**
	 * It stays null until this instance first runs the report, and the adapter, the row click
	 * handler and the export menu all read it.
	 */
	private List<String> mPurchaseOrders;
	private PurchaseOrderReportAdapter mListAdapter;
    /**
     * Produces the same text form that initializeView later places between the day-start and
     * day-end bounds of the date clause.
     */
    SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
	Callback mListener;
	/**
	 * initializeView stores the query before it checks the result count, and the export dialog is
	 * given this exact query.
	 */
	private String mReportQry;

	/**
	 * Both date listeners write to this one calendar, so each dialog opens at the last date picked
	 * in either one.
	 */
	Calendar myCalendar = Calendar.getInstance();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.purchase_order_report_list, container, false);  
        mListView = (ListView) rootView.findViewById(R.id.transaction_list_view);
        mSupplierName = (AutoCompleteTextView)rootView.findViewById(R.id.productNameEdtx);
        mAllSuppliers = (CheckBox)rootView.findViewById(R.id.allProducts);
        mFrom = (TextView)rootView.findViewById(R.id.DateTextViewFrom);
        mTo = (TextView)rootView.findViewById(R.id.DateTextViewTO);
        mOpen = (RadioButton)rootView.findViewById(R.id.open);
        mDelivered = (RadioButton)rootView.findViewById(R.id.delivered);
        mShowResult = (Button)rootView.findViewById(R.id.showTransactions);
                
        mFrom.setOnClickListener(this);
        mTo.setOnClickListener(this);
        mShowResult.setOnClickListener(this);
        
        // The header is added as a non-selectable item, and it takes list position 0, which shifts
        // every data row down by one.
        ViewGroup headerView = (ViewGroup) inflater.inflate(R.layout.purchase_order_report_header, mListView, false);
        mListView.addHeaderView(headerView, null, false);

 
        String[] typeID = {"IN"};
		// The list from dc is copied into a String array of its own size, which backs the dropdown
		// adapter.
		mSupplierNames = MainActivity.dc.getBuyerSellerNamesForAdd(typeID).toArray(new String[MainActivity.dc.getBuyerSellerNamesForAdd(typeID).size()]);
		mSupplierNameAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_dropdown_item_1line,mSupplierNames);
		mSupplierName.setAdapter(mSupplierNameAdapter);

		mSupplierName.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mSupplierNameValue = mSupplierNameAdapter.getItem(position).toString();
				Utils.hideSoftInput(getActivity(), view);
			}
		});
		
		mSupplierName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mSupplierNameValue = null;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing a name unchecks the all-suppliers box, so the single-supplier choice is
				// the one that applies.
				if(mAllSuppliers.isChecked()){ mAllSuppliers.setChecked(false);}
			}			
		});
        
	  setHasOptionsMenu(true);
      return rootView;
	}
	
	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement Callback fails here with a message naming
            // the required interface.
            mListener = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PurchaseOrderReportFragment.Callback");
        }
    }

	public void initializeView() {
				
		// Returns quietly when the view has not been created yet, because the widgets below would
		// still be null.
		if(mListView == null)
		{
			return;
		}
		
		From = mFrom.getText().toString();
		To = mTo.getText().toString();
		
		// Dates must be given both or neither; with both empty, the value put under the timestamp
		// key below is an empty string, and getConditionalQry skips it, so no date clause is
		// added.
		if((From.isEmpty() && !To.isEmpty()) || (!From.isEmpty() && To.isEmpty())){ Utils.toast(getActivity(), getString(R.string.selectBothDatesError)); return;}
		
		if(!mAllSuppliers.isChecked() && mSupplierNameValue == null) {Utils.toast(getActivity(), getString(R.string.selectSellerNameError)); return;}
		
		HashMap<String, String> filters = new HashMap<String,String>();
		
		filters.put("timestamp", From + To);
		
		// field_1 is set to 0 for open and 1 for delivered; with neither radio checked, no status
		// filter is added. The adapter shows the delivered text for 1 and the created text for any
		// other value.
		if(mOpen.isChecked()){
			filters.put("field_1", "0");
		}else if(mDelivered.isChecked()){
			filters.put("field_1", "1");
		}
		
		if(!mAllSuppliers.isChecked()) { 
				if(mSupplierNameValue != null){
			filters.put("supplier_name", mSupplierNameValue);
				}
			}
				
		// The base condition leaves out orders with an empty order number, and it gives a WHERE
		// clause that each filter can follow with AND.
		String qry = "SELECT _id FROM purchase_order WHERE order_no != ''";
		qry = getConditionalQry(qry, filters);
		
		qry += " ORDER BY timestamp desc";
		mReportQry = qry;
		
		// Each string returned is a purchase_order _id, which the adapter and the click handler
		// use to look up columns.
		mPurchaseOrders = MainActivity.dc.getInventoryTransactionReport(qry);
		
		// On an empty result, the old adapter is cleared so earlier rows do not stay on screen;
		// mPurchaseOrders is now an empty list, so export reports no records.
		if(mPurchaseOrders.size() == 0){
			
			Utils.toast(getActivity(),getString(R.string.noPurchaseOrders));
			
			if(mListAdapter!=null){
				mListAdapter.clear();
				mListAdapter.notifyDataSetChanged();
			}
			return;
		}
		
		// A new adapter is made on every run and bound to the new id list.
		mListAdapter = new PurchaseOrderReportAdapter(getActivity(), R.layout.purchase_order_report_list_item, mPurchaseOrders);
		mListView.setAdapter(mListAdapter);
		
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Selection notification is off by one because of the header.
                mListener.onItemSelected(mPurchaseOrders.get(position-1), 
                		MainActivity.dc.getPurchaseOrderColumnInfo("order_no", mPurchaseOrders.get(position-1)));
            }

        });
        
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        
}
	
	@Override
	public void onClick(View view) {
		// Both date dialogs open at the date currently held in myCalendar.
		switch(view.getId()){
		case R.id.DateTextViewFrom:
			DatePickerDialog dpdFrom = new DatePickerDialog(getActivity(), dFrom,
					myCalendar.get(Calendar.YEAR),
					myCalendar.get(Calendar.MONTH),
					myCalendar.get(Calendar.DAY_OF_MONTH));
			dpdFrom.show();
			break;

		case R.id.DateTextViewTO:
			DatePickerDialog dpdTo = new DatePickerDialog(getActivity(), dTo,
					myCalendar.get(Calendar.YEAR),
					myCalendar.get(Calendar.MONTH),
					myCalendar.get(Calendar.DAY_OF_MONTH));
			dpdTo.show();

			break;
	    
		case R.id.showTransactions:
			initializeView();
			break;
		}
		
	}
	
	/**
	 * Writes the picked day into the shared calendar, then shows it in the From label in
	 * yyyy-MM-dd form.
	 */
	DatePickerDialog.OnDateSetListener dFrom = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			mFrom.setText(fmtDate.format(myCalendar.getTime()));
		}
	};
	
	/**
	 * Same as dFrom, but writes to the To label.
	 */
	DatePickerDialog.OnDateSetListener dTo = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			mTo.setText(fmtDate.format(myCalendar.getTime()));
		}
	};
	
	/**
	 * Adds " AND ..." for each non-empty filter value. The timestamp entry becomes a BETWEEN
	 * running from From at 00:00:00 to To at 24:00:00, and every other key becomes an equality
	 * test. For example, field_1 "0" with supplier_name "X" gives " AND field_1 = '0' AND
	 * supplier_name = 'X'" in map order, which does not change the result.
	 */
	private String getConditionalQry(String qry, HashMap<String, String> filters){

		String cnd = "";
		if (!filters.isEmpty()) {
			for (Map.Entry<String, String> entry : filters.entrySet()) {
				if (!entry.getValue().isEmpty()) {
					cnd += " AND ";
					if (entry.getKey() == "timestamp"){
						cnd += entry.getKey() + " BETWEEN '" + From + " 00:00:00" + "' AND '" + To + " 24:00:00" + "'";
					}else {
						// Single quotes are doubled so the value stays inside the SQL string literal
						cnd += entry.getKey() + " = '" + entry.getValue().replace("'", "''") + "'";
					}
				}
			}

		}

		qry += cnd;
		return qry;
	}
	
	/**
	 * Holds a row's views and is stored in the row's tag, so reused rows skip findViewById.
	 */
	static class ViewHolder {
		TextView purchaseOrderNo;
		TextView supplierName;
		TextView status;
		TextView totalAmt;
		TextView date;
	}
	
	public class PurchaseOrderReportAdapter extends ArrayAdapter<String>{

		public PurchaseOrderReportAdapter(Context context,
				int resource, List<String> objects) {
			super(context, resource, objects);
		}
				
		/**
		 * For each row, makes separate dc lookups by the row's id for the order number, supplier,
		 * status, total and timestamp.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			LayoutInflater inflater = getActivity().getLayoutInflater();
			
			if(convertView == null){
				convertView = inflater.inflate(R.layout.purchase_order_report_list_item, parent, false);
				
				holder = new ViewHolder();
				holder.purchaseOrderNo = (TextView) convertView.findViewById(R.id.purchaseOrderNo);
				holder.supplierName = (TextView) convertView.findViewById(R.id.supplierName);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.totalAmt = (TextView)convertView.findViewById(R.id.totalAmt);
				holder.date = (TextView)convertView.findViewById(R.id.date);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Chosen from the price_decimal_points preference; if anything in the first block
			// throws, the row is returned with only the fields set so far.
			boolean TwoDecimal;
			try{
				holder.purchaseOrderNo.setText(MainActivity.dc.getPurchaseOrderColumnInfo("order_no", mPurchaseOrders.get(position)));
				holder.supplierName.setText(MainActivity.dc.getPurchaseOrderColumnInfo("supplier_name", mPurchaseOrders.get(position)));
				
				String orderStatusID = MainActivity.dc.getPurchaseOrderColumnInfo("field_1", mPurchaseOrders.get(position));
				
				String orderStatus;
				if(orderStatusID.equalsIgnoreCase("1")) {orderStatus = getString(R.string.deliveredStatus);} else {orderStatus = getString(R.string.createdStatus);} 
				holder.status.setText(orderStatus);
				
				TwoDecimal = Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()), "price_decimal_points");
				}catch(Exception e){e.printStackTrace(); return convertView;}
			
			// The two branches differ only in whether the total is formatted with or without
			// decimals, after the currency string and a space.
			if(TwoDecimal){
				try{
		        	holder.totalAmt.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()), "currency") +" "+ Utils.doubleToStringWithDecimal(Float.parseFloat(MainActivity.dc.getPurchaseOrderColumnInfo("total_amount", mPurchaseOrders.get(position)))));					
				}catch(Exception e){e.printStackTrace();}
			}else{
				try{
		        	holder.totalAmt.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()), "currency") +" "+ Utils.doubleToStringNoDecimal(Float.parseFloat(MainActivity.dc.getPurchaseOrderColumnInfo("total_amount", mPurchaseOrders.get(position)))));					
				}catch(Exception e){e.printStackTrace();}
			}
			
			String[] date = null;
			try{
			// Splits the stored timestamp at spaces, and the part before the first space is shown
			// as the date.
			date = MainActivity.dc.getPurchaseOrderColumnInfo("timestamp", mPurchaseOrders.get(position)).split(" ");
			
			try{
			holder.date.setText(date[0]);
			}catch(Exception e){e.printStackTrace();}
			
		}catch(Exception e){e.printStackTrace();}
			
			return convertView;
		}
		
	}
	
    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callback {
        /**
         * Callback for when an item has been selected.
         */
        public void onItemSelected(String rowId, String orderNo);
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	    // These item ids, 1 and 2, are the values switched on in onOptionsItemSelected.
	    menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.exportReportToExcel));				//itemID = 1
	    menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.exportReportToExcelAndEmail));		//itemID = 2
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		//Handle the export to excel button
		case 1:
			// The host must be a PurchaseOrderReportActivity, because both export items read its
			// subscription flags; without either flag, only a toast is shown.
			if(((PurchaseOrderReportActivity)getActivity()).mMonthlySubscription || ((PurchaseOrderReportActivity)getActivity()).mYearlySubscription)
			{
				
				// A null list means the report has never been run in this instance, and an empty
				// list means the last run found nothing; only a non-empty result opens the name
				// dialog.
				if(mPurchaseOrders == null){Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.runReportToExport));
				}else if(mPurchaseOrders.size() > 0){Utils.showReportNameDialog(getActivity(), 12, mReportQry, false);
				} else {Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.noRecordsToExport));}
				
			}else{
				Utils.toast(getActivity(), getString(R.string.noSubscribtion));
			}
			
			return true;
		
		//Handle the email button to email the purchase order report excel
		case 2:
			if(((PurchaseOrderReportActivity)getActivity()).mMonthlySubscription || ((PurchaseOrderReportActivity)getActivity()).mYearlySubscription)
			{
				if(mPurchaseOrders == null){Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.runReportToExport));
				}else if(mPurchaseOrders.size() > 0){
					
				// The single stored address string is wrapped in a one-element array; an empty
				// first element counts as no address set.
				List<String> emailList = new ArrayList<String>(Arrays.asList(Utils.getStringFromSharedPreferences(getActivity(), "to_email_address")));
				String[] emailArr = emailList.toArray(new String[emailList.size()]);
					
				if(emailArr == null || emailArr.length <= 0 || emailArr[0].equals("")) { Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.noEmailAvailable)); }
				else { if(Utils.isOnline(InstantInventoryLiteApplication.from(getActivity()))) {Utils.showReportNameDialog(getActivity(), 12, mReportQry, true);} else {Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.noInternet));}	}
				
				} else {Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.noRecordsToExport));}
			
			}else{
				Utils.toast(getActivity(), getString(R.string.noSubscribtion));
			}
				
			return true;
		}
		
		return super.onOptionsItemSelected(item);
		
	}


}
