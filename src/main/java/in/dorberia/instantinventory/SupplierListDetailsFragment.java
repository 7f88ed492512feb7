/*
 * Shows one customer_supplier row, whose id arrives as the "rowID" argument, as labelled read-only
 * fields with edit and delete buttons. newInstance packs the id. onCreateView binds every view and
 * calls initializeView, and onResume calls initializeView again, so values changed in
 * AddSupplierActivity show when the user returns. Each field is read on its own through
 * MainActivity.dc by column name. Delete asks for confirmation and removes the row on a background
 * thread. Then, if the supplier list fragment is found and visible in the same activity, it hides
 * the details container and refreshes that list.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SupplierListDetailsFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * The host activity is cast to Callback in onAttach, so attaching fails with a
	 * ClassCastException unless the host implements Callback.
	 */
	Callback mListener;
	/**
	 * Row id as a string, read from the arguments in initializeView. It is the key for every
	 * column lookup, and parsed to long it is the id passed to the delete.
	 */
	private String mRowID;
	private Button editSupplier;
	private Button deleteSupplier;
	private TextView mSupplierNameLbl;
	private TextView mSupplierCompanyNameLbl;
	private TextView mSupplierAddLine1Lbl;
	private TextView mSupplierAddLine2Lbl;
	private TextView mSupplierCityLbl;
	private TextView mSupplierStateLbl;
	private TextView mSupplierPinCodeLbl;
	private TextView mSupplierCountryLbl;
	private TextView mSupplierNotesLbl;
	
	private TextView mSupplierName;
	private TextView mSupplierCompanyName;
	private TextView mSupplierPhone;
	private TextView mSupplierAltPhone;
	private TextView mSupplierFax;
	private TextView mSupplierEmail;
	private TextView mSupplierAddLine1;
	private TextView mSupplierAddLine2;
	private TextView mSupplierCity;
	private TextView mSupplierState;
	private TextView mSupplierPinCode;
	private TextView mSupplierCountry;
	private TextView mSupplierNotes;

	
	private static final String TAG = SupplierListDetailsFragment.class.getSimpleName();

	/**
	 * Stores the row id under "rowID" in the arguments bundle rather than in a field, so the
	 * framework keeps it when it recreates the fragment.
	 */
	public static SupplierListDetailsFragment newInstance(String rowId) {
		SupplierListDetailsFragment fragment = new SupplierListDetailsFragment();
		Bundle args = new Bundle();
		args.putString("rowID", rowId);

		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false, because the framework adds the returned view to
		// container itself.
		View v = inflater.inflate(R.layout.supplier_list_details, container,
				false);
		mSupplierNameLbl = (TextView) v.findViewById(R.id.supplierNameLbl);
		mSupplierCompanyNameLbl = (TextView)v.findViewById(R.id.supplierCompanyNameLbl);
		mSupplierAddLine1Lbl = (TextView)v.findViewById(R.id.supplierAddLine1Lbl);
		mSupplierAddLine2Lbl = (TextView)v.findViewById(R.id.supplierAddLine2Lbl);
		mSupplierCityLbl = (TextView)v.findViewById(R.id.supplierCityLbl);
		mSupplierStateLbl = (TextView)v.findViewById(R.id.supplierStateLbl);
		mSupplierPinCodeLbl = (TextView)v.findViewById(R.id.supplierPincodeLbl);
		mSupplierCountryLbl = (TextView)v.findViewById(R.id.supplierCountryLbl);
		mSupplierNotesLbl = (TextView)v.findViewById(R.id.supplierNotesLbl);
		
		mSupplierName = (TextView) v.findViewById(R.id.supplierName);
		mSupplierCompanyName = (TextView)v.findViewById(R.id.supplierCompanyName);
		mSupplierPhone = (TextView)v.findViewById(R.id.supplierPhone);
		mSupplierAltPhone = (TextView)v.findViewById(R.id.supplierAltPhone);
		mSupplierFax = (TextView)v.findViewById(R.id.supplierFax);
		mSupplierEmail = (TextView)v.findViewById(R.id.supplierEmail);
		mSupplierAddLine1 = (TextView)v.findViewById(R.id.supplierAddLine1);
		mSupplierAddLine2 = (TextView)v.findViewById(R.id.supplierAddLine2);
		mSupplierCity = (TextView)v.findViewById(R.id.supplierCity);
		mSupplierState = (TextView)v.findViewById(R.id.supplierState);
		mSupplierPinCode = (TextView)v.findViewById(R.id.supplierPincode);
		mSupplierCountry = (TextView)v.findViewById(R.id.supplierCountry);
		mSupplierNotes = (TextView)v.findViewById(R.id.supplierNotes);
		
		
		// Both buttons route to this fragment's onClick, which tells them apart by view id.
		editSupplier = (Button) v.findViewById(R.id.buttonSupplierEdit);
		deleteSupplier = (Button) v.findViewById(R.id.buttonSupplierDelete);
		editSupplier.setOnClickListener(this);
		deleteSupplier.setOnClickListener(this);
		
		// Runs only after every view above is found, because it writes into all of them.
		initializeView();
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
			mListener = (Callback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement SupplierListDetailsFragment.Callback");
		}
	}
	
	/**
	 * Label texts are the string resources with " :" appended, so a resource "City" shows as "City
	 * :". Values are fetched one column at a time for mRowID. If any lookup throws, the error is
	 * logged and the fields after it are left unchanged.
	 */
	private void initializeView(){
		mSupplierNameLbl.setText(getString(R.string.supplierName)+" :");
		mSupplierCompanyNameLbl.setText(getString(R.string.supplierCompanyName)+ " :");
		mSupplierAddLine1Lbl.setText(getString(R.string.supplierAddLine1)+" :");
		mSupplierAddLine2Lbl.setText(getString(R.string.supplierAddLine2)+" :");
		mSupplierCityLbl.setText(getString(R.string.supplierCity)+" :");
		mSupplierStateLbl.setText(getString(R.string.supplierState)+" :");
		mSupplierPinCodeLbl.setText(getString(R.string.supplierPincode)+" :");
		mSupplierCountryLbl.setText(getString(R.string.supplierCountry)+" :");
		mSupplierNotesLbl.setText(getString(R.string.supplierNotes)+" :");
		
		// Without arguments only the labels are filled, and mRowID keeps its earlier value.
		if (getArguments() != null) {
			try {
			// A missing "rowID" key gives the empty string.
			mRowID = getArguments().getString("rowID", "");
				mSupplierName.setText(MainActivity.dc.getSupplierCustomerColumnInfo("name", mRowID));
				mSupplierCompanyName.setText(MainActivity.dc.getSupplierCustomerColumnInfo("company_name", mRowID));
				mSupplierPhone.setText(MainActivity.dc.getSupplierCustomerColumnInfo("phone", mRowID));
				mSupplierAltPhone.setText(MainActivity.dc.getSupplierCustomerColumnInfo("alt_phone", mRowID));
				mSupplierFax.setText(MainActivity.dc.getSupplierCustomerColumnInfo("fax", mRowID));
				mSupplierEmail.setText(MainActivity.dc.getSupplierCustomerColumnInfo("email", mRowID));
				mSupplierAddLine1.setText(MainActivity.dc.getSupplierCustomerColumnInfo("add_line1", mRowID));
				mSupplierAddLine2.setText(MainActivity.dc.getSupplierCustomerColumnInfo("add_line2", mRowID));
				mSupplierCity.setText(MainActivity.dc.getSupplierCustomerColumnInfo("city", mRowID));
				mSupplierState.setText(MainActivity.dc.getSupplierCustomerColumnInfo("state", mRowID));
				mSupplierPinCode.setText(MainActivity.dc.getSupplierCustomerColumnInfo("pincode", mRowID));
				mSupplierCountry.setText(MainActivity.dc.getSupplierCustomerColumnInfo("country", mRowID));
				mSupplierNotes.setText(MainActivity.dc.getSupplierCustomerColumnInfo("notes", mRowID));
			}
			catch (Exception e) {
				Log.e(TAG,"Error: " + e.getMessage());
			}
		}		
	}

	public interface Callback {
		public void onDetailsItemSelected();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonSupplierEdit: {
			Intent intent = new Intent(getActivity(), AddSupplierActivity.class);
			// The editor receives the id under "row_id", a different key from the "rowID" argument
			// used by this fragment.
			intent.putExtra("row_id", mRowID);
			startActivity(intent);
			break;
		}
		case R.id.buttonSupplierDelete: {
			// Only shows a confirmation dialog; nothing is deleted until the user taps the
			// positive button.
			deleteSupplier();
			break;
		}

		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		// Reloading here refreshes the fields each time the fragment becomes visible again, for
		// example after returning from the edit screen.
		super.onResume();
		initializeView();
	}
	
	/**
	 * The delete runs in AsyncTask.doInBackground, which keeps the database call off the UI
	 * thread. onPostExecute then runs on the UI thread to update views.
	 */
	private void deleteSupplier() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(R.string.confirmTitle);
		builder.setMessage(R.string.confirmMessage);
		builder.setPositiveButton(R.string.delete_btn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						new AsyncTask<Long, Boolean, Boolean>() {
							@Override
							protected Boolean doInBackground(Long... params) {
								// params[0] is mRowID, parsed by Long.parseLong when execute is
								// called.
								MainActivity.dc.deleteCustomerSupplier(params[0]);
								// The result is always true, and onPostExecute does not read it.
								return true;
							}

							protected void onPostExecute(Boolean result) {
								// A details pane the user has left has no screen to change.
								if (!isAdded()) {
									return;
								}
								// Found through the fragment manager by its layout id. When it is
								// absent or not visible, the task changes nothing on screen.
								SupplierListFragment listFragment = (SupplierListFragment) getFragmentManager()
										.findFragmentById(R.id.supplier_list_fragment);
								if (listFragment != null && listFragment.isVisible()) {
									FrameLayout detailsContainer = (FrameLayout) getActivity()
											.findViewById(
													R.id.supplier_list_details_fragment_container);
									// Hiding the container takes this details pane out of view.
									// refreshAdapter then reruns the list's stored query, so the
									// deleted row drops out.
									detailsContainer.setVisibility(View.GONE);
									listFragment.refreshAdapter();
								}
							};
						}.execute(Long.parseLong(mRowID));
					}
				});
		// A null listener on the negative button only dismisses the dialog; show() builds and
		// displays it.
		builder.setNegativeButton(R.string.cancel_btn, null).show();
	}
}
