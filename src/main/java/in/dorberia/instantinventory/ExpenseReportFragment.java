/*
 * Lets the user report expenses by date range and payee, list the matching records, and export
 * that result. The date labels are filled from pickers that share one Calendar. The Show button
 * runs initializeView, which checks the inputs, builds the SQL through getConditionalQry, and
 * keeps both the query (mReportQry) and the returned ids (mRecords). IncomeExpenseAdapter draws
 * each id by looking up its columns through MainActivity.dc. The two export menu items reuse
 * mReportQry. The host must implement Callback, and the export menu casts the host to
 * ExpenseReportActivity.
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
import android.widget.DatePicker;
import android.widget.LinearLayout;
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

public class ExpenseReportFragment extends Fragment implements View.OnClickListener {
	private final static String TAG = ExpenseReportFragment.class.getSimpleName();
	/**
	 * Replaced by a new adapter on each run that returns rows; a run that returns no rows only
	 * empties the current one.
	 */
	private IncomeExpenseAdapter mListAdapter;
	private ListView mListView;
	/**
	 * It stays null until this instance has run a report, and the export menu reads that null as
	 * "nothing run yet".
	 */
	private List<String> mRecords;
	/**
	 * mFrom and mTo start with no text and receive yyyy-MM-dd text from the date pickers;
	 * initializeView treats empty text as "no date chosen".
	 */
	private TextView mFrom,mTo,mPayeeTxt;
    private SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Both pickers share this Calendar, so each dialog opens on whichever date was last picked in
     * either one.
     */
    private Calendar myCalendar = Calendar.getInstance();
    /**
     * initializeView copies From and To from the labels, and getConditionalQry reads them again.
     * mReportQry keeps the last query that was run, for export.
     */
    private String From, To,mReportQry;
    private Button  mShowResult;
    private AutoCompleteTextView mPayee;
    private CheckBox mAllExpenses;
    /**
     * Static, and refilled on each onCreateView with only the payer/payee names stored under type
     * "Expense".
     */
    private static String[] mPayees;
    private ArrayAdapter<String> mPayeeAdapter;
    /**
     * Set only by picking a suggestion and reset to null by any edit, so typed text that was not
     * picked never counts as a payee.
     */
    String mPayeeNameValue;
    private RadioGroup mRadioGroup;
	Callback mListener;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.income_expense_list, container, false);
		mListView = (ListView) view.findViewById(R.id.transaction_list_view);

		mFrom = (TextView) view.findViewById(R.id.DateTextViewFrom);
		mTo = (TextView) view.findViewById(R.id.DateTextViewTO);
		mPayeeTxt = (TextView) view.findViewById(R.id.payerPayeeTxt);
		mShowResult = (Button) view.findViewById(R.id.showTransactions);
		mPayee = (AutoCompleteTextView) view.findViewById(R.id.payerPayeeEdtx);

		mAllExpenses = (CheckBox) view.findViewById(R.id.allIncomeExpenses);
		mRadioGroup = (RadioGroup) view.findViewById(R.id.income_expense_both_grp);
		// If any step in this block throws, the error is printed and the view is still returned,
		// with the steps after the failure not done.
		try{
			mFrom.setOnClickListener(this);
			mTo.setOnClickListener(this);
			mShowResult.setOnClickListener(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
					(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 10, 0, 0);
			mShowResult.setLayoutParams(params);
			mPayeeTxt.setText(getString(R.string.payeeLbl));
			mRadioGroup.setVisibility(View.GONE);

			//In order to make table header static, add it before we add the adapter
			final ViewGroup headerView = (ViewGroup) inflater
					.inflate(R.layout.income_expense_header, mListView, false);
			// Passing false makes the header unselectable, and it takes list position 0, so record
			// i is shown at position i+1.
			mListView.addHeaderView(headerView, null, false);

			String[] type = new String[1];
			type[0]="Expense";

			mPayees = MainActivity.dc.getPayerPayeeNames(type).toArray(
								new String[MainActivity.dc.getPayerPayeeNames(type).size()]);

			mPayeeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line,
					mPayees);

			mPayee.setAdapter(mPayeeAdapter);

			mPayee.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
					mPayeeNameValue = mPayeeAdapter.getItem(position).toString();
					Utils.hideSoftInput(getActivity(), view);
				}
			});

			// Keeps the filter state consistent: an edit drops the picked payee and unchecks "all
			// expenses", so a report then needs a newly picked suggestion.
			mPayee.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
					mPayeeNameValue = null;
				}

				@Override
				public void afterTextChanged(Editable editable) {
					if(mAllExpenses.isChecked())
						mAllExpenses.setChecked(false);
				}
			});

		} catch(final Exception e) {
			e.printStackTrace();
		}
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
	public void onAttach(final Activity activity) {
		super.onAttach(activity);		
		try {
			// Fails early in onAttach, so onItemSelected can later be called without a check.
			mListener = (Callback) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ExpenseReportFragment.Callback");
		}	
	}

	/**
	 * Runs on the Show button. It returns with a toast when the inputs are incomplete; otherwise
	 * it queries, stores the result and rebinds the list.
	 */
	private void initializeView() {

		try {
			if (mListView == null) {
				return;
			}

			From = mFrom.getText().toString();
			To = mTo.getText().toString();

			// Exactly one date chosen is rejected. With both dates empty the report has no date
			// condition at all.
			if( (From.isEmpty() && !To.isEmpty())
			|| (!From.isEmpty() && To.isEmpty())){
				Utils.toast(getActivity(), getString(R.string.selectBothDatesError));
				return;
			}
			// A payee must be picked from the suggestions unless the "all expenses" box is
			// checked.
			if( !mAllExpenses.isChecked() && mPayeeNameValue ==null){
				Utils.toast(getActivity(), getString(R.string.selectPayerPayeeError));
				return;
			}

			HashMap<String, String> filter = new HashMap<>();

			// The value From+To is tested only for emptiness: it is empty only when both dates are
			// empty, and then getConditionalQry skips it. The bounds themselves come from the From
			// and To fields.
			filter.put("txn_date",From+To);
			if(!mAllExpenses.isChecked() && mPayeeNameValue !=null)
				filter.put("payer_payee",mPayeeNameValue);
			String qry = getConditionalQry("SELECT _id FROM income_expense WHERE type = 'Expense'",filter);

			// Newest records first, because _id grows with insertion order.
			mReportQry = qry+" ORDER BY income_expense._id desc";

			mRecords = MainActivity.dc.getInventoryTransactionReport(mReportQry);


			// An empty result still leaves mRecords non-null, so the export menu reports "no
			// records" rather than "run a report first".
			if (mRecords.size() == 0) {
				Utils.toast(getActivity(), getString(R.string.noTransactions));
				if (mListAdapter!=null) {
					mListAdapter.clear();
					mListAdapter.notifyDataSetChanged();
				}
				return;
			}

			mListAdapter = new IncomeExpenseAdapter(getActivity(),
					R.layout.inventory_transaction_list_item, mRecords);

			mListView.setAdapter(mListAdapter);

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					//subtract the header count because list index always starts with 1
					mListener.onItemSelected(mRecords.get(position-1));
				}
			});
			// A transparent selector means a tapped row shows no highlight.
			mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		} catch(final Exception ex) {
			Log.e(TAG, "Error initializing Income expense report fragment");
			ex.printStackTrace();
		}
	}


	public interface Callback {
		// Callback triggered when a list item is selected
		void onItemSelected(final String id);
	}

	/**
	 * Caches a row's five TextViews in the row's tag, so a recycled row skips findViewById. The
	 * fields fill views whose ids are shared with the inventory row layout, for example type goes
	 * in product_id.
	 */
	static class ViewHolder {
		TextView type;
		TextView amount;
		TextView payerPayee;
		TextView paymentMethod;
		TextView date;
	}

	public class IncomeExpenseAdapter extends ArrayAdapter<String> {

		public IncomeExpenseAdapter(Context context, int resource, List<String> records) {
			super(context, resource, records);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final LayoutInflater inflater = getActivity().getLayoutInflater();
			ViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.inventory_transaction_list_item, parent, false);

				holder = new ViewHolder();

				holder.type = (TextView) convertView.findViewById(R.id.product_id);
				holder.amount = (TextView) convertView.findViewById(R.id.product_name);
				holder.payerPayee = (TextView) convertView.findViewById(R.id.quantity);
				holder.paymentMethod = (TextView) convertView.findViewById(R.id.in_out);
				holder.date = (TextView) convertView.findViewById(R.id.date);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
					// Reads mRecords, which is the same list handed to this adapter.
					holder.type.setText(MainActivity.dc.getIncomeExpenseColumnInfo("type", mRecords.get(position)));
					holder.amount.setText(MainActivity.dc.getIncomeExpenseColumnInfo("amount", mRecords.get(position)));
					holder.payerPayee.setText(MainActivity.dc.getIncomeExpenseColumnInfo("payer_payee", mRecords.get(position)));
					holder.paymentMethod.setText(MainActivity.dc.getIncomeExpenseColumnInfo("payment_method", mRecords.get(position)));
					// Only the text before the first space is shown, so a value of the form "date
					// time" shows just the date.
					String[] txnDate = MainActivity.dc.getIncomeExpenseColumnInfo("txn_date", mRecords.get(position)).split(" ");
					holder.date.setText( txnDate[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * dFrom and dTo differ only in which label they fill.
	 */
	DatePickerDialog.OnDateSetListener dFrom = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateDate();
		}
	};

	DatePickerDialog.OnDateSetListener dTo = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateDateTo();
		}
	};

	private void updateDate() {
		mFrom.setText(fmtDate.format(myCalendar.getTime()));
	}
	private void updateDateTo() {
		mTo.setText(fmtDate.format(myCalendar.getTime()));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each dialog opens on the shared Calendar's current date.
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
		default:
			break;
		}
	}

	/**
	 * Appends " AND key = 'value'" for each filter entry with a non-empty value; entries with an
	 * empty value add nothing. HashMap order does not matter because the clauses are joined with
	 * AND. For txn_date the bounds come from the fields: From A and To B give "txn_date BETWEEN
	 * 'A' AND 'B 24:00:00'". That upper bound sorts after any time on day B when compared as text,
	 * so the whole end day is included.
	 */
	private String getConditionalQry(String qry, HashMap<String, String> filter) {
		String condition = "";

		if (!filter.isEmpty()) {
			for (Map.Entry<String, String> entry : filter.entrySet()) {
				if (!entry.getValue().isEmpty()) {
					condition += " AND ";
					if(entry.getKey()=="txn_date"){
						condition +=entry.getKey()+" BETWEEN '"+From+"' AND '"+To+" 24:00:00'";
					}
					else {
						// escape single quotes so the value stays inside the SQL string literal
						condition += entry.getKey() + " = " + "'" + entry.getValue().replace("'", "''") + "'";
					}
				}
			}
		}
		return qry + condition;
	}

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);

            // Item ids 1 and 2 are the values matched in onOptionsItemSelected.
            menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.exportReportToExcel));
            menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.exportReportToExcelAndEmail));
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
    	super.onPrepareOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {

		// Checks in order: a subscription, then that a report has been run (mRecords is non-null),
		// then that it returned rows, and only then passes the stored query to the naming dialog.
		case 1:
			//Export Transactions
			if (!((ExpenseReportActivity)getActivity()).mMonthlySubscription &&
					!((ExpenseReportActivity)getActivity()).mYearlySubscription) {
				Utils.toast(getActivity(), getString(R.string.noSubscribtion));
			} else if (mRecords == null) {
				Utils.toast(
						InstantInventoryLiteApplication.from(getActivity()),
						getString(R.string.runReportToExport));
			} else if (mRecords.size() > 0) {
				Utils.showReportNameDialog(getActivity(), 16, mReportQry,false);
			} else {
				Utils.toast(InstantInventoryLiteApplication.from(getActivity()),
						getString(R.string.noRecordsToExport));
			}
			return true;

		case 2:
			// Same checks as item 1, plus a saved recipient address and a network connection, and
			// the dialog gets true where item 1 passes false. An empty result here shows no
			// message.
			if (!((ExpenseReportActivity)getActivity()).mMonthlySubscription &&
					!((ExpenseReportActivity)getActivity()).mYearlySubscription) {
				Utils.toast(getActivity(), getString(R.string.noSubscribtion));
			}
			else if (mRecords == null) {
				Utils.toast(
						InstantInventoryLiteApplication.from(getActivity()),
						getString(R.string.runReportToExport));
			} else if (mRecords.size() > 0) {
				// The saved preference is wrapped as a one-element array; export goes ahead only
				// when that element is non-empty.
				List<String> emails = new ArrayList<String>(Arrays.asList(
						Utils.getStringFromSharedPreferences(getActivity(),"to_email_address")));
				String[] emailsArr = emails.toArray(new String[emails.size()]);
				if(emailsArr != null && emailsArr.length > 0 && (!emailsArr[0].equals("")))
				{
					if(Utils.isOnline(InstantInventoryLiteApplication.from(getActivity())))
						Utils.showReportNameDialog(getActivity(), 16, mReportQry,true);
					else
						Utils.toast(InstantInventoryLiteApplication.from(getActivity()),
								getString(R.string.noInternet));
				}
				else
					Utils.toast(InstantInventoryLiteApplication.from(getActivity()),
							getString(R.string.noEmailAvailable));
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
