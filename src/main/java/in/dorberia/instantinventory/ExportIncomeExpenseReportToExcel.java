/*
 * Exports income and expense records to an .xls spreadsheet in the background while a progress
 * dialog that cannot be cancelled is shown. doInBackground queries the income_expense table into a
 * temporary CSV under an InstantInventory folder on external storage. It then reads that CSV back
 * and copies each record into one sheet of an HSSF workbook. The CSV name is set by
 * createReportCSV and shared through a field with createReportExcel and onPostExecute; both
 * rebuild the folder path from the SDK level and must arrive at the same place. onPostExecute
 * deletes the CSV, then either starts a mail with the workbook name or shows a toast.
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

public class ExportIncomeExpenseReportToExcel extends
		AsyncTask<String, Void, Boolean> {

	private static final String TAG = "ExportIncomeExpenseReportToExcel";

	/**
	 * Shown in onPreExecute and dismissed in onPostExecute; because it is not cancelable, it stays
	 * up for the whole export.
	 */
	private final ProgressDialog dialog;
	private Context mActivity;
	private String mReportName;
	private String mReportQry;
	private boolean mSendMail;
	private String mReportFileName;

	/**
	 * Includes the current time in milliseconds so each run gets its own CSV name: report name
	 * "Ledger" at 12345 ms gives "Ledger12345.csv". Read again by createReportExcel and
	 * onPostExecute.
	 */
	private String reportCSVFileName;
	/**
	 * Set only inside createReportExcel, so it is still null if the CSV step failed; onPostExecute
	 * reads it only when the export succeeded.
	 */
	private String reportExcelFileName;

	public ExportIncomeExpenseReportToExcel(Context activity,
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
		// Below Android N the folder sits at the root of shared external storage; from N on it
		// goes under the app's first external media directory. createReportExcel and onPostExecute
		// repeat this same choice to find the files again.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			exportFileDir = new File(
					Environment.getExternalStorageDirectory(),
					"/InstantInventory");
		} else {
			exportFileDir = new File(mActivity.getExternalMediaDirs()[0],
					"/InstantInventory/");
		}

		// The mkdirs result is not checked; if the folder cannot be made, createNewFile in
		// createReportCSV throws IOException and the export returns false.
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
			// When a file of that name already exists, the FileWriter below truncates it, so an
			// old copy is overwritten rather than appended to.
			if (file.createNewFile()) {
				Log.d(TAG, "File is created!");
			} else {
				Log.d(TAG, "File already exists.");
			}
			// Each column is aliased to a localized label, so getColumnNames returns those labels
			// and they become the header row of both the CSV and the sheet. The report's filter is
			// taken from mReportQry by Utils.extractWhereClauseFromQry and placed straight after
			// WHERE, so it must yield a bare condition.
			final String REPORT_QRY = "SELECT type as '"
					+ mActivity.getString(R.string.headerTypeLbl) + "',"
					+ "txn_date as '"
					+ mActivity.getString(R.string.headerDate) + "',"
					+ "amount as '"
					+ mActivity.getString(R.string.productAmtLbl) + "',"
					+ "payer_payee as '"
					+ mActivity.getString(R.string.headerPayerPayeeLbl) + "',"
					+ "payment_method as '"
					+ mActivity.getString(R.string.headerPaymentMethodLbl)
					+ "'," + "category as '"
					+ mActivity.getString(R.string.categoryLbl) + "',"
					+ "notes as '"
					+ mActivity.getString(R.string.supplierNotes) + "',"
					+ "timestamp as '"
					+ mActivity.getString(R.string.productTimeStampLbl) + "' "
					+ "FROM income_expense " + "WHERE "
					+ Utils.extractWhereClauseFromQry(mReportQry);
			csvWrite = new CSVWriter(new FileWriter(file));
			curCSV = MainActivity.dc.db.rawQuery(REPORT_QRY, null);
			csvWrite.writeNext(curCSV.getColumnNames());
			// The eight cursor positions follow the SELECT list order. getString returns numeric
			// columns as text, so amounts reach the CSV as strings.
			while (curCSV.moveToNext()) {
				String type = curCSV.getString(0);
				String txn_date = curCSV.getString(1);
				String amount = curCSV.getString(2);
				String payer_payee = curCSV.getString(3);
				String payment_method = curCSV.getString(4);
				String category = curCSV.getString(5);
				String notes = curCSV.getString(6);
				String timestamp = curCSV.getString(7);
				String arrStr[] = { type, txn_date, amount, payer_payee,
						payment_method, category, notes, timestamp };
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
		// Unlike the CSV, the workbook name carries no timestamp, so a later export with the same
		// file name replaces the earlier .xls.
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

		// The whole CSV is held in memory as rows of strings before the workbook is built, and the
		// reader is closed before any output file is opened.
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
			// Any exception from building the sheet, naming it after mReportName or writing the
			// file is caught below and turns into false.
			HSSFWorkbook hwb = new HSSFWorkbook();
			HSSFSheet sheet = hwb.createSheet(mReportName);
			int startRow = 0;
			int startCol = 0;
			// With both offsets at zero, CSV record i goes to sheet row i and field j to column j,
			// so the header lands in row 0.
			for (int i = 0; i < content.size(); i++) {
				ArrayList<String> rowContent = content.get(i);
				HSSFRow hssfRow = sheet.createRow(i + startRow);
				for (int j = 0; j < rowContent.size(); j++) {
					HSSFCell cell = hssfRow.createCell((short) (j + startCol));
					String columnValue = rowContent.get(j).toString();
					// A value starting with "=" loses every quote and equals sign and is stored as
					// text: ="0042" becomes 0042, which keeps its leading zeros. A value starting
					// with a quote is stored as text without its quotes.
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
		// Runs on the UI thread after doInBackground; the dialog is dismissed first so that it
		// closes on both outcomes.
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

		// The temporary CSV is deleted whatever the result; if it was never written, delete simply
		// returns false.
		file.delete();
		if (exportedSuccess) {
			// With mSendMail set, the workbook name is handed to Utils.initiateSendMail in place
			// of the success toast.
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
