/*
 * Shows one stock-taking run, one list row per product, with its original quantity, counted
 * quantity and percentage variance. The run ID comes in through the fragment arguments set by
 * newInstance. When the view is built, initializeView loads that run's row keys into a static list
 * and binds an adapter to it. For each key, the adapter looks up the product, unit and quantities
 * through MainActivity.dc.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

public class StockTakingReportDetailsFragment extends Fragment {
	/**
	 * Caches a row's five cell views in the row's tag, so findViewById runs only when a row is
	 * first inflated, not when it is recycled.
	 */
	static class ViewHolder {
		TextView productID;
		TextView productName;
		TextView orgQty;
		TextView stockTakingQty;
		TextView variance;
	}

	/**
	 * Its items are the run's row keys, but getView reads the key at each position from the static
	 * mStockTakingRunDetails list rather than from the adapter's own items.
	 */
	public class StockTakingReportDetailsAdapter extends ArrayAdapter<String> {

		public StockTakingReportDetailsAdapter(Context context, int resource,
				List<String> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getActivity().getLayoutInflater();

			ViewHolder viewHolder;
			// A recycled row already carries its ViewHolder as its tag, so only a new row is
			// inflated and looked up.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.inventory_valuation_list_item, parent, false);

				viewHolder = new ViewHolder();

				viewHolder.productID = (TextView) convertView
						.findViewById(R.id.product_id);
				viewHolder.productName = (TextView) convertView
						.findViewById(R.id.product_name);
				viewHolder.orgQty = (TextView) convertView
						.findViewById(R.id.quantity);
				// The row layout is shared with the inventory valuation list, so its average-price
				// cell shows the counted quantity and its value cell shows the variance.
				viewHolder.stockTakingQty = (TextView) convertView
						.findViewById(R.id.average_price);
				viewHolder.variance = (TextView) convertView
						.findViewById(R.id.value);

				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();

			try {
				String productID = MainActivity.dc.getStockTakingColumnInfo(
						"product_id", mStockTakingRunDetails.get(position));
				// The unit is looked up by product ID; an empty unit adds nothing, otherwise "kg"
				// turns 12 into "12(kg)" in both quantity cells.
				String productUnit = MainActivity.dc.getColumnInfoWithoutNull(
						"itemunit", productID);

				String ItemUnit;

				if (productUnit.isEmpty())
					ItemUnit = "";
				else
					ItemUnit = "(" + productUnit + ")";

				viewHolder.productID.setText(MainActivity.dc
						.getStockTakingColumnInfo("product_id",
								mStockTakingRunDetails.get(position)));

				viewHolder.productName.setText(MainActivity.dc
						.getStockTakingColumnInfo("product_name",
								mStockTakingRunDetails.get(position)));

				String orgQty = MainActivity.dc.getStockTakingColumnInfo(
						"org_qty", mStockTakingRunDetails.get(position));

				String stockTakingQty = MainActivity.dc
						.getStockTakingColumnInfo("stock_taking_qty",
								mStockTakingRunDetails.get(position));

				viewHolder.orgQty.setText(orgQty + ItemUnit);
				viewHolder.stockTakingQty.setText(stockTakingQty + ItemUnit);

				// Variance is the counted quantity's change relative to the original, in percent:
				// original 50 and counted 45 gives (45 - 50) / 50 * 100 = -10.00%; original 0
				// gives Infinity, or NaN when both are 0.
				float variance = ((Float.parseFloat(stockTakingQty) - Float
						.parseFloat(orgQty)) / Float.parseFloat(orgQty)) * 100;

				// A zero original quantity gives no meaningful percentage
				if (String.valueOf(variance).contains("Infinity")
						|| Float.isNaN(variance))
					viewHolder.variance.setText("-");
				else
					viewHolder.variance.setText(String.format(
							Locale.ENGLISH, "%.2f", variance) + "%");

			} catch (Exception e) {
				// A failed lookup, or a quantity that is not a number, only prints the trace; the
				// row is still returned with whatever text was set before the failure.
				e.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Static, so it is shared by every instance of this fragment and is replaced each time
	 * initializeView runs.
	 */
	private static List<String> mStockTakingRunDetails;
	private ListView mListView;

	Callback mListener;

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callback {
		/**
		 * onDetailsItemSelected() When the item is clicked, this function will be
		 * called
		 */
		void onDetailsItemSelected();

	}

	/**
	 * The run ID travels in the arguments Bundle, so it is kept when the system recreates the
	 * fragment.
	 */
	public static StockTakingReportDetailsFragment newInstance(String runID) {
		StockTakingReportDetailsFragment frag = new StockTakingReportDetailsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("runID", runID);
		frag.setArguments(bundle);
		
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.list_activity, container, false);

		mListView = (ListView) root.findViewById(R.id.productList);
		ViewGroup header = (ViewGroup) inflater.inflate(
				R.layout.stock_taking_details_header, mListView, false);
		// The header is added before any adapter is set and is not selectable, so it is never
		// reported as a clicked item.
		mListView.addHeaderView(header, null, false);

		initializeView();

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
			// The host activity must implement Callback; any other activity fails at attach time
			// with a message naming the interface.
			mListener = (Callback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement StockTakingReportDetailsFragment.Callback");
		}
	}

	private void initializeView() {

		if (mListView == null) {
			return;
		}

		// Without arguments the list stays empty; a missing "runID" key falls back to an empty
		// string.
		if (getArguments() != null) {
			String runID = getArguments().getString("runID", "");

			mStockTakingRunDetails = MainActivity.dc
					.getStockTakingReportDetails(runID);

			// Create an instance of StockTakingReportDetailsAdapter
			StockTakingReportDetailsAdapter adapter = new StockTakingReportDetailsAdapter(
					getActivity(),
					R.layout.inventory_valuation_list_item,
					mStockTakingRunDetails);

			mListView.setAdapter(adapter);
			mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		}
	}
}
