/*
 * Exports a valuation of every inventory product to an .xls spreadsheet in the background behind a
 * progress dialog that cannot be cancelled. doInBackground writes the full inventory table, with a
 * computed value per product, to a timestamped CSV in an InstantInventory folder on external
 * storage. It then reads that CSV back into rows and copies them into one HSSF sheet. The CSV name
 * is stored in a field by the CSV step and read by createReportExcel and onPostExecute, which
 * rebuild the folder path by the same SDK rule. onPostExecute removes the CSV, then mails the
 * workbook or shows a toast.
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

public class ExportInventoryValuationToExcel extends
		AsyncTask<String, Void, Boolean> {

	private static final String TAG = "ExportInventoryValuationToExcel";

	/**
	 * Cannot be cancelled by the user; it is shown before background work and dismissed in
	 * onPostExecute.
	 */
	private final ProgressDialog dialog;
	private Context mActivity;
	private String mReportName;
	private boolean mSendMail;
	private String mReportFileName;

	/**
	 * Report name plus the current time in milliseconds plus ".csv", e.g. "Value" at 4321 ms gives
	 * "Value4321.csv"; later steps find the file again through this field.
	 */
	private String reportCSVFileName;
	/**
	 * Assigned in createReportExcel only, and read by onPostExecute only when the export
	 * succeeded.
	 */
	private String reportExcelFileName;

	/**
	 * Takes no query, because this report always covers the whole inventory table.
	 */
	public ExportInventoryValuationToExcel(Context activity,
			String reportName, String reportFileName, boolean sendMail) {
		mActivity = activity;
		mReportName = reportName;
		mSendMail = sendMail;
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
		// Below Android N the folder is on shared external storage; from N on it is under the
		// app's first external media directory. createReportExcel and onPostExecute must make the
		// same choice.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			exportFileDir = new File(
					Environment.getExternalStorageDirectory(),
					"/InstantInventory");
		} else {
			exportFileDir = new File(mActivity.getExternalMediaDirs()[0],
					"/InstantInventory/");
		}

		// mkdirs may fail silently here; the resulting IOException in createReportCSV makes the
		// export return false.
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
			// An existing file of the same name is truncated by the FileWriter below rather than
			// appended to.
			if (file.createNewFile()) {
				Log.d(TAG, "File is created!");
			} else {
				Log.d(TAG, "File already exists.");
			}
			// Valuation is computed in SQL as quantity_new times avg_price, e.g. 4 units at 2.5
			// gives 10.0. With no WHERE clause every product row is exported. The localized
			// aliases become the header row.
			final String REPORT_QRY = "SELECT pid as '"
					+ mActivity.getString(R.string.productIDLbl) + "',"
					+ "name as '"
					+ mActivity.getString(R.string.productNameLbl) + "',"
					+ "quantity_new as '"
					+ mActivity.getString(R.string.productQtyLbl) + "',"
					+ "avg_price as '"
					+ mActivity.getString(R.string.productAvgPriceLbl) + "',"
					+ "quantity_new * avg_price as '"
					+ mActivity.getString(R.string.productValuationLbl) + "'"
					+ " FROM inventory";
			csvWrite = new CSVWriter(new FileWriter(file));
			curCSV = MainActivity.dc.db.rawQuery(REPORT_QRY, null);
			csvWrite.writeNext(curCSV.getColumnNames());
			// The five cursor indexes match the SELECT order; getString hands numeric columns back
			// as text.
			while (curCSV.moveToNext()) {
				String product_id = curCSV.getString(0);
				String product_name = curCSV.getString(1);
				String quantity = curCSV.getString(2);
				String avg_price = curCSV.getString(3);
				String valuation = curCSV.getString(4);
				String arrStr[] = { product_id, product_name, quantity, avg_price,
						valuation };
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
		// No timestamp here, so the workbook for a given file name is replaced on each export.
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

		// The parsed CSV is kept in memory; a read failure returns false before the workbook is
		// started.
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
			// Building, naming and writing the workbook share one catch below, so any exception
			// there turns into false.
			HSSFWorkbook hwb = new HSSFWorkbook();
			HSSFSheet sheet = hwb.createSheet(mReportName);
			int startRow = 0;
			int startCol = 0;
			// Zero offsets place CSV record i in sheet row i and field j in column j, with the
			// header in row 0.
			for (int i = 0; i < content.size(); i++) {
				ArrayList<String> rowContent = content.get(i);
				HSSFRow hssfRow = sheet.createRow(i + startRow);
				for (int j = 0; j < rowContent.size(); j++) {
					HSSFCell cell = hssfRow.createCell((short) (j + startCol));
					String columnValue = rowContent.get(j).toString();
					// A value starting with "=" has every quote and equals sign removed and is
					// stored as text, so ="12" becomes 12. A value starting with a quote is stored
					// as text without its quotes.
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
		// Runs on the UI thread after the background step and closes the dialog before cleanup and
		// messages.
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

		// The temporary CSV is deleted regardless of the result; a missing file just makes delete
		// return false.
		file.delete();
		if (exportedSuccess) {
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
