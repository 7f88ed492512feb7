/*
 * Copies four bundled sample spreadsheets from the app assets into an InstantInventory folder in
 * external storage, on a background thread. The constructor chooses and creates the folder.
 * doInBackground then runs the four copy methods in order, and each one streams a single asset
 * into a file of the same name.
 */
package in.dorberia.instantinventory;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopySample extends AsyncTask<String, Void, Boolean> {

    private AssetManager assetManager;
    File sdCard;

    public CopySample(Context context, AssetManager manager) {
        assetManager = manager;
        // Below API 24 the folder sits under the external storage root; from API 24 it sits under
        // the first app media directory from getExternalMediaDirs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            sdCard = new File(Environment.getExternalStorageDirectory() + "/InstantInventory/");
        } else {
            sdCard = new File(context.getExternalMediaDirs()[0] + "/InstantInventory/");
        }
        // mkdir creates only the InstantInventory level, so its parent must already exist.
        if (!sdCard.exists()) {
            sdCard.mkdir();
        }
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // An IOException from one copy skips the copies after it and is only logged; the task
        // returns true in every case.
        try {
            copyInventoryItemFile();
            copyInventoryMovementFile();
            copyCustomerFile();
            copySupplierFile();
        } catch (IOException e) {
            Log.e("Copy failed", "Error copying Sample file");
        }
        return true;
    }

    /**
     * Streams the asset in 1024-byte chunks until read returns -1, and the finally block closes
     * both streams whether or not the loop threw. The other three copy methods follow the same
     * steps with their own file names.
     */
    private void copyInventoryItemFile() throws IOException {
        InputStream in = assetManager.open("InventoryItem_Sample.xls");
        OutputStream out = new FileOutputStream(new File(sdCard, "InventoryItem_Sample.xls"));

        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

        } catch (Exception e) {
            // Errors in the copy loop are printed and not rethrown, so only open and close
            // failures reach doInBackground.
            e.printStackTrace();
        } finally {
            in.close();
            out.flush();
            out.close();
        }
    }

    private void copyInventoryMovementFile() throws IOException {
        InputStream in = assetManager.open("InventoryMovement_Sample.xls");
        OutputStream out = new FileOutputStream(new File(sdCard, "InventoryMovement_Sample.xls"));

        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            in.close();
            out.flush();
            out.close();
        }
    }

    private void copySupplierFile() throws IOException {
        InputStream in = assetManager.open("Suppliers_Sample.xls");
        OutputStream out = new FileOutputStream(new File(sdCard, "Suppliers_Sample.xls"));

        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            in.close();
            out.flush();
            out.close();
        }
    }

    private void copyCustomerFile() throws IOException {
        InputStream in = assetManager.open("Customers_Sample.xls");
        OutputStream out = new FileOutputStream(new File(sdCard, "Customers_Sample.xls"));

        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            in.close();
            out.flush();
            out.close();
        }
    }

    @Override
    protected void onPostExecute(final Boolean success) {
    }
}
