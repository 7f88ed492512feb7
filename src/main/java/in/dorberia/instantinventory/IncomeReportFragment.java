/*
 * Builds and shows a report of Income entries from the income_expense table, filtered by an
 * optional date range and by either one payer picked from a dropdown or all payers. Tapping a date
 * view opens a picker that writes yyyy-MM-dd text into the From or To view. The show button runs
 * initializeView, which checks the inputs and has getConditionalQry turn them into a SQL query of
 * ids. It then fetches those ids through MainActivity.dc and binds them to a list under a header
 * row. Tapping a row hands its id to the host through Callback, and the options menu hands the
 * last query to Utils for export, optionally by email, when the host's subscription flags allow
 * it.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioGroup;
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

public class IncomeReportFragment extends Fragment implements OnClickListener {

	private static final String TAG = "IncomeReportFragment";

	/**
	 * Host activity, assigned in onAttach; row taps forward the record id to it.
	 */
	Callback mListener;
	private IncomeExpenseAdapter mListAdapter;
	private ListView mListView;
	private TextView mFrom;
	private TextView mTo, mPayerTxt;
	/**
	 * Set only by choosing a dropdown entry, and reset to null by any edit to the payer text, so
	 * typed text alone never passes the payer check in initializeView.
	 */
	String mPayerNameValue;
	private Button mShowResult;
	private CheckBox mAllIncomes;
	/**
	 * initializeView copies From and To from the date views before getConditionalQry reads them.
	 * mReportQry keeps the last built query, which export passes on even when that query returned
	 * no rows.
	 */
	private String From, To, mReportQry;

	/**
	 * Picked dates are stored in this form and compared as text in the query's BETWEEN clause.
	 */
	private SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Both pickers share this one Calendar, so each picker opens on whichever date was picked
	 * last, from either view.
	 */
	private Calendar myCalendar = Calendar.getInstance();

	OnDateSetListener dFrom = new OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			mFrom.setText(fmtDate.format(myCalendar.getTime()));

		}

	};

	OnDateSetListener dTo = new OnDateSetListener() {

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
	 * The adapter and the export menu read it directly. It stays null until this instance has run
	 * a report.
	 */
	private List<String> mRecords;
	private RadioGroup mRadioGroup;

	public IncomeReportFragment() {
	}

	/**
	 * Static, so every instance shares the payer names loaded by the latest onCreateView; only
	 * names for type Income are loaded.
	 */
	private static String[] mPayers;
	private AutoCompleteTextView mPayer;
	private ArrayAdapter<String> mPayerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@SuppressWarnings({ "deprecation" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.income_expense_list, container, false);

		mListView = (ListView) rootView.findViewById(R.id.transaction_list_view);
		mFrom = (TextView) rootView.findViewById(R.id.DateTextViewFrom);
		mTo = (TextView) rootView.findViewById(R.id.DateTextViewTO);
		mPayerTxt=(TextView) rootView.findViewById(R.id.payerPayeeTxt);
		mShowResult = (Button) rootView.findViewById(R.id.showTransactions);
		mPayer = (AutoCompleteTextView) rootView.findViewById(R.id.payerPayeeEdtx);
		mAllIncomes=(CheckBox) rootView.findViewById(R.id.allIncomeExpenses);
		mRadioGroup=(RadioGroup) rootView.findViewById(R.id.income_expense_both_grp);
		try {
			mFrom.setOnClickListener(this);
			mTo.setOnClickListener(this);
			mShowResult.setOnClickListener(this);

			LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 10, 0, 0); // left, top, right, bottom
			mShowResult.setLayoutParams(params);

			//Setting Payer Label instead of Payer/Payee:
			mPayerTxt.setText(getString(R.string.payerLbl));
			
			// Hidden because the query built in initializeView is fixed to type 'Income'.
			mRadioGroup.setVisibility(View.GONE);
			ViewGroup header = (ViewGroup) inflater.inflate(
					R.layout.income_expense_header, mListView, false);
			// Passing false makes the header unselectable, but it still takes position 0, which
			// the row click handler offsets.
			mListView.addHeaderView(header, null, false);
			
			String[] type={"Income"};
			// getPayerPayeeNames runs twice here, once for the list and once to size the array.
			mPayers = MainActivity.dc.getPayerPayeeNames(type).toArray(
					new String[MainActivity.dc.getPayerPayeeNames(type).size()]);

			mPayerAdapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_dropdown_item_1line, mPayers);
			mPayer.setAdapter(mPayerAdapter);

			mPayer.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					mPayerNameValue = mPayerAdapter.getItem(position)
							.toString();
					Utils.hideSoftInput(getActivity(), view);
				}
			});

			mPayer.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					mPayerNameValue = null;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					
					// Any edit to the payer, including choosing a dropdown entry, switches the
					// report from all incomes to the single-payer filter.
					if(mAllIncomes.isChecked())mAllIncomes.setChecked(false);
				}
			});
		} catch (Exception e) {
			// A setup failure is only printed; the view is still returned, possibly without
			// listeners or adapter.
			e.printStackTrace();
		}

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
			// The host must implement Callback; the rethrown exception's message names the host
			// activity.
			mListener = (Callback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement IncomeReportFragment.Callback");
		}
	}

	private void initializeView() {

		try {

			// Returns early if onCreateView has not found the list.
			if (mListView == null) {
				return;
			}

			From = mFrom.getText().toString();
			To = mTo.getText().toString();

			// Exactly one empty date is rejected. When both are empty the txn_date value From + To
			// is empty, so getConditionalQry adds no date filter.
			if ((From.isEmpty() && !To.isEmpty())
					|| (!From.isEmpty() && To.isEmpty())) {
				Utils.toast(getActivity(),
						getString(R.string.selectBothDatesError));
				return;
			}

			// Unless the all-incomes box is checked, a payer must have been picked from the
			// dropdown.
			if (!mAllIncomes.isChecked() && mPayerNameValue == null) {
				Utils.toast(getActivity(),
						getString(R.string.selectPayerPayeeError));
				return;
			}

			HashMap<String, String> con_values = new HashMap<String, String>();
			// The value only signals whether any date was given; getConditionalQry builds the
			// range from the From and To fields.
			con_values.put("txn_date", From + To);
			if(!mAllIncomes.isChecked()){
				if(mPayerNameValue!=null)
					con_values.put("payer_payee", mPayerNameValue);
			}

			// For example, all incomes with no dates gives SELECT _id FROM income_expense WHERE
			// type = 'Income' ORDER BY income_expense._id desc, newest id first.
			mReportQry=getConditionalQry(
					"SELECT _id FROM income_expense WHERE type = 'Income'", con_values)
					+ " ORDER BY income_expense._id desc";
			mRecords = MainActivity.dc
					.getInventoryTransactionReport(mReportQry);

			// An empty result clears any earlier list so stale rows leave the screen. mRecords
			// keeps the empty list, so the plain export reports no records.
			if (mRecords.size() == 0) {
				Utils.toast(getActivity(),
						getString(R.string.noTransactions));
				if(mListAdapter!=null){
				mListAdapter.clear();
				mListAdapter.notifyDataSetChanged();
				}
				return;
			}

			// Each non-empty run builds a new adapter around the list mRecords now refers to,
			// which getView also reads by position.
			mListAdapter = new IncomeExpenseAdapter(getActivity(),
					R.layout.inventory_transaction_list_item, mRecords);
			mListView.setAdapter(mListAdapter);

			mListView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position is shifted by one because of the header view
					mListener.onItemSelected(mRecords.get(position - 1));
				}
			});
			mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		} catch (Exception e) {
			Log.e(TAG, "Error initializing Income expense report fragment");
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.DateTextViewFrom:
			// The picker starts from the shared calendar, and dFrom writes the chosen date into
			// the From view.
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
			// The report runs only from this button; picking dates or a payer does not refresh it.
			initializeView();
			break;
			
		default:
			break;
		}

	}

	// Appends an " AND ..." clause to the query for every non-empty condition
	private String getConditionalQry(String baseQry,
			HashMap<String, String> conditions) {
		String where = "";
		// HashMap order is unspecified, so the clauses may come out in either order; joining them
		// with AND gives the same result.
		if (!conditions.isEmpty()) {
			for (Map.Entry<String, String> entry : conditions.entrySet()) {
				// Empty values add no clause. Other non-date values become quoted literals with
				// each single quote doubled, so a'b is written as 'a''b'.
				if (!entry.getValue().isEmpty()) {
					where += " AND ";
					// The range comes from the From and To fields. Appending 24:00:00 to To makes
					// that bound sort after any 'yyyy-MM-dd HH:mm:ss' text on the same day,
					// because hours stop at 23, so the whole last day is included.
					if (entry.getKey().equals("txn_date")) {
						where += entry.getKey() + " BETWEEN '" + From
								+ "' AND '" + To + " 24:00:00'";
						continue;
					}
					where += entry.getKey() + " = '"
							+ entry.getValue().replace("'", "''") + "'";
				}
			}
		}
		return baseQry + where;
	}

	/**
	 * The host activity implements this and receives the _id of the tapped report row as a string.
	 */
	public interface Callback {
		public void onItemSelected(String id);
	}

	/**
	 * Binds each record id to a row, looking up that record's columns one by one.
	 */
	public class IncomeExpenseAdapter extends ArrayAdapter<String> {

		public IncomeExpenseAdapter(Context context, int resource,
				List<String> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final LayoutInflater inflater = getActivity()
					.getLayoutInflater();
			ViewHolder holder = null;

			// A row view is inflated only when none is recycled; its TextViews are found once and
			// kept in a ViewHolder tag for reuse.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.inventory_transaction_list_item, parent, false);

				holder = new ViewHolder();
				holder.type = (TextView) convertView
						.findViewById(R.id.product_id);
				holder.amount = (TextView) convertView
						.findViewById(R.id.product_name);
				holder.payerPayee = (TextView) convertView
						.findViewById(R.id.quantity);
				holder.paymentMethod = (TextView) convertView
						.findViewById(R.id.in_out);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// Each column is fetched by name for the row's id in mRecords, which matches the
				// adapter's own list because the adapter wraps that list. Views reuse ids from the
				// inventory item layout: product_id shows the type, product_name the amount,
				// quantity the payer and in_out the payment method.
				holder.type.setText(MainActivity.dc.getIncomeExpenseColumnInfo("type",
						mRecords.get(position)));
				holder.amount.setText(MainActivity.dc.getIncomeExpenseColumnInfo("amount",
						mRecords.get(position)));
				holder.payerPayee.setText(MainActivity.dc.getIncomeExpenseColumnInfo("payer_payee",
						mRecords.get(position)));
				holder.paymentMethod.setText(MainActivity.dc.getIncomeExpenseColumnInfo("payment_method",
						mRecords.get(position)));
				String txn_date_time = MainActivity.dc.getIncomeExpenseColumnInfo("txn_date",
						mRecords.get(position));
				// Only the text before the first space is shown, which drops any time part of
				// txn_date.
				String[] date_time = txn_date_time.split(" ");
				holder.date.setText(date_time[0]);
			} catch (Exception e) {
				// A failed lookup is only printed, and the row keeps whatever text it already had.
				e.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Holds a row's five TextViews so getView skips repeated findViewById calls.
	 */
	static class ViewHolder {
		TextView type;
		TextView amount;
		TextView payerPayee;
		TextView paymentMethod;
		TextView date;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Menu.FIRST and Menu.FIRST + 1 are the ids that onOptionsItemSelected switches on.
		menu.add(Menu.NONE, Menu.FIRST, Menu.NONE,
				getString(R.string.exportReportToExcel));
		menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE,
				getString(R.string.exportReportToExcelAndEmail));

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {

		case Menu.FIRST:
			
				// Export needs the host to be IncomeReportActivity with its monthly or yearly
				// subscription flag set; the cast throws for any other host.
				if (((IncomeReportActivity) getActivity()).mMonthlySubscription
						|| ((IncomeReportActivity) getActivity())
								.mYearlySubscription) {
					
					
					// Null means no report has been run yet in this instance.
					if (mRecords == null) {
						Utils.toast(
								InstantInventoryLiteApplication.from(getActivity()),
								getString(R.string.runReportToExport));
					} else if (mRecords.size() > 0)
						Utils.showReportNameDialog(getActivity(),16, mReportQry, false);
					else {

						Utils.toast(
								InstantInventoryLiteApplication.from(getActivity()),
								getString(R.string.noRecordsToExport));
					}
				} else {
					Utils.toast(getActivity(),
							getString(R.string.noSubscribtion));
				}
			
			return true;

		case Menu.FIRST + 1:

				if (((IncomeReportActivity) getActivity()).mMonthlySubscription
						|| ((IncomeReportActivity) getActivity())
								.mYearlySubscription) {
					if (mRecords == null) {
						Utils.toast(
								InstantInventoryLiteApplication.from(getActivity()),
								getString(R.string.runReportToExport));
					} else if (mRecords.size() > 0) {
						// The stored address is one preference string wrapped into a one-element
						// array; only an empty first entry counts as no address.
						List<String> emailSet = new ArrayList<String>(
								Arrays.asList(Utils.getStringFromSharedPreferences(getActivity(), "to_email_address")));
						String[] toEmailIds = emailSet
								.toArray(new String[emailSet.size()]);

						if (toEmailIds != null && toEmailIds.length > 0
								&& !toEmailIds[0].equals("")) {
							// Email export also needs a network connection before the name dialog
							// opens with its email flag set to true.
							if (Utils.isOnline(InstantInventoryLiteApplication.from(getActivity()))) {
								Utils.showReportNameDialog(getActivity(),16, mReportQry, true);
							} else
								Utils.toast(
										InstantInventoryLiteApplication.from(getActivity()),
										getString(R.string.noInternet));
						} else {
							Utils.toast(
									InstantInventoryLiteApplication.from(getActivity()),
									getString(R.string.noEmailAvailable));
						}

					}

				} else {
					Utils.toast(getActivity(),
							getString(R.string.noSubscribtion));
				}
			
			return true;

		default:
			return super.onOptionsItemSelected(menuItem);
		}
	}

}
