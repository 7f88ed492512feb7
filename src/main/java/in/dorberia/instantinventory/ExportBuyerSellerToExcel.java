/*
 * Exports inventory transactions, joined with their product names, as a one-sheet .xls workbook,
 * going through a temporary CSV file. onPreExecute shows a progress dialog on the main thread.
 * doInBackground runs on a worker thread: it picks the export folder, writes the CSV from a SQLite
 * query, and builds the workbook from that CSV only if the CSV step succeeded. createReportCSV
 * must run first, because it sets the CSV name that createReportExcel and onPostExecute read.
 * onPostExecute closes the dialog, deletes the CSV, and then either mails the workbook or shows a
 * toast.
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
 * The Boolean that doInBackground returns is the success flag that onPostExecute acts on.
 */
public class ExportBuyerSellerToExcel extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = "ExportBuyerSellerToExcel";

    private final ProgressDialog dialog;
    private Context mActivity;
    private String reportExcelFileName;
    private String mReportName;
    /**
     * A complete query: only its WHERE clause is taken, through Utils.extractWhereClauseFromQry,
     * and appended to the export query.
     */
    private String mReportQry;
    /**
     * Set at the start of createReportCSV, then read by createReportExcel and onPostExecute to
     * rebuild the CSV path, so it stays null until doInBackground runs.
     */
    private String reportCSVFileName;
    /**
     * Base name of the workbook. Unlike the CSV name it has no timestamp, so a later export with
     * the same name overwrites the earlier .xls.
     */
    private String mReportFileName;
    /**
     * Chooses, in onPostExecute, between mailing the workbook and showing a success toast.
     */
    private boolean mSendMail;

    public ExportBuyerSellerToExcel(Context activity, String reportName, String reportQry, String reportFileName, boolean sendMail) {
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
        // The dialog can't be dismissed by the user while the export runs; onPostExecute dismisses
        // it.
        this.dialog.show();
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        File exportDir = null;

        // Below Android N the folder sits in the shared external storage root; from N on it is in
        // the first app-specific external media directory. createReportExcel and onPostExecute
        // rebuild these same paths on their own, so all three places must stay in step.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            exportDir = new File(Environment.getExternalStorageDirectory(), "/InstantInventory");
        } else {
            exportDir = new File(mActivity.getExternalMediaDirs()[0], "/InstantInventory/");
        }

        // If the folder can't be made, creating the CSV throws an IOException, and createReportCSV
        // returns false.
        if(!exportDir.exists()){
            exportDir.mkdirs();
        }

        // && short-circuits, so the workbook is built only from a CSV that was written completely.
        if(createReportCSV(exportDir) && createReportExcel()) {
            return true;
        }

        return false;
    }

    private boolean createReportCSV(File exportDir) {
        // The millisecond timestamp keeps CSV names apart between exports: report name Sales at
        // 12345 ms gives Sales12345.csv.
        reportCSVFileName = mReportName + System.currentTimeMillis() + ".csv";
        File reportFile = new File(exportDir, reportCSVFileName);
        try {
            // Both outcomes carry on, because the FileWriter below truncates an existing file.
            if (reportFile.createNewFile()) {
                Log.d(TAG, "File is created!");
            }
            else {
                Log.d(TAG, "File already exists.");
            }
            // Each alias is a localized label, so cur.getColumnNames() gives the translated header
            // row. Amount is computed per row in SQL: quantity 3 at price 2.5 gives 7.5. The join
            // keeps only transactions whose product_id matches an inventory pid, and whatever
            // Utils.extractWhereClauseFromQry returns must be a condition that can follow AND.
            final String reportQry  = "SELECT invTxn.from_to as '" + mActivity.getString(R.string.productSellerCustomerLbl)
                    + "',invTxn.product_id as '" + mActivity.getString(R.string.productIDLbl)
                    + "',inv.name as '" + mActivity.getString(R.string.productNameLbl)
                    + "',invTxn.quantity as '" + mActivity.getString(R.string.productQtyLbl)
                    + "',invTxn.price as '" + mActivity.getString(R.string.productPriceLbl)
                    + "',invTxn.quantity * invTxn.price  as '" + mActivity.getString(R.string.productAmtLbl)
                    + "',invTxn.timestamp as '" + mActivity.getString(R.string.productTimeStampLbl)
                    + "',invTxn.comments as '" + mActivity.getString(R.string.productCommentsLbl)
                    + "' FROM inventory inv, inventory_txn invTxn where invTxn.product_id = inv.pid AND "
                    + Utils.extractWhereClauseFromQry(mReportQry);


            /** Create CSV File */
            final CSVWriter csvWriter  = new CSVWriter(new FileWriter(reportFile));
            // Runs on the worker thread against the database handle held by MainActivity.dc.
            final Cursor cur = MainActivity.dc.db.rawQuery(reportQry, null);
            /** Add Headers To CSV */
            csvWriter.writeNext(cur.getColumnNames());

            // Columns are read by position, so indexes 0 to 7 must follow the SELECT order;
            // getString returns numeric columns in text form.
            while(cur.moveToNext()) {
                String columnArray[] = new String[8];
                final String productSellerCustomer = cur.getString(0);
                columnArray[0] = productSellerCustomer;

                final String productId = cur.getString(1);
                columnArray[1] = productId;

                final String productName = cur.getString(2);
                columnArray[2] = productName;

                final String productQuantity = cur.getString(3);
                columnArray[3] = productQuantity;

                final String productPrice = cur.getString(4);
                columnArray[4] = productPrice;

                final String productAmt = cur.getString(5);
                columnArray[5] = productAmt;

                final String transactionTime = cur.getString(6);
                columnArray[6] = transactionTime;

                final String productComments = cur.getString(7);
                columnArray[7] = productComments;

                csvWriter.writeNext(columnArray);
            }

            // Closing flushes the writer, and only then is the CSV complete on disk for
            // createReportExcel to read.
            csvWriter.close();
            cur.close();
        }
        catch(SQLException sqlEx)
        {
            // Only SQL and I/O failures become false here; any other runtime exception leaves
            // doInBackground.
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
        // These paths must match the folder doInBackground chose, because the CSV is opened again
        // by its name.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            csvFile = Environment.getExternalStorageDirectory().toString() + "/InstantInventory/" + reportCSVFileName;
            excelFile = Environment.getExternalStorageDirectory().toString() + "/InstantInventory/" + reportExcelFileName;
        } else {
            csvFile = mActivity.getExternalMediaDirs()[0] + "/InstantInventory/" + reportCSVFileName;
            excelFile = mActivity.getExternalMediaDirs()[0] + "/InstantInventory/" + reportExcelFileName;
        }
        // arList holds one list of cell strings per CSV record, with the header record first.
        ArrayList arList=null;
        ArrayList al=null;

        String line[];

        try {
            FileInputStream fstream = new FileInputStream(csvFile);

            CSVReader in = Utils.csvReader(fstream);

            arList = new ArrayList();

            // Each CSV record becomes one list of cell strings. It is read in the charset
            // FileWriter wrote and by CSVWriter's quoting, so a field holding a comma or a line
            // break stays one cell and arrives without its quotes.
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
            // A missing or unreadable CSV makes the export fail before any workbook is created.
            Log.e(TAG, e.getMessage(), e);
            return false;
        }

        try
        {
            HSSFWorkbook hwb = new HSSFWorkbook();
            // The sheet takes the report name.
            HSSFSheet sheet = hwb.createSheet(mReportName);
            // Sheet row k holds CSV record k; row 0 is the header.
            for(int k=0;k < arList.size();k++)
            {
                ArrayList ardata = (ArrayList)arList.get(k);
                HSSFRow hssfRow = sheet.createRow(0+k);
                for(int p=0;p < ardata.size();p++)
                {
                    // The column index is cast to short; the eight report columns fit well within
                    // that.
                    HSSFCell cell = hssfRow.createCell((short) p);
                    String data = ardata.get(p).toString();
                    // A value that starts with = is stored as text with every quote and every =
                    // removed: =\"007\" becomes 007.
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
                        // Every other value, the header labels included, also loses its quotes;
                        // the numeric type is set first, and the value is then passed to the
                        // String setter.
                        data=data.replaceAll("\"", "");
                        cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                        cell.setCellValue(data);
                    }
                }
            }

            // FileOutputStream truncates any existing .xls that has the same name.
            FileOutputStream fileOut = new FileOutputStream(excelFile);
            hwb.write(fileOut);
            fileOut.close();
        }
        catch(Exception ex)
        {
            // Failures here are printed rather than logged under TAG, and they make the export
            // fail.
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        // Dismissing the dialog and deleting the CSV both happen whether or not the export
        // succeeded, since the CSV only serves as input to the workbook.
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

        /** Delete CSV File */
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            (new File(Environment.getExternalStorageDirectory() + File.separator + "InstantInventory/" + reportCSVFileName)).delete();
        } else {
            (new File(mActivity.getExternalMediaDirs()[0] + File.separator + "InstantInventory/" + reportCSVFileName)).delete();
        }

        if (success) {

            if(mSendMail) {
                // Only the workbook's file name, not its full path, is passed along with the
                // report name.
                Utils.initiateSendMail(mActivity, mReportName, reportExcelFileName);
            } else {
                String exportRptMessage = mActivity.getString(R.string.reportExportedSuccessMsg);
                Utils.toast(InstantInventoryLiteApplication.from(mActivity),exportRptMessage);
            }

        } else {
            // Reached when either step failed; the CSV has already been removed above either way.
            String exportRptErrorMessage = mActivity.getString(R.string.exportingFileErrorMsg);
            Utils.toast(InstantInventoryLiteApplication.from(mActivity),exportRptErrorMessage);
        }
    }
}
