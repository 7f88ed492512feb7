/*
 * Exports stock-taking rows to an .xls workbook on a background thread while a progress dialog
 * that cannot be cancelled is shown. doInBackground picks an export folder by Android version.
 * createReportCSV writes the query result to a timestamped CSV there, and createReportExcel reads
 * that CSV back into a sheet and writes the workbook beside it. Both file names are kept in
 * fields, so onPostExecute, back on the UI thread, can delete the CSV and then either start a mail
 * with the workbook or show a toast.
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

public class ExportStockTakingReportToExcel extends AsyncTask<String, Void, Boolean> {

    private final ProgressDialog dialog;
    private static final String TAG = ExportStockTakingReportToExcel.class.getSimpleName();
    private Context mActivity;
    /**
     * mReportName names the CSV and the sheet, mReportFileName names the workbook, and mReportQry
     * is used only for its WHERE clause.
     */
    private String mReportName;
    private boolean mSendMail;
    private String mReportQry;
    private String mReportFileName;
    /**
     * Both names are filled in by the create methods during doInBackground and read again in
     * onPostExecute; before that they are null.
     */
    private String reportCSVFileName;
    private String reportExcelFileName;

    public ExportStockTakingReportToExcel(Context activity, String reportName, String reportQry, String reportFileName, boolean sendMail) {
        this.mActivity = activity;
        this.mReportName = reportName;
        this.mSendMail = sendMail;
        this.mReportQry = reportQry;
        this.mReportFileName = reportFileName;
        this.dialog = new ProgressDialog(this.mActivity);
    }

    @Override
    protected void onPreExecute() {
        this.dialog.setMessage(mActivity.getString(R.string.exportingFilesMsg));
        // With setCancelable(false) a back press cannot dismiss the dialog mid-export;
        // onPostExecute dismisses it.
        this.dialog.setCancelable(false);
        this.dialog.show();
    }

    @Override
    protected Boolean doInBackground(String... args) {
        File exportDir = null;
        // Below Android N the folder sits under the shared external storage root, and from N on
        // under the first external media directory. createReportExcel and onPostExecute rebuild
        // this path on their own, so all three must change together.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            exportDir = new File(Environment.getExternalStorageDirectory(), "/InstantInventory");
        } else {
            exportDir = new File(mActivity.getExternalMediaDirs()[0], "/InstantInventory/");
        }
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        // generate CSV first
        boolean isCSVCreated = createReportCSV(exportDir);
        // generate Excel next
        boolean isExcelCreated = false;
        if (isCSVCreated) {
            isExcelCreated = createReportExcel();
        }
        // True only when both files were written; a failed CSV step skips the Excel step entirely.
        return isCSVCreated && isExcelCreated;
    }

    private boolean createReportCSV(File exportDir) {
        // Report name plus current milliseconds, e.g. "Stock" at 12345 gives "Stock12345.csv", so
        // exports made at different milliseconds get different CSV names.
        reportCSVFileName = mReportName + System.currentTimeMillis() + ".csv";
        File file = new File(exportDir, reportCSVFileName);
        try {
            if (file.createNewFile()) {
                Log.d(TAG, "File is created!");
            } else {
                Log.d(TAG, "File already exists.");
            }
            // Each column is aliased to a localized label, so getColumnNames yields a translated
            // header row. The filter after WHERE is whatever Utils.extractWhereClauseFromQry
            // returns for the caller's query.
            String query = "SELECT " +
                    "run_id as '" + mActivity.getString(R.string.headerRunID) + "'," +
                    "product_id as '" + mActivity.getString(R.string.productIDLbl) + "'," +
                    "product_name as '" + mActivity.getString(R.string.productNameLbl) + "'," +
                    "org_qty as '" + mActivity.getString(R.string.headerOrgQty) + "'," +
                    "stock_taking_qty as '" + mActivity.getString(R.string.headerStockTakingQty) + "'," +
                    "timestamp as '" + mActivity.getString(R.string.productTimeStampLbl) + "'" +
                    " FROM stock_taking_run WHERE " + Utils.extractWhereClauseFromQry(mReportQry);
            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
            Cursor curCSV = MainActivity.dc.db.rawQuery(query, null);
            csvWrite.writeNext(curCSV.getColumnNames());
            while (curCSV.moveToNext()) {
                // Indexes 0 to 5 follow the six SELECT columns in order; adding or moving a column
                // in the query needs the same change here.
                String arrStr[] = { curCSV.getString(0), curCSV.getString(1), curCSV.getString(2), curCSV.getString(3), curCSV.getString(4), curCSV.getString(5) };
                csvWrite.writeNext(arrStr);
            }
            // Closing the writer flushes the CSV to disk, which has to happen before
            // createReportExcel reads it back.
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
        reportExcelFileName = mReportFileName + ".xls";
        String fCSV = "";
        String fEXC = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // fCSV must name the file createReportCSV just wrote, so this directory has to match
            // exportDir in doInBackground.
            fCSV = Environment.getExternalStorageDirectory().toString() + "/InstantInventory/" + reportCSVFileName;
            fEXC = Environment.getExternalStorageDirectory().toString() + "/InstantInventory/" + reportExcelFileName;
        } else {
            fCSV = mActivity.getExternalMediaDirs()[0] + "/InstantInventory/" + reportCSVFileName;
            fEXC = mActivity.getExternalMediaDirs()[0] + "/InstantInventory/" + reportExcelFileName;
        }
        ArrayList arList = null;
        ArrayList al = null;

        try {
            FileInputStream fstream = new FileInputStream(fCSV);
            CSVReader in = Utils.csvReader(fstream);

            arList = new ArrayList();
            String strLine[];
            while ((strLine = in.readNext()) != null) {
                al = new ArrayList();
                // Each record is read in the charset FileWriter wrote and by CSVWriter's quoting,
                // so a field holding a comma or a line break stays one cell and arrives without its
                // quotes.
                String strar[] = strLine;
                for (int j = 0; j < strar.length; j++) {
                    al.add(strar[j]);
                }
                arList.add(al);

            }
            in.close();
        } catch (Exception eg) {
            Log.e(TAG, eg.getMessage(), eg);
            return false;
        }


        try {

            HSSFWorkbook hwb = new HSSFWorkbook();
            HSSFSheet sheet = hwb.createSheet(mReportName);
            for (int k = 0; k < arList.size(); k++) {
                ArrayList ardata = (ArrayList) arList.get(k);
                // Row k of the sheet is record k of the CSV, with the header at row 0, and cell p
                // is field p.
                HSSFRow row = sheet.createRow((short) 0 + k);
                for (int p = 0; p < ardata.size(); p++) {
                    HSSFCell cell = row.createCell((short) p);
                    String data = ardata.get(p).toString();
                    // A field starting with "=" becomes text with every quote and equals sign
                    // removed, e.g. ="007" becomes 007.
                    if (data.startsWith("=")) {
                        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                        data = data.replaceAll("\"", "");
                        data = data.replaceAll("=", "");
                        cell.setCellValue(data);
                    } else if (data.startsWith("\"")) {
                        data = data.replaceAll("\"", "");
                        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                        cell.setCellValue(data);
                    } else {
                        // Any other field, e.g. 42, only loses its quotes before this branch sets
                        // the numeric type and writes the value.
                        data = data.replaceAll("\"", "");
                        cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                        cell.setCellValue(data);
                    }
                }

            }
            FileOutputStream fileOut = new FileOutputStream(fEXC);
            hwb.write(fileOut);
            fileOut.close();
            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        // delete CSV file
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            File delfile = new File(Environment.getExternalStorageDirectory() + File.separator + "InstantInventory/" + reportCSVFileName);
            delfile.delete();
        } else {
            File delfile = new File(mActivity.getExternalMediaDirs()[0] + File.separator + "InstantInventory/" + reportCSVFileName);
            delfile.delete();
        }
        if (success) {
            // With mSendMail set, the report and workbook names go to Utils.initiateSendMail
            // instead of the success toast.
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
