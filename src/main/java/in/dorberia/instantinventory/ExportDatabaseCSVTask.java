/*
 * Exports the app's SQLite tables to CSV files in an InstantInventory folder on external storage,
 * running as a background task with an optional progress dialog. The inventory file is always
 * attempted first, then the inventory-movement file. If either fails, the run stops and that
 * failure's message becomes the task's result. Only after both succeed are the supplier, customer,
 * purchase order, sales order and income/expense files written, each gated by its own constructor
 * flag and each catching its own errors. The file names are kept in fields so the completion step
 * can hand all of them to CSVToExcelConverter, or share the two inventory files and show a toast.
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

import au.com.bytecode.opencsv.CSV;
import au.com.bytecode.opencsv.CSVWriter;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;
import in.dorberia.instantinventory.util.Wrapper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Wrapper carries a success flag and a message from doInBackground to onPostExecute. As with any
 * AsyncTask, an instance can be executed only once, so a new export needs a new object.
 */
public class ExportDatabaseCSVTask extends AsyncTask<String, Void, Wrapper> {
    /**
     * Created in the constructor and shown only when showDialogs is set. onPostExecute dismisses
     * it whenever it is showing, so it never outlives the task's completion.
     */
    private final ProgressDialog dialog;
    private Context mActivity;
    /**
     * Each file-name field is set by its create method on the background thread and read in
     * onPostExecute. A field whose export flag is false is never assigned and stays null when it
     * reaches the converter.
     */
    private String inventoryCSVFileName;
    private String inventoryTxnCSVFileName;
    private String supplierCSVFileName;
    private String customerCSVFileName;
    private String purchaseOrderCSVFileName;
    private String purchaseOrderTxnReportCSVFileName;
    private String salesOrderCSVFileName;
    private String salesOrderTxnReportCSVFileName;
    private String incomeExpenseCSVFileName;
    /**
     * Picks the completion path (Excel conversion or CSV share). It also makes a failure alert
     * appear even when showDialogs is false.
     */
    private boolean exportToExcel;
    /**
     * Gates the progress dialog, the share intent and toast, and, when exportToExcel is false, the
     * failure alert as well.
     */
    private boolean showDialogs;
    private boolean exportSuppliers;
    private boolean exportCustomers;
    private boolean exportPurchaseOrders;
    private boolean exportSalesOrder;
    private boolean exportIncomeExpense;
    /**
     * String form of the export folder, ending in a slash. The inventory and movement exporters
     * append file names to it, so it must name the same folder as the File built in
     * doInBackground.
     */
    private String exportDirPath;
    private final static String TAG = ExportDatabaseCSVTask.class.getSimpleName();
    /**
     * Shared writer factory with ';' as separator and UTF-8 output. Only the inventory and
     * movement files go through it. The other exporters use CSVWriter over FileWriter, which
     * applies that writer's own defaults instead.
     */
    private static final CSV csv = CSV.separator(';').charset("UTF-8").create();

    /**
     * Stores the flags and builds the dialog up front. It then chooses the folder path by API
     * level: below Android N, the root of external storage; from N onward, the first entry of
     * getExternalMediaDirs. Both are followed by /InstantInventory/.
     */
    public ExportDatabaseCSVTask(Context activity, boolean exportToExcel, boolean showDialogs, boolean exportSuppliers, boolean exportCustomers, boolean exportPurchaseOrders, boolean exportSalesOrder, boolean exportIncomeExpense) {
        this.mActivity = activity;
        this.exportToExcel = exportToExcel;
        this.exportSuppliers = exportSuppliers;
        this.exportCustomers = exportCustomers;
        this.exportPurchaseOrders = exportPurchaseOrders;
        this.exportSalesOrder = exportSalesOrder;
        this.exportIncomeExpense = exportIncomeExpense;
        this.showDialogs = showDialogs;
        dialog = new ProgressDialog(mActivity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            exportDirPath = Environment.getExternalStorageDirectory() + "/InstantInventory/";
        else {
            exportDirPath = mActivity.getExternalMediaDirs()[0] + "/InstantInventory/";
        }
    }

    @Override
    protected void onPreExecute() {
        // The dialog is made non-cancelable so it stays visible for the whole export and only
        // onPostExecute removes it.
        if (showDialogs) {
            this.dialog.setMessage(mActivity.getString(R.string.exportingFilesMsg));
            this.dialog.setCancelable(false);
            this.dialog.show();
        }
    }

    @Override
    protected Wrapper doInBackground(String... args) {
        File exportDir = null;
        // This uses the same API-level branch as the constructor, so this File and exportDirPath
        // resolve to one folder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            exportDir = new File(Environment.getExternalStorageDirectory(), "/InstantInventory");
        else {
            exportDir = new File(mActivity.getExternalMediaDirs()[0], "/InstantInventory/");
        }
        // mkdirs also creates missing parent folders. If the folder still does not exist,
        // createNewFile in createInventoryCSV throws, and that message becomes the task's result.
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        Wrapper wrapper = new Wrapper();
        // The inventory file must succeed before anything else runs, including the movement file.
        Wrapper inventoryWrapper = createInventoryCSV(exportDir);
        if (inventoryWrapper.success) {
            Wrapper inventoryTxnWrapper = createInventoryTxnCSV(exportDir);
            if (inventoryTxnWrapper.success) {
                // The optional exporters return nothing. Their errors are only logged, so they
                // cannot turn a successful run into a failure.
                if (exportSuppliers) {
                    createSuppliersCSV(exportDir);
                }

                if (exportCustomers) {
                    createCustomersCSV(exportDir);
                }

                // Purchase orders and their detail lines are always written together under one
                // flag. The same holds for sales orders below.
                if (exportPurchaseOrders) {
                    createPurchaseOrderCSV(exportDir);
                    createPurchaseOrderTxnCSV(exportDir);
                }

                if (exportSalesOrder) {
                    createSalesOrderCSV(exportDir);
                    createSalesOrderTxnCSV(exportDir);
                }

                if (exportIncomeExpense) {
                    createIncomeExpenseCSV(exportDir);
                }

                // On this path onPostExecute reads only the success flag, so the message text is
                // not shown anywhere.
                wrapper.success = true;
                wrapper.msg = "success";
            } else {
                wrapper.success = false;
                wrapper.msg = inventoryTxnWrapper.msg;
            }
        } else {
            wrapper.success = false;
            wrapper.msg = inventoryWrapper.msg;
        }
        return wrapper;
    }

    /**
     * Doubles single quotes so the value can sit inside a quoted SQL alias.
     */
    private static String escapeSql(String value) {
        // Turns a label such as Bin's size into Bin''s size, so it stays one quoted alias inside
        // the query. Null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Export InventoryItem to CSV
     */
    private Wrapper createInventoryCSV(File exportDir) {
        // The name carries the current time in milliseconds, for example
        // InventoryItem_123456789.csv. Each exporter reads the clock separately and uses its own
        // prefix, so two files written in the same millisecond still get different names.
        inventoryCSVFileName = "InventoryItem_" + System.currentTimeMillis() + ".csv";
        File file = new File(exportDir, inventoryCSVFileName);
        try {
            // createNewFile returns false when the file already exists. Both outcomes continue,
            // and the content is written anyway. A missing folder makes it throw, which is
            // reported through the Wrapper.
            boolean fileCreated = file.createNewFile();
            if (fileCreated)
                System.out.println("File is created!");
            else
                System.out.println("File already exists.");

            // Every column is aliased to a localized label so getColumnNames yields a translated
            // header row. Replace strips the app's loading string from the two custom fields.
            // Their headers come from the custom_field_label and custom_field1_label preferences,
            // passed through escapeSql so a quote in the label cannot end the alias early.
            String query = "select pid as '" + mActivity.getString(R.string.productIDLbl) + "',name as '" + mActivity.getString(R.string.productNameLbl) + "',quantity_new as '" + mActivity.getString(R.string.productQtyLbl) + "',alertme as '" + mActivity.getString(R.string.productAlertQtyLbl) + "',location as '" + mActivity.getString(R.string.productLocationLbl) + "',date as '" + mActivity.getString(R.string.productTimeStampLbl) + "',avg_price as '" + mActivity.getString(R.string.productAvgPriceLbl) + "',imagePath as '" + mActivity.getString(R.string.productImagePathLbl) + "',category as '" + mActivity.getString(R.string.categoryLbl) + "',Replace(field1, '" + mActivity.getString(R.string.loading) + "', '') as '"
                    + escapeSql(Utils.getStringFromSharedPreferences(InstantInventoryLiteApplication.from(mActivity), "custom_field_label")) + "',Replace(field2, '" + mActivity.getString(R.string.loading) + "', '') as '"
                    + escapeSql(Utils.getStringFromSharedPreferences(InstantInventoryLiteApplication.from(mActivity), "custom_field1_label")) + "' from inventory";
            // The query takes no bind arguments; everything is built into the string above. It
            // runs on the database held by MainActivity.dc.
            Cursor curCSV = MainActivity.dc.db.rawQuery(query, null);
            // exportDirPath plus the file name resolves to the same file created above, because
            // both come from the same API-level branch.
            csv.write(exportDirPath + inventoryCSVFileName, csvWrite -> {

                // The header row is the list of aliases, so it matches the labels built into the
                // query.
                csvWrite.writeNext(curCSV.getColumnNames());
                while (curCSV.moveToNext()) {
                    //Which column you want to export
                    String arrStr[] = {curCSV.getString(0), curCSV.getString(1), curCSV.getString(2), curCSV.getString(3),
                            curCSV.getString(4), curCSV.getString(5), curCSV.getString(6), curCSV.getString(7), curCSV.getString(8),
                            curCSV.getString(9), curCSV.getString(10)};
                    // Eleven values, indexes 0 to 10, one per selected column. Any column added to
                    // the query needs a matching index here, or the rows become shorter than the
                    // header.
                    csvWrite.writeNext(arrStr[0], arrStr[1], arrStr[2], arrStr[3], arrStr[4], arrStr[5], arrStr[6], arrStr[7], arrStr[8], arrStr[9], arrStr[10]);
                }
            });
            // The cursor is closed only after the write callback has consumed every row.
            curCSV.close();
            // The message is left empty on success because doInBackground reads this wrapper's msg
            // only on failure.
            Wrapper wrapper = new Wrapper();
            wrapper.success = true;
            wrapper.msg = "";
            return wrapper;
        } catch (SQLException sqlEx) {
            Log.e(TAG, sqlEx.getMessage(), sqlEx);
            Wrapper wrapper = new Wrapper();
            wrapper.success = false;
            wrapper.msg = sqlEx.getMessage();
            return wrapper;
        } catch (IOException ioEx) {
            Log.e(TAG, ioEx.getMessage(), ioEx);
            Wrapper wrapper = new Wrapper();
            wrapper.success = false;
            wrapper.msg = ioEx.getMessage();
            return wrapper;
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
            Wrapper wrapper = new Wrapper();
            wrapper.success = false;
            wrapper.msg = ex.getMessage();
            return wrapper;
        }
    }

    /**
     * Export InventoryItem transactions to CSV
     */
    private Wrapper createInventoryTxnCSV(File exportDir) {
        // Same steps as the inventory export, applied to the inventory_txn table. A failure here
        // also ends the run with this method's message.
        inventoryTxnCSVFileName = "InventoryMovement_" + System.currentTimeMillis() + ".csv";
        File file = new File(exportDir, inventoryTxnCSVFileName);
        try {
            boolean fileCreated = file.createNewFile();
            if (fileCreated)
                System.out.println("File is created!");
            else
                System.out.println("File already exists.");

            // Seven columns, including direction (in_out) and counterparty (from_to), each given a
            // localized header alias.
            String query = "select product_id as '" + mActivity.getString(R.string.productIDLbl) + "',quantity as '" + mActivity.getString(R.string.productQtyLbl) + "',price as '" + mActivity.getString(R.string.productPriceLbl) + "',in_out as '" + mActivity.getString(R.string.productInOutLbl) + "',from_to as '" + mActivity.getString(R.string.productSellerCustomerLbl) + "',comments as '" + mActivity.getString(R.string.productCommentsLbl) + "',timestamp as '" + mActivity.getString(R.string.productTimeStampLbl) + "' from inventory_txn";
            Cursor curCSV = MainActivity.dc.db.rawQuery(query, null);
            csv.write(exportDirPath + inventoryTxnCSVFileName, csvWrite -> {
                csvWrite.writeNext(curCSV.getColumnNames());
                while (curCSV.moveToNext()) {
                    //Which column you want to export
                    String arrStr[] = {curCSV.getString(0), curCSV.getString(1), curCSV.getString(2), curCSV.getString(3), curCSV.getString(4), curCSV.getString(5), curCSV.getString(6)};
                    // Indexes 0 to 6 must match the seven selected columns in order.
                    csvWrite.writeNext(arrStr[0], arrStr[1], arrStr[2], arrStr[3], arrStr[4], arrStr[5], arrStr[6]);
                }
            });
            curCSV.close();
            Wrapper wrapper = new Wrapper();
            wrapper.success = true;
            wrapper.msg = "";
            return wrapper;
        } catch (SQLException sqlEx) {
            Log.e(TAG, sqlEx.getMessage(), sqlEx);
            Wrapper wrapper = new Wrapper();
            wrapper.success = false;
            wrapper.msg = sqlEx.getMessage();
            return wrapper;
        } catch (IOException ioEx) {
            Log.e(TAG, ioEx.getMessage(), ioEx);
            Wrapper wrapper = new Wrapper();
            wrapper.success = false;
            wrapper.msg = ioEx.getMessage();
            return wrapper;
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
            Wrapper wrapper = new Wrapper();
            wrapper.success = false;
            wrapper.msg = ex.getMessage();
            return wrapper;
        }
    }

    /**
     * Writes customer_supplier rows whose category is IN. It uses CSVWriter over a FileWriter on
     * this file, which replaces any earlier content. Errors are logged and nothing is returned.
     */
    private void createSuppliersCSV(File exportDir) {
        supplierCSVFileName = "Suppliers_" + System.currentTimeMillis() + ".csv";
        File file = new File(exportDir, supplierCSVFileName);
        try {
            boolean fileCreated = file.createNewFile();
            if (fileCreated)
                System.out.println("File is created!");
            else
                System.out.println("File already exists.");

            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
            // Thirteen aliased columns, from name through notes, whose aliases become the header
            // row.
            String query = "select name as '" + mActivity.getString(R.string.supplier) + "',company_name as '" + mActivity.getString(R.string.supplierCompanyName)
                    + "',phone as '" + mActivity.getString(R.string.supplierPhoneNoColon) + "',alt_phone as '" + mActivity.getString(R.string.supplierAltPhoneNoColon)
                    + "',fax as '" + mActivity.getString(R.string.supplierFaxNoColon) + "',email as '" + mActivity.getString(R.string.supplierEmailNoColon)
                    + "',add_line1 as '" + mActivity.getString(R.string.supplierAddLine1) + "',add_line2 as '" + mActivity.getString(R.string.supplierAddLine2)
                    + "',city as '" + mActivity.getString(R.string.supplierCity) + "',state as '" + mActivity.getString(R.string.supplierState)
                    + "',pincode as '" + mActivity.getString(R.string.supplierPincode) + "',country as '" + mActivity.getString(R.string.supplierCountry)
                    + "',notes as '" + mActivity.getString(R.string.supplierNotes) + "' from customer_supplier WHERE category = 'IN'";
            Cursor curCSV = MainActivity.dc.db.rawQuery(query, null);
            csvWrite.writeNext(curCSV.getColumnNames());
            while (curCSV.moveToNext()) {
                //Which column you want to export
                String arrStr[] = {curCSV.getString(0), curCSV.getString(1), curCSV.getString(2), curCSV.getString(3), curCSV.getString(4), curCSV.getString(5), curCSV.getString(6), curCSV.getString(7), curCSV.getString(8),
                        curCSV.getString(9), curCSV.getString(10), curCSV.getString(11), curCSV.getString(12)};
                // Indexes 0 to 12 match the thirteen selected columns in order.
                csvWrite.writeNext(arrStr[0], arrStr[1], arrStr[2], arrStr[3], arrStr[4], arrStr[5], arrStr[6], arrStr[7], arrStr[8], arrStr[9], arrStr[10], arrStr[11], arrStr[12]);
            }
            // The writer is closed before the cursor. Closing flushes buffered rows to the file,
            // so an exception before this line can leave the file short.
            csvWrite.close();
            curCSV.close();
        } catch (SQLException sqlEx) {
            Log.e(TAG, sqlEx.getMessage(), sqlEx);
        } catch (IOException ioEx) {
            Log.e(TAG, ioEx.getMessage(), ioEx);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Writes customer_supplier rows whose category is OUT. It reuses the supplier labels and adds
     * six shipping-address columns.
     */
    private void createCustomersCSV(File exportDir) {
        customerCSVFileName = "Customers_" + System.currentTimeMillis() + ".csv";
        File file = new File(exportDir, customerCSVFileName);
        try {
            boolean fileCreated = file.createNewFile();
            if (fileCreated)
                System.out.println("File is created!");
            else
                System.out.println("File already exists.");

            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
            // Nineteen columns: the twelve shared with suppliers, six shipping fields, then notes.
            String query = "select name as '" + mActivity.getString(R.string.customer_lbl) + "',company_name as '" + mActivity.getString(R.string.supplierCompanyName)
                    + "',phone as '" + mActivity.getString(R.string.supplierPhoneNoColon) + "',alt_phone as '" + mActivity.getString(R.string.supplierAltPhoneNoColon) + "',fax as '" + mActivity.getString(R.string.supplierFaxNoColon)
                    + "',email as '" + mActivity.getString(R.string.supplierEmailNoColon) + "',add_line1 as '" + mActivity.getString(R.string.supplierAddLine1) + "',add_line2 as '" + mActivity.getString(R.string.supplierAddLine2)
                    + "',city as '" + mActivity.getString(R.string.supplierCity) + "',state as '" + mActivity.getString(R.string.supplierState)
                    + "',pincode as '" + mActivity.getString(R.string.supplierPincode) + "',country as '" + mActivity.getString(R.string.supplierCountry)
                    + "',shipping_add_line1 as '" + mActivity.getString(R.string.shippingAddLine1) + "',shipping_add_line2 as '" + mActivity.getString(R.string.shippingAddLine2)
                    + "',shipping_city as '" + mActivity.getString(R.string.shippingAddCity) + "',shipping_state as '" + mActivity.getString(R.string.shippingAddState)
                    + "',shipping_pincode as '" + mActivity.getString(R.string.shippingAddPincode) + "',shipping_country as '" + mActivity.getString(R.string.shippingAddCountry)
                    + "',notes as '" + mActivity.getString(R.string.supplierNotes) + "' from customer_supplier WHERE category = 'OUT'";
            Cursor curCSV = MainActivity.dc.db.rawQuery(query, null);
            csvWrite.writeNext(curCSV.getColumnNames());
            while (curCSV.moveToNext()) {
                //Which column you want to export
                String arrStr[] = {curCSV.getString(0), curCSV.getString(1), curCSV.getString(2), curCSV.getString(3), curCSV.getString(4), curCSV.getString(5), curCSV.getString(6), curCSV.getString(7), curCSV.getString(8),
                        curCSV.getString(9), curCSV.getString(10), curCSV.getString(11), curCSV.getString(12), curCSV.getString(13), curCSV.getString(14), curCSV.getString(15), curCSV.getString(16), curCSV.getString(17), curCSV.getString(18)};
                // Indexes 0 to 18 must follow the query's nineteen columns in order.
                csvWrite.writeNext(arrStr[0], arrStr[1], arrStr[2], arrStr[3], arrStr[4], arrStr[5], arrStr[6], arrStr[7], arrStr[8], arrStr[9], arrStr[10], arrStr[11], arrStr[12], arrStr[13], arrStr[14], arrStr[15], arrStr[16], arrStr[17], arrStr[18]);
            }
            csvWrite.close();
            curCSV.close();
        } catch (SQLException sqlEx) {
            Log.e(TAG, sqlEx.getMessage(), sqlEx);
        } catch (IOException ioEx) {
            Log.e(TAG, ioEx.getMessage(), ioEx);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Writes the purchase_order table as one row per order. It logs through Log.d instead of
     * standard output.
     */
    private void createPurchaseOrderCSV(File exportDir) {
        purchaseOrderCSVFileName = "PurchaseOrders_" + System.currentTimeMillis() + ".csv";
        File file = new File(exportDir, purchaseOrderCSVFileName);
        try {
            boolean fileCreated = file.createNewFile();
            if (fileCreated)
                Log.d(TAG, "File is created!");
            else
                Log.d(TAG, "File already exists.");

            // Eight columns, including tax slab, total tax, total amount and delivery timestamp.
            String query = "SELECT order_no as '" + mActivity.getString(R.string.purchaseOrderNoLbl) + "',supplier_name as '" + mActivity.getString(R.string.supplierName) + "',date as '" + mActivity.getString(R.string.orderDate) + "',tax_slab as '" + mActivity.getString(R.string.taxSlabLbl) + "',total_tax  as '" + mActivity.getString(R.string.taxAmountLbl) + "',total_amount as '" + mActivity.getString(R.string.orderTotalAmt) + "',delivered_timestamp as '" + mActivity.getString(R.string.deliveryDateLbl) + "',notes as '" + mActivity.getString(R.string.supplierNotes) + "' FROM purchase_order";
            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
            Cursor curCSV = MainActivity.dc.db.rawQuery(query, null);
            csvWrite.writeNext(curCSV.getColumnNames());
            while (curCSV.moveToNext()) {
                //Which column you want to export
                String arrStr[] = {curCSV.getString(0), curCSV.getString(1), curCSV.getString(2), curCSV.getString(3), curCSV.getString(4), curCSV.getString(5), curCSV.getString(6), curCSV.getString(7)};
                // Indexes 0 to 7 match the eight selected columns.
                csvWrite.writeNext(arrStr[0], arrStr[1], arrStr[2], arrStr[3], arrStr[4], arrStr[5], arrStr[6], arrStr[7]);
            }
            csvWrite.close();
            curCSV.close();
        } catch (SQLException sqlEx) {
            Log.e(TAG, sqlEx.getMessage(), sqlEx);
        } catch (IOException ioEx) {
            Log.e(TAG, ioEx.getMessage(), ioEx);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Writes purchase_order_txn as one row per order line: order number, product, quantity, price,
     * tax, notes and timestamp.
     */
    private void createPurchaseOrderTxnCSV(File exportDir) {
        purchaseOrderTxnReportCSVFileName = "PurchaseOrdersDetails_" + System.currentTimeMillis() + ".csv";
        File file = new File(exportDir, purchaseOrderTxnReportCSVFileName);
        try {
            boolean fileCreated = file.createNewFile();
            if (fileCreated)
                Log.d(TAG, "File is created!");
            else
                Log.d(TAG, "File already exists.");

            String query = "SELECT order_no as '" + mActivity.getString(R.string.purchaseOrderNoLbl) + "',product_id as '" + mActivity.getString(R.string.productIDLbl) + "',order_qty as '" + mActivity.getString(R.string.productQtyLbl) + "',order_price as '" + mActivity.getString(R.string.productPriceLbl) + "',order_tax as '" + mActivity.getString(R.string.taxAmountLbl) + "',notes as '" + mActivity.getString(R.string.supplierNotes) + "',timestamp as '" + mActivity.getString(R.string.productTimeStampLbl) + "' FROM purchase_order_txn";
            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
            Cursor curCSV = MainActivity.dc.db.rawQuery(query, null);
            csvWrite.writeNext(curCSV.getColumnNames());
            while (curCSV.moveToNext()) {
                //Which column you want to export
                String arrStr[] = {curCSV.getString(0), curCSV.getString(1), curCSV.getString(2), curCSV.getString(3), curCSV.getString(4), curCSV.getString(5), curCSV.getString(6)};
                // Indexes 0 to 6 match the seven selected columns.
                csvWrite.writeNext(arrStr[0], arrStr[1], arrStr[2], arrStr[3], arrStr[4], arrStr[5], arrStr[6]);
            }
            csvWrite.close();
            curCSV.close();
        } catch (SQLException sqlEx) {
            Log.e(TAG, sqlEx.getMessage(), sqlEx);
        } catch (IOException ioEx) {
            Log.e(TAG, ioEx.getMessage(), ioEx);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Mirrors the purchase order export for sales_order, with customer_name in place of
     * supplier_name. The order-number header reuses purchaseOrderNoLbl.
     */
    private void createSalesOrderCSV(File exportDir) {
        salesOrderCSVFileName = "SalesOrders_" + System.currentTimeMillis() + ".csv";
        File file = new File(exportDir, salesOrderCSVFileName);
        try {
            boolean fileCreated = file.createNewFile();
            if (fileCreated)
                Log.d(TAG, "File is created!");
            else
                Log.d(TAG, "File already exists.");

            String query = "SELECT order_no as '" + mActivity.getString(R.string.purchaseOrderNoLbl) + "',customer_name as '" + mActivity.getString(R.string.customerName) + "',date as '" + mActivity.getString(R.string.orderDate) + "',tax_slab as '" + mActivity.getString(R.string.taxSlabLbl) + "',total_tax  as '" + mActivity.getString(R.string.taxAmountLbl) + "',total_amount as '" + mActivity.getString(R.string.orderTotalAmt) + "',delivered_timestamp as '" + mActivity.getString(R.string.deliveryDateLbl) + "',notes as '" + mActivity.getString(R.string.supplierNotes) + "' FROM sales_order";
            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
            Cursor curCSV = MainActivity.dc.db.rawQuery(query, null);
            csvWrite.writeNext(curCSV.getColumnNames());
            while (curCSV.moveToNext()) {
                //Which column you want to export
                String arrStr[] = {curCSV.getString(0), curCSV.getString(1), curCSV.getString(2), curCSV.getString(3), curCSV.getString(4), curCSV.getString(5), curCSV.getString(6), curCSV.getString(7)};
                // Indexes 0 to 7 match the eight selected columns.
                csvWrite.writeNext(arrStr[0], arrStr[1], arrStr[2], arrStr[3], arrStr[4], arrStr[5], arrStr[6], arrStr[7]);
            }
            csvWrite.close();
            curCSV.close();
        } catch (SQLException sqlEx) {
            Log.e(TAG, sqlEx.getMessage(), sqlEx);
        } catch (IOException ioEx) {
            Log.e(TAG, ioEx.getMessage(), ioEx);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Mirrors the purchase detail export for sales_order_txn, with the same seven columns and
     * labels.
     */
    private void createSalesOrderTxnCSV(File exportDir) {
        salesOrderTxnReportCSVFileName = "SalesOrdersDetails_" + System.currentTimeMillis() + ".csv";
        File file = new File(exportDir, salesOrderTxnReportCSVFileName);
        try {
            boolean fileCreated = file.createNewFile();
            if (fileCreated)
                Log.d(TAG, "File is created!");
            else
                Log.d(TAG, "File already exists.");

            String query = "SELECT order_no as '" + mActivity.getString(R.string.purchaseOrderNoLbl) + "',product_id as '" + mActivity.getString(R.string.productIDLbl) + "',order_qty as '" + mActivity.getString(R.string.productQtyLbl) + "',order_price as '" + mActivity.getString(R.string.productPriceLbl) + "',order_tax as '" + mActivity.getString(R.string.taxAmountLbl) + "',notes as '" + mActivity.getString(R.string.supplierNotes) + "',timestamp as '" + mActivity.getString(R.string.productTimeStampLbl) + "' FROM sales_order_txn";
            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
            Cursor curCSV = MainActivity.dc.db.rawQuery(query, null);
            csvWrite.writeNext(curCSV.getColumnNames());
            while (curCSV.moveToNext()) {
                //Which column you want to export
                String arrStr[] = {curCSV.getString(0), curCSV.getString(1), curCSV.getString(2), curCSV.getString(3), curCSV.getString(4), curCSV.getString(5), curCSV.getString(6)};
                // Indexes 0 to 6 match the seven selected columns.
                csvWrite.writeNext(arrStr[0], arrStr[1], arrStr[2], arrStr[3], arrStr[4], arrStr[5], arrStr[6]);
            }
            csvWrite.close();
            curCSV.close();
        } catch (SQLException sqlEx) {
            Log.e(TAG, sqlEx.getMessage(), sqlEx);
        } catch (IOException ioEx) {
            Log.e(TAG, ioEx.getMessage(), ioEx);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Writes the income_expense table: type, transaction date, amount, payer/payee, payment
     * method, category, notes and timestamp.
     */
    private void createIncomeExpenseCSV(File exportDir) {
        incomeExpenseCSVFileName = "IncomeExpenses_" + System.currentTimeMillis() + ".csv";
        File file = new File(exportDir, incomeExpenseCSVFileName);
        try {
            boolean fileCreated = file.createNewFile();
            if (fileCreated)
                Log.d(TAG, "File is created!");
            else
                Log.d(TAG, "File already exists.");

            String query = "SELECT type as '" + mActivity.getString(R.string.headerTypeLbl) + "',txn_date as '" + mActivity.getString(R.string.headerDate) + "',amount as '" + mActivity.getString(R.string.productAmtLbl) + "',payer_payee as '" + mActivity.getString(R.string.headerPayerPayeeLbl) + "',payment_method as '" + mActivity.getString(R.string.headerPaymentMethodLbl) + "',category as '" + mActivity.getString(R.string.categoryLbl) + "',notes as '" + mActivity.getString(R.string.supplierNotes) + "',timestamp as '" + mActivity.getString(R.string.productTimeStampLbl) + "' FROM income_expense";
            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
            Cursor curCSV = MainActivity.dc.db.rawQuery(query, null);
            csvWrite.writeNext(curCSV.getColumnNames());
            while (curCSV.moveToNext()) {
                //Which column you want to export
                String arrStr[] = {curCSV.getString(0), curCSV.getString(1), curCSV.getString(2), curCSV.getString(3), curCSV.getString(4), curCSV.getString(5), curCSV.getString(6), curCSV.getString(7)};
                // Indexes 0 to 7 match the eight selected columns.
                csvWrite.writeNext(arrStr[0], arrStr[1], arrStr[2], arrStr[3], arrStr[4], arrStr[5], arrStr[6], arrStr[7]);
            }
            csvWrite.close();
            curCSV.close();
        } catch (SQLException sqlEx) {
            Log.e(TAG, sqlEx.getMessage(), sqlEx);
        } catch (IOException ioEx) {
            Log.e(TAG, ioEx.getMessage(), ioEx);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    protected void onPostExecute(final Wrapper result) {
        // The dialog is checked rather than dismissed unconditionally, since it is only shown when
        // showDialogs is set.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (result.success) {
            // CSVToExcelConverter receives every flag and every file name, so it can tell which
            // optional files exist. Names for disabled exports are null.
            if (exportToExcel) {
                new CSVToExcelConverter(mActivity, inventoryCSVFileName, inventoryTxnCSVFileName, showDialogs,
                        exportSuppliers, exportCustomers, exportPurchaseOrders, exportSalesOrder, exportIncomeExpense,
                        supplierCSVFileName, customerCSVFileName, purchaseOrderCSVFileName,
                        purchaseOrderTxnReportCSVFileName, salesOrderCSVFileName, salesOrderTxnReportCSVFileName,
                        incomeExpenseCSVFileName).execute();
            } else {
                if (showDialogs) {
                    // Only the inventory and movement files are shared here, even when optional
                    // files were also written.
                    Utils.sendExport(mActivity, inventoryCSVFileName, inventoryTxnCSVFileName);
                    Utils.toast(InstantInventoryLiteApplication.from(mActivity), mActivity.getString(R.string.exportingFileCSVSuccessMsg));
                }
            }
        } else {
            // With exportToExcel set, failures are always alerted. Otherwise the alert appears
            // only when showDialogs is true, so a silent CSV export reports nothing.
            if (exportToExcel) {
                Utils.showAlert(mActivity, result.msg);
            } else {
                if (showDialogs) {
                    Utils.showAlert(mActivity, result.msg);
                }
            }
        }
    }

}
