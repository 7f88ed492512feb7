/*
 * Exports every inventory item whose quantity has fallen to or below its alert level as an
 * eleven-column .xls report, running off the main thread behind a non-cancelable progress dialog.
 * doInBackground writes a temporary CSV from a fixed SQL query into an InstantInventory folder on
 * external storage. It then reads that CSV back into a single-sheet workbook. createReportCSV
 * picks the CSV name and stores it in a field that createReportExcel and onPostExecute both read,
 * so the CSV step must come first. onPostExecute deletes the temporary CSV, then mails the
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

/**
 * The Boolean result is true only when both the CSV and the workbook were written.
 */
public class ExportLowStockReportToExcel extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = "ExportLowStockReportToExcel";

    /**
     * Built in the constructor, shown in onPreExecute and dismissed in onPostExecute.
     */
    private final ProgressDialog dialog;
    private String mReportName;
    /**
     * Base name of the workbook; .xls is appended, and the resulting name is passed to the mail
     * step.
     */
    private String mReportFileName;
    private boolean mSendMail;
    /**
     * Set at the start of createReportCSV, then read by createReportExcel and onPostExecute to
     * locate and delete the temporary file.
     */
    private String reportCSVFileName;
    private String reportExcelFileName;

    private Context mActivity;

    public ExportLowStockReportToExcel(Context activity, String reportName, String reportFileName, boolean sendMail) {
        mActivity = activity;
        mReportName = reportName;
        mSendMail = sendMail;
        mReportFileName = reportFileName;
        dialog = new ProgressDialog(mActivity);
    }

    @Override
    protected void onPreExecute() {
        this.dialog.setMessage(mActivity.getString(R.string.exportingFilesMsg));
        dialog.setCancelable(false);
        dialog.show();

    }

    @Override
    protected Boolean doInBackground(String... params) {


        File exportDir = null;
        // Below API level N the folder is at the root of shared external storage, and from N on it
        // is in the app's first external media directory. The later methods rebuild this path by
        // string concatenation and must match it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            exportDir = new File(Environment.getExternalStorageDirectory(), "/InstantInventory");
        } else {
            exportDir = new File(mActivity.getExternalMediaDirs()[0], "/InstantInventory/");
        }
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        boolean flag = false;

        // The workbook is read from the CSV on disk, so it is attempted only after the CSV step
        // succeeds; either failure yields false.
        flag = createReportCSV(exportDir);
        if (flag) {
            flag = createReportExcel();
            if (flag) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private boolean createReportCSV(File exportDir) {
        // A report named LowStock yields LowStock followed by the current millisecond count and
        // .csv, so each run writes a new temporary file.
        reportCSVFileName = mReportName + System.currentTimeMillis() + ".csv";
        File csvReportFileObj = new File(exportDir, reportCSVFileName);
        try {
            // A false result only means the file exists already; FileWriter below truncates it
            // either way.
            if (csvReportFileObj.createNewFile()) {
                Log.d(TAG, "File is created!");
            } else {
                Log.d(TAG, "File already exists.");
            }
            // User-defined labels are quoted as SQL aliases, so single quotes are doubled
            String query = "SELECT pid as '" + mActivity.getString(R.string.productIDLbl) + "'," +
                    "name as '" + mActivity.getString(R.string.productNameLbl) + "'," +
                    "quantity_new as '" + mActivity.getString(R.string.productQtyLbl) + "'," +
                    "alertme as '" + mActivity.getString(R.string.productAlertQtyLbl) + "'," +
                    "location as '" + mActivity.getString(R.string.productLocationLbl) + "'," +
                    "date as '" + mActivity.getString(R.string.productTimeStampLbl) + "'," +
                    "avg_price as '" + mActivity.getString(R.string.productAvgPriceLbl) + "'," +
                    "imagePath as '" + mActivity.getString(R.string.productImagePathLbl) + "'," +
                    "category as '" + mActivity.getString(R.string.categoryLbl) + "'," +
                    "Replace(field1, '" + mActivity.getString(R.string.loading) + "', '') as '" + String.valueOf(Utils.getStringFromSharedPreferences(InstantInventoryLiteApplication.from(mActivity), "custom_field_label")).replace("'", "''") + "'," +
                    "Replace(field2, '" + mActivity.getString(R.string.loading) + "', '') as '" + String.valueOf(Utils.getStringFromSharedPreferences(InstantInventoryLiteApplication.from(mActivity), "custom_field1_label")).replace("'", "''") + "'" +
                    " FROM inventory WHERE quantity_new <= alertme AND alertme != 0 AND alertme != ''";
            CSVWriter csvWriter = new CSVWriter(new FileWriter(csvReportFileObj));
            // getColumnNames returns the localized aliases, so the CSV header carries the labels
            // rather than the raw column names.
            Cursor curCSV = MainActivity.dc.db.rawQuery(query, null);
            csvWriter.writeNext(curCSV.getColumnNames());
            while (curCSV.moveToNext()) {
                // Indices 0 to 10 follow the SELECT order exactly, so adding or reordering a
                // selected column means changing this array as well.
                String arrStr[] = {curCSV.getString(0), curCSV.getString(1), curCSV.getString(2), curCSV.getString(3), curCSV.getString(4), curCSV.getString(5), curCSV.getString(6), curCSV.getString(7), curCSV.getString(8), curCSV.getString(9), curCSV.getString(10)};
                csvWriter.writeNext(arrStr);
            }
            // Closing the writer flushes the rows to disk before createReportExcel reopens the
            // file by path.
            csvWriter.close();
            curCSV.close();
            return true;
        } catch (SQLException sqlEx) {
            Log.e(TAG, sqlEx.getMessage(), sqlEx);
            return false;
        } catch (IOException ioe) {
            Log.e(TAG, ioe.getMessage(), ioe);
            return false;
        }
    }

    /**
     * Each CSV record becomes one sheet row, and each of its fields becomes one cell.
     */
    private boolean createReportExcel() {
        // For a report file name of LowStock, the workbook is LowStock.xls beside the CSV.
        reportExcelFileName = mReportFileName + ".xls";

        String reportCSVFilePath = null;
        String reportExcelFilePath = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            reportCSVFilePath = Environment.getExternalStorageDirectory().toString() + "/InstantInventory/" + reportCSVFileName;
            reportExcelFilePath = Environment.getExternalStorageDirectory().toString() + "/InstantInventory/" + reportExcelFileName;
        } else {
            reportCSVFilePath = mActivity.getExternalMediaDirs()[0] + "/InstantInventory/" + reportCSVFileName;
            reportExcelFilePath = mActivity.getExternalMediaDirs()[0] + "/InstantInventory/" + reportExcelFileName;
        }

        ArrayList arrList = null;
        try {
            FileInputStream fstream = new FileInputStream(reportCSVFilePath);
            CSVReader in = Utils.csvReader(fstream);
            arrList = new ArrayList();
            String strLine[];

            // readNext returns null at the end of input; each record is copied into its own list
            // so the sheet loop can index rows and fields.
            while ((strLine = in.readNext()) != null) {
                ArrayList aryLine = new ArrayList();
                String strar[] = strLine;
                for (int i = 0; i < strar.length; i++) {
                    aryLine.add(strar[i]);
                }
                arrList.add(aryLine);
            }
            in.close();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }

        // Creating Excel file
        try {
            HSSFWorkbook hwb = new HSSFWorkbook();
            // The single sheet takes the report name as its title.
            HSSFSheet sheet = hwb.createSheet(mReportName);
            for (int k = 0; k < arrList.size(); k++) {

                ArrayList ardata = (ArrayList) arrList.get(k);

                // Row k mirrors CSV record k, so the header lands on row 0.
                HSSFRow row = sheet.createRow((short) 0 + k);
                for (int p = 0; p < ardata.size(); p++) {

                    HSSFCell cell = row.createCell((short) p);

                    String data = ardata.get(p).toString();

                    // A field starting with = loses every quote and equals sign and is stored as
                    // text, so ="12" becomes 12.
                    if (data.startsWith("=")) {
                        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                        data = data.replaceAll("\"", "");
                        data = data.replaceAll("=", "");
                        cell.setCellValue(data);

                    } else if (data.startsWith("\"")) {
                        // A field opening with a quote is stored as text with every quote removed.
                        data = data.replaceAll("\"", "");
                        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                        cell.setCellValue(data);

                    } else {
                        // All other fields, such as quantities, prices and dates, have their
                        // quotes removed, and the cell type is set to numeric before the text is
                        // assigned.
                        data = data.replaceAll("\"", "");
                        cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                        cell.setCellValue(data);

                    }

                }
            }
            // FileOutputStream replaces any earlier workbook that has the same report file name.
            FileOutputStream fileOut = new FileOutputStream(reportExcelFilePath);
            hwb.write(fileOut);
            fileOut.close();

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        // End of creating Excel file;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        // The dialog is dismissed first so the toast or mail step is not covered.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // The temporary CSV is deleted after every run, successful or not, from the same folder
        // doInBackground used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            File file = new File(Environment.getExternalStorageDirectory() + File.separator, "InstantInventory/" + reportCSVFileName);
            file.delete();
        } else {
            File file = new File(mActivity.getExternalMediaDirs()[0] + File.separator, "InstantInventory/" + reportCSVFileName);
            file.delete();
        }
        // On success the workbook is either passed by name to the mail step or announced by a
        // toast; a failure always shows the error toast.
        if (success) {
            if (mSendMail) {
                Utils.initiateSendMail(mActivity, mReportName, reportExcelFileName);
            } else {
                Utils.toast(InstantInventoryLiteApplication.from(mActivity), mActivity.getString(R.string.reportExportedSuccessMsg));
            }
        } else {
            Utils.toast(InstantInventoryLiteApplication.from(mActivity), mActivity.getString(R.string.exportingFileErrorMsg));
        }
    }
}
