/*
 * Exports purchase orders as a two-sheet .xls workbook on a background thread. doInBackground
 * first writes a master CSV from purchase_order, filtered by the WHERE clause taken from the
 * report query, and then a detail CSV from purchase_order_txn. createReportExcel reads both files
 * back and copies them cell by cell into two sheets of one HSSF workbook. The CSV names are kept
 * in fields because the Excel step and onPostExecute rebuild their paths from them, so the steps
 * must run in that order. onPostExecute removes both CSVs, then either starts a mail with the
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

public class ExportPurchaseOrderReportToExcel extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = "ExportPurchaseOrderReportToExcel";
    private final ProgressDialog dialog;
    /**
     * Supplies the label strings, the progress dialog's window and, from Android N on, the export
     * directory.
     */
    private Context mActivity;
    /**
     * Only the WHERE clause of this query is used; Utils extracts it and it is appended to the
     * master query.
     */
    private String mReportQry;
    /**
     * Set by createMasterReportCSV, then read by createReportExcel and onPostExecute to rebuild
     * the same path.
     */
    private String masterReportCSVFileName;
    /**
     * Stays null if the master step fails, because doInBackground stops before the detail step
     * runs.
     */
    private String detailReportCSVFileName;
    /**
     * Set by createReportExcel to mReportFileName plus .xls, and passed to the mail step on
     * success.
     */
    private String reportExcelFileName;
    private String mReportFileName;
    private String mReportName;
    /**
     * When true, a successful export opens mail with the workbook; when false, only a toast is
     * shown.
     */
    private boolean mSendMail;

    public ExportPurchaseOrderReportToExcel(Context activity, String reportName, String qry, String reportFilename, boolean sendMail) {
        mActivity = activity;
        mReportName = reportName;
        mSendMail = sendMail;
        mReportQry = qry;
        mReportFileName = reportFilename;
        // Created here so that onPreExecute can show it and onPostExecute can dismiss it.
        dialog = new ProgressDialog(mActivity);
    }

    protected void onPreExecute() {
        dialog.setMessage(mActivity.getString(R.string.exportingFilesMsg));
        // The user cannot dismiss it with back while the files are written; only onPostExecute
        // closes it.
        dialog.setCancelable(false);
        dialog.show();
    }


    protected Boolean doInBackground(final String... args) {
        File exportDir;
        // Below Android N the files go to InstantInventory under the external storage root. From N
        // on they go under the app's first external media directory. createReportExcel and
        // onPostExecute repeat this test, so all three must stay in step.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            exportDir = new File(Environment.getExternalStorageDirectory(), "/InstantInventory");
        }else{
            exportDir = new File(mActivity.getExternalMediaDirs()[0], "/InstantInventory/");
        }

        if (!exportDir.exists()) {
            // The result of mkdirs is not checked; if the folder cannot be made, createNewFile
            // below throws and the step returns false.
            exportDir.mkdirs();
        }

        // The steps run in order and stop at the first failure, because the Excel step needs both
        // CSV names to be set.
        if (!createMasterReportCSV(exportDir)) {
            return false;
        }else if (!createDetailReportCSV(exportDir)) {
            return false;
        }else {
            return createReportExcel();
        }

    }

    /**
     * To create csv of master report query
     */
    private boolean createMasterReportCSV(File exportDir) {
        // The millisecond stamp gives each export a new CSV name, e.g. a report name X yields
        // XPurchaseOrders followed by the current millis and .csv.
        masterReportCSVFileName = mReportName + "PurchaseOrders" + System.currentTimeMillis() + ".csv";
        File file = new File(exportDir, masterReportCSVFileName);
        try {
            // createNewFile only reports whether the file was new; FileWriter below truncates it
            // either way, so an existing file is overwritten.
            if (file.createNewFile()) {
                Log.d(TAG, "File is created!");
            } else {
                Log.d(TAG, "File already exists.");
            }
            // Each column is aliased to a localized label, so getColumnNames yields the header row
            // in the user's language; the order here fixes the indexes 0 to 7 read in the loop.
            String query = "SELECT order_no as '" + mActivity.getString(R.string.purchaseOrderNoLbl)
                    + "',supplier_name as '" + mActivity.getString(R.string.supplierName)
                    + "',date as '" + mActivity.getString(R.string.orderDate)
                    + "',tax_slab as '" + mActivity.getString(R.string.taxSlabLbl)
                    + "',total_tax  as '" + mActivity.getString(R.string.taxAmountLbl)
                    + "',total_amount as '" + mActivity.getString(R.string.orderTotalAmt)
                    + "',delivered_timestamp as '" + mActivity.getString(R.string.deliveryDateLbl)
                    + "',notes as '" + mActivity.getString(R.string.supplierNotes)
                    + "' FROM purchase_order WHERE "
                    + Utils.extractWhereClauseFromQry(mReportQry);
            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
            // this is the Cursor for the table you want to export
            Cursor curCSV = MainActivity.dc.db.rawQuery(query, null);

            // print out the column title
            // write the result to a file
            // this will make the column names
            csvWrite.writeNext(curCSV.getColumnNames());

            // loop through the Cursor and write the data out
            while (curCSV.moveToNext()) {
                // Reads exactly eight columns by position, matching the SELECT list, so a column
                // added to the query needs a matching getString here; every value is taken as
                // text.
                csvWrite.writeNext(curCSV.getString(0), curCSV.getString(1), curCSV.getString(2), curCSV.getString(3)
                        , curCSV.getString(4), curCSV.getString(5), curCSV.getString(6), curCSV.getString(7));
            }
            csvWrite.close();
            curCSV.close();
        } catch (SQLException sqlEx) {
            Log.e(TAG, sqlEx.getMessage(), sqlEx);
            return false;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }

        return true;
    }

    /**
     * To create csv of detail report query
     */
    private boolean createDetailReportCSV(File exportDir) {
        // Has its own millisecond stamp and a Details suffix, so its name differs from the master
        // file's even when both are made in the same millisecond.
        detailReportCSVFileName = mReportName + "PurchaseOrdersDetails" + System.currentTimeMillis() + ".csv";
        File file = new File(exportDir, detailReportCSVFileName);
        try {
            if (file.createNewFile()) {
                Log.d(TAG, "File is created!");
            } else {
                Log.d(TAG, "File already exists.");
            }
            // No WHERE clause, so every row of purchase_order_txn is exported, whichever orders
            // the master sheet holds.
            String query = "SELECT order_no as '" + mActivity.getString(R.string.purchaseOrderNoLbl)
                    + "',product_id as '" + mActivity.getString(R.string.productIDLbl)
                    + "',order_qty as '" + mActivity.getString(R.string.productQtyLbl)
                    + "',order_price as '" + mActivity.getString(R.string.productPriceLbl)
                    + "',order_tax as '" + mActivity.getString(R.string.taxAmountLbl)
                    + "',notes as '" + mActivity.getString(R.string.supplierNotes)
                    + "',timestamp as '" + mActivity.getString(R.string.productTimeStampLbl)
                    + "' FROM purchase_order_txn";
            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
            // this is the Cursor for the table you want to export
            Cursor curCSV = MainActivity.dc.db.rawQuery(query, null);

            // print out the column title
            // write the result to a file
            // this will make the column names
            csvWrite.writeNext(curCSV.getColumnNames());

            // loop through the Cursor and write the data out
            while (curCSV.moveToNext()) {
                // Seven columns by position, matching the SELECT list above.
                csvWrite.writeNext(curCSV.getString(0), curCSV.getString(1), curCSV.getString(2), curCSV.getString(3)
                        , curCSV.getString(4), curCSV.getString(5), curCSV.getString(6));
            }
            csvWrite.close();
            curCSV.close();
        } catch (SQLException sqlEx) {
            Log.e(TAG, sqlEx.getMessage(), sqlEx);
            return false;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }

        return true;
    }

    /**
     * To create excel from two CSV
     */
    private boolean createReportExcel() {
        //Read text from file
        reportExcelFileName =  mReportFileName + ".xls";
        // Paths are rebuilt from the stored names with the same SDK test as doInBackground, so
        // they point at the files just written.
        String masterCSVPath = "";
        String detailCSVPath = "";
        String excelPath = "";

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            masterCSVPath = Environment.getExternalStorageDirectory().toString() +
                    "/InstantInventory/" + masterReportCSVFileName;
            detailCSVPath = Environment.getExternalStorageDirectory().toString() +
                    "/InstantInventory/" + detailReportCSVFileName;
            excelPath = Environment.getExternalStorageDirectory().toString() +
                    "/InstantInventory/" + reportExcelFileName;
        }else{
            masterCSVPath = mActivity.getExternalMediaDirs()[0] +
                    "/InstantInventory/" + masterReportCSVFileName;
            detailCSVPath = mActivity.getExternalMediaDirs()[0] +
                    "/InstantInventory/" + detailReportCSVFileName;
            excelPath = mActivity.getExternalMediaDirs()[0] +
                    "/InstantInventory/" + reportExcelFileName;
        }
        // A raw list of rows, each of which is a list of the strings of one CSV record; the first
        // row is the header.
        ArrayList masterArrList = null;
        try {
            FileInputStream fstream = new FileInputStream(masterCSVPath);
            CSVReader in = Utils.csvReader(fstream);
            String[] strLine;
            masterArrList = new ArrayList();

            // Each record becomes one row of cells. It is read in the charset FileWriter wrote and
            // by CSVWriter's quoting, so a field holding a comma or a line break stays one cell and
            // arrives without its quotes.
            while ((strLine = in.readNext()) != null) {

                ArrayList arrayList = new ArrayList();
                String[] stringarray = strLine;

                for (int cpt = 0; cpt < stringarray.length; cpt++) {
                    arrayList.add(stringarray[cpt]);
                }

                masterArrList.add(arrayList);
            }
            in.close();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }
        // Read the same way as the master file; any failure while opening or parsing it returns
        // false before a workbook is built.
        ArrayList detailArrList = null;
        try {
            FileInputStream fstream = new FileInputStream(detailCSVPath);
            CSVReader in = Utils.csvReader(fstream);
            String[] strLine;
            detailArrList = new ArrayList();

            while ((strLine = in.readNext()) != null) {

                ArrayList arrayList = new ArrayList();
                String[] stringarray = strLine;

                for (int cpt = 0; cpt < stringarray.length; cpt++) {
                    arrayList.add(stringarray[cpt]);
                }

                detailArrList.add(arrayList);
            }
            in.close();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }

        try {
            // HSSF writes the .xls format, which holds at most 65,536 rows per sheet; more records
            // make createRow throw, and the catch below returns false.
            HSSFWorkbook hwb = new HSSFWorkbook();
            HSSFSheet masterSheet = hwb.createSheet("Purchase Order");
            HSSFSheet detailSheet = hwb.createSheet("Purchase Order Details");

            for (int k = 0; k < masterArrList.size(); k++) {
                ArrayList ardata = (ArrayList) masterArrList.get(k);

                // Row k of the sheet is record k of the CSV, so row 0 holds the header labels.
                HSSFRow row = masterSheet.createRow((short) 0 + k);

                for (int p = 0; p < ardata.size(); p++) {
                    HSSFCell cell = row.createCell((short) p);
                    String data = ardata.get(p).toString();
                    // A value starting with = is stored as text with every quote and every =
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
                        // Any other value, header labels included, has its quotes stripped and the
                        // numeric cell type set before the text is assigned.
                        data = data.replaceAll("\"", "");
                        cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                        cell.setCellValue(data);
                    }

                }

            }

            // The detail sheet gets the same conversion, again with its header in row 0.
            for (int k = 0; k < detailArrList.size(); k++) {
                ArrayList ardata = (ArrayList) detailArrList.get(k);

                // The (short) cast applies to 0 only, so the row index is k as an int.
                HSSFRow row = detailSheet.createRow((short) 0 + k);

                for (int p = 0; p < ardata.size(); p++) {
                    HSSFCell cell = row.createCell((short) p);
                    String data = ardata.get(p).toString();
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
                        data = data.replaceAll("\"", "");
                        cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                        cell.setCellValue(data);
                    }

                }

            }
            // The .xls name carries no timestamp, so FileOutputStream replaces any earlier
            // workbook saved under the same name.
            FileOutputStream fileOut = new FileOutputStream(excelPath);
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
        // Dismissed first, so the dialog is gone whatever the cleanup below does.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        try {
            //Delete csv files which is created to convert into excel file.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                // Both CSVs are removed whether or not the export succeeded. If the master step
                // failed, the detail name is still null, so the second path ends in null and
                // delete just returns false when no such file exists.
                File fileToBeDeleted = new File(Environment.getExternalStorageDirectory() + File.separator + "InstantInventory/" + masterReportCSVFileName);
                File fileToBeDeleted1 = new File(Environment.getExternalStorageDirectory() + File.separator + "InstantInventory/" + detailReportCSVFileName);
                fileToBeDeleted.delete();
                fileToBeDeleted1.delete();
            }else{
                File fileToBeDeleted = new File(mActivity.getExternalMediaDirs()[0] + File.separator + "InstantInventory/" + masterReportCSVFileName);
                File fileToBeDeleted1 = new File(mActivity.getExternalMediaDirs()[0] + File.separator + "InstantInventory/" + detailReportCSVFileName);
                fileToBeDeleted.delete();
                fileToBeDeleted1.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // false when any of the three steps in doInBackground returned false.
        if (success) {
            if (mSendMail) {
                // Receives the bare file name, not the full path built in createReportExcel.
                Utils.initiateSendMail(mActivity, mReportName, reportExcelFileName);
            } else {
                Utils.toast(InstantInventoryLiteApplication.from(mActivity), mActivity.getString(R.string.reportExportedSuccessMsg));
            }
        } else {
            Utils.toast(InstantInventoryLiteApplication.from(mActivity), mActivity.getString(R.string.exportingFileErrorMsg));
        }
    }
}
