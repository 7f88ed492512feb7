/*
 * Builds a report screen of incoming ("IN") inventory transactions, filtered by an optional date
 * range and either one chosen seller or all sellers. onCreateView wires the date pickers, the
 * seller autocomplete and the Show button. The Show button runs initializeView, which checks the
 * inputs, builds a SQL string and loads the matching transaction ids into the list. The options
 * menu reuses that stored query and result list to offer export or export-and-email once a report
 * has run. Tapping a row passes its transaction id to the hosting activity through Callback.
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

public class InventoryTransactionSellerFragment extends Fragment implements View.OnClickListener{

    private ListView mListView;
    private TextView mFrom;
    private TextView mTo;
    private Button mShowResult;
    private CheckBox mAllSellers;
    private AutoCompleteTextView mSellerName;
    /**
     * Set only when a suggestion is picked from the dropdown, and cleared on any later edit, so
     * free-typed text never counts as a chosen seller.
     */
    String mSellerNameValue;
    private ArrayAdapter<String> mSellerNameAdapter;
    private List<String> mTransactions;
    /**
     * Static, so the array is shared by every instance of this fragment and is reloaded each time
     * a view is created.
     */
    private static String[] mSellerNames;
    private InventoryTransactionSellerAdapter mListAdapter;
    Callback mListener;
    /**
     * Raw text of the two date fields captured on each run; getConditionalQry reads these fields
     * directly rather than the map value.
     */
    private String From;
    private String To;
    /**
     * Last query built by initializeView; the export menu items pass it on, so exports match the
     * rows on screen.
     */
    private String mReportQry;
    SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * One calendar shared by both pickers, so after a From date is picked the To dialog opens on
     * that same day.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Calendar.MONTH and DatePicker's monthOfYear are both zero-based, so the value is stored
     * unchanged; the yyyy-MM-dd pattern then prints the month one-based.
     */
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
     * The host activity must implement this; onAttach enforces it, and row taps deliver the tapped
     * transaction's id string.
     */
    public interface Callback {
        void onItemSelected(String rowID);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.inventory_transaction_seller_list, container, false);
        mListView = (ListView)v.findViewById(R.id.transaction_list_view);
        mSellerName = (AutoCompleteTextView)v.findViewById(R.id.productNameEdtx);
        mAllSellers = (CheckBox)v.findViewById(R.id.allProducts);
        mFrom = (TextView)v.findViewById(R.id.DateTextViewFrom);
        mTo = (TextView)v.findViewById(R.id.DateTextViewTO);
        mShowResult = (Button)v.findViewById(R.id.showTransactions);
        mFrom.setOnClickListener(this);
        mTo.setOnClickListener(this);
        mShowResult.setOnClickListener(this);
        // The header row is added as non-selectable, but it still shifts list positions by one,
        // which the row click handler corrects for.
        ViewGroup header = (ViewGroup)inflater.inflate(R.layout.inv_transaction_seller_header, mListView, false);
        mListView.addHeaderView(header, null, false);
        String[] in_out = new String[]{"IN"};        
        // The suggestions are the names returned for "IN" transactions.
        mSellerNames = MainActivity.dc.getBuyerSellerNamesForReport(in_out).toArray(new String[MainActivity.dc.getBuyerSellerNamesForReport(in_out).size()]);
        // Suggestions are fixed when the view is created; sellers added later appear only after
        // the view is rebuilt.
        mSellerNameAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, mSellerNames);
        mSellerName.setAdapter(mSellerNameAdapter);
        // Picking a suggestion is the only place that sets mSellerNameValue, and it also hides the
        // keyboard.
        mSellerName.setOnItemClickListener(new AdapterView.OnItemClickListener() {            
             public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                 mSellerNameValue = mSellerNameAdapter.getItem(position).toString();
                 Utils.hideSoftInput(getActivity(), view);
             }
         });
        // Typing a name unchecks "all sellers", so the report switches to single-seller mode as
        // soon as the user starts typing.
        mSellerName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(mAllSellers.isChecked())
                    mAllSellers.setChecked(false);
            }
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
                
            }
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                // Any edit, including deleting a character after a pick, drops the chosen seller
                // until one is picked again.
                mSellerNameValue = null;
                
            }
        });
        
        // Needed, or onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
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
        try {
            // Fails fast with a readable message if the host activity does not implement Callback.
            mListener = (Callback)activity;
        } catch(ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement InventoryTransactionSellerFragment.Callback");
        }
    }
    
    /**
     * Runs the report: validates inputs, builds the query, fetches ids and shows them; each early
     * return leaves the previous list on screen.
     */
    private void initializeView()
    {
        // Guards against a run before onCreateView has created the views.
        if(mListView == null)
            return;
        
        // Both dates empty means no date filter; exactly one filled is rejected. A seller is also
        // required unless "all sellers" is checked.
        From = mFrom.getText().toString();
        To = mTo.getText().toString();
        //Check dates selected
        if((From.isEmpty() && !To.isEmpty()) ||
                (!From.isEmpty() && To.isEmpty()))
        {
            Utils.toast(getActivity(), getString(R.string.selectBothDatesError));
            return;
        }
        //Check seller selected
        if(!mAllSellers.isChecked() && mSellerNameValue == null)
        {
            Utils.toast(getActivity(), getString(R.string.selectSellerNameError));
            return;
        }
       
        HashMap<String,String> condition = new HashMap<String, String>();
        // The value only signals whether dates were given: both empty gives "", which
        // getConditionalQry skips; otherwise the From and To fields supply the bounds.
        condition.put("timestamp", From+To);
        if(!mAllSellers.isChecked() && mSellerNameValue != null)
        {
            condition.put("from_to", mSellerNameValue);
        }
        // For seller X with no dates the final query reads SELECT _id FROM inventory_txn WHERE
        // in_out = 'IN' AND from_to = 'X' ORDER BY from_to.
        mReportQry = "SELECT _id FROM inventory_txn WHERE in_out = 'IN'";
        mReportQry = getConditionalQry(mReportQry, condition);
        mReportQry = mReportQry + " ORDER BY from_to";
        // The result is a list of _id values; the adapter and row clicks treat each entry as a
        // transaction id.
        mTransactions = MainActivity.dc.getInventoryTransactionReport(mReportQry);
        // On an empty result, mTransactions still holds the empty list, so export reports "no
        // records" rather than "run report first".
        if(mTransactions.size() == 0)
        {
            Utils.toast(getActivity(), getString(R.string.noTransactions));
            // Clears any earlier results so a stale list is not shown beside the "no transactions"
            // message.
            if(mListAdapter != null)
            {
                mListAdapter.clear();
                mListAdapter.notifyDataSetChanged();
            }
            return;
        }
        // A new adapter is made on every successful run, replacing the one the list held before.
        mListAdapter = new InventoryTransactionSellerAdapter(getActivity(), R.layout.inventory_transaction_list_item, mTransactions);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
                // position 0 is the header view
                mListener.onItemSelected(mTransactions.get(pos-1));
            }
        });
        // A transparent selector removes the default highlight shown on a tapped row.
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.DateTextViewFrom:
                // The dialog starts on myCalendar's current day, which is today until either
                // picker has been used.
                new DatePickerDialog(getActivity(), dFrom, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.DateTextViewTO:
                new DatePickerDialog(getActivity(), dTo, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.showTransactions:
                initializeView();
            default:
                break;
        }
        
    }
    /**
     * Appends " AND ..." for each entry with a non-empty value. For dates F and T it adds
     * timestamp BETWEEN 'F 00:00:00' AND 'T 24:00:00'; other keys become key = 'value'. HashMap
     * order is not fixed, but every clause is ANDed, so order does not change the result.
     */
    private String getConditionalQry(String basicQry, HashMap<String, String> map)
    {
        String str = "";
        if(!map.isEmpty())
        {
            for(Map.Entry<String, String> entry : map.entrySet()) {
                // Empty values add no clause, which is how the "no dates" case drops the timestamp
                // filter.
                if(entry.getValue().isEmpty())
                    continue;
                else
                    str = str + " AND ";
                
                // The name A'B becomes from_to = 'A''B' in the else branch.
                if(entry.getKey() == "timestamp"){
                    str = str + entry.getKey() + " BETWEEN '" + From +" 00:00:00' AND '"+ To + " 24:00:00'";
                }else{
                    // escape quotes so the value stays inside the SQL literal
                    str = str + entry.getKey() + " = "+"'"+entry.getValue().replace("'", "''")+"'";
                }
            }
        }
        return basicQry + str;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item ids 1 and 2 are matched in onOptionsItemSelected; changing them here requires
        // changing the switch cases too.
        menu.add(Menu.NONE,1,Menu.NONE,getString(R.string.exportReportToExcel));
        menu.add(Menu.NONE,2,Menu.NONE,getString(R.string.exportReportToExcelAndEmail));        
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {            
            case 1:
                // Export needs a monthly or yearly subscription. mTransactions is null until a
                // report has been run.
                if(((InventoryTransactionSellerActivity)getActivity()).mMonthlySubscription || 
                        ((InventoryTransactionSellerActivity)getActivity()).mYearlySubscription) {
                    if(mTransactions == null)
                        Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.runReportToExport));
                    else
                    {
                        // The report name dialog receives the stored query; its last argument is
                        // false here and true in the email case.
                        if(mTransactions.size() > 0 )
                            Utils.showReportNameDialog(getActivity(), 6, mReportQry, false);
                        else
                            Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.noRecordsToExport)); 
                    }
                }else
                    Utils.toast(getActivity(), getString(R.string.noSubscribtion));
                return true;
            case 2:
                // Same checks as plain export, plus a saved recipient and a network connection
                // before the dialog opens.
                if(((InventoryTransactionSellerActivity)getActivity()).mMonthlySubscription || 
                        ((InventoryTransactionSellerActivity)getActivity()).mYearlySubscription) {
                    if(mTransactions == null)
                        Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.runReportToExport));
                    else
                    {
                        if(mTransactions.size() > 0 )
                        {
                            
                            // The saved recipient setting is read as one string and wrapped in a
                            // one-element list, so only the first element is checked.
                            List<String> email = new ArrayList<String>(Arrays.asList(Utils.getStringFromSharedPreferences(getActivity(), "to_email_address")));
                            final String emailArray[];
                            emailArray = email.toArray(new String[email.size()]);
                            // An empty saved address counts as no recipient.
                            if(emailArray == null || emailArray.length <= 0 || emailArray[0].equals(""))
                                Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.noEmailAvailable));
                            else
                            {
                                // The connection is checked only when the menu item is chosen,
                                // before the dialog is shown.
                                if(Utils.isOnline(InstantInventoryLiteApplication.from(getActivity())))
                                    Utils.showReportNameDialog(getActivity(), 6, mReportQry, true);
                                else
                                    Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.noInternet));     
                            }
                        }else
                            Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.noRecordsToExport));
                    }
                }else
                    Utils.toast(getActivity(), getString(R.string.noSubscribtion));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
    
    /**
     * One row per transaction id in mTransactions.
     */
    public class InventoryTransactionSellerAdapter extends ArrayAdapter<String>
    {  
        public InventoryTransactionSellerAdapter(Context context, int layoutResId, List<String> objects) {
            super(context,layoutResId, objects);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            // Rows reuse convertView when one is given; the holder saves repeated findViewById
            // calls on recycled rows.
            ViewHolder holder;
            LayoutInflater inflater = getActivity().getLayoutInflater();
            
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.inventory_transaction_list_item, parent, false);
                
  
                holder = new ViewHolder();
                
                holder.productID = (TextView)convertView.findViewById(R.id.product_id);  
                holder.productName = (TextView)convertView.findViewById(R.id.product_name);  
                holder.quantity = (TextView)convertView.findViewById(R.id.quantity);  
                holder.inOut = (TextView)convertView.findViewById(R.id.in_out);
                holder.date = (TextView)convertView.findViewById(R.id.date);
                
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }
            
            try {
                // Each row makes several lookups keyed by its transaction id: the product id
                // first, then name and unit through that product id.
                String productID = MainActivity.dc.getTxnColumnInfo("product_id", mTransactions.get(position));
                String unit = MainActivity.dc.getColumnInfoWithoutNull("itemunit", productID);
                // A non-empty unit is wrapped in parentheses and joined to the quantity, so
                // quantity 5 with unit kg shows "5(kg)".
                if(unit.isEmpty())
                    unit = "";
                else
                    unit = "(" + unit + ")";
                
                holder.productID.setText(productID);
                holder.productName.setText(MainActivity.dc.getColumnInfo("name", productID));
                holder.quantity.setText(MainActivity.dc.getTxnColumnInfo("from_to", mTransactions.get(position)));
                holder.inOut.setText(MainActivity.dc.getTxnColumnInfo("quantity", mTransactions.get(position))+unit);
                // The timestamp is split on its first space, so the row shows only the date part,
                // such as yyyy-MM-dd.
                String str[] = MainActivity.dc.getTxnColumnInfo("timestamp", mTransactions.get(position)).split(" ");
                {
                    try {
                        holder.date.setText(str[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
        
    }
    
    /**
     * Holds the five text views of one row layout, stored as the row view's tag.
     */
    static class ViewHolder {
        TextView productID, productName, quantity, inOut, date;
    }
}
