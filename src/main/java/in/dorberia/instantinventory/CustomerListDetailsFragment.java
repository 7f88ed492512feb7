/*
 * Shows one customer record read field by field from MainActivity.dc, and offers buttons to edit
 * or delete it. newInstance puts the row id into the fragment arguments. onCreateView binds every
 * view and fills it through initializeView, and onResume fills it again. Edit opens
 * AddCustomerActivity for the same row. Delete asks for confirmation, removes the row on a
 * background thread, and then hides the details container and refreshes the list fragment if that
 * list is visible.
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

public class CustomerListDetailsFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = CustomerListDetailsFragment.class
			.getSimpleName();
	/**
	 * Value views. initializeView fills each one from the database column of the same meaning for
	 * mRowID.
	 */
	private TextView mSupplierName, mSupplierCompanyName, mSupplierPhone,
			mSupplierAltPhone, mSupplierFax, mSupplierEmail,
			mSupplierAddLine1, mSupplierAddLine2, mSupplierCity,
			mSupplierState, mSupplierPinCode, mSupplierCountry,
			mShippingAddLine1, mShippingAddLine2, mShippingCity,
			mShippingState, mShippingPinCode, mShippingCountry,
			mSupplierNotes;
	/**
	 * Label views. Each gets a string resource plus " :". The shipping address labels reuse the
	 * supplier address strings.
	 */
	private TextView mSupplierNameLbl, mSupplierCompanyNameLbl,
			mSupplierAddLine1Lbl, mSupplierAddLine2Lbl, mSupplierCityLbl,
			mSupplierStateLbl, mSupplierPinCodeLbl, mSupplierCountryLbl,
			mShippingAddLine1Lbl, mShippingAddLine2Lbl, mShippingCityLbl,
			mShippingStateLbl, mShippingPinCodeLbl, mShippingCountryLbl,
			mSupplierNotesLbl;
	private Button editSupplier, deleteSupplier;

	/**
	 * The host activity must implement this; onAttach enforces it with a cast.
	 */
	public interface Callback {
		public void onDetailsItemSelected();
	}
	/**
	 * Row id read from the "rowID" argument in initializeView. It is passed unchanged to the edit
	 * screen and parsed as a Long for deletion.
	 */
	private String mRowID;
	Callback mListener;

	/**
	 * Stores rowId under the "rowID" key that initializeView reads back, so the id survives the
	 * fragment being recreated from its arguments.
	 */
	public static CustomerListDetailsFragment newInstance(String rowId) {
		CustomerListDetailsFragment fragment = new CustomerListDetailsFragment();
		Bundle args = new Bundle();
		args.putString("rowID", rowId);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.customer_list_details, container,
				false);
		mSupplierNameLbl = (TextView) view.findViewById(R.id.supplierNameLbl);
		mSupplierCompanyNameLbl = (TextView) view
				.findViewById(R.id.supplierCompanyNameLbl);
		mSupplierAddLine1Lbl = (TextView) view
				.findViewById(R.id.supplierAddLine1Lbl);
		mSupplierAddLine2Lbl = (TextView) view
				.findViewById(R.id.supplierAddLine2Lbl);
		mSupplierCityLbl = (TextView) view.findViewById(R.id.supplierCityLbl);
		mSupplierStateLbl = (TextView) view
				.findViewById(R.id.supplierStateLbl);
		mSupplierPinCodeLbl = (TextView) view
				.findViewById(R.id.supplierPincodeLbl);
		mSupplierCountryLbl = (TextView) view
				.findViewById(R.id.supplierCountryLbl);
		mShippingAddLine1Lbl = (TextView) view
				.findViewById(R.id.shippingAddLine1Lbl);
		mShippingAddLine2Lbl = (TextView) view
				.findViewById(R.id.shippingAddLine2Lbl);
		mShippingCityLbl = (TextView) view.findViewById(R.id.shippingCityLbl);
		mShippingStateLbl = (TextView) view
				.findViewById(R.id.shippingStateLbl);
		mShippingPinCodeLbl = (TextView) view
				.findViewById(R.id.shippingPincodeLbl);
		mShippingCountryLbl = (TextView) view
				.findViewById(R.id.shippingCountryLbl);
		mSupplierNotesLbl = (TextView) view
				.findViewById(R.id.supplierNotesLbl);

		mSupplierName = (TextView) view.findViewById(R.id.supplierName);
		mSupplierCompanyName = (TextView) view
				.findViewById(R.id.supplierCompanyName);
		mSupplierPhone = (TextView) view.findViewById(R.id.supplierPhone);
		mSupplierAltPhone = (TextView) view.findViewById(R.id.supplierAltPhone);
		mSupplierFax = (TextView) view.findViewById(R.id.supplierFax);
		mSupplierEmail = (TextView) view.findViewById(R.id.supplierEmail);

		mSupplierAddLine1 = (TextView) view.findViewById(R.id.supplierAddLine1);
		mSupplierAddLine2 = (TextView) view.findViewById(R.id.supplierAddLine2);
		mSupplierCity = (TextView) view.findViewById(R.id.supplierCity);
		mSupplierState = (TextView) view.findViewById(R.id.supplierState);
		mSupplierPinCode = (TextView) view.findViewById(R.id.supplierPincode);
		mSupplierCountry = (TextView) view.findViewById(R.id.supplierCountry);

		mShippingAddLine1 = (TextView) view
				.findViewById(R.id.shippingAddLine1);
		mShippingAddLine2 = (TextView) view
				.findViewById(R.id.shippingAddLine2);
		mShippingCity = (TextView) view.findViewById(R.id.shippingCity);
		mShippingState = (TextView) view.findViewById(R.id.shippingState);
		mShippingPinCode = (TextView) view.findViewById(R.id.shippingPincode);
		mShippingCountry = (TextView) view.findViewById(R.id.shippingCountry);

		mSupplierNotes = (TextView) view.findViewById(R.id.supplierNotes);

		editSupplier = (Button) view.findViewById(R.id.buttonSupplierEdit);
		deleteSupplier = (Button) view.findViewById(R.id.buttonSupplierDelete);

		// Both buttons share this fragment as their listener, and onClick tells them apart by view
		// id.
		editSupplier.setOnClickListener(this);
		deleteSupplier.setOnClickListener(this);
		// Must run only after every findViewById above, since initializeView dereferences all the
		// label and value fields.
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
			// A host that does not implement Callback fails here at attach time, with a message
			// naming the activity, instead of failing later.
			mListener = (Callback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					activity.toString()
						+ " must implement CustomerListDetailsFragment.Callback");
		}
	}

	private void initializeView() {
		// Labels are set again on every call, including the one from onResume, which is harmless
		// because the text is always the same.
		mSupplierNameLbl.setText(getString(R.string.customerName) + " :");
		mSupplierCompanyNameLbl.setText(getString(R.string.supplierCompanyName)
				+ " :");
		mSupplierAddLine1Lbl.setText(getString(R.string.supplierAddLine1)
				+ " :");
		mSupplierAddLine2Lbl
				.setText(getString(R.string.supplierAddLine2) + " :");
		mSupplierCityLbl.setText(getString(R.string.supplierCity) + " :");
		mSupplierStateLbl.setText(getString(R.string.supplierState) + " :");
		mSupplierPinCodeLbl.setText(getString(R.string.supplierPincode) + " :");
		mSupplierCountryLbl.setText(getString(R.string.supplierCountry) + " :");
		mShippingAddLine1Lbl.setText(getString(R.string.supplierAddLine1)
				+ " :");
		mShippingAddLine2Lbl
				.setText(getString(R.string.supplierAddLine2) + " :");
		mShippingCityLbl.setText(getString(R.string.supplierCity) + " :");
		mShippingStateLbl.setText(getString(R.string.supplierState) + " :");
		mShippingPinCodeLbl.setText(getString(R.string.supplierPincode) + " :");
		mShippingCountryLbl
				.setText(getString(R.string.supplierCountry) + " :");
		mSupplierNotesLbl.setText(getString(R.string.supplierNotes) + " :");
		// Without arguments no row is loaded, and the value views keep whatever the layout gave
		// them.
		if (getArguments() != null) {
			try {
				// A missing key yields "" rather than null, so the lookups below still receive a
				// string.
				mRowID = getArguments().getString("rowID", "");

				// Each field is a separate lookup by column name and row id, 19 in all, run on the
				// calling thread.
				mSupplierName.setText(MainActivity.dc
						.getSupplierCustomerColumnInfo("name", mRowID));

				mSupplierCompanyName
						.setText(MainActivity.dc.getSupplierCustomerColumnInfo(
								"company_name", mRowID));

				mSupplierPhone.setText(MainActivity.dc
						.getSupplierCustomerColumnInfo("phone", mRowID));

				mSupplierAltPhone
						.setText(MainActivity.dc.getSupplierCustomerColumnInfo(
								"alt_phone", mRowID));

				mSupplierFax.setText(MainActivity.dc
						.getSupplierCustomerColumnInfo("fax", mRowID));

				mSupplierEmail.setText(MainActivity.dc
						.getSupplierCustomerColumnInfo("email", mRowID));

				mSupplierAddLine1
						.setText(MainActivity.dc.getSupplierCustomerColumnInfo(
								"add_line1", mRowID));

				mSupplierAddLine2
						.setText(MainActivity.dc.getSupplierCustomerColumnInfo(
								"add_line2", mRowID));

				mSupplierCity.setText(MainActivity.dc
						.getSupplierCustomerColumnInfo("city", mRowID));

				mSupplierState.setText(MainActivity.dc
						.getSupplierCustomerColumnInfo("state", mRowID));

				mSupplierPinCode
						.setText(MainActivity.dc.getSupplierCustomerColumnInfo(
								"pincode", mRowID));

				mSupplierCountry
						.setText(MainActivity.dc.getSupplierCustomerColumnInfo(
								"country", mRowID));

				mShippingAddLine1
						.setText(MainActivity.dc.getSupplierCustomerColumnInfo(
								"shipping_add_line1", mRowID));
				mShippingAddLine2
						.setText(MainActivity.dc.getSupplierCustomerColumnInfo(
								"shipping_add_line2", mRowID));

				mShippingCity.setText(MainActivity.dc
						.getSupplierCustomerColumnInfo("shipping_city", mRowID));

				mShippingState
						.setText(MainActivity.dc.getSupplierCustomerColumnInfo(
								"shipping_state", mRowID));

				mShippingPinCode
						.setText(MainActivity.dc.getSupplierCustomerColumnInfo(
								"shipping_pincode", mRowID));

				mShippingCountry
						.setText(MainActivity.dc.getSupplierCustomerColumnInfo(
								"shipping_country", mRowID));

				mSupplierNotes
						.setText(MainActivity.dc.getSupplierCustomerColumnInfo(
								"notes", mRowID));

			} catch (Exception e) {
				// One exception stops the remaining lookups, so the fields after the failing
				// column keep their previous text; the error is only logged.
				Log.e(TAG, "Error: " + e.getMessage());
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonSupplierEdit:
			Intent addCustomerActivity = new Intent(this.getActivity(), AddCustomerActivity.class);
			// The edit screen reads the id under "row_id", a different key from the "rowID"
			// argument used here.
			addCustomerActivity.putExtra("row_id", mRowID);
			startActivity(addCustomerActivity);
			break;

		case R.id.buttonSupplierDelete:
			// Deletion is not immediate; it goes through a confirmation dialog first.
			deleteCustomer();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads every column so that changes saved in AddCustomerActivity show when the user
		// returns. On first display the fields are therefore loaded twice, here and in
		// onCreateView.
		initializeView();
	}

	/**
	 * Builds a confirmation dialog. Only the positive button starts the delete.
	 */
	private void deleteCustomer() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setIcon(R.drawable.ic_launcher);
		alert.setTitle(R.string.confirmTitle);
		alert.setMessage(R.string.confirmMessage);
		// The listener runs after the user confirms, by which time mRowID has been set by
		// initializeView.
		alert.setPositiveButton(R.string.delete_btn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The database delete runs off the UI thread. Long.valueOf(mRowID) is
						// evaluated on the UI thread before the task starts, so a non-numeric or
						// empty id throws NumberFormatException there.
						new AsyncTask<Long, Boolean, Boolean>() {
							@Override
							protected Boolean doInBackground(Long... arg0) {
								// Reads the single Long passed to execute; the result is always
								// true and is not checked in onPostExecute.
								MainActivity.dc.deleteCustomerSupplier(arg0[0]);
								return true;
							}
							@Override
							protected void onPostExecute(Boolean result) {
								// A details pane the user has left has no screen to change.
								if (!isAdded()) {
									return;
								}
								// Looks up the list fragment in the same activity by its layout
								// id; it is found only when the layout holds both panes.
								CustomerListFragment listFragment = (CustomerListFragment)
										getFragmentManager().findFragmentById(R.id.customer_list_fragment);
								// Only when the list is visible is the details container hidden
								// and the list reloaded; otherwise the screen is left unchanged.
								if(listFragment!=null && listFragment.isVisible()){
									// getActivity is non-null here because of the isAdded check
									// above.
									FrameLayout frameLayout = (FrameLayout) getActivity().findViewById(R.id.customer_list_details_fragment_container);
									frameLayout.setVisibility(FrameLayout.GONE);
									listFragment.refreshAdapter();
								}
							}
						}.execute(Long.valueOf(mRowID));
					}
				});
		// The cancel button has no listener, so it only dismisses the dialog and nothing is
		// deleted.
		alert.setNegativeButton(R.string.cancel_btn, null).show();
	}
}
