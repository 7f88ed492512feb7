/*
 * Shows a product list filtered by inventory category and lets the user export it. The user either
 * ticks the all-categories box or picks a category from the dropdown, and the show button then
 * runs initializeView. That method builds a SQL query, stores it in mReportQry and fills mProducts
 * from MainActivity.dc. CategoryReportAdapter renders each entry of mProducts as a row, and a row
 * click passes a value to the host activity's Callback. The options menu exports the last report
 * through mReportQry, but only after a report has produced rows and the host has a subscription
 * flag set.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.TextView;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryReportFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity, set in onAttach; it receives row selections.
     */
    Callback mListener;
    /**
     * Dropdown choices, rebuilt from MainActivity.dc.getInventoryCategories each time the view is
     * created.
     */
    private static String[] mCategories;
    private ListView mListView;
    private AutoCompleteTextView mCategory;
    /**
     * Category picked from the dropdown; null when nothing is picked or the text was edited after
     * picking.
     */
    String mCategoryValue;
    private ArrayAdapter<String> mCategoryAdapter;
    private CheckBox mAllCategories;
    /**
     * Null until the first run that returns rows; each later run with rows replaces it with a new
     * adapter.
     */
    private CategoryReportAdapter mListAdapter;
    /**
     * List read by the row adapter and by export. Null means no report has run in this instance
     * yet; an empty list means the last run found nothing.
     */
    private List<String> mProducts;
    private Button mShowResult;
    /**
     * Query of the last run that passed the selection check, handed to the export dialog.
     */
    private String mReportQry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.category_report_list, container, false);
        mListView = (ListView) view.findViewById(R.id.transaction_list_view);
        mCategory = (AutoCompleteTextView) view.findViewById(R.id.categoryEdtx);
        mAllCategories = (CheckBox) view.findViewById(R.id.allProducts);
        mShowResult = (Button) view.findViewById(R.id.showTransactions);
        mShowResult.setOnClickListener(this);
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.category_report_header, mListView, false);
        // The header is not selectable and takes list position 0, which is why the row click
        // handler subtracts one.
        mListView.addHeaderView(header, null, false);

        mCategories = MainActivity.dc.getInventoryCategories().toArray(new String[MainActivity.dc.getInventoryCategories().size()]);
        mCategoryAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, mCategories);
        mCategory.setAdapter(mCategoryAdapter);
        mCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a pick from the dropdown sets mCategoryValue, and the keyboard is then
                // hidden.
                mCategoryValue = mCategoryAdapter.getItem(position).toString();
                Utils.hideSoftInput(getActivity(), view);
            }

        });

        mCategory.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence ch, int start, int count, int after) {
                // Any edit to the text clears the picked category, so typed text alone never
                // counts as a selection.
                mCategoryValue = null;
            }

            @Override
            public void afterTextChanged(Editable edt) {
                // Typing switches the report to a single category by unticking the all-categories
                // box.
                if (mAllCategories.isChecked()) {
                    mAllCategories.setChecked(false);
                }
            }
        });
        // Needed for onCreateOptionsMenu to add the export items.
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
        try {
            // The host must implement Callback; otherwise attaching fails with a
            // ClassCastException naming the host.
            mListener = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CategoryReportFragment.Callback");
        }
    }

    /**
     * Runs the report when the show button is pressed. For example, with the box ticked the query
     * is SELECT pid FROM inventory WHERE pid != '' ORDER BY category; with Tools picked instead,
     * AND category = 'Tools' is inserted before ORDER BY.
     */
    private void initializeView() {
        // Returns when the view has not been created yet.
        if (mListView == null) {
            return;
        }
        // With neither all categories nor a picked category, an error is shown and the current
        // list is left as is.
        if (!mAllCategories.isChecked() && mCategoryValue == null) {
            Utils.toast(getActivity(), getString(R.string.selectCategoryError));
            return;
        }

        HashMap<String, String> conditionParam = new HashMap<>();
        // The category filter is added only for a single-category run.
        if (!mAllCategories.isChecked() && (mCategoryValue != null)) {
            conditionParam.put("category", mCategoryValue);
        }
        String query = "SELECT pid FROM inventory WHERE pid != ''";
        query = getConditionalQry(query, conditionParam);
        query += " ORDER BY category";
        // Kept so that export reruns the same selection.
        mReportQry = query;
        mProducts = MainActivity.dc.getInventoryTransactionReport(query);
        if (mProducts.size() == 0) {
            Utils.toast(getActivity(), getString(R.string.noProducts));
            // The old adapter stays on the list and is emptied so rows from an earlier run
            // disappear; mProducts is now an empty list, which export reports as having no
            // records.
            if (mListAdapter != null) {
                mListAdapter.clear();
                mListAdapter.notifyDataSetChanged();
            }
            return;
        } else {
            // Each run with rows gets a new adapter over the new mProducts.
            mListAdapter = new CategoryReportAdapter(getActivity(), R.layout.inventory_transaction_list_item, mProducts);
            mListView.setAdapter(mListAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position is offset by one because of the header view
                    mListener.onItemSelected(MainActivity.dc.getColumnInfo("_id",mProducts.get(position-1)));
                }
            });
            // A transparent selector hides the pressed highlight on rows.
            mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.showTransactions:
                initializeView();
                break;
            default:
                break;
        }
    }

    /**
     * Appends one AND clause for each entry with a non-empty value; an empty map, or one whose
     * values are all empty, returns baseQry unchanged. For example, category Men's appends AND
     * category = 'Men''s'. Keys are inserted as column names without quoting.
     */
    private String getConditionalQry(String baseQry, HashMap<String, String> conditionParam) {
        if (conditionParam.isEmpty()) {
            return baseQry;
        }
        String returnQry = "";
        for (Map.Entry<String, String> keyValue : conditionParam.entrySet()) {
            if (!keyValue.getValue().isEmpty()) {
                returnQry += " AND ";
                // single quotes are doubled so the value stays inside the SQL string literal
                returnQry += keyValue.getKey() + " = '" + keyValue.getValue().replace("'", "''") + "'";
            }
        }
        baseQry += returnQry;
        return baseQry;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item ids 1 and 2 are matched in onOptionsItemSelected: 1 exports, and 2 exports and
        // emails.
        menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.exportReportToExcel));
        menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.exportReportToExcelAndEmail));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case 1:
                // Export requires the host to be a CategoryReportActivity with its monthly or
                // yearly subscription flag set.
                if ( ((CategoryReportActivity) getActivity()).mMonthlySubscription ||
                        ((CategoryReportActivity) getActivity()).mYearlySubscription ) {
                    // A null mProducts means no report has run yet in this fragment.
                    if (mProducts == null) {
                        Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.runReportToExport));
                    } else {
                        if (mProducts.size() > 0) {
                            // The last argument is false here; case 2 makes the same call with
                            // true.
                            Utils.showReportNameDialog(getActivity(), 15, mReportQry, false);
                        } else {
                            Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.noRecordsToExport));
                        }
                    }
                } else {
                    Utils.toast(getActivity(), getString(R.string.noSubscribtion));
                }
                break;
            case 2:
                if ( ((CategoryReportActivity) getActivity()).mMonthlySubscription ||
                        ((CategoryReportActivity) getActivity()).mYearlySubscription ) {
                    if (mProducts == null) {
                        Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.runReportToExport));
                    } else {
                        if (mProducts.size() > 0) {
                            // The saved to_email_address preference is read as one string and
                            // wrapped in a one-element array; a blank value counts as no address.
                            List<String> emails = new ArrayList<>(Arrays.asList(Utils.getStringFromSharedPreferences(getActivity(), "to_email_address")));
                            String[] to = emails.toArray(new String[emails.size()]);
                            if (to == null || to.length <= 0 || to[0].equals("")) {
                                Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.noEmailAvailable));
                            } else{
                                // Emailing also requires a network connection.
                                if (Utils.isOnline(InstantInventoryLiteApplication.from(getActivity()))) {
                                    Utils.showReportNameDialog(getActivity(), 15, mReportQry, true);
                                } else {
                                    Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.noInternet));
                                }
                            }
                        } else {
                            Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.noRecordsToExport));
                        }
                    }
                } else {
                    Utils.toast(getActivity(), getString(R.string.noSubscribtion));
                }
                break;
            default:
                // Unknown ids go to the superclass; ids 1 and 2 fall through to return true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Holds a row's text views in the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView productID;
        TextView productName;
        TextView quantity;
        TextView location;
    }

    /**
     * Rows index mProducts directly, because adapter positions do not include the list header and
     * so need no offset.
     */
    public class CategoryReportAdapter extends ArrayAdapter<String> {
        public CategoryReportAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            LayoutInflater inflater = getActivity().getLayoutInflater();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.location_report_list_item, parent, false);
                holder = new ViewHolder();
                holder.productID = (TextView) convertView.findViewById(R.id.product_id);
                holder.productName = (TextView) convertView.findViewById(R.id.product_name);
                holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
                holder.location = (TextView) convertView.findViewById(R.id.location);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                String unit;
                // A non-empty item unit is shown in parentheses after the quantity, for example
                // 5(kg); an empty unit adds nothing.
                String itemUnit = MainActivity.dc.getColumnInfoWithoutNull("itemunit", mProducts.get(position));
                if (itemUnit.isEmpty()) {
                    unit = "";
                } else {
                    unit = "(" + itemUnit + ")";
                }
                // The product name is looked up by the product id read here rather than by the
                // list entry.
                String productId = MainActivity.dc.getColumnInfo("pid", mProducts.get(position));
                holder.productID.setText(productId);
                holder.productName.setText(MainActivity.dc.getColumnInfo("name", productId));
                // An empty quantity_new shows 0 with the unit. Otherwise the value is parsed as a
                // float and formatted with or without decimals according to the
                // quantity_decimal_points preference.
                if (MainActivity.dc.getColumnInfo("quantity_new", mProducts.get(position)).isEmpty()) {
                    holder.quantity.setText(0 + unit);
                } else {
                    if (Utils.getBooleanFalseFromSharedPreferences(CategoryReportFragment.this.getActivity(), "quantity_decimal_points")) {
                        holder.quantity.setText(Utils.doubleToStringWithDecimal(Float.parseFloat(MainActivity.dc.getColumnInfo("quantity_new", mProducts.get(position)))) + unit);
                    } else {
                        holder.quantity.setText(Utils.doubleToStringNoDecimal(Float.parseFloat(MainActivity.dc.getColumnInfo("quantity_new", mProducts.get(position)))) + unit);
                    }
                }
                // The view held in location shows the entry's category.
                holder.location.setText(MainActivity.dc.getColumnInfo("category", mProducts.get(position)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
    /**
     * Receives the value MainActivity.dc.getColumnInfo returns for _id and the clicked row's
     * entry.
     */
    public interface Callback {
        public void onItemSelected(String itemId);
    }
}
