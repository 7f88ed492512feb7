/*
 * Exports a detailed profit and loss report off the UI thread. Four SQL queries, for sales, other
 * income, purchases and other expenses, are each written to a timestamped CSV. Those CSVs are then
 * read back into four sheets of a single .xls workbook. onPreExecute shows a blocking progress
 * dialog, and doInBackground chains the four CSV writers and the workbook builder so each step
 * runs only if the one before returned true. onPostExecute dismisses the dialog, deletes the CSVs,
 * and then either starts the mail step or shows a toast. The file name fields are set on the
 * background thread and read later by the workbook builder and onPostExecute, and mReportQry must
 * hold four queries at indexes 0 to 3.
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

@SuppressWarnings("deprecation")
public class ExportDetailedProfitLossReportToExcel extends AsyncTask<String, Void, Boolean> {
    /**
     * Created in the constructor, shown in onPreExecute and dismissed in onPostExecute before the
     * CSV cleanup, whether the export succeeded or not.
     */
    private final ProgressDialog dialog;
    /**
     * Used as the prefix of every CSV file name and passed as the report name to the mail step.
     */
    private String mReportName;
    /**
     * When true, a successful export starts the mail step instead of showing the success toast.
     */
    private boolean mSendMail;
    private static final String TAG = "ExportDetailedProfitLossReportToExcel";
    /**
     * Supplies string resources, the dialog, the media directory and the toast context, and is
     * held for the whole life of the task.
     */
    private Context mActivity;
    /**
     * Only the WHERE clause of each entry is used, taken out by Utils.extractWhereClauseFromQry.
     * Index 0 filters sales, 1 other income, 2 purchases and 3 other expenses, while the select
     * lists are fixed in the writer methods.
     */
    private String[] mReportQry;
    /**
     * Base name of the workbook; createReportExcel appends ".xls".
     */
    private String mReportFileName;
    /**
     * The four CSV name fields are set at the start of their writer method, before any I/O. A
     * field stays null if the chain stopped before its step, and onPostExecute then deletes a path
     * that does not exist.
     */
    private String salesReportCSVFileName;
    private String otherIncomeReportCSVFileName;
    private String purchaseReportCSVFileName;
    private String otherExpenseReportCSVFileName;
    /**
     * Set in createReportExcel and handed to the mail step, so it is only meaningful after that
     * method has run.
     */
    private String reportExcelFileName;

    /**
     * Only stores the arguments and builds the dialog; no I/O happens until the task is executed.
     * The query array is kept by reference, not copied.
     */
    public ExportDetailedProfitLossReportToExcel(Context activity, String reportName, String[] reportQry, String reportFileName, boolean mSendMail) {
        this.mActivity = activity;
        this.mReportName = reportName;
        this.mSendMail = mSendMail;
        this.mReportQry = reportQry;
        this.mReportFileName = reportFileName;
        dialog = new ProgressDialog(mActivity);
    }

    //Setup the Dialog to show
    @Override
    protected void onPreExecute() {
        dialog.setMessage(mActivity.getString(R.string.exportingFilesMsg));
        // Not cancellable, so the user cannot dismiss it while files are being written;
        // onPostExecute is the only place that closes it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The varargs are never read; all input comes from the constructor fields.
     */
    @Override
    protected Boolean doInBackground(final String... args) {
        // Stays FALSE unless all five steps report success.
        Boolean result = Boolean.FALSE;

        // Get the InstantInventory directory Where you want to store file inside Your Card.
        final File exportDir;
        // Below API 24 the export folder sits under the shared external storage root; from API 24
        // on it is under the first app-specific media directory. createReportExcel and
        // onPostExecute repeat this same choice when they rebuild paths, so all three places must
        // change together.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            exportDir = new File(Environment.getExternalStorageDirectory(), "/InstantInventory");
        } else {
            exportDir = new File(mActivity.getExternalMediaDirs()[0], "/InstantInventory/");
        }

        //If Directory not exists create it
        if (!exportDir.exists()) {
            // The result of mkdirs is not checked. If the folder is still missing, createNewFile
            // in the first writer throws IOException and that step returns false.
            exportDir.mkdirs();
        }

        // The nesting stops the chain at the first failure. For example, if the purchase CSV
        // fails, neither the other-expense CSV nor the workbook is made, and
        // otherExpenseReportCSVFileName stays null.
        if (createSalesReportCSV(exportDir)) {
            if (createOtherIncomeReportCSV(exportDir)) {
                if (createPurchaseReportCSV(exportDir)) {
                    if (createOtherExpenseReportCSV(exportDir)) {
                        if (createReportExcel()) {
                            result = Boolean.TRUE;
                        }
                    }
                }
            }
        }


        // Delivered to onPostExecute on the UI thread.
        return result;
    }

    /**
     * Writes the sales CSV using the filter from mReportQry[0]. The file name is mReportName plus
     * "Sales" plus the current milliseconds, so a report named "PL" at 1234 ms gives
     * "PLSales1234.csv".
     */
    private boolean createSalesReportCSV(File exportDir) {
        salesReportCSVFileName = mReportName + "Sales" + System.currentTimeMillis() + ".csv";
        File file = new File(exportDir, salesReportCSVFileName);

        try {

            // Either outcome only logs. FileWriter below truncates an existing file, so a leftover
            // file with the same name is overwritten.
            if (file.createNewFile()) {
                Log.d(TAG, "File is created!");
            } else {
                Log.d(TAG, "File already exists.");
            }

            // Column aliases come from string resources, so the CSV header row follows the device
            // language. The amount column is computed in SQL as quantity times price, so 3 units
            // at 2.5 give 7.5.
            String qry = "SELECT " + "invTxn.product_id as '" + mActivity.getString(R.string.productIDLbl) + "',"
                    + "invTxn.in_out as '" + mActivity.getString(R.string.productTxnTypeLbl) + "',"
                    + "invTxn.quantity as '" + mActivity.getString(R.string.productQtyLbl) + "',"
                    + "invTxn.price as '" + mActivity.getString(R.string.productPriceLbl) + "',"
                    + "invTxn.quantity * invTxn.price  as '" + mActivity.getString(R.string.productAmtLbl) + "',"
                    + "invTxn.from_to as '" + mActivity.getString(R.string.productSellerCustomerLbl) + "',"
                    + "invTxn.timestamp as '" + mActivity.getString(R.string.productTimeStampLbl) + "',"
                    + "invTxn.comments as '" + mActivity.getString(R.string.productCommentsLbl) + "' FROM inventory_txn invTxn WHERE " + Utils.extractWhereClauseFromQry(mReportQry[0]);


            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));


            // Runs on the shared handle MainActivity.dc.db, which must be open before the task
            // executes.
            Cursor curCSV = MainActivity.dc.db.rawQuery(qry, null);

            // The first CSV record is the header, so row 0 of the matching sheet later holds the
            // column labels.
            csvWrite.writeNext(curCSV.getColumnNames());
            // The eight indexes must match the eight columns of the select list; adding a column
            // needs both places changed.
            while (curCSV.moveToNext()) {
                //Which column you want to export
                String arrStr[] = {curCSV.getString(0), curCSV.getString(1),
                        curCSV.getString(2), curCSV.getString(3),
                        curCSV.getString(4), curCSV.getString(5),
                        curCSV.getString(6), curCSV.getString(7)};
                csvWrite.writeNext(arrStr);
            }
            // Closing the writer flushes the rows to disk, which must happen before
            // createReportExcel reopens the file by path.
            csvWrite.close();
            curCSV.close();
            return true;
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }
    }

    /**
     * Same steps as createSalesReportCSV, but it reads income_expense filtered by mReportQry[1]
     * and uses the name infix "OtherIncome".
     */
    private boolean createOtherIncomeReportCSV(File exportDir) {
        otherIncomeReportCSVFileName = mReportName + "OtherIncome" + System.currentTimeMillis() + ".csv";
        File file = new File(exportDir, otherIncomeReportCSVFileName);

        try {

            if (file.createNewFile()) {
                Log.d(TAG, "File is created!");
            } else {
                Log.d(TAG, "File already exists.");
            }

            // Eight columns are selected here too, so the shared eight-index row copy below fits
            // without change.
            String qry = "SELECT " +
                    "type as '" + mActivity.getString(R.string.headerTypeLbl) + "',"
                    + "txn_date as '" + mActivity.getString(R.string.headerDate) + "',"
                    + "amount as '" + mActivity.getString(R.string.productAmtLbl) + "',"
                    + "payer_payee as '" + mActivity.getString(R.string.headerPayerPayeeLbl) + "',"
                    + "payment_method as '" + mActivity.getString(R.string.headerPaymentMethodLbl) + "',"
                    + "category as '" + mActivity.getString(R.string.categoryLbl) + "',"
                    + "notes as '" + mActivity.getString(R.string.supplierNotes) + "',"
                    + "timestamp as '" + mActivity.getString(R.string.productTimeStampLbl) + "' FROM income_expense WHERE " + Utils.extractWhereClauseFromQry(mReportQry[1]);


            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));


            Cursor curCSV = MainActivity.dc.db.rawQuery(qry, null);

            csvWrite.writeNext(curCSV.getColumnNames());
            while (curCSV.moveToNext()) {
                //Which column you want to export
                String arrStr[] = {curCSV.getString(0), curCSV.getString(1),
                        curCSV.getString(2), curCSV.getString(3),
                        curCSV.getString(4), curCSV.getString(5),
                        curCSV.getString(6), curCSV.getString(7)};
                csvWrite.writeNext(arrStr);
            }
            csvWrite.close();
            curCSV.close();
            return true;
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }
    }

    /**
     * Uses the same select list on inventory_txn as the sales writer, so the purchase and sales
     * sheets differ only by the filter taken from mReportQry[2].
     */
    private boolean createPurchaseReportCSV(File exportDir) {
        purchaseReportCSVFileName = mReportName + "Purchase" + System.currentTimeMillis() + ".csv";
        File file = new File(exportDir, purchaseReportCSVFileName);

        try {

            if (file.createNewFile()) {
                Log.d(TAG, "File is created!");
            } else {
                Log.d(TAG, "File already exists.");
            }

            String qry = "SELECT " + "invTxn.product_id as '" + mActivity.getString(R.string.productIDLbl) + "',"
                    + "invTxn.in_out as '" + mActivity.getString(R.string.productTxnTypeLbl) + "',"
                    + "invTxn.quantity as '" + mActivity.getString(R.string.productQtyLbl) + "',"
                    + "invTxn.price as '" + mActivity.getString(R.string.productPriceLbl) + "',"
                    + "invTxn.quantity * invTxn.price  as '" + mActivity.getString(R.string.productAmtLbl) + "',"
                    + "invTxn.from_to as '" + mActivity.getString(R.string.productSellerCustomerLbl) + "',"
                    + "invTxn.timestamp as '" + mActivity.getString(R.string.productTimeStampLbl) + "',"
                    + "invTxn.comments as '" + mActivity.getString(R.string.productCommentsLbl) + "' FROM inventory_txn invTxn WHERE " + Utils.extractWhereClauseFromQry(mReportQry[2]);


            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));


            Cursor curCSV = MainActivity.dc.db.rawQuery(qry, null);

            csvWrite.writeNext(curCSV.getColumnNames());
            while (curCSV.moveToNext()) {
                //Which column you want to export
                String arrStr[] = {curCSV.getString(0), curCSV.getString(1),
                        curCSV.getString(2), curCSV.getString(3),
                        curCSV.getString(4), curCSV.getString(5),
                        curCSV.getString(6), curCSV.getString(7)};
                csvWrite.writeNext(arrStr);
            }
            csvWrite.close();
            curCSV.close();
            return true;
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }
    }

    /**
     * Uses the same select list on income_expense as the other-income writer, filtered by
     * mReportQry[3] and named with the infix "OtherExpense".
     */
    private boolean createOtherExpenseReportCSV(File exportDir) {

        otherExpenseReportCSVFileName = mReportName + "OtherExpense" + System.currentTimeMillis() + ".csv";
        File file = new File(exportDir, otherExpenseReportCSVFileName);

        try {

            if (file.createNewFile()) {
                Log.d(TAG, "File is created!");
            } else {
                Log.d(TAG, "File already exists.");
            }

            String qry = "SELECT " +
                    "type as '" + mActivity.getString(R.string.headerTypeLbl) + "',"
                    + "txn_date as '" + mActivity.getString(R.string.headerDate) + "',"
                    + "amount as '" + mActivity.getString(R.string.productAmtLbl) + "',"
                    + "payer_payee as '" + mActivity.getString(R.string.headerPayerPayeeLbl) + "',"
                    + "payment_method as '" + mActivity.getString(R.string.headerPaymentMethodLbl) + "',"
                    + "category as '" + mActivity.getString(R.string.categoryLbl) + "',"
                    + "notes as '" + mActivity.getString(R.string.supplierNotes) + "',"
                    + "timestamp as '" + mActivity.getString(R.string.productTimeStampLbl) + "' FROM income_expense WHERE " + Utils.extractWhereClauseFromQry(mReportQry[3]);


            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));


            Cursor curCSV = MainActivity.dc.db.rawQuery(qry, null);

            csvWrite.writeNext(curCSV.getColumnNames());
            while (curCSV.moveToNext()) {
                //Which column you want to export
                String arrStr[] = {curCSV.getString(0), curCSV.getString(1),
                        curCSV.getString(2), curCSV.getString(3),
                        curCSV.getString(4), curCSV.getString(5),
                        curCSV.getString(6), curCSV.getString(7)};
                csvWrite.writeNext(arrStr);
            }
            csvWrite.close();
            curCSV.close();
            return true;
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }
    }

    /**
     * Reads the four CSV files back record by record and copies each one into its own sheet,
     * keeping row order: CSV record i becomes sheet row i. The workbook goes to mReportFileName + ".xls" in
     * the same folder, and that name is later passed to the mail step.
     */
    private boolean createReportExcel() {
        String salesCSVPath = "";
        String otherIncomeCSVPath = "";
        String purchaseCSVPath = "";
        String otherExpenseCSVPath = "";
        String outputFile = "";

        // A base name of "PL_Report" gives "PL_Report.xls", written beside the CSVs;
        // FileOutputStream replaces any existing file of that name.
        reportExcelFileName = mReportFileName + ".xls";

        // These string paths must resolve to the same files the writers created through File
        // objects in doInBackground, or the FileInputStream below fails.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

            salesCSVPath = Environment.getExternalStorageDirectory().toString() + "/InstantInventory/" + salesReportCSVFileName;
            otherIncomeCSVPath = Environment.getExternalStorageDirectory().toString() + "/InstantInventory/" + otherIncomeReportCSVFileName;
            purchaseCSVPath = Environment.getExternalStorageDirectory().toString() + "/InstantInventory/" + purchaseReportCSVFileName;
            otherExpenseCSVPath = Environment.getExternalStorageDirectory().toString() + "/InstantInventory/" + otherExpenseReportCSVFileName;

            outputFile = Environment.getExternalStorageDirectory().toString() + "/InstantInventory/" + reportExcelFileName;

        } else {
            salesCSVPath = mActivity.getExternalMediaDirs()[0] + "/InstantInventory/" + salesReportCSVFileName;
            otherIncomeCSVPath = mActivity.getExternalMediaDirs()[0] + "/InstantInventory/" + otherIncomeReportCSVFileName;
            purchaseCSVPath = mActivity.getExternalMediaDirs()[0] + "/InstantInventory/" + purchaseReportCSVFileName;
            otherExpenseCSVPath = mActivity.getExternalMediaDirs()[0] + "/InstantInventory/" + otherExpenseReportCSVFileName;

            outputFile = mActivity.getExternalMediaDirs()[0] + "/InstantInventory/" + reportExcelFileName;

        }

        // Each CSV is loaded fully into memory as a list of rows, each row a list of strings,
        // before the workbook is built.
        ArrayList salesRows = null;
        ArrayList line = null;
        String thisLine[] = null;
        try {
            FileInputStream fstream = new FileInputStream(salesCSVPath);
            CSVReader myInput = Utils.csvReader(fstream);
            salesRows = new ArrayList();
            while ((thisLine = myInput.readNext()) != null) {
                line = new ArrayList();

                // Each record is read in the charset FileWriter wrote and by CSVWriter's quoting,
                // so a field holding a comma or a line break stays one cell and arrives without its
                // quotes.
                String strar[] = thisLine;
                for (int j = 0; j < strar.length; j++) {
                    line.add(strar[j]);
                }
                salesRows.add(line);
                line = null;
            }
            myInput.close();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }

        // Same read loop as the sales block, applied to the other-income CSV.
        ArrayList otherIncomeRows = null;
        ArrayList line1 = null;
        String thisLine1[] = null;
        try {
            FileInputStream fstream1 = new FileInputStream(otherIncomeCSVPath);
            CSVReader myInput1 = Utils.csvReader(fstream1);
            otherIncomeRows = new ArrayList();
            while ((thisLine1 = myInput1.readNext()) != null) {
                line1 = new ArrayList();

                String strar1[] = thisLine1;
                for (int j1 = 0; j1 < strar1.length; j1++) {
                    line1.add(strar1[j1]);
                }
                otherIncomeRows.add(line1);
                line1 = null;
            }
            myInput1.close();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }

        // Same read loop, applied to the purchase CSV.
        ArrayList purchaseRows = null;
        ArrayList line2 = null;
        String thisLine2[] = null;
        try {
            FileInputStream fstream2 = new FileInputStream(purchaseCSVPath);
            CSVReader myInput2 = Utils.csvReader(fstream2);
            purchaseRows = new ArrayList();
            while ((thisLine2 = myInput2.readNext()) != null) {
                line2 = new ArrayList();

                String strar2[] = thisLine2;
                for (int j2 = 0; j2 < strar2.length; j2++) {
                    line2.add(strar2[j2]);
                }
                purchaseRows.add(line2);
                line2 = null;
            }
            myInput2.close();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }

        // Same read loop, applied to the other-expense CSV.
        ArrayList otherExpenseRows = null;
        ArrayList line3 = null;
        String thisLine3[] = null;
        try {
            FileInputStream fstream3 = new FileInputStream(otherExpenseCSVPath);
            CSVReader myInput3 = Utils.csvReader(fstream3);
            otherExpenseRows = new ArrayList();
            while ((thisLine3 = myInput3.readNext()) != null) {
                line3 = new ArrayList();

                String strar3[] = thisLine3;
                for (int j3 = 0; j3 < strar3.length; j3++) {
                    line3.add(strar3[j3]);
                }
                otherExpenseRows.add(line3);
                line3 = null;
            }
            myInput3.close();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }

        try {
            //Create a blank workbook object
            HSSFWorkbook workbook = new HSSFWorkbook();

            //Create a blank sheet object
            HSSFSheet sheet1 = workbook.createSheet("Total Sales");
            // The order of the createSheet calls sets the tab order, and each sheet is filled only
            // from its own row list below.
            HSSFSheet sheet2 = workbook.createSheet("Other Income");
            HSSFSheet sheet3 = workbook.createSheet("Total Purchases");
            HSSFSheet sheet4 = workbook.createSheet("Other Expenses");


            ArrayList ardata = salesRows;
            HSSFRow row1 = null;
            // CSV record i becomes sheet row i and field k becomes cell k, so the header lands in
            // row 0 and the data starts at row 1.
            for (int i = 0; i < ardata.size(); i++) {
                ArrayList ardata1 = (ArrayList) ardata.get(i);
                row1 = sheet1.createRow((short) 0 + i);
                for (int k = 0; k < ardata1.size(); k++) {
                    HSSFCell cell = row1.createCell((short) k);
                    String data = ardata1.get(k).toString();
                    // A field that starts with "=" is stored as text with every quote and equals
                    // character removed, so =\"007\" is stored as 007.
                    if (data.startsWith("=")) {
                        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                        data = data.replaceAll("\"", "");
                        data = data.replaceAll("=", "");
                        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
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

            // The same row and cell conversion is repeated for the other-income sheet.
            ardata = otherIncomeRows;
            for (int i = 0; i < ardata.size(); i++) {
                ArrayList ardata1 = (ArrayList) ardata.get(i);
                row1 = sheet2.createRow((short) 0 + i);
                for (int k = 0; k < ardata1.size(); k++) {
                    HSSFCell cell = row1.createCell((short) k);
                    String data = ardata1.get(k).toString();
                    if (data.startsWith("=")) {
                        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                        data = data.replaceAll("\"", "");
                        data = data.replaceAll("=", "");
                        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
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

            // The same conversion is repeated for the purchases sheet.
            ardata = purchaseRows;
            for (int i = 0; i < ardata.size(); i++) {
                ArrayList ardata1 = (ArrayList) ardata.get(i);
                row1 = sheet3.createRow((short) 0 + i);
                for (int k = 0; k < ardata1.size(); k++) {
                    HSSFCell cell = row1.createCell((short) k);
                    String data = ardata1.get(k).toString();
                    if (data.startsWith("=")) {
                        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                        data = data.replaceAll("\"", "");
                        data = data.replaceAll("=", "");
                        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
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

            // The same conversion is repeated for the other-expenses sheet.
            ardata = otherExpenseRows;
            for (int i = 0; i < ardata.size(); i++) {
                ArrayList ardata1 = (ArrayList) ardata.get(i);
                row1 = sheet4.createRow((short) 0 + i);
                for (int k = 0; k < ardata1.size(); k++) {
                    HSSFCell cell = row1.createCell((short) k);
                    String data = ardata1.get(k).toString();
                    if (data.startsWith("=")) {
                        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                        data = data.replaceAll("\"", "");
                        data = data.replaceAll("=", "");
                        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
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


            // The workbook is written in one step, only after all four sheets are filled. Any
            // exception while building or writing returns false and prints a stack trace instead
            // of logging under TAG.
            FileOutputStream fileOut = new FileOutputStream(outputFile);
            workbook.write(fileOut);
            fileOut.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        // The dialog is closed before the cleanup and the user message, on success and on failure
        // alike.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        // Remove the intermediate CSV files; only the workbook is kept
        try {

            // The CSVs are deleted whatever the result. File.delete on a path that does not exist,
            // including one built from a null name, returns false without throwing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

                new File(Environment.getExternalStorageDirectory() + File.separator + "InstantInventory/" + salesReportCSVFileName).delete();
                new File(Environment.getExternalStorageDirectory() + File.separator + "InstantInventory/" + otherIncomeReportCSVFileName).delete();
                new File(Environment.getExternalStorageDirectory() + File.separator + "InstantInventory/" + purchaseReportCSVFileName).delete();
                new File(Environment.getExternalStorageDirectory() + File.separator + "InstantInventory/" + otherExpenseReportCSVFileName).delete();

            } else {
                new File(mActivity.getExternalMediaDirs()[0] + File.separator + "InstantInventory/" + salesReportCSVFileName).delete();
                new File(mActivity.getExternalMediaDirs()[0] + File.separator + "InstantInventory/" + otherIncomeReportCSVFileName).delete();
                new File(mActivity.getExternalMediaDirs()[0] + File.separator + "InstantInventory/" + purchaseReportCSVFileName).delete();
                new File(mActivity.getExternalMediaDirs()[0] + File.separator + "InstantInventory/" + otherExpenseReportCSVFileName).delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (success) {

            // success is only true after createReportExcel has run, so reportExcelFileName is set
            // by the time it is passed here.
            if(mSendMail) {
                Utils.initiateSendMail(mActivity,mReportName,reportExcelFileName);
            } else {
                // Toasts are shown through the application object returned by
                // InstantInventoryLiteApplication.from, not through the stored context itself.
                Utils.toast(InstantInventoryLiteApplication.from(mActivity), mActivity.getString(R.string.reportExportedSuccessMsg));

            }
        } else {
            // Any failed step in doInBackground leads here, with no detail beyond the log written
            // by that step.
            Utils.toast(InstantInventoryLiteApplication.from(mActivity), mActivity.getString(R.string.exportingFileErrorMsg));

        }
    }


}
