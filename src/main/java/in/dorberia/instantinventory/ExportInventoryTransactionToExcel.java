/*
 * Exports inventory transactions, each joined to its product's name, to an .xls spreadsheet in the
 * background behind a progress dialog that cannot be cancelled. doInBackground first writes the
 * query result to a timestamped CSV in an InstantInventory folder on external storage. It then
 * parses that CSV back into rows and builds one HSSF sheet from them. The CSV and workbook names
 * live in fields written during the background steps and read later by onPostExecute.
 * onPostExecute deletes the CSV and then mails the workbook or shows a toast, depending on the
 * sendMail flag and the result.
 */
package in.dorberia.instantinventory;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import au.com.bytecode.opencsv.CSVWriter;
import com.opencsv.CSVReader;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExportInventoryTransactionToExcel extends
		AsyncTask<String, Void, Boolean> {

	private static final String TAG = "ExportInventoryTransactionToExcel";

	/**
	 * Not cancelable, so the user cannot dismiss it while the export runs; onPostExecute closes
	 * it.
	 */
	private final ProgressDialog dialog;
	private Context mActivity;
	private String mReportName;
	private String mReportQry;
	private boolean mSendMail;
	private String mReportFileName;

	/**
	 * Built as report name plus System.currentTimeMillis plus ".csv", e.g. "Stock" at 9876 ms
	 * gives "Stock9876.csv"; createReportExcel and onPostExecute rebuild its full path from this
	 * name.
	 */
	private String reportCSVFileName;
	/**
	 * Assigned only in createReportExcel and used by onPostExecute only after a successful export.
	 */
	private String reportExcelFileName;

	public ExportInventoryTransactionToExcel(Context activity,
			String reportName, String reportQry, String reportFileName,
			boolean sendMail) {
		mActivity = activity;
		mReportName = reportName;
		mSendMail = sendMail;
		mReportQry = reportQry;
		mReportFileName = reportFileName;
		dialog = new ProgressDialog(mActivity);
	}

	@Override
	protected void onPreExecute() {
		this.dialog.setMessage(mActivity.getString(R.string.exportingFilesMsg));
		this.dialog.setCancelable(false);
		this.dialog.show();
	}

	@Override
	protected Boolean doInBackground(final String... args) {
		File exportFileDir = null;
		// Below Android N the folder goes on shared external storage; from N on it goes under the
		// app's first external media directory. Both later path rebuilds must use the same rule.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			exportFileDir = new File(
					Environment.getExternalStorageDirectory(),
					"/InstantInventory");
		} else {
			exportFileDir = new File(mActivity.getExternalMediaDirs()[0],
					"/InstantInventory/");
		}

		// A failed mkdirs is not checked here; it shows up as an IOException in createReportCSV
		// and a false result.
		if (!exportFileDir.exists()) {
			exportFileDir.mkdirs();
		}
		boolean csvCreatedSuccess = createReportCSV(exportFileDir);
		// The Excel file is built from the CSV, so only try it when the CSV exists
		boolean excelCreatedSuccess = csvCreatedSuccess && createReportExcel();
		if (csvCreatedSuccess && excelCreatedSuccess) {
			return true;
		}
		return false;
	}

	private boolean createReportCSV(File exportFileDir) {
		CSVWriter csvWrite = null;
		Cursor curCSV = null;
		File file = null;
		try {
			reportCSVFileName = mReportName + System.currentTimeMillis()
					+ ".csv";
			file = new File(exportFileDir, reportCSVFileName);
			// If the name already exists, FileWriter truncates the file, so nothing from an older
			// run is kept.
			if (file.createNewFile()) {
				Log.d(TAG, "File is created!");
			} else {
				Log.d(TAG, "File already exists.");
			}
			// The two tables are joined on invTxn.product_id = inv.pid, and the filter from
			// Utils.extractWhereClauseFromQry follows an AND, so it must be a bare condition
			// without its own WHERE. Amount is computed in SQL as quantity times price, e.g. 3 at
			// 20 gives 60. Aliases are localized labels, so the header row is in the user's
			// language.
			final String REPORT_QRY = "SELECT invTxn.product_id as '"
					+ mActivity.getString(R.string.productIDLbl) + "',"
					+ "inv.name as '"
					+ mActivity.getString(R.string.productNameLbl) + "',"
					+ "invTxn.in_out as '"
					+ mActivity.getString(R.string.productTxnTypeLbl) + "',"
					+ "invTxn.quantity as '"
					+ mActivity.getString(R.string.productQtyLbl) + "',"
					+ "invTxn.price as '"
					+ mActivity.getString(R.string.productPriceLbl) + "',"
					+ "invTxn.quantity * invTxn.price  as '"
					+ mActivity.getString(R.string.productAmtLbl) + "',"
					+ "invTxn.from_to as '"
					+ mActivity.getString(R.string.productSellerCustomerLbl)
					+ "'," + "invTxn.timestamp as '"
					+ mActivity.getString(R.string.productTimeStampLbl) + "',"
					+ "invTxn.comments as '"
					+ mActivity.getString(R.string.productCommentsLbl) + "'"
					+ " FROM inventory inv, inventory_txn invTxn"
					+ " WHERE invTxn.product_id = inv.pid AND "
					+ Utils.extractWhereClauseFromQry(mReportQry);
			csvWrite = new CSVWriter(new FileWriter(file));
			curCSV = MainActivity.dc.db.rawQuery(REPORT_QRY, null);
			csvWrite.writeNext(curCSV.getColumnNames());
			// The nine cursor indexes follow the SELECT order; changing the query means changing
			// these indexes and the array together.
			while (curCSV.moveToNext()) {
				String product_id = curCSV.getString(0);
				String product_name = curCSV.getString(1);
				String in_out = curCSV.getString(2);
				String quantity = curCSV.getString(3);
				String price = curCSV.getString(4);
				String amount = curCSV.getString(5);
				String from_to = curCSV.getString(6);
				String timestamp = curCSV.getString(7);
				String comments = curCSV.getString(8);
				String arrStr[] = { product_id, product_name, in_out, quantity, price,
						amount, from_to, timestamp, comments };
				csvWrite.writeNext(arrStr);
			}
			csvWrite.close();
			curCSV.close();
			return true;
		} catch (SQLException sqlEx) {
			Log.e(TAG, sqlEx.getMessage(), sqlEx);
			return false;
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			return false;
		}
	}

	private boolean createReportExcel() {
		String csvFilePath = null;
		String excelFilePath = null;
		// The .xls name has no timestamp, so exporting again under the same file name overwrites
		// the earlier workbook.
		reportExcelFileName = mReportFileName + ".xls";
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			csvFilePath = Environment.getExternalStorageDirectory().toString()
					+ "/InstantInventory/" + reportCSVFileName;
			excelFilePath = Environment.getExternalStorageDirectory()
					.toString() + "/InstantInventory/" + reportExcelFileName;
		} else {
			csvFilePath = mActivity.getExternalMediaDirs()[0]
					+ "/InstantInventory/" + reportCSVFileName;
			excelFilePath = mActivity.getExternalMediaDirs()[0]
					+ "/InstantInventory/" + reportExcelFileName;
		}

		// Every CSV record is loaded into memory first; a failure while reading returns false
		// before any workbook is created.
		ArrayList<ArrayList<String>> content;
		try {

			FileInputStream inputStream = new FileInputStream(csvFilePath);
			CSVReader reader = Utils.csvReader(inputStream);
			content = new ArrayList<ArrayList<String>>();
			String[] line = null;
			while ((line = reader.readNext()) != null) {
				ArrayList<String> rowContent = new ArrayList<String>();
				// Each record is read in the charset FileWriter wrote and by CSVWriter's quoting,
				// so a field holding a comma or a line break stays one cell and arrives without its
				// quotes.
				String[] str = line;
				for (int i = 0; i < str.length; i++) {
					rowContent.add(str[i]);
				}
				content.add(rowContent);
			}
			reader.close();
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
			return false;
		}
		try {
			// The sheet takes the report name, and any exception from building or writing the
			// workbook is caught below and reported as false.
			HSSFWorkbook hwb = new HSSFWorkbook();
			HSSFSheet sheet = hwb.createSheet(mReportName);
			int startRow = 0;
			int startCol = 0;
			// Offsets of zero map CSV record i to sheet row i and field j to column j, so the
			// localized header is row 0.
			for (int i = 0; i < content.size(); i++) {
				ArrayList<String> rowContent = content.get(i);
				HSSFRow hssfRow = sheet.createRow(i + startRow);
				for (int j = 0; j < rowContent.size(); j++) {
					HSSFCell cell = hssfRow.createCell((short) (j + startCol));
					String columnValue = rowContent.get(j).toString();
					// A leading "=" marks text: all quotes and equals signs are removed, so ="007"
					// is stored as the text 007. A leading quote is also stored as text, minus its
					// quotes.
					if (columnValue.startsWith("=")) {
						cell.setCellType(HSSFCell.CELL_TYPE_STRING);
						String str = columnValue.replaceAll("\"", "");
						str = str.replaceAll("=", "");
						cell.setCellValue(str);
					} else if (columnValue.startsWith("\"")) {
						String str = columnValue.replaceAll("\"", "");
						cell.setCellType(HSSFCell.CELL_TYPE_STRING);
						cell.setCellValue(str);
					} else {
						String str = columnValue.replaceAll("\"", "");
						cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
						cell.setCellValue(str);
					}
				}
			}
			FileOutputStream fileOutputStream = new FileOutputStream(
					excelFilePath);
			hwb.write(fileOutputStream);
			fileOutputStream.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean exportedSuccess) {
		// Executes on the UI thread once the background work ends; the dialog is closed before
		// files are touched or messages shown.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		File file = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			file = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "InstantInventory/" + reportCSVFileName);
		} else {
			file = new File(
					mActivity.getExternalMediaDirs()[0] + File.separator
							+ "InstantInventory/" + reportCSVFileName);
		}

		// The temporary CSV is removed on success and failure alike; if it was never written,
		// delete returns false and nothing else happens.
		file.delete();
		if (exportedSuccess) {
			// Mail is started with the .xls name only when the caller asked for it; otherwise the
			// success toast is shown.
			if (mSendMail) {
				Utils.initiateSendMail(mActivity, mReportName,
						reportExcelFileName);
			} else
				Utils.toast(
						InstantInventoryLiteApplication.from(mActivity),
						mActivity
								.getString(R.string.reportExportedSuccessMsg));
		} else {
			Utils.toast(InstantInventoryLiteApplication.from(mActivity),
					mActivity.getString(R.string.exportingFileErrorMsg));
		}
	}

}
