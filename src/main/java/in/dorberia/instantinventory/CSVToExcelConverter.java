/*
 * Converts the CSV files of an export off the UI thread and reports the result on it. The
 * constructor records the names, with a null slot for each optional export that is turned off.
 * doInBackground converts the two required files first, then every non-null optional one, and
 * saves the preference paths only after all of them succeed. Any exception stops the remaining
 * conversions and yields false. onPostExecute closes the dialog and, when dialogs are enabled,
 * passes the two .xls names to Utils.sendExport on success or shows an error toast on failure.
 */
package in.dorberia.instantinventory;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Background task that turns the CSV files of a full export into .xls files of the same base name,
 * one sheet each, and deletes the CSVs. The inventory and movement files are read as ';'/UTF-8, the
 * optional ones as ','/platform charset. The full paths of the two required .xls files are kept in
 * the prefs inventory_item_file and inventory_txn_file for the automatic backup mail.
 */
public class CSVToExcelConverter extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = "CSVToExcelConverter";

    /**
     * Created even when showDialogs is false, so onPostExecute can call isShowing without a null
     * check.
     */
    private final ProgressDialog dialog;
    private Context mActivity;
    private boolean showDialogs;
    private String inventoryCSVFileName;
    private String inventoryTxnCSVFileName;
    /**
     * Seven slots in a fixed order: supplier, customer, the two purchase-order files, the two
     * sales-order files, then income/expense; null means that file is skipped.
     */
    private String[] optionalCSVFileNames;
    /**
     * Assigned only in doInBackground, and read in onPostExecute only when it returned true.
     */
    private String inventoryExcelFileName;
    private String inventoryTxnExcelFileName;
    /**
     * Resolved once in the constructor; every CSV is read from here and every .xls is written
     * here.
     */
    private File exportDir;

    public CSVToExcelConverter(Context activity, String inventoryCSVFileName, String inventoryTxnCSVFileName, boolean showDialogs,
                               boolean exportSuppliers, boolean exportCustomers, boolean exportPurchaseOrders, boolean exportSalesOrder, boolean exportIncomeExpense,
                               String supplierCSVFileName, String customerCSVFileName, String purchaseOrderCSVFileName, String purchaseOrderTxnReportCSVFileName,
                               String salesOrderCSVFileName, String salesOrderTxnReportCSVFileName, String incomeExpenseCSVFileName) {
        mActivity = activity;
        this.showDialogs = showDialogs;
        this.inventoryCSVFileName = inventoryCSVFileName;
        this.inventoryTxnCSVFileName = inventoryTxnCSVFileName;
        // Each purchase-order or sales-order flag controls two files, the order list and its line
        // report.
        optionalCSVFileNames = new String[]{
                exportSuppliers ? supplierCSVFileName : null,
                exportCustomers ? customerCSVFileName : null,
                exportPurchaseOrders ? purchaseOrderCSVFileName : null,
                exportPurchaseOrders ? purchaseOrderTxnReportCSVFileName : null,
                exportSalesOrder ? salesOrderCSVFileName : null,
                exportSalesOrder ? salesOrderTxnReportCSVFileName : null,
                exportIncomeExpense ? incomeExpenseCSVFileName : null};
        dialog = new ProgressDialog(mActivity);
        exportDir = Utils.exportDir(mActivity);
    }

    @Override
    protected void onPreExecute() {
        if (showDialogs) {
            dialog.setMessage(mActivity.getString(R.string.exportingFilesMsg));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // If either required conversion throws, no optional file is attempted and the
            // preferences keep their previous values.
            inventoryExcelFileName = convert(inventoryCSVFileName, ';', "UTF-8");
            inventoryTxnExcelFileName = convert(inventoryTxnCSVFileName, ';', "UTF-8");
            for (String csvFileName : optionalCSVFileNames) {
                if (csvFileName != null) {
                    // Optional files use ',' and the platform's default charset instead of the
                    // ';'/UTF-8 of the required pair.
                    convert(csvFileName, ',', Charset.defaultCharset().name());
                }
            }
            // Stores full paths, exportDir joined with the .xls name, and not just the bare names
            // kept in the fields.
            Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(mActivity), "inventory_item_file", new File(exportDir, inventoryExcelFileName).getPath());
            Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(mActivity), "inventory_txn_file", new File(exportDir, inventoryTxnExcelFileName).getPath());
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }
    }

    /**
     * Writes each CSV record as one row of text cells, the header on row 0, and returns the .xls name.
     */
    private String convert(String csvFileName, char separator, String charset) throws Exception {
        File csvFile = new File(exportDir, csvFileName);
        CSVReader reader = new CSVReaderBuilder(new InputStreamReader(new FileInputStream(csvFile), charset))
                .withCSVParser(new CSVParserBuilder().withSeparator(separator).build()).build();
        HSSFWorkbook hwb = new HSSFWorkbook();
        // The sheet is named after the text before the first '_', so "supplier_list.csv" gives
        // sheet "supplier". A name with no '_' makes substring throw, which fails the whole task.
        HSSFSheet sheet = hwb.createSheet(csvFileName.substring(0, csvFileName.indexOf('_')));
        String[] line;
        int k = 0;
        // k starts at 0, so the first record, the header, becomes row 0. Every value is written as
        // a text cell, so numbers are not numeric in the sheet, and rows take the width of their
        // own record.
        while ((line = reader.readNext()) != null) {
            HSSFRow row = sheet.createRow(k++);
            for (int p = 0; p < line.length; p++) {
                row.createCell(p).setCellValue(line[p]);
            }
        }
        reader.close();
        // Only the last extension is replaced, e.g. "customer_list.csv" becomes
        // "customer_list.xls"; a name without '.' throws here.
        String excelFileName = csvFileName.substring(0, csvFileName.lastIndexOf('.')) + ".xls";
        FileOutputStream fileOut = new FileOutputStream(new File(exportDir, excelFileName));
        hwb.write(fileOut);
        fileOut.close();
        // The CSV is removed only after the .xls is written and closed; if any earlier step
        // throws, the CSV stays in place.
        csvFile.delete();
        return excelFileName;
    }

    /**
     * The dialog is dismissed whenever it is showing. With showDialogs false, nothing is sent and
     * no toast appears, so only the files and the preferences remain.
     */
    @Override
    protected void onPostExecute(final Boolean success) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (showDialogs) {
            if (success) {
                Utils.sendExport(mActivity, inventoryExcelFileName, inventoryTxnExcelFileName);
                Utils.toast(InstantInventoryLiteApplication.from(mActivity), mActivity.getString(R.string.exportingFileExcelSuccessMsg));
            } else {
                Utils.toast(InstantInventoryLiteApplication.from(mActivity), mActivity.getString(R.string.exportingFileErrorMsg));
            }
        }
    }
}
