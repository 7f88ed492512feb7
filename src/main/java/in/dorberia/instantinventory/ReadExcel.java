/*
 * Reads the rows of the first sheet of an Excel workbook on a background thread and passes each
 * row to one of MainActivity.dc's insert methods. importFlag picks one of five record kinds:
 * items, purchase and sale movements, suppliers, customers or cash book entries. onPreExecute
 * shows a blocking progress dialog, and doInBackground runs the one reader that matches the flag.
 * onPostExecute then hides the dialog, shows a toast and, on success, sends the activity home.
 * Each reader skips the header cells of row 0 and collects a row's cells left to right into
 * strings. It passes the row on when the loop reaches that kind's last column, and it stops with
 * false at the first row whose call throws.
 */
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
 * Of the three generic types, the String varargs are never read by doInBackground and no progress
 * values are published. The Boolean result is what onPostExecute turns into the success or error
 * toast.
 */
public class ReadExcel extends AsyncTask<String, Void, Boolean> {

    /**
     * Built in the constructor and shown by onPreExecute. It is not cancelable, so the user waits
     * until onPostExecute dismisses it.
     */
    private final ProgressDialog dialog;
    /**
     * The activity that started the import. It gives the dialog its context, supplies the string
     * resources for the messages, and its redirectToHome is called after a successful import.
     */
    private ImportDetailsActivity mContext;
    /**
     * Path of the workbook. Each reader wraps it in a new File and checks that it exists before
     * opening it, so a wrong path ends in false rather than an exception.
     */
    private String inputFile;
    /**
     * Chooses the reader in doInBackground: 0, 1, 2, 3 or 6. Any other value ends the task with
     * false and the error toast, without the file ever being opened.
     */
    private int importFlag = 0;


    /**
     * The dialog is created here with the activity as its context, so the task must be built while
     * that activity is alive. As with any AsyncTask, an instance can be executed only once, so a
     * second import needs a new ReadExcel.
     */
    public ReadExcel(ImportDetailsActivity mContext, String inputFile, int importFlag) {
        super();
        this.inputFile = inputFile;
        this.mContext = mContext;
        this.importFlag = importFlag;
        dialog = new ProgressDialog(mContext);
    }

    /**
     * Runs off the UI thread. The file path and the mode come from the fields set in the
     * constructor, not from params. Every branch turns a reader's true into true and a false or
     * any exception into false, logging the exception message. Every path returns a literal true
     * or false, so onPostExecute never unboxes null.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // 0: items, 1: purchase/sale, 2: suppliers, 3: customers, 6: cash book
            if (importFlag == 0) {
                // An IOException from opening the workbook, or a runtime error while walking the
                // cells, ends up in these catches. The constraint catch and the general catch log
                // alike, and both report failure.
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
                // A failure here can arrive after earlier movement rows were already passed on,
                // because the reader calls MainActivity.dc once per row and undoes nothing when it
                // stops.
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
                // The supplier reader is handled the same way as the item reader: any exception
                // that escapes it becomes false after its message is logged.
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
                // The customer reader expects 19 columns. A narrower sheet does not fail here; it
                // returns true with nothing passed on.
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
                // Flag 6 reads cash book entries. Flags 4 and 5 have no branch and fall to the
                // else below.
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
                // No reader is tied to this flag, so the file is never opened and the user sees
                // the error toast.
                return false;
            }
        } catch (Exception e) {
            // Anything that escapes the inner handlers is logged without its message, and the
            // method falls through to return false.
            Log.e("Import failed", "Error importing file." );
        }
        return false;
    }

    /**
     * Runs on the UI thread before doInBackground starts, so the message and the non-cancelable
     * dialog are on screen before any file access begins.
     */
    @Override
    protected void onPreExecute() {
        this.dialog.setMessage(mContext.getString(R.string.importingFilesMsg));
        this.dialog.setCancelable(false);
        this.dialog.show();
    }

    /**
     * Runs on the UI thread with doInBackground's result. The dialog is dismissed only if it is
     * still showing, and the toast uses the application object that
     * InstantInventoryLiteApplication.from gets from the activity. Only on success does the
     * activity go home; after a failure it stays on the import screen.
     */
    @Override
    protected void onPostExecute(final Boolean success) {
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        if (success) {
            Utils.toast(InstantInventoryLiteApplication.from(mContext), mContext.getString(R.string.importingFileSuccessMsg));
            mContext.redirectToHome();
        } else {
            Utils.toast(InstantInventoryLiteApplication.from(mContext), mContext.getString(R.string.importingFileErrorMsg));
        }
    }

    // Import inventory items
    public boolean readInventoryItem() throws IOException {
        // Stays false unless the loop visits every row. True means no call threw and the file was
        // read through, not that any item was passed on.
        boolean flag = false;
        // A relative path is resolved against the process's working directory. The absolute form
        // is printed in the else branch below when the file is missing.
        File inputWorkbook = new File(inputFile);
        Workbook w;

        try {
            if (inputWorkbook.exists()) {
                System.out.println("File Exists");

                // jxl's getWorkbook throws BiffException for content it cannot read as a workbook,
                // which is caught at the end of this method. Its IOException is declared by the
                // method and reaches doInBackground. Only sheet 0 is read, and other sheets in the
                // workbook are ignored.
                w = Workbook.getWorkbook(inputWorkbook);
                // Get the first sheet
                Sheet sheet = w.getSheet(0);

                // Loop over all columns and rows
                for (int j = 0; j < sheet.getRows(); j++) {
                    // These are reset for each row, so a cell that is skipped, or that lies past
                    // the sheet's last column, leaves its value as an empty string instead of
                    // carrying over the previous row's value.
                    String productId = "";
                    String productName = "";
                    String quantity = "";
                    String alertQuantity = "";
                    String location = "";
                    String date = "";
                    String avgPrice = "";
                    String imagePath = "";
                    String category = "";
                    String field1 = "";
                    String field2 = "";

                    // Columns are visited left to right, so every earlier field of the row is set
                    // by the time column 10 triggers the call. If the sheet has fewer than 11
                    // columns, column 10 is never reached: no item is passed on, yet the method
                    // still returns true.
                    for (int i = 0; i < sheet.getColumns(); i++) {
                        // getContents returns the cell's text as a string, so numbers and dates
                        // arrive in whatever form the sheet shows them, and an empty cell gives an
                        // empty string.
                        Cell cell = sheet.getCell(i, j);

                        // Columns 0-7 of the first row are the header titles and are skipped.
                        if (j == 0 && (i == 0 || i == 1 || i == 2 || i == 3 ||
                                i == 4 || i == 5 || i == 6 || i == 7)) {
                        } else {
                            switch (i) {
                                case 0 :
                                    productId = cell.getContents();
                                    break;
                                case 1 :
                                    productName = cell.getContents();
                                    break;
                                case 2 :
                                    // quantity, alertQuantity and avgPrice stay as raw text. No
                                    // number parsing happens in this class.
                                    quantity = cell.getContents();
                                    break;
                                case 3 :
                                    alertQuantity = cell.getContents();
                                    break;
                                case 4 :
                                    location = cell.getContents();
                                    break;
                                case 5 :
                                    date = cell.getContents();
                                    break;
                                case 6 :
                                    avgPrice = cell.getContents();
                                    break;
                                case 7 :
                                    imagePath = cell.getContents();
                                    break;
                                case 8 :
                                    category = cell.getContents();
                                    break;
                                case 9 :
                                    field1 = cell.getContents();
                                    break;
                                case 10 :
                                    field2 = cell.getContents();
                                    // Example: for a row P1, Pen, 5, 2, Shelf A, a date, 10, a
                                    // path, Stationery, x, y, the call at column 10 gets Pen, P1,
                                    // 5, 2, Shelf A, Stationery, x, y, the date, 10, an empty
                                    // string and the path, in that order.
                                    try {
                                        // The header row never passes this check. Its columns 0
                                        // and 1 are skipped above, so productId and productName stay
                                        // empty, even though columns 8 to 10 of that row are still
                                        // read. Data rows missing the id or the name are skipped silently
                                        // rather than failing the import.
                                        if (!productId.equalsIgnoreCase("") && !productName.equalsIgnoreCase("")) {
                                            // Arguments do not follow column order. productName comes
                                            // before productId, date and avgPrice follow field2, an empty
                                            // string fills the eleventh slot and imagePath goes last.
                                            // Keep this list in step with insertProduct's
                                            // parameters when the sheet layout changes.
                                            MainActivity.dc.insertProduct(productName, productId, quantity, alertQuantity, location, category, field1, field2, date, avgPrice, "", imagePath.toString());
                                        }
                                    } catch (android.database.sqlite.SQLiteConstraintException ex) {
                                        // A constraint failure, such as a unique or not-null
                                        // violation, stops the import at this row. Rows passed on
                                        // before it are not undone by this method.
                                        Log.e("Exception", "Error msg:  " + ex.getMessage());
                                        return false;
                                    } catch (Exception e) {
                                        Log.e("Exception", "Error msg:  " + e.getMessage());
                                        // Any other error from the call also ends the import with
                                        // false, and the remaining rows are never read.
                                        return false;
                                    }
                                    break;
                                default :
                                    break;
                            }
                        }
                    }
                }
                // Reached only after every row was visited; the early returns above bypass it.
                flag = true;
            } else {
                // On Android, System.out goes to logcat. Printing the absolute path shows where
                // the relative path was resolved.
                System.out.println("File does not Exists");
                System.out.println("Path "+ inputWorkbook.getAbsoluteFile());
                flag = false;
            }
        } catch (BiffException e) {
            // The stack trace is printed and the method reports false instead of throwing, which
            // doInBackground treats as a failed import.
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }


    // Import Purchase and Sale items
    public boolean readInventoryMovement() throws IOException {
        // Same control flow as readInventoryItem: false for a missing or unreadable file, false at
        // the first failing row, and true once every row has been visited.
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
                    // Six fields are reset for each row. The seventh, the timestamp, is read only
                    // at column 6, where the row is passed on.
                    String productId = "";
                    String quantity = "";
                    String price = "";
                    String inOut = "";
                    String fromTo = "";
                    String comments = "";

                    // Columns 0 to 6 are used, and any further columns fall to default and are
                    // ignored. A sheet with fewer than seven columns passes nothing on and still
                    // returns true.
                    for (int i = 0; i < sheet.getColumns(); i++) {
                        Cell cell = sheet.getCell(i, j);

                        // Columns 0-6 of the first row are the header titles and are skipped.
                        if (j == 0 && (i == 0 || i == 1 || i == 2 || i == 3 ||
                                i == 4 || i == 5 || i == 6)) {
                        } else {
                            switch (i) {
                                case 0:
                                    productId = cell.getContents();
                                    break;
                                case 1:
                                    quantity = cell.getContents();
                                    break;
                                case 2:
                                    price = cell.getContents();
                                    break;
                                case 3:
                                    // Upper-cased with the default locale, so a cell holding in
                                    // reaches importInventoryMovement as IN and a mixed-case Out
                                    // becomes OUT.
                                    inOut = cell.getContents().toUpperCase();
                                    break;
                                case 4:
                                    fromTo = cell.getContents();
                                    break;
                                case 5:
                                    comments = cell.getContents();
                                    break;
                                case 6:
                                    // The timestamp is kept as raw cell text and passed last,
                                    // after comments.
                                    String timestamp = cell.getContents();
                                    try {
                                        // Unlike the item import, productId is not checked for
                                        // empty here. Every data row that reaches column 6 is
                                        // passed on as read.
                                        MainActivity.dc.importInventoryMovement(productId, quantity, price, inOut, fromTo, comments, timestamp);
                                    } catch (android.database.sqlite.SQLiteConstraintException ex) {
                                        // A rejected movement row stops the import here. Earlier
                                        // rows were already handed to importInventoryMovement.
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
                // Reached only when every row's call returned normally, including any rows whose
                // cells were all empty.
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
        // Follows the same open, walk and report pattern as the other readers. A missing file or a
        // BiffException gives false.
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
                    // Twelve fields are reset for each row. notes, the thirteenth, is read only at
                    // column 12, where the row is passed on.
                    String name = "";
                    String companyName = "";
                    String phone = "";
                    String altPhone = "";
                    String fax = "";
                    String email = "";
                    String addLine1 = "";
                    String addLine2 = "";
                    String city = "";
                    String state = "";
                    String pincode = "";
                    String country = "";

                    // The header skip covers every column this reader uses, 0 to 12, so row 0
                    // never reaches the call. A sheet narrower than 13 columns passes no supplier
                    // on.
                    for (int i = 0; i < sheet.getColumns(); i++) {
                        Cell cell = sheet.getCell(i, j);

                        // First row whole header  are ignored and considered as header title of column.
                        if (j == 0 && (i == 0 || i == 1 || i == 2 || i == 3 ||
                                i == 4 || i == 5 || i == 6 || i == 7
                                || i == 8 || i == 9 || i == 10 || i == 11 || i == 12)) {
                        } else {
                            switch (i) {
                                case 0:
                                    name = cell.getContents();
                                    break;
                                case 1:
                                    companyName = cell.getContents();
                                    break;
                                case 2:
                                    phone = cell.getContents();
                                    break;
                                case 3:
                                    // The alternate phone is stored upper-cased, in both the supplier and
                                    // customer imports.
                                    altPhone = cell.getContents().toUpperCase();
                                    break;
                                case 4:
                                    fax = cell.getContents();
                                    break;
                                case 5:
                                    email = cell.getContents();
                                    break;
                                case 6:
                                    addLine1 = cell.getContents();
                                    break;
                                case 7:
                                    addLine2 = cell.getContents();
                                    break;
                                case 8:
                                    city = cell.getContents();
                                    break;
                                case 9:
                                    state = cell.getContents();
                                    break;
                                case 10:
                                    pincode = cell.getContents();
                                    break;
                                case 11:
                                    country = cell.getContents();
                                    break;
                                case 12:
                                    // Column 12 is the last column read. Reaching it calls
                                    // insertSupplier with the thirteen values in the same order as
                                    // the sheet's columns, notes last.
                                    String notes = cell.getContents();
                                    try {
                                        // Unlike the item import, there is no check for an empty
                                        // name, so a blank row that spans 13 columns still calls
                                        // insertSupplier with empty strings.
                                        MainActivity.dc.insertSupplier(name, companyName, phone, altPhone, fax, email,
                                                addLine1, addLine2, city, state, pincode, country, notes);
                                    } catch (android.database.sqlite.SQLiteConstraintException ex) {
                                        // The first failing supplier ends the import with false,
                                        // and suppliers from earlier rows are left as passed on.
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
                // True here means every row was visited, even if the sheet had only its header
                // row.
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
        // The customer reader uses the widest layout, 19 columns, and follows the same control
        // flow as the supplier reader.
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
                    // Eighteen fields are reset for each row. notes, the nineteenth, is read only
                    // at column 18, where the row is passed on.
                    String name = "";
                    String companyName = "";
                    String phone = "";
                    String altPhone = "";
                    String fax = "";
                    String email = "";
                    String addLine1 = "";
                    String addLine2 = "";
                    String city = "";
                    String state = "";
                    String pincode = "";
                    String country = "";
                    String shippingAddLine1 = "";
                    String shippingAddLine2 = "";
                    String shippingCity = "";
                    String shippingState = "";
                    String shippingPincode = "";
                    String shippingCountry = "";

                    // Columns 0 to 18 are used, and row 0 is skipped for all of them. A sheet
                    // narrower than 19 columns passes no customer on, yet still returns true.
                    for (int i = 0; i < sheet.getColumns(); i++) {
                        Cell cell = sheet.getCell(i, j);

                        // First row whole header  are ignored and considered as header title of column.
                        if (j == 0 && (i == 0 || i == 1 || i == 2 || i == 3 ||
                                i == 4 || i == 5 || i == 6 || i == 7
                                || i == 8 || i == 9 || i == 10 || i == 11 || i == 12 || i == 13 || i == 14 || i == 15 || i == 16 || i == 17 || i == 18)) {
                        } else {

                            switch (i) {
                                case 0:
                                    name = cell.getContents();
                                    break;
                                case 1:
                                    companyName = cell.getContents();
                                    break;
                                case 2:
                                    phone = cell.getContents();
                                    break;
                                case 3:
                                    altPhone = cell.getContents().toUpperCase();
                                    break;
                                case 4:
                                    fax = cell.getContents();
                                    break;
                                case 5:
                                    email = cell.getContents();
                                    break;
                                case 6:
                                    addLine1 = cell.getContents();
                                    break;
                                case 7:
                                    addLine2 = cell.getContents();
                                    break;
                                case 8:
                                    city = cell.getContents();
                                    break;
                                case 9:
                                    state = cell.getContents();
                                    break;
                                case 10:
                                    pincode = cell.getContents();
                                    break;
                                case 11:
                                    country = cell.getContents();
                                    break;
                                case 12:
                                    shippingAddLine1 = cell.getContents();
                                    break;
                                case 13:
                                    shippingAddLine2 = cell.getContents();
                                    break;
                                case 14:
                                    shippingCity = cell.getContents();
                                    break;
                                case 15:
                                    shippingState = cell.getContents();
                                    break;
                                case 16:
                                    shippingPincode = cell.getContents();
                                    break;
                                case 17:
                                    shippingCountry = cell.getContents();
                                    break;
                                case 18:
                                    // Column 18 is the last column read, so every earlier field of
                                    // the row is already set when the call runs.
                                    String notes = cell.getContents();
                                    try {
                                        // notes is passed before shippingAddLine1 here, although its column
                                        // (18) is the last one. The argument list follows
                                        // insertCustomer's parameters, not the sheet layout.
                                        MainActivity.dc.insertCustomer(name, companyName, phone, altPhone, fax, email,
                                                addLine1, addLine2, city, state, pincode, country, notes, shippingAddLine1,
                                                shippingAddLine2, shippingCity, shippingState, shippingPincode, shippingCountry);
                                    } catch (android.database.sqlite.SQLiteConstraintException ex) {
                                        // The first failing customer stops the import. As in the
                                        // other readers, no rows are read after it.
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
                // Set only after all rows were visited without an early return.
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
        // Cash book entries use seven columns, 0 to 6. The control flow matches the other readers.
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
                    // Six fields are reset for each row. notes, the seventh, is read only at
                    // column 6, where the row is passed on.
                    String type = "";
                    String txnDate = "";
                    String amount = "";
                    String payerPayee = "";
                    String paymentMethod = "";
                    String category = "";

                    // The header skip also names column 7, which this reader does not use, so row
                    // 0 never reaches the call. A sheet with fewer than seven columns passes
                    // nothing on and still returns true.
                    for (int i = 0; i < sheet.getColumns(); i++) {
                        Cell cell = sheet.getCell(i, j);

                        // Columns 0-7 of the first row are the header titles and are skipped.
                        if (j == 0 && (i == 0 || i == 1 || i == 2 || i == 3 ||
                                i == 4 || i == 5 || i == 6 || i == 7)) {
                        } else {
                            switch (i) {
                                case 0:
                                    // type is passed exactly as written, with no case change. Only
                                    // payerPayee is upper-cased in this reader.
                                    type = cell.getContents();
                                    break;
                                case 1:
                                    // The date is kept as the cell's text, in whatever format the
                                    // sheet shows.
                                    txnDate = cell.getContents();
                                    break;
                                case 2:
                                    amount = cell.getContents();
                                    break;
                                case 3:
                                    // The payer or payee is upper-cased with the default locale
                                    // before insert.
                                    payerPayee = cell.getContents().toUpperCase();
                                    break;
                                case 4:
                                    paymentMethod = cell.getContents();
                                    break;
                                case 5:
                                    category = cell.getContents();
                                    break;
                                case 6:
                                    // Reaching column 6 passes the row on. For example, a row with
                                    // type, a date, 250, acme, cash, rent and a note calls
                                    // insertIncomeExpense with ACME as the payer or payee and 250
                                    // as text.
                                    String notes = cell.getContents();
                                    try {
                                        // amount is passed as raw cell text. No
                                        // number parsing or validation happens here.
                                        MainActivity.dc.insertIncomeExpense(type, txnDate, amount, payerPayee, paymentMethod, category, notes);
                                    } catch (android.database.sqlite.SQLiteConstraintException ex) {
                                        // A rejected entry ends the import with false. Entries
                                        // from earlier rows stay as passed on.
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
                // True means every row was visited without a failing call, not that any entry was
                // passed on.
                flag = true;
            } else {
                // Printed to System.out; on Android this shows in logcat together with the
                // resolved path.
                System.out.println("File does not Exists");
                System.out.println("Path " + inputWorkbook.getAbsoluteFile());
                flag = false;
            }
        } catch (BiffException e) {
            // jxl could not read the file as a workbook, so the reader reports false and
            // doInBackground passes that on to onPostExecute.
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }
}
