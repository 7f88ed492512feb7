/*
 * Exports the inventory rows matched by a caller-supplied query as a four-column .xls report,
 * running the work off the main thread behind a non-cancelable progress dialog. doInBackground
 * first writes a temporary CSV under an InstantInventory folder on external storage. It then reads
 * that CSV back and copies it cell by cell into a single-sheet workbook. The CSV name is chosen in
 * createReportCSV and kept in a field that createReportExcel and onPostExecute read later, so the
 * CSV step must run first. onPostExecute deletes the temporary CSV, then either passes the
 * workbook to the mail step or shows a toast.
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
public class ExportLocationReportToExcel extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = "ExportLocationReportToExcel";

    /**
     * Built in the constructor, shown in onPreExecute and dismissed in onPostExecute.
     */
    private final ProgressDialog dialog;
    private Context mActivity;
    private String mReportName;
    private boolean mSendMail;
    /**
     * Only the WHERE clause taken from this query is reused, so it filters the report rows but
     * does not choose the columns.
     */
    private String mReportQry;
    /**
     * Base name of the workbook; .xls is appended, and the resulting name is also handed to the
     * mail step.
     */
    private String mReportFileName;
    /**
     * Set at the start of createReportCSV, then read by createReportExcel and onPostExecute to
     * find and delete the temporary file.
     */
    private String reportCSVFileName;
    private String reportExcelFileName;

    public ExportLocationReportToExcel(Context context, String reportName, String reportQry,
                                       String reportFileName, boolean sendMail) {
        mActivity = context;
        mReportName = reportName;
        mSendMail = sendMail;
        mReportQry = reportQry;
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
        // Below API level N the folder sits at the root of shared external storage, and from N on
        // it sits in the app's first external media directory. createReportExcel and onPostExecute
        // rebuild this path by string concatenation, so all three places must agree.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            exportDir = new File(Environment.getExternalStorageDirectory(), "/InstantInventory");
        } else {
            exportDir = new File(mActivity.getExternalMediaDirs()[0], "/InstantInventory/");
        }
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        boolean flag = false;

        // The workbook is built from the CSV on disk, so it is attempted only after the CSV step
        // succeeds; a failure in either step yields false.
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
        // A report named Stock yields Stock followed by the current millisecond count and .csv, so
        // repeated exports get distinct temporary files.
        reportCSVFileName = mReportName + System.currentTimeMillis() + ".csv";
        File csvReportFileObj = new File(exportDir, reportCSVFileName);
        try {
            // A false result only means the file already exists; FileWriter below truncates it in
            // either case.
            if (csvReportFileObj.createNewFile()) {
                Log.d(TAG, "File is created!");
            } else {
                Log.d(TAG, "File already exists.");
            }
            // Each column is aliased to a localized label, and getColumnNames turns those aliases
            // into the CSV header row. The filter is whatever extractWhereClauseFromQry returns
            // for mReportQry, placed after WHERE, so that result must be a valid SQL condition.
            String query = "SELECT location as '" + mActivity.getString(R.string.productLocationLbl) + "'," +
                    "pid as '" + mActivity.getString(R.string.productIDLbl) + "'," +
                    "name as '" + mActivity.getString(R.string.productNameLbl) + "'," +
                    "quantity_new as '" + mActivity.getString(R.string.productQtyLbl) + "' " +
                    "FROM inventory WHERE " +
                    Utils.extractWhereClauseFromQry(mReportQry);
            CSVWriter csvWriter = new CSVWriter(new FileWriter(csvReportFileObj));
            Cursor curCSV = MainActivity.dc.db.rawQuery(query, null);
            csvWriter.writeNext(curCSV.getColumnNames());
            while (curCSV.moveToNext()) {
                // Indices 0 to 3 follow the SELECT order: location, product id, name, quantity.
                String arrStr[] = {curCSV.getString(0), curCSV.getString(1), curCSV.getString(2), curCSV.getString(3)};
                csvWriter.writeNext(arrStr);
            }
            // Closing the writer flushes the rows to disk before createReportExcel reopens the
            // file.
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
        // For a report file name of Stock, the workbook is Stock.xls in the same folder as the
        // CSV.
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
            // so the sheet loop below can index rows and fields.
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

                    // A field starting with = has every quote and equals sign removed and is
                    // stored as text, so ="007" becomes 007.
                    if (data.startsWith("=")) {
                        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                        data = data.replaceAll("\"", "");
                        data = data.replaceAll("=", "");
                        cell.setCellValue(data);

                    } else if (data.startsWith("\"")) {
                        // A field opening with a quote is stored as text with all quotes removed,
                        // so "A1" becomes A1.
                        data = data.replaceAll("\"", "");
                        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                        cell.setCellValue(data);

                    } else {
                        // Any other field has its quotes removed, and the cell type is set to
                        // numeric before the text is assigned.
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
        // Dismissed before any toast or mail step so the dialog does not stay over it.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // The temporary CSV is deleted whether or not the export succeeded, using the same folder
        // choice as doInBackground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            File file = new File(Environment.getExternalStorageDirectory() + File.separator, "InstantInventory/" + reportCSVFileName);
            file.delete();
        } else {
            File file = new File(mActivity.getExternalMediaDirs()[0] + File.separator, "InstantInventory/" + reportCSVFileName);
            file.delete();
        }
        if (success) {
            // On success the workbook is either handed to the mail step by name or reported with a
            // toast; a failure always shows the error toast.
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
