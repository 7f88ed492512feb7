/*
 * Lists stock-taking runs, optionally restricted to a date range, and lets the host open one run
 * or export the list. The two date fields open pickers that write yyyy-MM-dd text, and the Show
 * button calls initializeView. That method builds a SQL query from the dates, keeps it in
 * mReportQry, loads one key per run into mStockTakingRuns and binds the adapter. A tap on a row
 * passes the run's run_id to the host's Callback. Both export menu items reuse the stored query
 * and list, so Show must run first.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

public class StockTakingReportFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Produces the yyyy-MM-dd text that initializeView later puts into the BETWEEN clause.
	 */
	SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");

	private TextView mFrom;

	private TextView mTo;

	private String From;

	private String To;

	private ListView mListView;

	private Button mShowResult;

	private String mReportQry;

	private StockTakingReportAdapter mListAdapter;

	private List<String> mStockTakingRuns;

	Callback mListener;

	/**
	 * Shared by both pickers, so a picker opens at the last date chosen in either field.
	 */
	Calendar myCalendar = Calendar.getInstance();

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callback {
		/**
		 * onItemSelected() When the item is clicked, this function will be
		 * called
		 */
		void onItemSelected(String runID);

	}

	/**
	 * Stores the chosen date in the shared calendar and shows it in the From field. The month is
	 * zero-based, as Calendar.MONTH expects.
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

	DatePickerDialog.OnDateSetListener dTo = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			mTo.setText(fmtDate.format(myCalendar.getTime()));
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.stock_taking_report_list,
				container, false);

		mListView = (ListView) root.findViewById(R.id.transaction_list_view);
		mFrom = (TextView) root.findViewById(R.id.DateTextViewFrom);
		mTo = (TextView) root.findViewById(R.id.DateTextViewTO);
		mShowResult = (Button) root.findViewById(R.id.showTransactions);

		mFrom.setOnClickListener(this);
		mTo.setOnClickListener(this);
		mShowResult.setOnClickListener(this);

		ViewGroup header = (ViewGroup) inflater.inflate(
				R.layout.stock_taking_report_header, mListView, false);
		mListView.addHeaderView(header, null, false);

		setHasOptionsMenu(true);

		return root;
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
			throw new ClassCastException(activity.toString()
					+ " must implement StockTakingReportFragment.Callback");
		}
	}

	private void initializeView() {

		if (mListView == null) {
			return;
		}

		From = mFrom.getText().toString();
		To = mTo.getText().toString();

		// Exactly one date set is rejected; no dates at all runs the report over every run.
		if ((From.isEmpty() && !To.isEmpty())
				|| (!From.isEmpty() && To.isEmpty())) {
			Utils.toast(getActivity(),
					getString(R.string.selectBothDatesError));
			return;
		}

		HashMap<String, String> conditions = new HashMap<String, String>();
		// The From+To value only tells getConditionalQry whether a date filter applies: it is
		// empty only when both dates are empty.
		conditions.put("timestamp", From + To);

		String rawQry = "SELECT _id FROM stock_taking_run WHERE product_id != ''";

		// Grouping by run_id gives one row per run, newest first; each result is an _id that the
		// adapter passes to getStockTakingColumnInfo to read that run's columns.
		mReportQry = getConditionalQry(rawQry, conditions)
				+ " GROUP BY run_id ORDER BY timestamp desc";

		mStockTakingRuns = MainActivity.dc
				.getInventoryTransactionReport(mReportQry);

		// An empty result clears the rows still shown from an earlier search and leaves
		// mStockTakingRuns as an empty list, so export reports that there are no records.
		if (mStockTakingRuns.size() == 0) {
			Utils.toast(getActivity(), getString(R.string.noStockTaking));
			if (mListAdapter != null) {
				mListAdapter.clear();
				mListAdapter.notifyDataSetChanged();
			}

			return;
		}

		// A new adapter is built on each successful search, and the click listener below reads the
		// freshly loaded mStockTakingRuns.
		mListAdapter = new StockTakingReportAdapter(getActivity(),
				R.layout.stock_taking_report_list_item, mStockTakingRuns);
		mListView.setAdapter(mListAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// The list has a header row, so positions are shifted by one
				mListener.onItemSelected(MainActivity.dc.getStockTakingColumnInfo("run_id", mStockTakingRuns.get((position - 1))));
			}
		});
		// A transparent selector shows no highlight when a row is pressed.
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {
		// The two date pickers open at the shared calendar's date; only the Show button reloads
		// the list.
		switch (view.getId()) {

		case R.id.DateTextViewFrom:
			new DatePickerDialog(getActivity(), dFrom,
					myCalendar.get(Calendar.YEAR),
					myCalendar.get(Calendar.MONTH),
					myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.DateTextViewTO:
			new DatePickerDialog(getActivity(), dTo,
					myCalendar.get(Calendar.YEAR),
					myCalendar.get(Calendar.MONTH),
					myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			break;

		case R.id.showTransactions:

			initializeView();
			break;
		}
	}

	/**
	 * Appends an " AND ..." clause for each condition with a non-empty value; the timestamp
	 * condition takes its bounds from the From and To fields, not from the map value.
	 */
	private String getConditionalQry(String rawQry,
			HashMap<String, String> conditions) {

		String qry = "";

		if (!conditions.isEmpty()) {

			for (Map.Entry<String, String> entry : conditions.entrySet()) {
				

				if (!entry.getValue().isEmpty()) {
					qry += " AND ";

					if (entry.getKey() == "timestamp") {
						// With From F and To T this adds "AND timestamp BETWEEN 'F 00:00:00' AND
						// 'T 24:00:00'", so the range covers every time on day T.
						qry += entry.getKey() + " BETWEEN '" + From
								+ " 00:00:00' AND '" + To + " 24:00:00'";
					} else
						qry += entry.getKey() + " = '" + entry.getValue()
								+ "'";
				}
			}
		}

		// With no non-empty condition, rawQry comes back unchanged.
		return rawQry += qry;
	}

	/**
	 * Each row shows a run's ID, its item count and the date part of its timestamp, each looked up
	 * from the run's key.
	 */
	public class StockTakingReportAdapter extends ArrayAdapter<String> {

		public StockTakingReportAdapter(Context context, int resource,
				List<String> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getActivity().getLayoutInflater();

			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.stock_taking_report_list_item, parent, false);

				viewHolder = new ViewHolder();

				viewHolder.runID = (TextView) convertView
						.findViewById(R.id.stock_run_id);
				viewHolder.noOfItems = (TextView) convertView
						.findViewById(R.id.quantity);
				viewHolder.date = (TextView) convertView.findViewById(R.id.date);

				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();

			try {
				viewHolder.runID.setText(MainActivity.dc.getStockTakingColumnInfo("run_id", mStockTakingRuns.get(position)));

				viewHolder.noOfItems
						.setText(MainActivity.dc.getRunIDItemCount(MainActivity.dc.getStockTakingColumnInfo("run_id", mStockTakingRuns.get(position))));

				// A timestamp of the form "date time" is split on the space and only the date part
				// is shown.
				String date[]=MainActivity.dc.getStockTakingColumnInfo("timestamp", mStockTakingRuns.get(position)).split(" ");
				viewHolder.date
						.setText(date[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			
			return convertView;
		}

	}

	/**
	 * Holds a run row's three text views so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView runID;
		TextView noOfItems;
		TextView date;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Item IDs 1 and 2 are the ones that onOptionsItemSelected switches on.
		menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.exportReportToExcel));
		menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.exportReportToExcelAndEmail));
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case 1:
			// Casting to StockTakingReportActivity means both exports work only in that activity,
			// and only with a monthly or yearly subscription.
			if (((StockTakingReportActivity) getActivity()).mMonthlySubscription
					|| ((StockTakingReportActivity) getActivity()).mYearlySubscription) {

				// Null means Show has not been run yet in this instance.
				if(mStockTakingRuns==null)
				{
					Utils.toast(
							InstantInventoryLiteApplication.from(getActivity()),				
							getString(R.string.runReportToExport));
				}	
				
				else if (mStockTakingRuns.size() > 0) {
					// The stored query, not the rows on screen, is what the export dialog gets;
					// false marks this as an export without email.
					Utils.showReportNameDialog(getActivity(), 14, mReportQry,
							false);					
				} else {
					Utils.toast(
							InstantInventoryLiteApplication.from(getActivity()),
							getString(R.string.noRecordsToExport));
				}

			} else {
				Utils.toast(getActivity(),
						getString(R.string.noSubscribtion));
			}
			return true;

		case 2:
			if (((StockTakingReportActivity) getActivity()).mMonthlySubscription
					|| ((StockTakingReportActivity) getActivity()).mYearlySubscription) {
				if(mStockTakingRuns==null)
				{
					Utils.toast(
							InstantInventoryLiteApplication.from(getActivity()),				
							getString(R.string.runReportToExport));
				}
				else if (mStockTakingRuns.size() > 0) {

					// The stored address is wrapped in a one-element array, so "no address" is the
					// case where that single element is an empty string.
					List<String> emailTo = new ArrayList<String>(
							Arrays.asList(Utils
									.getStringFromSharedPreferences(
											getActivity(), "to_email_address")));
					String[] toEmailAddresses = emailTo.toArray(new String[emailTo
							.size()]);

					if (toEmailAddresses == null || toEmailAddresses.length <= 0
							|| toEmailAddresses[0].equals("")) {
						Utils.toast(
								InstantInventoryLiteApplication.from(getActivity()),
								getString(R.string.noEmailAvailable));
					}

					else if (Utils.isOnline(InstantInventoryLiteApplication.from(getActivity()))) {
						// Emailing the export also needs a network connection, which is checked
						// only after an address is found.
						Utils.showReportNameDialog(getActivity(), 14,
								mReportQry, true);
					} else {
						Utils.toast(
								InstantInventoryLiteApplication.from(getActivity()),
								getString(R.string.noInternet));
					}

				} 

			} else {
				Utils.toast(getActivity(),
						getString(R.string.noSubscribtion));
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}
}
