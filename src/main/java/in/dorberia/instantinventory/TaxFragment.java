/*
 * Shows the saved tax slabs in a list and handles editing and deleting them. The list holds row id
 * strings from MainActivity.dc.getTaxList, and every click position indexes back into that list to
 * pick the row to act on. A tap opens a prefilled edit dialog that calls updateTax. A long press
 * opens an options menu whose only entry leads to a confirmation dialog and a background delete.
 * After each change refreshAdapter reloads the ids and rebuilds the adapter. The same reload runs
 * on every resume, so rows added by the host activity's dialog also appear.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.DecimalDigitsInputFilter;
import in.dorberia.instantinventory.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TaxFragment extends Fragment {
	
	private ListView mListView;
    /**
     * Static, so one list is shared by every instance of this fragment. It is replaced, not
     * cleared, on each load, and it is what the click listeners and getView index into.
     */
    private static List<String> mTaxes = new ArrayList<String>();
    private TaxListAdapter mListAdapter;
    
    /**
     * The hosting activity, which must implement {@link Callback}.
     */
    Callback mListener;
    
    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callback {
    	void onItemSelected(String id);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tax_list, container, false);
		mListView = (ListView) rootView.findViewById(R.id.taxList);
		// The list view must be assigned before initializeView, which returns early when mListView
		// is null.
		initializeView();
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
			// A host that doesn't implement Callback fails here at once, with a message naming
			// that host.
			mListener = (Callback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement TaxFragment.Callback");
		}
	}
    
    //loads the tax list into the list view and sets the item click listeners
    private void initializeView(){
    	if (mListView == null){
    		return;
    	}
    	mTaxes = MainActivity.dc.getTaxList();
		mListAdapter = new TaxListAdapter(getActivity(), R.layout.tax_list_item, mTaxes);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight into mTaxes, so the list and the adapter must come
				// from the same load, as they do here.
				showTaxEditDialog(mTaxes.get(position));
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				taxOptions(mTaxes.get(position));
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
		});
		// A transparent selector removes the default highlight when a row is pressed.
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }
    
    @Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume so that rows added or changed elsewhere appear; onCreateView has
		// already set mListView by this point.
		refreshAdapter();
    }
    
    //to refresh the adapter in layout with new tax details
    public void refreshAdapter(){
    	// Each refresh fetches a new list and wraps it in a new adapter, instead of changing the
    	// old adapter's data.
    	mTaxes = MainActivity.dc.getTaxList();
    	mListAdapter = new TaxListAdapter(getActivity(), R.layout.tax_list_item, mTaxes);
		mListView.setAdapter(mListAdapter);
    	if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
         }
    }
    
    // a custom array adapter showing the description and percent of each tax slab
	public class TaxListAdapter extends ArrayAdapter<String> {

		public TaxListAdapter(Context context, int resource, List<String> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ViewHolder would cache the views of the individual tempaltes as
			// they would be created for the first time
			LayoutInflater inflater = getActivity().getLayoutInflater();

			ViewHolder viewHolder;

			// A recycled row already carries its ViewHolder in its tag, so findViewById runs only
			// for newly inflated rows.
			if (convertView == null) {
				// get the new view and store it in the convertView
				convertView = inflater.inflate(R.layout.tax_list_item, parent, false);
				// cache the views for the template
				viewHolder = new ViewHolder();
				viewHolder.taxDesc = (TextView) convertView.findViewById(R.id.taxDesc);
				viewHolder.taxPercent = (TextView) convertView.findViewById(R.id.taxPercent);
				// store the holder as the view's tag
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Each row's text is fetched column by column through getTaxColumnInfo with that row's
			// id, so every bind repeats these lookups.
			viewHolder.taxPercent.setText(MainActivity.dc.getTaxColumnInfo("tax_percent", mTaxes.get(position)));
			// An empty description clears the text, because a recycled row could still show the
			// previous row's description.
			if(!MainActivity.dc.getTaxColumnInfo("tax_desc", mTaxes.get(position)).isEmpty()){
				viewHolder.taxDesc.setText(MainActivity.dc.getTaxColumnInfo("tax_desc", mTaxes.get(position)));
			}else{
				viewHolder.taxDesc.setText("");
			}
			return convertView;
		}

	}
    
    //holder to restrict too many calls to fetch the View 
	static class ViewHolder {
		TextView taxDesc;
		TextView taxPercent;
	}
	
	//method to show the tax edit dialog and callback methods to capture events
	private void showTaxEditDialog(final String rowId){
    	LayoutInflater inflater = LayoutInflater.from(getActivity());
    	final View textEntryView = inflater.inflate(R.layout.add_tax, null);
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setView(textEntryView);
    	// The title shows the stored description, and both fields are filled with the stored
    	// values before editing.
    	builder.setTitle(MainActivity.dc.getTaxColumnInfo("tax_desc", rowId));
    	final EditText taxDesc = (EditText) textEntryView.findViewById(R.id.taxDescEdtx);
    	final EditText taxPercent = (EditText) textEntryView.findViewById(R.id.taxPercentEdtx);
    	final Button ok_btn = (Button) textEntryView.findViewById(R.id.okButton);
    	final Button cancel_btn = (Button) textEntryView.findViewById(R.id.cancelButton);
    	taxPercent.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    	taxPercent.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(3,2)});
    	
    	taxDesc.setText(MainActivity.dc.getTaxColumnInfo("tax_desc", rowId));
    	taxPercent.setText(MainActivity.dc.getTaxColumnInfo("tax_percent", rowId));
    	
    	// Not cancelable, so only the layout's OK and Cancel buttons close it, and a failed check
    	// keeps it open.
    	builder.setCancelable(false);
    	final AlertDialog alertDialog = builder.create();
    	ok_btn.setOnClickListener(new View.OnClickListener() {
		
    		@Override
			public void onClick(View v) {
				// Same checks as when adding: only an exactly empty field is rejected, and the
				// description is checked first.
				if(!taxDesc.getText().toString().equalsIgnoreCase("")){
					if(!taxPercent.getText().toString().equalsIgnoreCase("")){
						MainActivity.dc.updateTax(taxDesc.getText().toString(), taxPercent.getText().toString(), rowId);
						Utils.toast(InstantInventoryLiteApplication.from(getActivity()),getString(R.string.taxUpdated));
						alertDialog.cancel();
						// The list reloads after the dialog closes, so the edited row shows its
						// new values.
						refreshAdapter();
					}else{
						Utils.toast(InstantInventoryLiteApplication.from(getActivity()),getString(R.string.emptyTaxPercent));
					}
				}else{
					Utils.toast(InstantInventoryLiteApplication.from(getActivity()),getString(R.string.emptyTaxDesc));
				}
			}
		});
    	
    	cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});
    	alertDialog.show();
    }
	
	private void taxOptions(final String rowID){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.taxOptions));
		// There is one option only, so index 0 in the click handler is the delete entry.
		String[] items = {getString(R.string.deleteTax)};
		builder.setItems(items, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The options menu closes before the confirmation dialog opens.
				dialog.dismiss();
				if(which == 0){
					deleteTaxSlab(rowID);
				}
				
			}
		});
		builder.show();
	}
	
	//asks for confirmation, then deletes the tax slab with rowID in the background
		//and refreshes the list
		private void deleteTaxSlab(final String rowID){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    	builder.setIcon(R.drawable.ic_launcher);
	    	builder.setTitle(R.string.confirmTitle);
	    	builder.setMessage(R.string.confirmMessage);
	    	// This listener is set only on the positive button, so it runs only on confirm; the
	    	// negative button has a null listener and just closes the dialog.
	    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

	    	    @Override
	    	    public void onClick(DialogInterface dialog, int which) {
	    	        //Yes button clicked
	    	    	new AsyncTask<String, Boolean, Boolean>(){
	    	    		
	    	    		@Override
	    	    		protected Boolean doInBackground(String... rowIDs) {
	    	    			MainActivity.dc.deleteTaxSlab(rowIDs[0]);
	    	    			return true;
	    	    		}
	    	    		@Override
	    	    		protected void onPostExecute(Boolean result) {
	    	    			Utils.toast(InstantInventoryLiteApplication.from(getActivity()),getString(R.string.taxDeleted));
	    	    			// The list is refreshed only when this fragment is found by its id and
	    	    			// is visible.
	    	    			TaxFragment taxFrag = (TaxFragment) getFragmentManager().findFragmentById(R.id.tax_fragment);
	    					if (taxFrag != null && taxFrag.isVisible()) {
	    						refreshAdapter();
	    					}
	    	    		}
	    	    	}.execute(rowID);
	    	    }
	    	};
	    	builder.setPositiveButton(R.string.delete_btn, dialogClickListener)
	    	    .setNegativeButton(R.string.cancel_btn, null).show();
		}
}
