package in.dorberia.instantinventory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a database that ships prebuilt in the assets folder. onCreate and onUpgrade do nothing, so
 * the schema comes only from the copied file.
 */
public class ProDatabaseConnector extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "inventorypro.db";
	private static final int DATABASE_VERSION = 1;
	private static final String PURCHASE_DETAILS = "purchase_details";
	private final Context myContext;
	public SQLiteDatabase db;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public ProDatabaseConnector(Context context) {

		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.myContext = context;
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * 
	 * */

	public void createDataBase() throws IOException {
		boolean dbExist = doesDatabaseExist(myContext);
		if (dbExist) {
			// database already exists, just open it
			this.getWritableDatabase();
		} else {
			// Creates the empty database file and its folder so copyDataBase can open that path
			// for writing. The copy then overwrites the file.
			this.getReadableDatabase();
			try {
				// On API levels above 27 the helper's connection is closed first, so it does not
				// stay attached to the empty file being replaced.
				if (Build.VERSION.SDK_INT > 27) {
					this.close();
				}
				copyDataBase();
			} catch (IOException e) {
				// Any copy failure becomes an Error, which callers catching IOException or
				// Exception do not intercept.
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private static boolean doesDatabaseExist(Context context) {
		File dbFile = context.getDatabasePath(DATABASE_NAME);
		return dbFile.exists();
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 */

	private void copyDataBase() throws IOException {

		// Open your local db as the input stream
		InputStream fileInStream = myContext.getAssets().open(DATABASE_NAME);

		// Path to the just created empty db
		String outFileName = myContext.getDatabasePath(DATABASE_NAME).getPath();

		// Open the empty db as the output stream
		OutputStream fileOutStream = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] bufIn = new byte[1024];
		int length;
		// read returns -1 at end of stream. Each chunk is at most 1024 bytes.
		while ((length = fileInStream.read(bufIn)) > 0) {
			fileOutStream.write(bufIn, 0, length);
		}

		// Close the streams
		fileOutStream.flush();
		fileOutStream.close();
		fileInStream.close();
	}

	/**
	 * Every method that uses db needs this to have succeeded first. On failure the exception is
	 * only logged and db keeps its previous value.
	 */
	public void openDataBase() throws SQLException {
		// Open the database
		try {
			String mPath = myContext.getDatabasePath(DATABASE_NAME).getPath();

			db = SQLiteDatabase.openDatabase(mPath, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			Log.i("DB Open Exception  ", e.getMessage());
		}
	}

	/**
	 * Removes every purchase row, then VACUUM rebuilds the file to release the freed pages. SQLite
	 * refuses VACUUM inside an open transaction.
	 */
	public void clearTables() {
		db.delete(PURCHASE_DETAILS, null, null);
		db.execSQL("VACUUM");
	}

	/**
	 * Inserts a purchase record
	 */
	public void insertPurchaseDetails(String companyId, String notificationId, String orderId, String subDetails, String productId,
			String purchaseTime, String purchaseState, String purchaseToken, String fullJson,
			String developerPayload) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("company_id", companyId);
		initialValues.put("notification_id", notificationId);
		initialValues.put("order_id", orderId);
		// The subDetails argument is stored in the package_name column.
		initialValues.put("package_name", subDetails);
		initialValues.put("product_id", productId);
		initialValues.put("purchase_time", purchaseTime);
		initialValues.put("purchase_state", purchaseState);
		initialValues.put("purchase_token", purchaseToken);
		initialValues.put("full_json", fullJson);
		initialValues.put("developer_payload", developerPayload);
		db.insert(PURCHASE_DETAILS, null, initialValues);
	}

	/**
	 * Returns only rows whose sync_status is 0. The caller owns the cursor and must close it.
	 */
	public Cursor getUnsyncedPurchaseDetails() {
		String query = "SELECT _id,company_id,order_id,product_id,purchase_time,purchase_state,purchase_token FROM purchase_details WHERE sync_status = 0;";
		return db.rawQuery(query, null);
	}

	public void updateSyncStatus(long id){
		ContentValues initialValues = new ContentValues();
		initialValues.put("sync_status", 1);
		// Marks one row as synced (1), so it drops out of getUnsyncedPurchaseDetails.
		db.update("purchase_details", initialValues, "_id = " + id, null);
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

	}

}
