/*
 * Shows one list row per entry returned by MainActivity.dc.getInventoryValuationReport(), with the
 * product name, quantity, average price and their rounded product, plus an overall total from
 * getTotalValuation(). Each row calls dc.getColumnInfo with the entry's string for every field, so
 * the list holds only keys and the values are read at draw time. The host activity must implement
 * Callback. The export menu items cast the host to InventoryValuationActivity to read its
 * subscription flags.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.TextView;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductwiseSalesFragment extends Fragment {

	/**
	 * Static, so all instances share this one list; each initializeView replaces it with a fresh
	 * report, and the adapter reads rows from it by position.
	 */
	private static List<String> mProducts = new ArrayList<String>();
	// Adapter for the valuation listview that will have list of items
	private ProductwiseSalesAdapter mListAdapter;
	private ListView mListView;
	/**
	 * Holds the raw total from dc, then its formatted form once parsing succeeds.
	 */
	private String totalValuationAmout = "0";
	private TextView totalValuation;
	Callback mListener;

	public interface Callback {
		public void onItemSelected();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.inventory_valuation_list, container,
				false);

		mListView = (ListView) view.findViewById(R.id.valuation_list_view);
		totalValuation = (TextView) view.findViewById(R.id.totalValuation);

		ViewGroup header = (ViewGroup) inflater.inflate(
				R.layout.inv_valuation_header, mListView, false);
		// Added before initializeView sets the adapter, as ListView header views needed on older
		// platform versions; passing false for selectable keeps the header from reacting to taps.
		mListView.addHeaderView(header, null, false);

		initializeView();

		setHasOptionsMenu(true);
		return view;
	}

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
			// Fails fast at attach time if the host does not implement Callback, rather than
			// failing later when the listener is used.
			mListener = (Callback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ProductwiseSalesFragment.Callback");
		}
	}

	/**
	 * private method for intializing various view objects
	 */
	private void initializeView() {
		try {
			// Returns silently when called before onCreateView has found the list.
			if (mListView == null) {
				return;
			}

			mProducts = MainActivity.dc.getInventoryValuationReport();

			mListAdapter = new ProductwiseSalesAdapter(getActivity(),
					R.layout.inventory_valuation_list_item, mProducts);

			mListView.setAdapter(mListAdapter);

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

				}
			});

			// A transparent selector means rows show no press highlight.
			mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			totalValuationAmout = MainActivity.dc.getTotalValuation();
			// Double.valueOf throws on a null or non-numeric total; the catch below then leaves
			// the total label at its layout text and the field at the raw value.
			String totalAmount = Utils.doubleToStringWithDecimal(Double
					.valueOf(totalValuationAmout));
			totalValuationAmout = totalAmount;
			totalValuation.setText(totalAmount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches the four row TextViews on the recycled row through setTag, so findViewById runs only
	 * when a row is first inflated.
	 */
	static class ViewHolder {
		TextView productName;
		TextView quantity;
		TextView averagePrice;
		TextView value;
	}

	public class ProductwiseSalesAdapter extends ArrayAdapter<String> {

		public ProductwiseSalesAdapter(Context context, int resource,
				List<String> objects) {
			super(context, resource, objects);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Uses the fragment's activity inflater, so getView needs the fragment to be attached.
			LayoutInflater mInflater = getActivity().getLayoutInflater();
			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.inventory_valuation_list_item, parent, false);
				viewHolder = new ViewHolder();

				viewHolder.productName = (TextView) convertView
						.findViewById(R.id.product_name);
				viewHolder.quantity = (TextView) convertView
						.findViewById(R.id.quantity);
				viewHolder.averagePrice = (TextView) convertView
						.findViewById(R.id.average_price);
				viewHolder.value = (TextView) convertView
						.findViewById(R.id.value);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A NumberFormatException from parseFloat on non-numeric text is caught below; any
			// fields not yet set in this call then keep whatever text the recycled row view
			// already held.
			try {
				viewHolder.productName.setText(MainActivity.dc.getColumnInfo(
						"name", mProducts.get(position)));

				// An empty quantity shows "0"; otherwise the quantity_decimal_points preference
				// picks between the decimal and whole-number formats.
				if (MainActivity.dc.getColumnInfo("quantity_new",
						mProducts.get(position)).isEmpty()) {
					viewHolder.quantity.setText("0");
				} else {
					if (Utils.getBooleanFalseFromSharedPreferences(getActivity(), "quantity_decimal_points")) {
						viewHolder.quantity.setText(Utils
								.doubleToStringWithDecimal(Float
										.parseFloat(MainActivity.dc
												.getColumnInfo("quantity_new",
														mProducts
																.get(position)))));
					} else {
						viewHolder.quantity.setText(Utils
								.doubleToStringNoDecimal(Float
										.parseFloat(MainActivity.dc
												.getColumnInfo("quantity_new",
														mProducts
																.get(position)))));
					}
				}

				// The same rule applies to the average price, under price_decimal_points.
				if (MainActivity.dc.getColumnInfo("avg_price",
						mProducts.get(position)).isEmpty()) {
					viewHolder.averagePrice.setText("0");
				} else {
					if (Utils.getBooleanFalseFromSharedPreferences(getActivity(), "price_decimal_points")) {
						viewHolder.averagePrice.setText(Utils
								.doubleToStringWithDecimal(Float
										.parseFloat(MainActivity.dc
												.getColumnInfo("avg_price",
														mProducts
																.get(position)))));
					} else {
						viewHolder.averagePrice.setText(Utils
								.doubleToStringNoDecimal(Float
										.parseFloat(MainActivity.dc
												.getColumnInfo("avg_price",
														mProducts
																.get(position)))));
					}
				}

				float total = 0;

				// The value is zero if either field is empty; otherwise it is Math.round(quantity
				// × price). For example, "2.5" and "3.3" give 8.25, which rounds to 8, and the
				// value is always shown without decimals.
				if (MainActivity.dc
						.getColumnInfo("quantity_new", mProducts.get(position))
						.equalsIgnoreCase("")
						|| (MainActivity.dc.getColumnInfo("avg_price",
								mProducts.get(position))
								.equalsIgnoreCase(""))) {
					total = 0;
				} else {
					total = Math.round(Float.parseFloat(MainActivity.dc
							.getColumnInfo("quantity_new", mProducts
									.get(position)))
							* Float.parseFloat(MainActivity.dc.getColumnInfo(
									"avg_price", mProducts.get(position))));
				}
				viewHolder.value.setText(Utils.doubleToStringNoDecimal(total));

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Item ids 1 and 2 are matched by the switch in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, Menu.NONE,
				getString(R.string.exportReportToExcel));
		menu.add(Menu.NONE, 2, Menu.NONE,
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
			// Export needs a monthly or yearly subscription flag on the host, which must be
			// InventoryValuationActivity or this cast throws.
			if (((InventoryValuationActivity) getActivity()).mMonthlySubscription
					|| ((InventoryValuationActivity) getActivity()).mYearlySubscription) {
				Utils.showReportNameDialog(getActivity(), 1, "", false);
			} else {
				Utils.toast(getActivity(), getString(R.string.noSubscribtion));
			}
			return true;

		case 2:
			if (((InventoryValuationActivity) getActivity()).mMonthlySubscription
					|| ((InventoryValuationActivity) getActivity()).mYearlySubscription) {
				// Copies the stored to_email_address value into an array. Sending goes ahead only
				// if its first entry is non-empty and the device is online; the dialog then opens
				// with its last argument true, rather than false as in item 1.
				List<String> emailsList = new ArrayList<String>(
						Arrays.asList(Utils.getStringFromSharedPreferences(
								getActivity(), "to_email_address")));
				String[] emails = emailsList.toArray(new String[emailsList
						.size()]);
				if (emails != null && emails.length > 0
						&& !emails[0].equals("")) {
					if (Utils.isOnline(InstantInventoryLiteApplication
							.from(getActivity()))) {
						Utils.showReportNameDialog(getActivity(), 1, "", true);
					} else {
						Utils.toast(
								InstantInventoryLiteApplication
										.from(getActivity()),
								getString(R.string.noInternet));
					}
				} else {
					Utils.toast(
							InstantInventoryLiteApplication.from(getActivity()),
							getString(R.string.noEmailAvailable));
				}
			} else {
				Utils.toast(getActivity(), getString(R.string.noSubscribtion));
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
