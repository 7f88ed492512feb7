/*
 * Imports a CSV file in the background. onPreExecute shows a non-cancelable progress dialog,
 * doInBackground runs readCSV, and onPostExecute dismisses the dialog, shows a success or failure
 * toast and, on success, sends the activity home. readCSV reads every row after the header into
 * memory, then inserts each row through dc using the method chosen by the constructor's flag. It
 * returns false if the file is missing or if any row throws, stopping at the first failing row.
 */
package in.dorberia.instantinventory;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReadCSV extends AsyncTask<String, Void, Boolean> {
	private final ProgressDialog dialog;
	private String inputFile;
	private ImportDetailsActivity mContext;
	/**
	 * 0 inserts products, 1 inventory movements, 2 suppliers, 3 customers and 6 incomes and
	 * expenses; any other value inserts nothing, and readCSV still returns true.
	 */
	private int importFlag = 0;

	public ReadCSV(ImportDetailsActivity activity, String inputFile, int flag) {
		this.inputFile = inputFile;
		this.mContext = activity;
		this.importFlag = flag;
		this.dialog = new ProgressDialog(activity);
	}

	protected Boolean doInBackground(final String... args) {
		try {
			// An IOException is logged and turned into false, the same result as any other
			// failure.
			if(readCSV())
				return true;
		} catch (IOException e) {
			Log.e("Import failed", "Error importing file.");
		}
		return false;
	}
	
	protected void onPreExecute() {

		this.dialog.setMessage(mContext.getString(R.string.importingFilesMsg));
		this.dialog.setCancelable(false);
		this.dialog.show();
	}

	protected void onPostExecute(final Boolean success) {

		if (this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
		if (success) {
			Utils.toast(InstantInventoryLiteApplication.from(mContext), mContext.getString(R.string.importingFileSuccessMsg));
			mContext.redirectToHome();
		} else {
			Utils.toast(InstantInventoryLiteApplication.from(mContext), mContext.getString(R.string.importingFileErrorMsg));
		}
	}

	public boolean readCSV() throws IOException {
		CSVReader reader;
		String[] nextLine;
		List<String[]> myEntries = new ArrayList<String[]>();
		try {
			File file = new File(inputFile);
			if (file.exists()) {
				System.out.println("File Exists");
				FileInputStream fis = new FileInputStream(inputFile);
				InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
				reader = new CSVReader(isr);
				// The first row is read and dropped as the header.
				reader.readNext();
				// The whole file is read before any insert, so a parse error fails the import
				// before dc is called.
				while ((nextLine = reader.readNext()) != null) {
					myEntries.add(nextLine);
				}
				
				Iterator<String[]> it = myEntries.iterator();
				
				try {
					while (it.hasNext()) {
						// A row with fewer columns than its branch reads throws an index
						// exception, which the catch below turns into false; rows before it have
						// already been passed to dc.
						String[] str = it.next();
						// insertion of contacts(Customers and Suppliers)
						if (importFlag == 0) {
							// Arguments do not follow file order: index 1 comes before index 0,
							// indices 8 to 10 come before 5 and 6, and an empty string sits before
							// index 7.
							MainActivity.dc.insertProduct(str[1], str[0], str[2],
									str[3], str[4], str[8], str[9], str[10],
									str[5], str[6], "", str[7]);
						}
						// insertion of Inventory Movement
						if (importFlag == 1) {
							MainActivity.dc.importInventoryMovement(str[0], str[1],
									str[2], str[3], str[4], str[5], str[6]);
						}
						// insertion of Suppliers
						if (importFlag == 2) {
							MainActivity.dc.insertSupplier(str[0], str[1], str[2],
									str[3], str[4], str[5], str[6], str[7], str[8],
									str[9], str[10], str[11], str[12]);
						}
						// insertion of Customers
						if (importFlag == 3) {
							// Index 18 is passed between indices 11 and 12, not last.
							MainActivity.dc.insertCustomer(str[0], str[1], str[2],
									str[3], str[4], str[5], str[6], str[7], str[8],
									str[9], str[10], str[11], str[18], str[12],
									str[13], str[14], str[15], str[16], str[17]);
						}
						// insertion of Expenses and Incomes
						if (importFlag == 6) {
							MainActivity.dc.insertIncomeExpense(str[0], str[1],
									str[2], str[3], str[4], str[5], str[6]);
						}
					}
				} catch (SQLiteConstraintException e) {
					Log.e("Exception", "Error msg:  "+ e.getMessage());
					return false;
				} catch (Exception e) {
					Log.e("Exception", "Error msg:  "+ e.getMessage());
					return false;
				}
				// Also returned for a file that holds only the header row.
				return true;
			} else {

				// A missing file only prints its path, and the method then returns false.
				System.out.println("File does not Exists");
				System.out.println("Path " + file.getAbsoluteFile());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
