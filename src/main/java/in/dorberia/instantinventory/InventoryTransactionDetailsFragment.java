/*
 * Shows the stored fields of one inventory transaction, identified by the rowID argument that
 * newInstance sets. onCreateView binds the TextViews and then calls initializeView. initializeView
 * reads each column of that row through getTxnColumnInfo and fills the views, choosing label
 * wording from the IN or OUT type and the price format from a shared preference. The host activity
 * must implement Callback, which is checked on attach.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.dorberia.instantinventory.util.Utils;

public class InventoryTransactionDetailsFragment extends Fragment {
		
	private String mRowID;
	
	private TextView mTransactionID;
	private TextView mProductID;
	private TextView mProductName;
	private TextView mTransactionDate;
	private TextView mTransactionTime;
	private TextView mTransactionType;	
	private TextView mQty;
	private TextView mPrice;
	private TextView mDealer;
	private TextView mComments;

	private TextView mPriceInfo;
	private TextView mDealerInfo;


	Callback mListener;
	
	public interface Callback {
		
		public void onDetailsItemSelected();
    
	}	

	
    /**
     * Stores the row id in the arguments bundle, where initializeView reads it, so the id stays
     * with the fragment when it is recreated.
     */
    public static InventoryTransactionDetailsFragment newInstance(String rowID) {
    	
    	InventoryTransactionDetailsFragment details = new InventoryTransactionDetailsFragment();

        Bundle args = new Bundle();
        args.putString("rowID", rowID);
        details.setArguments(args);

        return details;
        
    }    

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
		View view = inflater.inflate(R.layout.inventory_transaction_details, container, false);
		
		mTransactionID = (TextView) view.findViewById(R.id.transactionIDTxt);
		mProductID = (TextView) view.findViewById(R.id.productIDTxt);
		mProductName = (TextView) view.findViewById(R.id.productNameTxt);
		
		mTransactionDate = (TextView) view.findViewById(R.id.transactionDateTxt);
		mTransactionTime = (TextView) view.findViewById(R.id.transactionTimeTxt);
		mTransactionType = (TextView) view.findViewById(R.id.transactionTypeTxt);
		
		mQty = (TextView) view.findViewById(R.id.transactionQtyTxt);
		
		mPriceInfo = (TextView) view.findViewById(R.id.transactionPriceInfoTxt);
		mPrice = (TextView) view.findViewById(R.id.transactionPriceTxt);
		
		mDealerInfo = (TextView) view.findViewById(R.id.transactionDealerInfoTxt);
		mDealer = (TextView) view.findViewById(R.id.transactionDealerTxt);
		
		mComments = (TextView) view.findViewById(R.id.transactionCommentsTxt);

		// Must run after all the views above are bound, since it writes into them.
		initializeView();
		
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
        	mListener = (Callback)activity;
        } catch (ClassCastException e) {
            // Attaching fails with a ClassCastException unless the host implements Callback.
            throw new ClassCastException(activity.toString() + " must implement InventoryTransactionDetailsFragment.Callback");
        }
    }	


	private void initializeView() {
		
		 // Without arguments, nothing is filled and the views stay as inflated.
		 if(getArguments()!= null) {
			
			 // Defaults to an empty id when the key is missing.
			 mRowID = getArguments().getString("rowID", "");
			 
			 String productID = MainActivity.dc.getTxnColumnInfo("product_id", mRowID);
			 String datetime = MainActivity.dc.getTxnColumnInfo("timestamp", mRowID);
			 String inOut = MainActivity.dc.getTxnColumnInfo("in_out", mRowID);
			 
			 
			 // Expects the date and the time separated by a space: s[0] fills the date and s[1]
			 // the time.
			 String[] s = datetime.split(" ");
			 
                		 
			 mTransactionID.setText(mRowID);
			 mProductID.setText(productID);
			 mProductName.setText(MainActivity.dc.getColumnInfo("name", productID));
			 
			 mTransactionDate.setText(s[0]);
			 mTransactionTime.setText(s[1]);
			 mTransactionType.setText(inOut);
			 
			 mQty.setText(MainActivity.dc.getTxnColumnInfo("quantity", mRowID));
			 
			 // Only IN, in any letter case, gets purchase and seller labels; every other type gets
			 // selling and customer labels.
			 if(inOut.equalsIgnoreCase("IN")) {
				 
				 mPriceInfo.setText("Purchase Price :");
				 mDealerInfo.setText("Seller :");
				 
			 } else {
				 
				 mPriceInfo.setText("Selling Price :");
				 mDealerInfo.setText("Customer :");				 
			 }
			 
	 		// Show the price with or without decimals depending on the setting
	 		 if(Utils.getBooleanFalseFromSharedPreferences( 
	 				 getActivity(), 
	 				 "price_decimal_points")) {

	 			 // The stored price is parsed as a float; if parsing fails, the trace is printed
	 			 // and the price view is left unset.
	 			 try {
					
					mPrice.setText(Utils.doubleToStringWithDecimal(Float.parseFloat(
							 MainActivity.dc.getTxnColumnInfo("price", mRowID))));
					
				} catch (Exception e) {
					e.printStackTrace();
				}

	 		 } else {

	 			 try {
					
					mPrice.setText(Utils.doubleToStringNoDecimal(Float.parseFloat(
							 MainActivity.dc.getTxnColumnInfo("price", mRowID))));
					
				} catch (Exception e) {
					e.printStackTrace();
				}

	 		 }			 
			 
			 // from_to holds the seller or customer named by the label chosen above.
			 mDealer.setText(MainActivity.dc.getTxnColumnInfo("from_to", mRowID));
			 mComments.setText(MainActivity.dc.getTxnColumnInfo("comments", mRowID));
					        
		 }
	}

}
