package in.dorberia.instantinventory;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

import java.io.File;
import java.io.IOException;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

/**
 * Imports the first sheet of an .xls workbook on a background thread, with importFlag choosing
 * which importer handles the rows. The Boolean result drives a toast and, on success, a return to
 * the home screen.
 */
public class ReadExcel extends AsyncTask<String, Void, Boolean> {

    private final ProgressDialog dialog;
    private ImportDetailsActivity mContext;
    private String inputFile;
    private int importFlag = 0;


    /**
     * The progress dialog is created here from the activity. The task must therefore be built on
     * the UI thread while that activity is alive.
     */
    public ReadExcel(ImportDetailsActivity mContext, String inputFile, int importFlag) {
        super();
        this.inputFile = inputFile;
        this.mContext = mContext;
        this.importFlag = importFlag;
        dialog = new ProgressDialog(mContext);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Every branch returns a Boolean, and each importer's exceptions are caught inside its own
        // branch. onPostExecute therefore always gets true or false, and its unboxing of success
        // never meets null.
        try {
            // 0: items, 1: purchase/sale, 2: suppliers, 3: customers, 6: cash book
            if (importFlag == 0) {
                try {
                    if (readInventoryItem()) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (SQLiteConstraintException sqliteException) {
                    Log.e("Exception", "Error msg:  " + sqliteException.getMessage());
                    return false;
                } catch (Exception e) {
                    Log.e("Exception", "Error msg:  " + e.getMessage());
                    return false;
                }

            } else if (importFlag == 1) {
                try {
                    if (readInventoryMovement()) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (SQLiteConstraintException sqliteException) {
                    Log.e("Exception", "Error msg:  " + sqliteException.getMessage());
                    return false;
                } catch (Exception e) {
                    Log.e("Exception", "Error msg:  " + e.getMessage());
                    return false;
                }

            } else if (importFlag == 2) {
                try {
                    if (readSuppliers()) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (SQLiteConstraintException sqliteException) {
                    Log.e("Exception", "Error msg:  " + sqliteException.getMessage());
                    return false;
                } catch (Exception e) {
                    Log.e("Exception", "Error msg:  " + e.getMessage());
                    return false;
                }

            } else if (importFlag == 3) {
                try {
                    if (readCustomers()) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (SQLiteConstraintException sqliteException) {
                    Log.e("Exception", "Error msg:  " + sqliteException.getMessage());
                    return false;
                } catch (Exception e) {
                    Log.e("Exception", "Error msg:  " + e.getMessage());
                    return false;
                }

            } else if (importFlag == 6) {
                try {
                    if (readIncomeExpense()) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (SQLiteConstraintException sqliteException) {
                    Log.e("Exception", "Error msg:  " + sqliteException.getMessage());
                    return false;
                } catch (Exception e) {
                    Log.e("Exception", "Error msg:  " + e.getMessage());
                    return false;
                }

            } else {
                // Flags 4 and 5, and any other value without a branch, import nothing and report
                // failure.
                return false;
            }
        } catch (Exception e) {
            Log.e("Import failed", "Error importing file." );
        }
        return false;
    }

    @Override
    protected void onPreExecute() {
        this.dialog.setMessage(mContext.getString(R.string.importingFilesMsg));
        // Not cancelable, so the dialog stays up until onPostExecute. The import itself has no
        // cancel path.
        this.dialog.setCancelable(false);
        this.dialog.show();
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        // Runs on the UI thread. The isShowing check avoids dismissing a dialog that is already
        // gone.
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        // Only success leaves the import screen. On failure the user stays where they are with the
        // error toast.
        if (success) {
            Utils.toast(InstantInventoryLiteApplication.from(mContext), mContext.getString(R.string.importingFileSuccessMsg));
            mContext.redirectToHome();
        } else {
            Utils.toast(InstantInventoryLiteApplication.from(mContext), mContext.getString(R.string.importingFileErrorMsg));
        }
    }

    // Import inventory items
    public boolean readInventoryItem() throws IOException {
        // flag becomes true only after the whole sheet is read. Row failures return false directly
        // and never reach it.
        boolean flag = false;
        File inputWorkbook = new File(inputFile);
        Workbook w;

        try {
            // A missing file is reported as failure, not as an empty import. The absolute path is
            // printed to help trace a wrong location.
            if (inputWorkbook.exists()) {
                System.out.println("File Exists");

                // jxl reads only the binary .xls (BIFF) format, and other files throw
                // BiffException, handled below. An IOException while reading is not caught here;
                // it reaches doInBackground, which turns it into false.
                w = Workbook.getWorkbook(inputWorkbook);
                // Get the first sheet
                Sheet sheet = w.getSheet(0);

                // Loop over all columns and rows
                for (int j = 0; j < sheet.getRows(); j++) {
                    // Reset on every row so a blank cell cannot carry a value over from the
                    // previous row. jxl returns an empty string for empty cells, so these stay ""
                    // rather than null.
                    String mCode = "";
                    String itemCode = "";
                    String description = "";
                    String category = "";
                    String status = "";
                    String min = "";
                    String supplier = "";
                    String tax = "";
                    String field8 = "";
                    String field9 = "";
                    String rate = "";

                    // getColumns is sheet-wide, so every row is walked to the same width. Cells
                    // past the end of a short row come back empty.
                    for (int i = 0; i < sheet.getColumns(); i++) {
                        Cell cell = sheet.getCell(i, j);

                        // Columns 0-7 of the first row are the header titles and are skipped.
                        if (j == 0 && (i == 0 || i == 1 || i == 2 || i == 3 ||
                                i == 4 || i == 5 || i == 6 || i == 7)) {
                        } else {
                            // A row is written only when the loop reaches column 10, after columns
                            // 0 to 9 have filled the locals. A sheet with fewer than 11 columns
                            // therefore inserts nothing, and the method still returns true.
                            // Columns past 10 fall to default and are ignored.
                            switch (i) {
                                case 0 :
                                    mCode = cell.getContents();
                                    break;
                                case 1 :
                                    itemCode = cell.getContents();
                                    break;
                                case 2 :
                                    description = cell.getContents();
                                    break;
                                case 3 :
                                    category = cell.getContents();
                                    break;
                                case 4 :
                                    status = cell.getContents();
                                    break;
                                case 5 :
                                    min = cell.getContents();
                                    break;
                                case 6 :
                                    supplier = cell.getContents();
                                    break;
                                case 7 :
                                    tax = cell.getContents();
                                    break;
                                case 8 :
                                    field8 = cell.getContents();
                                    break;
                                case 9 :
                                    field9 = cell.getContents();
                                    break;
                                case 10 :
                                    rate = cell.getContents();
                                    try {
                                        // The header row never passes this check. Its columns 0
                                        // and 1 are skipped above, so mCode and itemCode stay
                                        // empty, even though columns 8 to 10 of that row are still
                                        // read. Data rows missing either code are skipped silently
                                        // rather than failing the import.
                                        if (!mCode.equalsIgnoreCase("") && !itemCode.equalsIgnoreCase("")) {
                                            // Arguments do not follow column order. itemCode comes
                                            // before mCode, min and supplier follow rate, an empty
                                            // string fills the eleventh slot and tax goes last.
                                            // Keep this list in step with insertContact's
                                            // parameters when the sheet layout changes.
                                            MainActivity.dc.insertContact(itemCode, mCode, description, category, status, field8, field9, rate, min, supplier, "", tax.toString());
                                        }
                                    } catch (android.database.sqlite.SQLiteConstraintException ex) {
                                        Log.e("Exception", "Error msg:  " + ex.getMessage());
                                        // One failing row ends the whole import with false. Rows
                                        // inserted before it are not undone here.
                                        return false;
                                    } catch (Exception e) {
                                        Log.e("Exception", "Error msg:  " + e.getMessage());
                                        return false;
                                    }
                                    break;
                                default :
                                    break;
                            }
                        }
                    }
                }
                // Reached only after every row is processed. A sheet with just a header row
                // imports nothing and still counts as success.
                flag = true;
            } else {
                System.out.println("File does not Exists");
                System.out.println("Path "+ inputWorkbook.getAbsoluteFile());
                flag = false;
            }
        } catch (BiffException e) {
            // A file jxl cannot parse gives false, the same result as a missing file.
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }


    // Import Purchase and Sale items
    public boolean readInventoryMovement() throws IOException {
        boolean flag = false;
        File inputWorkbook = new File(inputFile);
        Workbook w;

        try {
            if (inputWorkbook.exists()) {
                System.out.println("File Exists");

                w = Workbook.getWorkbook(inputWorkbook);
                // Get the first sheet
                Sheet sheet = w.getSheet(0);

                // Loop over all columns and rows
                for (int j = 0; j < sheet.getRows(); j++) {
                    String itemCode = "";
                    String date = "";
                    String rate = "";
                    String type = "";
                    String quantity = "";
                    String totalRate = "";

                    for (int i = 0; i < sheet.getColumns(); i++) {
                        Cell cell = sheet.getCell(i, j);

                        // Columns 0-6 of the first row are the header titles and are skipped.
                        if (j == 0 && (i == 0 || i == 1 || i == 2 || i == 3 ||
                                i == 4 || i == 5 || i == 6)) {
                        } else {
                            // Row 0's columns 0 to 6 are all skipped, so case 6 is never reached
                            // for the header and no movement is inserted from it. A sheet with
                            // fewer than 7 columns inserts nothing, yet the method returns true.
                            switch (i) {
                                case 0:
                                    itemCode = cell.getContents();
                                    break;
                                case 1:
                                    date = cell.getContents();
                                    break;
                                case 2:
                                    rate = cell.getContents();
                                    break;
                                case 3:
                                    // Movement type is upper-cased with the default locale, so the
                                    // stored value does not depend on how the sheet was typed.
                                    type = cell.getContents().toUpperCase();
                                    break;
                                case 4:
                                    quantity = cell.getContents();
                                    break;
                                case 5:
                                    totalRate = cell.getContents();
                                    break;
                                case 6:
                                    String notes = cell.getContents();
                                    try {
                                        // Unlike the item import, itemCode is not checked for
                                        // empty here. Every data row that reaches column 6 is
                                        // passed on as read.
                                        MainActivity.dc.importInventoryMovement(itemCode, date, rate, type, quantity, totalRate, notes);
                                    } catch (android.database.sqlite.SQLiteConstraintException ex) {
                                        Log.e("Exception", "Error msg:  " + ex.getMessage());
                                        // As with items, the first failing row stops the import.
                                        // Earlier rows are not undone here.
                                        return false;
                                    } catch (Exception e) {
                                        Log.e("Exception", "Error msg:  " + e.getMessage());
                                        return false;
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                }
                flag = true;
            } else {
                System.out.println("File does not Exists");
                System.out.println("Path "+ inputWorkbook.getAbsoluteFile());
                flag = false;
            }
        } catch (BiffException e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    // Import suppliers
    public boolean readSuppliers() throws IOException {
        boolean flag = false;
        File inputWorkbook = new File(inputFile);
        Workbook w;

        try {
            if (inputWorkbook.exists()) {
                System.out.println("File Exists");

                w = Workbook.getWorkbook(inputWorkbook);
                // Get the first sheet
                Sheet sheet = w.getSheet(0);

                // Loop over all columns and rows
                for (int j = 0; j < sheet.getRows(); j++) {
                    // Per-row reset, as in the item import, so empty cells do not inherit the
                    // previous row's values.
                    String date = "";
                    String supplierName = "";
                    String contactName = "";
                    String companyName = "";
                    String address = "";
                    String phone = "";
                    String mobile = "";
                    String email = "";
                    String serviceTaxNo = "";
                    String vatTinNo = "";
                    String cstNo = "";
                    String matchingCategory = "";

                    for (int i = 0; i < sheet.getColumns(); i++) {
                        Cell cell = sheet.getCell(i, j);

                        // First row whole header  are ignored and considered as header title of column.
                        if (j == 0 && (i == 0 || i == 1 || i == 2 || i == 3 ||
                                i == 4 || i == 5 || i == 6 || i == 7
                                || i == 8 || i == 9 || i == 10 || i == 11 || i == 12)) {
                        } else {
                            switch (i) {
                                case 0:
                                    date = cell.getContents();
                                    break;
                                case 1:
                                    supplierName = cell.getContents();
                                    break;
                                case 2:
                                    contactName = cell.getContents();
                                    break;
                                case 3:
                                    // Company name is stored upper-cased, in both the supplier and
                                    // customer imports.
                                    companyName = cell.getContents().toUpperCase();
                                    break;
                                case 4:
                                    address = cell.getContents();
                                    break;
                                case 5:
                                    phone = cell.getContents();
                                    break;
                                case 6:
                                    mobile = cell.getContents();
                                    break;
                                case 7:
                                    email = cell.getContents();
                                    break;
                                case 8:
                                    serviceTaxNo = cell.getContents();
                                    break;
                                case 9:
                                    vatTinNo = cell.getContents();
                                    break;
                                case 10:
                                    cstNo = cell.getContents();
                                    break;
                                case 11:
                                    matchingCategory = cell.getContents();
                                    break;
                                case 12:
                                    String notes = cell.getContents();
                                    try {
                                        // Called for every data row that reaches column 12, with
                                        // no empty-field check. The header row never gets here
                                        // because all 13 of its columns are skipped.
                                        MainActivity.dc.insertSupplier(date, supplierName, contactName, companyName, address, phone,
                                                mobile, email, serviceTaxNo, vatTinNo, cstNo, matchingCategory, notes);
                                    } catch (android.database.sqlite.SQLiteConstraintException ex) {
                                        Log.e("Exception", "Error msg:  " + ex.getMessage());
                                        return false;
                                    } catch (Exception e) {
                                        Log.e("Exception", "Error msg:  " + e.getMessage());
                                        return false;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                flag = true;
            } else {
                System.out.println("File does not Exists");
                System.out.println("Path " + inputWorkbook.getAbsoluteFile());
                flag = false;
            }
        } catch (BiffException e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    // Import customers
    public boolean readCustomers() throws IOException {
        boolean flag = false;
        File inputWorkbook = new File(inputFile);
        Workbook w;

        try {
            if (inputWorkbook.exists()) {
                System.out.println("File Exists");

                w = Workbook.getWorkbook(inputWorkbook);
                // Get the first sheet
                Sheet sheet = w.getSheet(0);

                // Loop over all columns and rows
                for (int j = 0; j < sheet.getRows(); j++) {
                    // Same pattern over 19 columns. Values collect in columns 0 to 17, and column
                    // 18 triggers the insert.
                    String date = "";
                    String customerName = "";
                    String contactName = "";
                    String companyName = "";
                    String address = "";
                    String phone = "";
                    String mobile = "";
                    String email = "";
                    String serviceTaxNo = "";
                    String vatTinNo = "";
                    String cstNo = "";
                    String openingBalance = "";
                    String balance = "";
                    String drOrCr = "";
                    String creditLimit = "";
                    String creditPeriod = "";
                    String matchingCategory = "";
                    String profitOn = "";

                    for (int i = 0; i < sheet.getColumns(); i++) {
                        Cell cell = sheet.getCell(i, j);

                        // First row whole header  are ignored and considered as header title of column.
                        if (j == 0 && (i == 0 || i == 1 || i == 2 || i == 3 ||
                                i == 4 || i == 5 || i == 6 || i == 7
                                || i == 8 || i == 9 || i == 10 || i == 11 || i == 12 || i == 13 || i == 14 || i == 15 || i == 16 || i == 17 || i == 18)) {
                        } else {

                            switch (i) {
                                case 0:
                                    date = cell.getContents();
                                    break;
                                case 1:
                                    customerName = cell.getContents();
                                    break;
                                case 2:
                                    contactName = cell.getContents();
                                    break;
                                case 3:
                                    companyName = cell.getContents().toUpperCase();
                                    break;
                                case 4:
                                    address = cell.getContents();
                                    break;
                                case 5:
                                    phone = cell.getContents();
                                    break;
                                case 6:
                                    mobile = cell.getContents();
                                    break;
                                case 7:
                                    email = cell.getContents();
                                    break;
                                case 8:
                                    serviceTaxNo = cell.getContents();
                                    break;
                                case 9:
                                    vatTinNo = cell.getContents();
                                    break;
                                case 10:
                                    cstNo = cell.getContents();
                                    break;
                                case 11:
                                    openingBalance = cell.getContents();
                                    break;
                                case 12:
                                    balance = cell.getContents();
                                    break;
                                case 13:
                                    drOrCr = cell.getContents();
                                    break;
                                case 14:
                                    creditLimit = cell.getContents();
                                    break;
                                case 15:
                                    creditPeriod = cell.getContents();
                                    break;
                                case 16:
                                    matchingCategory = cell.getContents();
                                    break;
                                case 17:
                                    profitOn = cell.getContents();
                                    break;
                                case 18:
                                    String notes = cell.getContents();
                                    try {
                                        // notes is passed before balance here, although its column
                                        // (18) is the last one. The argument list follows
                                        // insertCustomer's parameters, not the sheet layout.
                                        MainActivity.dc.insertCustomer(date, customerName, contactName, companyName, address, phone,
                                                mobile, email, serviceTaxNo, vatTinNo, cstNo, openingBalance, notes, balance,
                                                drOrCr, creditLimit, creditPeriod, matchingCategory, profitOn);
                                    } catch (android.database.sqlite.SQLiteConstraintException ex) {
                                        Log.e("Exception", "Error msg:  " + ex.getMessage());
                                        return false;
                                    } catch (Exception e) {
                                        Log.e("Exception", "Error msg:  " + e.getMessage());
                                        return false;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                flag = true;
            } else {
                System.out.println("File does not Exists");
                System.out.println("Path " + inputWorkbook.getAbsoluteFile());
                flag = false;
            }
        } catch (BiffException e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    //Import Cash Book item
    private boolean readIncomeExpense() throws IOException {
        boolean flag = false;
        File inputWorkbook = new File(inputFile);
        Workbook w;

        try {
            if (inputWorkbook.exists()) {
                System.out.println("File Exists");

                w = Workbook.getWorkbook(inputWorkbook);
                // Get the first sheet
                Sheet sheet = w.getSheet(0);

                // Loop over all columns and rows
                for (int j = 0; j < sheet.getRows(); j++) {
                    String date = "";
                    String particulars = "";
                    String tranNo = "";
                    String tranMode = "";
                    String receipt = "";
                    String payment = "";

                    for (int i = 0; i < sheet.getColumns(); i++) {
                        Cell cell = sheet.getCell(i, j);

                        // Columns 0-7 of the first row are the header titles and are skipped.
                        if (j == 0 && (i == 0 || i == 1 || i == 2 || i == 3 ||
                                i == 4 || i == 5 || i == 6 || i == 7)) {
                        } else {
                            // The header skip covers columns 0 to 7 while only 0 to 6 are used, so
                            // the header row never reaches the insert.
                            switch (i) {
                                case 0:
                                    date = cell.getContents();
                                    break;
                                case 1:
                                    particulars = cell.getContents();
                                    break;
                                case 2:
                                    tranNo = cell.getContents();
                                    break;
                                case 3:
                                    // Transaction mode is upper-cased with the default locale
                                    // before insert.
                                    tranMode = cell.getContents().toUpperCase();
                                    break;
                                case 4:
                                    receipt = cell.getContents();
                                    break;
                                case 5:
                                    payment = cell.getContents();
                                    break;
                                case 6:
                                    String notes = cell.getContents();
                                    try {
                                        // receipt and payment are passed as raw cell text. No
                                        // number parsing or validation happens here.
                                        MainActivity.dc.insertIncomeExpense(date, particulars, tranNo, tranMode, receipt, payment, notes);
                                    } catch (android.database.sqlite.SQLiteConstraintException ex) {
                                        Log.e("Exception", "Error msg:  " + ex.getMessage());
                                        // One failing entry ends the cash book import with false.
                                        // Entries already inserted stay as they are.
                                        return false;
                                    } catch (Exception e) {
                                        Log.e("Exception", "Error msg:  " + e.getMessage());
                                        return false;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                flag = true;
            } else {
                System.out.println("File does not Exists");
                System.out.println("Path " + inputWorkbook.getAbsoluteFile());
                flag = false;
            }
        } catch (BiffException e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }
}
