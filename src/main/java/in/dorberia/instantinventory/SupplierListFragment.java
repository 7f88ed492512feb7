/*
 * Lists customer_supplier rows of category mCategory, either all of them or only those matching a
 * name picked from an autocomplete box, and forwards a tapped row's id to the host through
 * Callback. The show button runs initializeView, which builds the SQL, stores it in mReportQry and
 * loads the matching ids through MainActivity.dc. refreshAdapter reruns that stored query on
 * resume and after a deletion in the details fragment. The adapter looks up each column per row
 * and offers dial, SMS and email actions. Menu exports are gated by subscription flags on the
 * host.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupplierListFragment extends Fragment implements View.OnClickListener{

	Callback mListener;
	private ListView mListView;
	private static final String TAG = SupplierListFragment.class.getSimpleName();
	/**
	 * Static, so one list of row ids is shared by every instance of this class and its subclasses.
	 * The adapter and the click handler read it by position.
	 */
	private static List<String> mSuppliers = new ArrayList<String>();
	private SupplierListAdapter mListAdapter;
	/**
	 * Last query built by initializeView, kept so that refreshAdapter can rerun it with the same
	 * filter.
	 */
	private String mReportQry;
	private LinearLayout mSupplierCustomerFilter;
	private TextView mSupplierTxt;
	private AutoCompleteTextView mNameEdtx;
	private ArrayAdapter<String> mNameAdapter;
	private static String[] mNames;
	private CheckBox mAllRecords;
	String mNameValue;
	private Button mShowResult;
	/** Category 'IN' with its labels and export type; CustomerListFragment sets those of 'OUT'. */
	String mCategory = "IN";
	int mNameLbl = R.string.sellerLbl, mNameError = R.string.selectSellerNameError, mExportType = 8;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.supplier_list, container, false);
		mListView = (ListView)v.findViewById(R.id.supplier_list_view);
		mSupplierCustomerFilter = (LinearLayout) v.findViewById(R.id.supplier_customer_list_filter);
		mSupplierTxt = (TextView) v.findViewById(R.id.productNameTxt);
		mNameEdtx = (AutoCompleteTextView) v.findViewById(R.id.productNameEdtx);
		mAllRecords = (CheckBox) v.findViewById(R.id.allProducts);
		mShowResult = (Button) v.findViewById(R.id.showTransactions);
		mShowResult.setOnClickListener(this);
		// mNameLbl supplies this label's text, and mCategory selects which names feed the dropdown
		// below.
		mSupplierTxt.setText(getString(mNameLbl));
		String[] buyerTypes = {mCategory};
		// Names of category mCategory are loaded once here into a fixed array behind the dropdown.
		// The list is fetched twice: once for the array size and once for the contents.
		mNames = MainActivity.dc.getBuyerSellerNamesForAdd(buyerTypes).toArray( new String[ MainActivity.dc.getBuyerSellerNamesForAdd(buyerTypes).size() ] );
		mNameAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_dropdown_item_1line, mNames);
		mNameEdtx .setAdapter(mNameAdapter);
		mNameEdtx.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Records the picked name as the filter and closes the soft keyboard.
				mNameValue = mNameAdapter.getItem(position).toString();
				Utils.hideSoftInput(getActivity(), view);
			}
		});
		mNameEdtx.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Any edit to the text drops the picked name, so the filter needs a name chosen
				// again from the dropdown.
				mNameValue = null;
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				// Typing unchecks "all", so the next search is not overridden by the all option.
				if(mAllRecords.isChecked())
					mAllRecords.setChecked(false);
			}
		});
		initializeView();
		// Makes the framework call onCreateOptionsMenu, which adds the two export items.
		setHasOptionsMenu(true);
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
		// The host must implement Callback; otherwise attaching fails with a ClassCastException
		// naming the activity.
		try {
			mListener = (Callback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement SupplierListFragment.Callback");
		}
	}


	public interface Callback {
		public void onItemSelected(String id);
	}
	
	/**
	 * Needs the "all" box checked or a picked name; otherwise it only shows the mNameError toast
	 * and keeps the current list. Example for mCategory 'IN' with O'Neil picked: SELECT _id FROM
	 * customer_supplier WHERE category = 'IN' AND name = 'O''Neil' ORDER BY name. Any exception is
	 * logged and the list is left as it was.
	 */
	private void initializeView(){
		try{
		// Returns early if onCreateView has not yet found the list view.
		if (mListView == null)
			return;
			if (mAllRecords.isChecked() || mNameValue != null) {
				HashMap<String, String> qryCondition = new HashMap<String, String>();
				// With "all" checked, the picked name is ignored and every record of mCategory is listed.
				if(!mAllRecords.isChecked() && mNameValue != null)
					qryCondition.put("name", mNameValue);
				String qry = "SELECT _id FROM customer_supplier WHERE category = '" + mCategory + "'";
				qry = getConditionalQry(qry, qryCondition) + " ORDER BY name";
				mReportQry = qry;
				// The query returns _id values, which become both the row list and the ids passed
				// to onItemSelected.
				mSuppliers = MainActivity.dc.getInventoryTransactionReport(qry);
				mListAdapter = new SupplierListAdapter(getActivity(), R.layout.supplier_list_item, mSuppliers);
				mListView.setAdapter(mListAdapter);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The id at the tapped position goes to the host, which decides how to
						// show it.
						mListener.onItemSelected(mSuppliers.get(position));						
					}				
				});
				// A transparent selector hides the default pressed highlight on rows.
				mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			}
		else
			Utils.toast(getActivity(), getString(mNameError));
		} catch (Exception e) {
			Log.e(TAG, "Error in initializeView");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reruns the stored query each time the fragment resumes, so rows added or edited
		// elsewhere appear.
		refreshAdapter();
	}

	/**
	 * Replaces the adapter with one over a fresh result of mReportQry, the query from the last
	 * search. The details fragment also calls this after a delete.
	 */
	public void refreshAdapter(){
		mSuppliers = MainActivity.dc.getInventoryTransactionReport(mReportQry);
		mListAdapter = new SupplierListAdapter(getActivity(), R.layout.supplier_list_item, mSuppliers);
		mListView.setAdapter(mListAdapter);
		if(mListAdapter != null)
			mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Binds each row id to a row view. Every text and icon is filled by a separate MainActivity.dc
	 * lookup on that id.
	 */
	public class SupplierListAdapter extends ArrayAdapter<String> {		
		public SupplierListAdapter(Context context, int resource, List<String> suppliers) {
			super(context, resource, suppliers);
		}
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder mViewHolder = null;
			LayoutInflater inflater = getActivity().getLayoutInflater();
			// New row views get a ViewHolder in their tag. Recycled ones reuse it, which skips the
			// findViewById calls.
			if (view == null) {
				view = inflater.inflate(R.layout.supplier_list_item, parent, false);
				mViewHolder = new ViewHolder();
				mViewHolder.supplierName = (TextView) view.findViewById(R.id.supplierName);
				mViewHolder.companyName = (TextView)view.findViewById(R.id.companyName);
				mViewHolder.phone = (ImageView)view.findViewById(R.id.phone);
				mViewHolder.sms = (ImageView)view.findViewById(R.id.sms);
				mViewHolder.email = (ImageView)view.findViewById(R.id.email);
				view.setTag(mViewHolder);				
			} else {
				mViewHolder = (ViewHolder) view.getTag();
			}
			mViewHolder.supplierName.setText(MainActivity.dc.getSupplierCustomerColumnInfo("name", mSuppliers.get(position)));
			// An empty company name is written as "", so a recycled row does not keep the previous
			// row's company.
			if(!MainActivity.dc.getSupplierCustomerColumnInfo("company_name", mSuppliers.get(position)).isEmpty())
				mViewHolder.companyName.setText(MainActivity.dc.getSupplierCustomerColumnInfo("company_name", mSuppliers.get(position)));
			else
				mViewHolder.companyName.setText("");
			try {
			// Phone and SMS icons show only when a phone number is stored. INVISIBLE rather than
			// GONE keeps their space in the row.
			if(!MainActivity.dc.getSupplierCustomerColumnInfo("phone", mSuppliers.get(position)).isEmpty()) {
				mViewHolder.phone.setVisibility(View.VISIBLE);
				mViewHolder.sms.setVisibility(View.VISIBLE);
				mViewHolder.phone.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_DIAL);
						// The number is read again at tap time for this row's position, and is
						// opened in the dialer without placing a call.
						intent.setData(Uri.parse("tel:" + MainActivity.dc.getSupplierCustomerColumnInfo("phone", mSuppliers.get(position))));
						startActivity(intent);
					}
				});
				mViewHolder.sms.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// smsto: opens a messaging app addressed to the stored number.
						Uri uri = Uri.parse("smsto:"+MainActivity.dc.getSupplierCustomerColumnInfo("phone", mSuppliers.get(position)));  
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						i.setData(uri);  
						startActivity(i); 
					}
				});
			}
			else
			{
				mViewHolder.phone.setVisibility(View.INVISIBLE);
				mViewHolder.sms.setVisibility(View.INVISIBLE);
			}
			// The same rule applies to email: the icon shows only when an address is stored.
			if(!MainActivity.dc.getSupplierCustomerColumnInfo("email", mSuppliers.get(position)).isEmpty()) {
				mViewHolder.email.setVisibility(View.VISIBLE);
				mViewHolder.email.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String TO[] = {MainActivity.dc.getSupplierCustomerColumnInfo("email", mSuppliers.get(position))};
						Intent emailIntent = new Intent(Intent.ACTION_SEND);
						// message/rfc822 marks the content as an email message for the chooser,
						// with the stored address as the only recipient.
						emailIntent.setType("message/rfc822");
						emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
						startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
					}
				});	
			}
			else
				mViewHolder.email.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
				// Errors while binding icons are printed, and the row view is still returned with
				// whatever was set before the failure.
				e.printStackTrace();
			}
			return view;	
		}
	}
	
	/**
	 * Holds one row's views, so they are looked up once per inflated view.
	 */
	static class ViewHolder {
		TextView supplierName;
		TextView companyName;
		ImageView phone;
		ImageView sms;
		ImageView email;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.showTransactions:
			// The show button runs the search with the current checkbox state and picked name.
			initializeView();
			break;			
		}
	}
	
	/**
	 * Appends " AND key = 'value'" for each non-empty entry, with single quotes in the value
	 * doubled. Empty values and an empty map add nothing, so the main query comes back unchanged.
	 */
	private String getConditionalQry(String mainQry,
			HashMap<String, String> queryStringMap) {
		String qry = "";
		if (!queryStringMap.isEmpty()) {
			for (Map.Entry<String, String> entry : queryStringMap.entrySet()) {
				// single quotes are doubled so the value stays inside the SQL string literal
				if (!entry.getValue().isEmpty())
					qry = qry + " AND " + entry.getKey() + " = " + "'" + entry.getValue().replace("'", "''") + "'";
			}
		}
		qry = mainQry + qry;
		return qry;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Item ids 1 and 2 are the cases handled in onOptionsItemSelected.
		menu.add(0, 1, 0, getString(R.string.exportReportToExcel));
		menu.add(0, 2, 0, getString(R.string.exportReportToExcelAndEmail));
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				// Export needs the monthly or yearly flag on the host, which the cast assumes is a
				// SupplierListActivity.
				if(((SupplierListActivity)getActivity()).mMonthlySubscription || ((SupplierListActivity)getActivity()).mYearlySubscription){
					// Shows the report-name dialog with mExportType. The last argument is false
					// here and true for item 2.
					Utils.showReportNameDialog(getActivity(), mExportType, "", false);
				}
				else{
					Utils.toast(getActivity(), getString(R.string.noSubscribtion));
				}
				return true;
			case 2:
				if (((SupplierListActivity)getActivity()).mMonthlySubscription || ((SupplierListActivity)getActivity()).mYearlySubscription) {
						// The stored recipient string becomes a one-element array. It must be
						// non-empty, and the device must be online, before the dialog opens; each
						// failed check shows its own toast.
						List<String> toEmailIdsList = new ArrayList<String>(Arrays.asList(Utils.getStringFromSharedPreferences(getActivity(), "to_email_address")));
						String[] toEmailIds = toEmailIdsList.toArray(new String[toEmailIdsList.size()]);
						if(toEmailIds != null && toEmailIds.length > 0 && !toEmailIds[0].equals("")){
							if(Utils.isOnline(InstantInventoryLiteApplication.from(getActivity())))
								Utils.showReportNameDialog(getActivity(), mExportType, "", true);
							else
								Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.noInternet));
						}
						else
							Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.noEmailAvailable));
					}
					else{
						Utils.toast(getActivity(), getString(R.string.noSubscribtion));
					}
				return true;
			case R.id.itemSearch:
				// Reveals the name filter panel. This item is not among the ones this fragment
				// adds in onCreateOptionsMenu.
				mSupplierCustomerFilter.setVisibility(View.VISIBLE);
				return true;				
			default:
				// Unhandled ids go to the framework's default handling, which returns false.
				return super.onOptionsItemSelected(item);
		}
	}
}
