/*
 * Lists income and expense records by row id and draws each row's columns from `MainActivity.dc`
 * only when the row is shown. Each `onResume` calls `refreshView`, which runs `initializeView`.
 * That method queries the ids, builds a new adapter and attaches the tap and long-press handlers.
 * A tap passes the record id to the host's `Callback`, and a long press opens an edit/delete
 * chooser. Edit starts `ExpenseManagementActivity`, while delete asks for confirmation, deletes on
 * a background task and then reloads the list. A non-selectable header takes list position 0, so
 * both handlers subtract one from the position.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import in.dorberia.instantinventory.util.Utils;

import java.util.List;

public class IncomeExpenseListFragment extends Fragment{

    //A TAG to be used for logging
    private static final String TAG = IncomeExpenseListFragment.class.getSimpleName();

    //Listener that is used to pass events back to the host activity
    Callback mListener;
    private LinearLayout incomeExpenseFilters;
    private ListView mListView;
    private IncomeExpenseAdapter mListAdapter;
    /**
     * Static, so it is shared by every instance of this fragment. The adapter and both list
     * handlers read this same list, and each reload replaces it.
     */
    private static List<String> mRecords;

    /**
     * The host activity must implement this interface, because `onAttach` casts the activity to
     * it.
     */
    public interface Callback {
        void onItemSelected(String rowID);
    }


    public IncomeExpenseListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View transactionListHome = inflater.inflate(R.layout.income_expense_list,
                container, false);
        mListView = (ListView) transactionListHome.findViewById(R.id.transaction_list_view);
        incomeExpenseFilters = (LinearLayout)transactionListHome.findViewById(R.id.income_expense_filters);
        // The filter bar is always hidden in this list.
        incomeExpenseFilters.setVisibility(View.GONE);
        ViewGroup headerView = (ViewGroup)inflater.inflate(R.layout.income_expense_header, mListView, false);
        // Passing false for `isSelectable` makes the header untappable, but it still takes
        // position 0 in the `ListView`.
        mListView.addHeaderView(headerView, null, false);

        setHasOptionsMenu(true);
        return transactionListHome;
    }

    @Override
    public void onStart(){
        super.onStart();

    }

    @Override
    public void onStop(){
        super.onStop();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


        try {
            // A host without `Callback` fails here, with a message naming the interface it lacks.
            mListener = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IncomeExpenseListFragment.Callback");
        }
    }

    private void initializeView(){
        try{
            // Returns when `onCreateView` has not yet created the list, so no query runs without a
            // view to fill.
            if(mListView == null)
                return;

            // Only rows whose `type` is not empty are kept, and the highest `_id` comes first.
            mRecords = MainActivity.dc.getInventoryTransactionReport("SELECT " + "_id" + " FROM income_expense WHERE type != '' ORDER BY income_expense._id desc");

            // With no rows, the old adapter is cleared so the list shows nothing, for example
            // after the last record is deleted. The handlers from the earlier load stay attached.
            if(mRecords.size() == 0){
                Utils.toast(getActivity(), getString(R.string.noTransactions));
                if(mListAdapter != null){
                    mListAdapter.clear();
                    mListAdapter.notifyDataSetChanged();
                }
                return;
            }

            // The adapter wraps the same `mRecords` list that the handlers index into, so both see
            // the same order.
            mListAdapter = new IncomeExpenseAdapter(getActivity(), R.layout.inventory_transaction_list_item, mRecords);
            mListView.setAdapter(mListAdapter);

            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
                    // The position counts the header, so tapping the first record gives position
                    // 1, which maps to `mRecords` index 0.
                    final String txnRowID = mRecords.get(position - 1);		// due to header view
                    showOptionsChooser(txnRowID);
                    return true;
                }

            });

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view,
                                        int position, long n) {

                    // Uses the same one-position header offset as the long-press handler.
                    mListener.onItemSelected(mRecords.get(position - 1));
                }

            });
            // A transparent selector means a pressed row shows no highlight.
            mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        }catch(Exception e){
            Log.e(TAG, "Error initializing Income expense report fragment");
            e.printStackTrace();
        }
    }

    private void showOptionsChooser(final String txnRowID) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        // The order of this array sets the `which` index used below: 0 means edit and 1 means
        // delete.
        final String strMenuItems[] = new String[]{getActivity().getString(R.string.editItemLbl), getActivity().getString(R.string.deleteItemLbl)};

        alertDialog.setItems(strMenuItems, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                switch (which) {

                    case 0:

                        editRow(txnRowID);
                        break;

                    case 1:

                        deleteRow(txnRowID);
                        break;

                    default:
                        break;
                }
            }
        });

        alertDialog.show();
    }

    private void editRow(String rowId) {

        try {
            Intent editRowIntent = new Intent(this.getActivity(), ExpenseManagementActivity.class);
            // The id is sent as a `Long` under `row_id`. An id that is not numeric throws
            // `NumberFormatException`, which the catch below logs, and no activity starts.
            editRowIntent.putExtra("row_id", Long.valueOf(rowId));
            startActivity(editRowIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteRow(final String txnRowID) {

        try {
            AlertDialog.Builder confirmAlertDialog = new AlertDialog.Builder(getActivity());
            confirmAlertDialog.setIcon(R.drawable.ic_launcher);
            confirmAlertDialog.setTitle(R.string.confirmTitle);
            confirmAlertDialog.setMessage(R.string.confirmMessage);

            confirmAlertDialog.setPositiveButton(R.string.delete_btn, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The delete runs on a worker thread. `onPostExecute` runs on the UI thread,
                    // where it reloads the list from the database.
                    new AsyncTask<Long, Object, Object>() {

                        @Override
                        protected Boolean doInBackground(Long... params) {
                            MainActivity.dc.deleteIncomeExpense(params[0]);
                            return true;
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            refreshView();
                        }

                    }.execute(Long.valueOf(txnRowID));
                }
            });

            // The null listener on cancel just closes the dialog, and nothing is deleted.
            confirmAlertDialog.setNegativeButton(R.string.cancel_btn, null).show();
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    private void refreshView() {

        try {
            initializeView();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume(){
        super.onResume();

        try {
            // Reloading here covers both the first display and the return from the edit activity,
            // so edits show at once.
            refreshView();
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    static class ViewHolder {
        TextView type;
        TextView amount;
        TextView payerPayee;
        TextView paymentMethod;
        TextView date;
    }

    public class IncomeExpenseAdapter extends ArrayAdapter<String> {

        public IncomeExpenseAdapter(Context context, int resource,
                                    List<String> objects) {
            super(context, resource, objects);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            LayoutInflater mInflater = getActivity().getLayoutInflater();
            ViewHolder viewHolder;

            if (convertView == null) {
                // The item layout's view ids are named for product fields but hold the
                // income/expense columns assigned below.
                rowView = mInflater.inflate(R.layout.inventory_transaction_list_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.type = (TextView) rowView.findViewById(R.id.product_id);
                viewHolder.amount = (TextView) rowView.findViewById(R.id.product_name);
                viewHolder.payerPayee = (TextView) rowView.findViewById(R.id.quantity);
                viewHolder.paymentMethod = (TextView) rowView.findViewById(R.id.in_out);
                viewHolder.date = (TextView) rowView.findViewById(R.id.date);

                rowView.setTag(viewHolder);
            } else {

                viewHolder = (ViewHolder) rowView.getTag();
            }

            // If a lookup throws, the fields set before it show new text. A recycled row keeps its
            // old text in the fields after it.
            try {
                viewHolder.type.setText(MainActivity.dc.getIncomeExpenseColumnInfo("type", mRecords.get(position)));
                viewHolder.amount.setText(MainActivity.dc.getIncomeExpenseColumnInfo("amount", mRecords.get(position)));
                viewHolder.payerPayee.setText(MainActivity.dc.getIncomeExpenseColumnInfo("payer_payee", mRecords.get(position)));
                viewHolder.paymentMethod.setText(MainActivity.dc.getIncomeExpenseColumnInfo("payment_method", mRecords.get(position)));
                String transactionTime = MainActivity.dc.getIncomeExpenseColumnInfo("txn_date", mRecords.get(position));
                // Only the part before the first space is shown: a value "A B" shows "A", and a
                // value with no space is shown whole.
                String[] separateDateAndTime = transactionTime.split(" ");
                viewHolder.date.setText(separateDateAndTime[0]);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return rowView;
        }

    }
}
