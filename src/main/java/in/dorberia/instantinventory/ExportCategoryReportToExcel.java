/*
 * Exports the inventory table's category, product ID, name and quantity_new as a one-sheet .xls
 * workbook, going through a temporary CSV file. The task shows a progress dialog on the main
 * thread, then writes the CSV and converts it on a worker thread. The CSV name set in
 * createReportCSV is reused by createReportExcel and onPostExecute, so that step must come first.
 * onPostExecute then deletes the CSV and either mails the workbook or shows a toast.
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
 * doInBackground's Boolean result decides which message onPostExecute gives.
 */
public class ExportCategoryReportToExcel extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = "ExportCategoryReportToExcel";

    private final ProgressDialog dialog;
    private Context mActivity;
    private String reportExcelFileName;
    private String mReportName;
    /**
     * Only the WHERE clause of this query is used, taken out by Utils.extractWhereClauseFromQry.
     */
    private String mReportQry;
    /**
     * Null until createReportCSV runs; the later steps use it to find the same CSV again.
     */
    private String reportCSVFileName;
    /**
     * Without a timestamp, repeated exports under one name overwrite the same .xls.
     */
    private String mReportFileName;
    /**
     * True hands the finished workbook to Utils.initiateSendMail instead of showing a toast.
     */
    private boolean mSendMail;

    public ExportCategoryReportToExcel(Context activity, String reportName, String reportQry, String reportFileName, boolean sendMail) {
        mActivity = activity;
        mReportName = reportName;
        mSendMail = sendMail;
        mReportQry = reportQry;
        mReportFileName = reportFileName;
        this.dialog = new ProgressDialog(mActivity);
    }

    @Override
    protected void onPreExecute() {
        this.dialog.setMessage(mActivity.getString(R.string.exportingFilesMsg));
        this.dialog.setCancelable(false);
        this.dialog.show();
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        File exportDir = null;

        // The folder choice here is repeated in createReportExcel and onPostExecute; a change must
        // be made in all three places.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            exportDir = new File(Environment.getExternalStorageDirectory(), "/InstantInventory");
        } else {
            exportDir = new File(mActivity.getExternalMediaDirs()[0], "/InstantInventory/");
        }

        if(!exportDir.exists()){
            exportDir.mkdirs();
        }

        // The workbook step runs only after a successful CSV step.
        if(createReportCSV(exportDir) && createReportExcel()) {
            return true;
        }

        return false;
    }

    private boolean createReportCSV(File exportDir) {
        // The timestamp in milliseconds keeps names unique: Stock at 500 ms gives Stock500.csv.
        reportCSVFileName = mReportName + System.currentTimeMillis() + ".csv";
        File reportFile = new File(exportDir, reportCSVFileName);
        try {
            // An existing file is fine, because FileWriter truncates it.
            if (reportFile.createNewFile()) {
                Log.d(TAG, "File is created!");
            }
            else {
                Log.d(TAG, "File already exists.");
            }
            // The aliases are localized labels, which become the header row through
            // cur.getColumnNames(). The extracted clause follows WHERE directly, so it must be a
            // complete condition; quantity_new is exported under the quantity label.
            final String reportQry  = "SELECT category as '" + mActivity.getString(R.string.categoryLbl)
                    + "',pid as '" + mActivity.getString(R.string.productIDLbl)
                    + "',name as '" + mActivity.getString(R.string.productNameLbl)
                    + "',quantity_new as '" + mActivity.getString(R.string.productQtyLbl)
                    + "' FROM inventory WHERE "
                    + Utils.extractWhereClauseFromQry(mReportQry);


            /** Create CSV File */
            final CSVWriter csvWriter  = new CSVWriter(new FileWriter(reportFile));
            // Uses the database handle shared through MainActivity.dc, on the worker thread.
            final Cursor cur = MainActivity.dc.db.rawQuery(reportQry, null);
            /** Add Headers To CSV */
            csvWriter.writeNext(cur.getColumnNames());

            // Indexes 0 to 3 match the SELECT column order.
            while(cur.moveToNext()) {
                String columnArray[] = new String[4];
                final String category = cur.getString(0);
                columnArray[0] = category;

                final String productId = cur.getString(1);
                columnArray[1] = productId;

                final String productName = cur.getString(2);
                columnArray[2] = productName;

                final String quantityNew = cur.getString(3);
                columnArray[3] = quantityNew;

                csvWriter.writeNext(columnArray);
            }

            // The CSV is complete for reading only after this close flushes it.
            csvWriter.close();
            cur.close();
        }
        catch(SQLException sqlEx)
        {
            // SQL and I/O failures end the export with false; other exceptions propagate.
            Log.e(TAG, sqlEx.getMessage(), sqlEx);
            return false;
        }
        catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }
        return true;
    }

    private boolean createReportExcel() {
        reportExcelFileName = mReportFileName + ".xls";

        String csvFile = null;
        String excelFile = null;
        // These paths must point into the folder doInBackground created, or the CSV won't be
        // found.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            csvFile = Environment.getExternalStorageDirectory().toString() + "/InstantInventory/" + reportCSVFileName;
            excelFile = Environment.getExternalStorageDirectory().toString() + "/InstantInventory/" + reportExcelFileName;
        } else {
            csvFile = mActivity.getExternalMediaDirs()[0] + "/InstantInventory/" + reportCSVFileName;
            excelFile = mActivity.getExternalMediaDirs()[0] + "/InstantInventory/" + reportExcelFileName;
        }
        // One list of strings per CSV record, with the header first.
        ArrayList arList=null;
        ArrayList al=null;

        String line[];

        try {
            FileInputStream fstream = new FileInputStream(csvFile);

            CSVReader in = Utils.csvReader(fstream);

            arList = new ArrayList();

            // Each record is read in the charset FileWriter wrote and by CSVWriter's quoting, so a
            // field holding a comma or a line break stays one cell and arrives without its quotes.
            while ((line = in.readNext()) != null){
                al = new ArrayList();
                String strar[] = line;

                for(int j=0;j<strar.length;j++){
                    al.add(strar[j]);
                }
                arList.add(al);
            }
            in.close();
        }catch(Exception e){
            // Nothing is written to the workbook when the CSV can't be read.
            Log.e(TAG, e.getMessage(), e);
            return false;
        }

        try
        {
            HSSFWorkbook hwb = new HSSFWorkbook();
            // The report name becomes the sheet name.
            HSSFSheet sheet = hwb.createSheet(mReportName);
            for(int k=0;k < arList.size();k++)
            {
                ArrayList ardata = (ArrayList)arList.get(k);
                // Sheet row k mirrors CSV record k, with row 0 as the header.
                HSSFRow hssfRow = sheet.createRow(0+k);
                for(int p=0;p < ardata.size();p++)
                {
                    HSSFCell cell = hssfRow.createCell((short) p);
                    String data = ardata.get(p).toString();
                    // A leading = marks text: every quote and every = is removed, so =\"0042\" is
                    // stored as 0042.
                    if(data.startsWith("=")){
                        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                        data=data.replaceAll("\"", "");
                        data=data.replaceAll("=", "");
                        cell.setCellValue(data);
                    }else if(data.startsWith("\"")){
                        data=data.replaceAll("\"", "");
                        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                        cell.setCellValue(data);
                    }else{
                        // Values such as 12 or a product name land here: any quotes are stripped,
                        // the numeric type is set, and the String setter stores the value.
                        data=data.replaceAll("\"", "");
                        cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                        cell.setCellValue(data);
                    }
                }
            }

            // An older .xls with the same name is truncated and rewritten.
            FileOutputStream fileOut = new FileOutputStream(excelFile);
            hwb.write(fileOut);
            fileOut.close();
        }
        catch(Exception ex)
        {
            // Printed, not logged under TAG; the export is then reported as failed.
            ex.printStackTrace();
            return false;
        }


        return true;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        // The dialog goes first, then the intermediate CSV is deleted even when the export failed.
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

        /** Delete CSV File */
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            (new File(Environment.getExternalStorageDirectory() + File.separator + "InstantInventory/"+reportCSVFileName)).delete();
        } else {
            (new File(mActivity.getExternalMediaDirs()[0] + File.separator + "InstantInventory/"+reportCSVFileName)).delete();
        }

        if (success) {

            if(mSendMail) {
                // The workbook is identified by its file name, not by its full path.
                Utils.initiateSendMail(mActivity, mReportName, reportExcelFileName);
            } else {
                String exportRptMessage = mActivity.getString(R.string.reportExportedSuccessMsg);
                Utils.toast(InstantInventoryLiteApplication.from(mActivity),exportRptMessage);
            }

        } else {

            // Shown when either the CSV step or the workbook step failed.
            String exportRptErrorMessage = mActivity.getString(R.string.exportingFileErrorMsg);
            Utils.toast(InstantInventoryLiteApplication.from(mActivity),exportRptErrorMessage);

        }
    }
}
