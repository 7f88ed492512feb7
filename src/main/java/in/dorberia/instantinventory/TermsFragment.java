/*
 * Shows a list of term row ids from MainActivity.dc in a ListView: a tap opens a dialog to edit
 * the term's description, and a long press offers deletion. onCreateView inflates the layout and
 * wires the list. onResume and every successful edit reload the ids and set a fresh adapter, and a
 * finished delete does the same when the fragment is visible. mTerms is static, so all instances
 * share it, and the click handlers and getView index into it by position, so it must stay the same
 * list the adapter holds. Deletion runs in an AsyncTask and updates the list from onPostExecute.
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
import in.dorberia.instantinventory.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TermsFragment extends Fragment{
	private ListView mListView;
	/**
	 * Replaced with a new list on each reload rather than changed in place; the current adapter is
	 * always built over this same reference.
	 */
	private static List<String> mTerms = new ArrayList<String>();
	private TermListAdapter mListAdapter;
	/**
	 * Taken from the hosting activity in onAttach.
	 */
	Callback mListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.tax_list, container,
				false);
		mListView = (ListView) rootView.findViewById(R.id.taxList);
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

	/** Callback interface that all activities containing this fragment must
	 *  implement.
	 */
	public interface Callback {
		/** Callback for when an item has been selected. */
		public void onItemSelected(String itemID);
	}

	/**
	 * Fails at attach time with a ClassCastException naming the activity if the host does not
	 * implement Callback.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mListener = (Callback)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement TermsFragment.Callback");
		}
	}

	private void initializeView() {
		// With no taxList view in the layout, nothing is wired and the list stays empty.
		if(mListView == null) return;

		// Populate terms
		mTerms = MainActivity.dc.getTermList();
		mListAdapter = new TermListAdapter(getActivity(),
				R.layout.tax_list_item, mTerms);

		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, final View arg1, final int position,
									long arg3) {
				// The adapter holds mTerms itself, so a row's position is also its index in
				// mTerms, and that entry is the row id passed to dc.
				String rowID = mTerms.get(position);
				showTermEditDialog(rowID);
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
										   int position, long arg3) {
				String rowID = mTerms.get(position);

				termOptions(rowID);
				// Returning true consumes the long press, so the edit dialog from the normal click
				// does not open as well.
				return true;
			}
		});
		// A transparent selector removes the pressed-row highlight.
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshAdapter();
	}

	/**
	 * Builds a new adapter over the reloaded list instead of updating the old one, so mTerms and
	 * the adapter stay in step.
	 */
	public void refreshAdapter() {
		mTerms = MainActivity.dc.getTermList();
		mListAdapter = new TermListAdapter(getActivity(),
				R.layout.tax_list_item, mTerms);
		mListView.setAdapter(mListAdapter);

		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}

	private void showTermEditDialog(final String rowID) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View v = inflater.inflate(R.layout.add_terms, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(v);
		// The title and the edit field both start with the term's current description.
		builder.setTitle(MainActivity.dc.getTermColumnInfo("term_desc", rowID));

		final EditText termDesc = (EditText) v.findViewById(R.id.termDescEdtx);
		final Button okButton = (Button) v.findViewById(R.id.okButton);
		final Button cancelButton = (Button) v.findViewById(R.id.cancelButton);

		termDesc.setText(MainActivity.dc.getTermColumnInfo("term_desc", rowID));

		// Back and outside taps do not close the dialog; only the OK and Cancel buttons call
		// ad.cancel().
		builder.setCancelable(false);
		final AlertDialog ad = builder.create();

		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only a completely empty field is rejected: "" shows emptyTermDesc and keeps the
				// dialog open, while " " is saved as the new description.
				if(!termDesc.getText().toString().equalsIgnoreCase("")) {
					MainActivity.dc.updateTerm(termDesc.getText().toString(), rowID);
					Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.termUpdated));
					ad.cancel();
					// Reloads after the update so the row shows the new text.
					refreshAdapter();
				}
				else {
					Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.emptyTermDesc));
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ad.cancel();
			}
		});

		ad.show();
	}

	private void termOptions(final String rowID) {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
		builderSingle.setTitle(getString(R.string.termOptions));
		// There is a single option, so index 0 in the click handler always means delete.
		final String[] options = {getString(R.string.deleteTerm)};

		builderSingle.setItems(options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int which) {
				// Closes the options list before the confirmation dialog opens.
				dialog.dismiss();
				if(which == 0) {
					deleteTerm(rowID);
				}
			}
		});
		builderSingle.show();
	}

	private void deleteTerm(final String rowID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(R.string.confirmTitle);
		builder.setMessage(R.string.confirmMessage);
		builder.setPositiveButton(R.string.delete_btn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// The database delete runs in doInBackground with the row id as params[0];
						// onPostExecute then runs on the UI thread to show the toast and refresh.
						new AsyncTask<String, Boolean, Boolean>() {
							@Override
							protected Boolean doInBackground(final String... params) {
								MainActivity.dc.deleteTerm(params[0]);
								return true;
							}

							protected void onPostExecute(Boolean result) {
								Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.termDeleted));

								// The fragment is looked up by id, and the list is refreshed only
								// if it is visible.
								TermsFragment fragment = (TermsFragment) getFragmentManager()
										.findFragmentById(R.id.term_fragment);
								if(fragment != null && fragment.isVisible()) {
									refreshAdapter();
								}
							}
						}.execute(rowID);
					}
				});

		// A null negative listener means Cancel simply closes the dialog without deleting.
		builder.setNegativeButton(R.string.cancel_btn, null).show();
	}

	public class TermListAdapter extends ArrayAdapter<String> {

		public TermListAdapter(Context context, int textViewResourceID,
							   List<String> terms) {
			super(context, textViewResourceID, terms);
		}

		/**
		 * Reuses convertView when one is given and reads its cached ViewHolder from the tag,
		 * inflating a new row only when none is available.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			ViewHolder vh;
			View row = convertView;

			if (row == null) {
				row = inflater.inflate(R.layout.tax_list_item, parent, false);

				vh = new ViewHolder();
				vh.taxDesc = (TextView) row.findViewById(R.id.taxDesc);
				vh.taxPercent = (TextView) row.findViewById(R.id.taxPercent);

				row.setTag(vh);
			} else {
				vh = (ViewHolder) row.getTag();
			}
			// Terms have no percentage, so the second text view of the shared tax row layout is
			// hidden.
			vh.taxPercent.setVisibility(View.GONE);
			// The description is read from dc by row id on every bind; an empty result sets ""
			// explicitly so a recycled row does not keep an earlier term's text.
			if(!MainActivity.dc.getTermColumnInfo("term_desc", mTerms.get(position)).isEmpty()) {
				vh.taxDesc.setText(MainActivity.dc.getTermColumnInfo("term_desc", mTerms.get(position)));
			}
			else {
				vh.taxDesc.setText("");
			}
			return row;
		}
	}

	/**
	 * Caches a row's two TextViews in its tag so getView skips findViewById on reuse.
	 */
	static class ViewHolder {
		TextView taxDesc;
		TextView taxPercent;
	}
}
