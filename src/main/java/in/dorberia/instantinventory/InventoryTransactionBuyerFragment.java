/*
 * Shows a report of OUT inventory transactions filtered by a date range and a buyer, and lets the
 * user export it to Excel or export and email it. onCreateView binds the form, loads buyer name
 * suggestions and adds a header row. The date fields open pickers that write yyyy-MM-dd text. The
 * show button runs initializeView, which checks the form, builds a SQL query through
 * getConditionalQry and lists the matching transaction ids through the inner adapter. A tapped
 * row's id goes to the host's Callback, and the export menu reuses the last query kept in
 * mReportQry.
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

/**
 * Holds one report at a time: each successful run of initializeView replaces mTransactions,
 * mReportQry and the list adapter together.
 */
public class InventoryTransactionBuyerFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Holds the transaction _id strings of this instance's last report run. It stays null until a
	 * report runs, which is how the export menu tells "not run yet" apart from "no rows".
	 */
	private List<String> mTransactions;

	/**
	 * Static, so every instance shares it; each onCreateView refills it with the names of parties
	 * on OUT transactions.
	 */
	private static String[] mBuyerNames;
	private ListView mListView;
	/**
	 * From and To hold the date texts read at the last run; getConditionalQry reads these fields
	 * directly, so they must be set before it is called.
	 */
	private String From;
	private String To;

	private InventoryTransactionBuyerAdapter mListAdapter;
	
	private TextView mFrom;
	private TextView mTo;
	private AutoCompleteTextView mBuyerName;

	private Button mShowResult;
	private CheckBox mAllBuyers;


	private String mReportQry;
	/**
	 * Set only when a suggestion is picked and cleared by any edit of the text, so a typed name
	 * that was never picked leaves it null and blocks the report.
	 */
	String mBuyerNameValue;
	
	public interface Callback {
		public void onItemSelected(String rowID);		
	}	


	private ArrayAdapter<String> mBuyerNameAdapter;

	/**
	 * Produces the date text that getConditionalQry joins with a time of day to form the BETWEEN
	 * bounds.
	 */
	SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Both pickers share this calendar, so each picker opens on whichever date was picked last,
	 * From or To.
	 */
	Calendar myCalendar = Calendar.getInstance();
	
	DatePickerDialog.OnDateSetListener dFrom = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			
			mFrom.setText(fmtDate.format(myCalendar.getTime()));
			
		}
	};
	
	DatePickerDialog.OnDateSetListener dTo = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			
			mTo.setText(fmtDate.format(myCalendar.getTime()));
			
		}
	};

	

	/**
	 * Set in onAttach from the host activity; it receives the _id of a tapped row.
	 */
	Callback mListener;
	
	public InventoryTransactionBuyerFragment() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.inventory_transaction_buyer_list,
				container, false);

		mListView = (ListView) view.findViewById(R.id.transaction_list_view);

		mBuyerName = (AutoCompleteTextView) view.findViewById(R.id.productNameEdtx);


		mAllBuyers = (CheckBox) view.findViewById(R.id.allProducts);

		mFrom = (TextView) view.findViewById(R.id.DateTextViewFrom);
		mTo = (TextView) view.findViewById(R.id.DateTextViewTO);

		mShowResult = (Button) view.findViewById(R.id.showTransactions);

		mFrom.setOnClickListener(this);
		mTo.setOnClickListener(this);

		mShowResult.setOnClickListener(this);			

		// The header is added as not selectable, yet it still takes list position 0, and the row
		// click handler offsets for that.
		final ViewGroup header = (ViewGroup)inflater
				.inflate(R.layout.inv_transaction_buyer_header, mListView, false);	
		
		mListView.addHeaderView(header, null, false);
		
		// Loads the names of parties on OUT transactions, running the lookup twice: once for the
		// array size and once for the contents.
		mBuyerNames = MainActivity.dc.getBuyerSellerNamesForReport(new String [] {"OUT"}).toArray( new String[MainActivity.dc.getBuyerSellerNamesForReport(new String [] {"OUT"}).size()]);

		mBuyerNameAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_dropdown_item_1line, mBuyerNames);
		mBuyerName.setAdapter(mBuyerNameAdapter);
		mBuyerName.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowID) {

				// Records the picked suggestion as the buyer that goes into the query.
				mBuyerNameValue = mBuyerNameAdapter.getItem(position).toString();
				Utils.hideSoftInput(getActivity(), view);
			}
			

		});
		
		mBuyerName.addTextChangedListener(new TextWatcher (){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mBuyerNameValue = null;
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing a buyer name means a single buyer is wanted, so "all buyers" is
				// unchecked.
				if(mAllBuyers.isChecked()) {
					mAllBuyers.setChecked(false);
				}
				
			}
		});

		// Needed so that onCreateOptionsMenu is called and adds the export items.
		setHasOptionsMenu(true);


		return view;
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
        // The host must implement Callback; otherwise attaching fails with a ClassCastException
        // that names the activity.
        try {
        	mListener = (Callback)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement InventoryTransactionBuyerFragment.Callback");
        }
    }		

	private void initializeView() {
		
		// Returns early if this runs before onCreateView has bound the views.
		if (mListView == null) {
    		
    		return;
    	}
		
		From = mFrom.getText().toString();
		To = mTo.getText().toString();
		
		
		// Both dates must be set, or both left empty: one date without the other is rejected with
		// a toast, and two empty dates mean no date filter.
		if((From.isEmpty() && !To.isEmpty()) || (!From.isEmpty() && To.isEmpty()))
		{
			Utils.toast(getActivity(), getString(R.string.selectBothDatesError));
			return;
		}
		
		// A buyer must be picked from the suggestions unless all buyers are requested.
		if(!mAllBuyers.isChecked() && mBuyerNameValue == null)
		{
			Utils.toast(getActivity(), getString(R.string.selectBuyerNameError));
			return;
		}
		
	
		HashMap <String, String> conditionMap = new HashMap <String, String>();
		// The value only flags emptiness: with both dates empty it is empty and no date condition
		// is added; otherwise the bounds come from the From and To fields.
		conditionMap.put("timestamp", this.From + this.To);
		
		// The buyer condition is added only for a single buyer; with all buyers checked, the query
		// covers every OUT transaction.
		if (!mAllBuyers.isChecked() && mBuyerNameValue != null) {
			conditionMap.put("from_to", mBuyerNameValue);
		}

		// Example: dates F and T with buyer B give SELECT _id FROM inventory_txn WHERE in_out =
		// 'OUT' AND timestamp BETWEEN 'F 00:00:00' AND 'T 24:00:00' AND from_to = 'B' ORDER BY
		// from_to, with the two AND conditions in HashMap iteration order.
		mReportQry = getConditionalQry("SELECT _id FROM inventory_txn WHERE in_out = 'OUT'", conditionMap) + 
				" ORDER BY from_to";
		
		// The query stays in mReportQry so that the export menu can hand the same selection to the
		// report dialog.
		mTransactions = MainActivity.dc.getInventoryTransactionReport(mReportQry);
		
		// mTransactions is left as an empty list rather than null, so export reports "no records"
		// instead of "run report".
		if (mTransactions.size() == 0) {
			
			Utils.toast(getActivity(), getString(R.string.noTransactions));
			
			// Clears the rows of an earlier run; the adapter is kept, so an empty result shows as
			// an empty list.
			if (mListAdapter != null) {
				mListAdapter.clear();
				mListAdapter.notifyDataSetChanged();
			}
			

			return;
			
		}
		
		// Each run builds a fresh adapter over the new id list; its getView reads mTransactions,
		// which is this same list.
		mListAdapter = new InventoryTransactionBuyerAdapter(getActivity(), R.layout.inventory_transaction_list_item,
				mTransactions);

		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The header view occupies the first position
				mListener.onItemSelected(mTransactions.get(position -1));
			}
		});

        // The transparent selector hides the pressed highlight on rows.
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        
		
	}	
	
	@Override
	public void onClick(View v) {

		// Each date field opens a picker seeded from myCalendar, and the show button runs the
		// report.
		switch (v.getId()) {
		case R.id.DateTextViewFrom:
			new DatePickerDialog(getActivity(), dFrom, myCalendar
					.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
					myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.DateTextViewTO:
			new DatePickerDialog(getActivity(), dTo, myCalendar
					.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
					myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.showTransactions:
			initializeView();
			break;
		}

	}
	
	/**
	 * Appends one AND condition to qry for each map entry with a non-empty value, so qry must
	 * already end in a WHERE clause. The timestamp key becomes a BETWEEN over From and To with
	 * times added, and its value is ignored. Any other key becomes key = 'value'. Keys are written
	 * into the SQL unquoted, so they must be column names.
	 */
	private String getConditionalQry(String qry, HashMap<String, String> hmMap) {
		
		String conditionalQry = qry;
		
		if (hmMap.isEmpty()) {
			return conditionalQry;
		}
		
		for (Map.Entry<String, String> entry : hmMap.entrySet()) {
			
			// An empty value means no filter for that key.
			if(entry.getValue().isEmpty()) {
				continue;
			}
			
			conditionalQry += " AND ";
			
			// Compared by reference, so it matches only because initializeView puts the same
			// interned literal; a key built at run time would fall into the else branch.
			if (entry.getKey() == "timestamp") {
				
					conditionalQry += entry.getKey() + " BETWEEN '" + From + " 00:00:00' AND '"
							+ To + " 24:00:00'";
			
			} else {
				
				// Quotes in the value are doubled so they stay inside the SQL literal
				conditionalQry += entry.getKey() + " = '"
						+ entry.getValue().replace("'", "''") + "'";
			}
		}
		
		return conditionalQry;
	}	


	/**
	 * Caches a row's five TextViews in the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView date;
		TextView productName;
		TextView productID;
		TextView quantity;
		TextView inOut;
	}

	/**
	 * Renders one transaction id per row and runs every column lookup again on each getView call.
	 */
	public class InventoryTransactionBuyerAdapter extends ArrayAdapter<String> {

		public InventoryTransactionBuyerAdapter(Context context, int resource,
				List<String> objects) {
			super(context, resource, objects);
		}		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			
			LayoutInflater inflater = getActivity().getLayoutInflater();

			// New rows are inflated and tagged with a holder; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {

				convertView = inflater.inflate(
						R.layout.inventory_transaction_list_item, parent, false);
				
				holder = new ViewHolder();
				
				holder.productID = (TextView) convertView
						.findViewById(R.id.product_id);
				holder.productName = (TextView) convertView
						.findViewById(R.id.product_name);
				holder.quantity = (TextView) convertView
						.findViewById(R.id.quantity);
				holder.inOut = (TextView) convertView
						.findViewById(R.id.in_out);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				
				convertView.setTag(holder);
				
			} else {
				
				holder = (ViewHolder) convertView.getTag();

			}

			
			
			// Any failure in the lookups is printed, and the row is returned as bound so far.
			try {
				
				// Row data is fetched by the id at this position, and the product id it returns
				// keys the unit and name lookups.
				String productID = MainActivity.dc.getTxnColumnInfo(
						"product_id",
						mTransactions.get(position));
				
				String productUnit = MainActivity.dc.getColumnInfoWithoutNull(
						"itemunit", productID);
				
				// Example: unit kg with quantity 5 shows 5(kg); an empty unit leaves the bare
				// quantity.
				if(!productUnit.isEmpty()) {
					productUnit = "(" + productUnit + ")";
				}
				
				holder.productID.setText(productID);
				
				holder.productName.setText(MainActivity.dc.getColumnInfo(
						"name", productID));
				
				// The quantity view shows the from_to party, and the in_out view shows the
				// quantity with its unit.
				holder.quantity.setText(MainActivity.dc.getTxnColumnInfo(
						"from_to", mTransactions
								.get(position)));
				
				holder.inOut.setText(MainActivity.dc.getTxnColumnInfo(
						"quantity", mTransactions
								.get(position)) + productUnit);
				
				String datetime = MainActivity.dc.getTxnColumnInfo(
						"timestamp", mTransactions
								.get(position));

				// Only the part before the first space, the date, is shown.
				String[] s = datetime.split(" ");
				
				try {
					holder.date.setText(s[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}	

	/**
	 * Item ids 1 and 2 are matched in onOptionsItemSelected: 1 exports to Excel, and 2 exports and
	 * emails.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		menu.add(
				Menu.NONE, 
				1, 
				Menu.NONE, 
				getString(R.string.exportReportToExcel));
		
		menu.add(
				Menu.NONE, 
				2, 
				Menu.NONE, 
				getString(R.string.exportReportToExcelAndEmail));
		

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case 1:	

		// Export needs the monthly or yearly subscription flag set on the host, and this cast
		// requires the host to be an InventoryTransactionBuyerActivity.
		if(!((InventoryTransactionBuyerActivity)getActivity()).mMonthlySubscription && !((InventoryTransactionBuyerActivity)getActivity()).mYearlySubscription) {
			
			Utils.toast(getActivity(), getString(R.string.noSubscribtion));
			
		} else {
			
			// Three states: null means no report has run, empty means the last run found nothing,
			// and only a non-empty list goes on to the report name dialog with the last query.
			if (mTransactions == null) {
				
				Utils.toast(
						InstantInventoryLiteApplication.from(getActivity()), 
						getString(R.string.runReportToExport));
				
			} else if (mTransactions.size() > 0) {					
				
				// The last argument is false here and true in the email branch.
				Utils.showReportNameDialog(
						getActivity(),
						5,
						mReportQry, 
						false);
				
			} else {
				
				Utils.toast(
						InstantInventoryLiteApplication.from(getActivity()), 
						getString(R.string.noRecordsToExport));
				
			}
		}
			

			return true;

		case 2:
			
			if(!((InventoryTransactionBuyerActivity)getActivity()).mMonthlySubscription && !((InventoryTransactionBuyerActivity)getActivity()).mYearlySubscription) {
				
				Utils.toast(getActivity(), getString(R.string.noSubscribtion));
				
			} else {
				
				if (mTransactions == null) {
					
					Utils.toast(
							InstantInventoryLiteApplication.from(getActivity()), 
							getString(R.string.runReportToExport));
					
				} else if (mTransactions.size() > 0) {
					
					// The saved address is one string wrapped into a one-element list; export goes
					// on only if it is non-empty and the device is online.
					List<String> email = new ArrayList<String>(
							Arrays.asList(Utils.getStringFromSharedPreferences(
									getActivity(), "to_email_address")));
					
					String[] emailAddress = email
							.toArray(new String[email.size()]);
					
					if (emailAddress != null && (emailAddress.length > 0)
							&& !emailAddress[0].equals("")) {
						

						
						if(Utils.isOnline(
								InstantInventoryLiteApplication.from(getActivity()))) {
							
							Utils.showReportNameDialog(
									getActivity(),
									5,
									mReportQry, 
									true);
							
						} else {
							
							Utils.toast(
									InstantInventoryLiteApplication.from(getActivity()),
									getString(R.string.noInternet));

						}
						
					} else {
						
						Utils.toast(
								InstantInventoryLiteApplication.from(getActivity()),
								getString(R.string.noEmailAvailable));
						
					}
					
				} else {
					
					Utils.toast(
							InstantInventoryLiteApplication.from(getActivity()),
							getString(R.string.noRecordsToExport));
					
				}
			}

			return true;

		}

		return super.onOptionsItemSelected(item);
	}	
	
}
