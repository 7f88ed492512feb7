/*
 * Lets the user add a new product or edit an existing one; the screen is in edit mode whenever the
 * launching intent carries any extras. onCreate fills the fields from those extras, from shared
 * preferences and from dropdown suggestion lists, and wires the camera, gallery and scanner
 * buttons. Their results all come back through onActivityResult. The Save menu item calls
 * saveProduct, which checks characters and pid uniqueness before inserting or updating. The image
 * travels between these steps through the "image_path" preference, and on API 24+ a captured
 * photo's path also waits in tempFilePath between takeImage and saveImage.
 */
package in.dorberia.instantinventory;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.analytics.GoogleAnalytics;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.DecimalDigitsInputFilter;
import in.dorberia.instantinventory.util.RealPathUtil;
import in.dorberia.instantinventory.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import static in.dorberia.instantinventory.services.InstantInventoryLiteApplication.from;
import static in.dorberia.instantinventory.util.Utils.getBooleanFalseFromSharedPreferences;
import static in.dorberia.instantinventory.util.Utils.getSeriesFromSharedPreferences;
import static in.dorberia.instantinventory.util.Utils.getStringFromSharedPreferences;
import static in.dorberia.instantinventory.util.Utils.getZeroStringFromSharedPreferences;
import static in.dorberia.instantinventory.util.Utils.setOnSharedPreference;
import static in.dorberia.instantinventory.util.Utils.showLowStockNotificationIfRequired;

public class AddActivity extends AppCompatActivity {

    /**
     * Request codes for camera capture and gallery selection. The scanner uses 0, so
     * onActivityResult tells the three apart only while these stay distinct from 0 and from each
     * other.
     */
    private static final int IMAGE_CAPTURE_CODE = 22;
    private static final int IMAGE_SELECT_CODE = 33;
    private EditText nameEt, pidEt, quantityEt, alertEt;
    private AutoCompleteTextView unitEt, locationEt;
    private EditText avgPriceEt;
    private AutoCompleteTextView categoryEt;
    private EditText userDefinedEt, userDefinedEt1;
    /**
     * Set only in edit mode from the "row_id" extra, and read only by the edit branch of
     * saveProduct; in add mode it stays 0 and is unused.
     */
    private long rowID;
    /**
     * Creation date as day/month/four-digit year, computed in each onCreate; only the add branch
     * of saveProduct stores it.
     */
    private String dateAdded;
    /**
     * Path of the temp file made by takeImage on API 24 and above; saveImage reads it back after
     * the camera returns. It stays null below API 24.
     */
    private String tempFilePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Keeps the soft keyboard closed when the screen opens, even though several edit fields
        // are present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //get the instance of the default tracker
        ((InstantInventoryLiteApplication) getApplication()).getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);


        nameEt = (EditText) findViewById(R.id.pName);
        pidEt = (EditText) findViewById(R.id.pId);
        quantityEt = (EditText) findViewById(R.id.pQuantity);
        alertEt = (EditText) findViewById(R.id.pAlert);
        unitEt=findViewById(R.id.editTextUnit);
        locationEt=(AutoCompleteTextView)findViewById(R.id.locationEdtx);
        avgPriceEt = (EditText) findViewById(R.id.avgPriceEdtx);
        categoryEt = (AutoCompleteTextView) findViewById(R.id.categoryEdtx);
        Button takeImageButton = (Button) findViewById(R.id.takePicture);
        Button browsePicture = (Button) findViewById(R.id.broswePicture);
        LinearLayout userDefinedLay = (LinearLayout) findViewById(R.id.userDefinedLay);
        LinearLayout userDefinedLay1 = (LinearLayout) findViewById(R.id.userDefinedLay1);
        TextView userDefinedtxt = (TextView) findViewById(R.id.userDefinedTxt);
        TextView userDefinedtxt1 = (TextView) findViewById(R.id.userDefinedTxt1);
        userDefinedEt = (EditText) findViewById(R.id.userDefinedEdtx);
        userDefinedEt1 = (EditText) findViewById(R.id.userDefinedEdtx1);

//--------------------custom fields and auto-populated product id------------------
        boolean isModuleEnabled = getBooleanFalseFromSharedPreferences(from(this), "custom_field");
        // Each custom field row is shown only when its preference is on, and its label gets " :"
        // appended. saveProduct still reads both fields' text either way, so a hidden field saves
        // empty text in add mode or the extras' value in edit mode.
        if (isModuleEnabled) {
            userDefinedLay.setVisibility(View.VISIBLE);
            String custom_field_label = getStringFromSharedPreferences(from(this), "custom_field_label");
            userDefinedtxt.setText(custom_field_label + " :");
        } else {
            userDefinedLay.setVisibility(View.GONE);
        }

        boolean isModuleEnabled1 = getBooleanFalseFromSharedPreferences(from(this), "custom_field1");
        if (isModuleEnabled1) {
            userDefinedLay1.setVisibility(View.VISIBLE);
            String custom_field1_label = getStringFromSharedPreferences(from(this), "custom_field1_label");
            userDefinedtxt1.setText(custom_field1_label + " :");
        } else {
            userDefinedLay1.setVisibility(View.GONE);
        }

        // Pre-fills the pid with the stored series value. saveProduct advances that value after a
        // successful insert. In edit mode the pid from the extras below replaces it, and a pending
        // search result replaces both.
        boolean isAutoPopulatePidSelected = getBooleanFalseFromSharedPreferences(from(this), "auto_populate_pid");
        if (isAutoPopulatePidSelected) {
            String autoPopulateValue = getSeriesFromSharedPreferences(from(this), "auto_populate_pid_value");
            pidEt.setText(autoPopulateValue);
        }
//--------------------------------------------------------------------------------

        @SuppressLint("SimpleDateFormat") final SimpleDateFormat localDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        dateAdded = localDateFormat.format(new Date());
        Bundle extras = getIntent().getExtras();
        // Any extras at all switch the screen to edit mode; saveProduct makes the same null check
        // to choose between insert and update.
        if (extras != null) {
            setTitle("Edit Product");

            // Bundle.getLong returns 0 when "row_id" is missing, so an intent without that key
            // edits row 0.
            rowID = extras.getLong("row_id");
            nameEt.setText(extras.getString("name"));
            pidEt.setText(extras.getString("pid"));
            quantityEt.setText(extras.getString("quantity"));
            alertEt.setText(extras.getString("alertme"));
            unitEt.setText(extras.getString("itemunit"));
            locationEt.setText(extras.getString("location"));
            avgPriceEt.setText(extras.getString("avgPrice"));
            categoryEt.setText(extras.getString("category"));
            userDefinedEt.setText(extras.getString("extra1"));
            userDefinedEt1.setText(extras.getString("extra2"));

//--------------------------product image path-------------------------
            try {

                // Looks up the image currently stored for the edited row so the seeding below has
                // a value to write.
                String imagePath = MainActivity.dc.getImagePath(rowID);
                // Seeds the shared image path with the product's current image, so saving without
                // a new picture writes the same path back. A recreated screen keeps the image
                // chosen before. If the lookup throws, the preference keeps whatever it held before.
                if (savedInstanceState == null)
                    setOnSharedPreference(from(this), "image_path", imagePath);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        // When enabled, the price field takes decimal numbers, and the filter is built from the
        // stored digit count. That stored value must parse as an int, or Integer.parseInt throws
        // here.
        if (Utils.getBooleanFalseFromSharedPreferences(this, "price_decimal_points")) {
            avgPriceEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            avgPriceEt.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(99,Integer.parseInt(getZeroStringFromSharedPreferences(this, "price_decimal_points_value")))});
        }

        // Same decimal setup for quantity, driven by its own pair of preferences.
        if (Utils.getBooleanFalseFromSharedPreferences(this, "quantity_decimal_points")) {
            quantityEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            quantityEt.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(99,Integer.parseInt(getZeroStringFromSharedPreferences(this, "quantity_decimal_points_value")))});
        }
        //---------------------------from search-------------------------------------------

        boolean isLaunchFromSearch = getBooleanFalseFromSharedPreferences(from(this), "from_search");

        // Runs after the extras are applied, so a pid passed on from a search overrides both the
        // auto-populated and the edited pid. The flag and value are cleared at once so a later
        // opening of this screen does not reuse them.
        if (isLaunchFromSearch) {
            String pidDetected=getStringFromSharedPreferences(from(this),"from_search_value");
            pidEt.setText(pidDetected);
            setOnSharedPreference(from(this),"from_search",false);
            setOnSharedPreference(from(this),"from_search_value","");
        }

        //--------------------------------location field-------------------------------------------
        String[] locationsLy = new String[MainActivity.dc.getInventoryLocations().size()];
        // List.toArray fills the pre-sized array. The lists only feed dropdown suggestions; the
        // user can still type any location, category or unit.
        locationsLy = MainActivity.dc.getInventoryLocations().toArray(locationsLy);
        ArrayAdapter locationsAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, locationsLy);
        locationEt.setAdapter(locationsAdapter);

        //--------------------------------category field-------------------------------------------
        String[] categoriesLy = new String[MainActivity.dc.getCategories().size()];
        categoriesLy = MainActivity.dc.getCategories().toArray(categoriesLy);
        ArrayAdapter categoriesAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, categoriesLy);
        categoryEt.setAdapter(categoriesAdapter);
        //---------------------------itemUnit field-----------------------------------------------------
        String[] itemUnitLy = new String[MainActivity.dc.getItemUnit().size()];
        itemUnitLy = MainActivity.dc.getItemUnit().toArray(itemUnitLy);
        ArrayAdapter itemunitAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, itemUnitLy);
        unitEt.setAdapter(itemunitAdapter);
        //----------------------------------camera on click listener--------------------------
        takeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeImage(IMAGE_CAPTURE_CODE);
            }
        });
        //----------------------------------choose image from gallery on click listener--------------------------
        browsePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileChooserForProduct();
            }
        });
        //--    ------                  Qrcode                 ---------------------------------------------
        Button scanButton = findViewById(R.id.buttonScan);

        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // setPackage limits the scan intent to one scanner app. If no installed
                    // activity matches, startActivityForResult throws, and the catch offers to
                    // install the app. A scan result comes back with request code 0.
                    Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                    intent.setPackage("com.srowen.bs.android");
                    intent.putExtra("com.google.zxing.client.android.SCAN.SCAN_MODE", "QR_CODE_MODE");
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddActivity.this);

                    builder.setIcon(R.drawable.ic_launcher);
                    builder.setTitle(getString(R.string.scanErrorTitle));
                    builder.setMessage(getString(R.string.scanErrorMsg));
                    builder.setPositiveButton(getString(R.string.button_install), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Opens the scanner's store listing; if nothing can handle the market
                            // URI, a toast is shown instead.
                            Uri marketUri = Uri.parse("market://details?id=com.srowen.bs.android");
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                            try {
                                startActivity(marketIntent);
                            } catch (Exception e) {
                                Utils.toast(from(AddActivity.this), getString(R.string.noGooglePlay));
                            }

                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel_btn), null);
                    builder.show();
                }

            }
        });
    }

    //-----------------------------google Analytics code----------------------------------------
    @Override
    protected void onStart() {
        super.onStart();

        // Start and stop reports are paired with onStart and onStop so screen time is tracked per
        // visible period.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    // take image
    public void takeImage(int imageCode) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Below API 24 the camera writes to one fixed file on external storage through a file
            // URI. From API 24 file URIs cannot be handed to other apps, so a fresh temp file in
            // the app's pictures directory is shared through FileProvider under the authority
            // package name plus ".provider".
            if (Build.VERSION.SDK_INT < 24) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + File.separator + "/InstantInventory/myFile.jpeg")));
            } else {
                // createTempFile adds a unique part between "myFile" and ".jpeg", so each capture
                // on API 24+ gets its own file.
                File tempFile = File.createTempFile("myFile", ".jpeg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                tempFilePath = tempFile.getPath();

                Uri photoURI = FileProvider.getUriForFile(from(this), from(this).getPackageName() + ".provider", tempFile);

                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            }
            intent.putExtra("android.intent.extra.screenOrientation", 90);
            startActivityForResult(intent, imageCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveImage(String manual_name) {
        // Each character from the listed set becomes an underscore; for example pid "A/B:1" gives
        // "A_B_1". The cleaned name is used only on the API-below-24 branch.
        manual_name = manual_name.replaceAll("[|?*<\":>+\\[\\]/']", "_");
        try {
            String imagePath = "";
            if (Build.VERSION.SDK_INT < 24) {
                File imagesDir = new File(Environment.getExternalStorageDirectory() + "/InstantInventory/ProductImages");
                // mkdir creates only the ProductImages directory itself, under the
                // InstantInventory directory that takeImage's fixed output path also uses.
                if (!imagesDir.exists()) {
                    imagesDir.mkdir();
                }

                File from = new File(Environment.getExternalStorageDirectory() + File.separator + "/InstantInventory/myFile.jpeg");
                File to = new File(Environment.getExternalStorageDirectory() + File.separator + "InstantInventory" + File.separator + "ProductImages" + File.separator + manual_name + ".jpeg");
                // Moves the fixed capture file to ProductImages under the cleaned pid, so pid
                // "A/1" ends up as "A_1.jpeg".
                from.renameTo(to);
                imagePath = Environment.getExternalStorageDirectory() + File.separator + "InstantInventory" + File.separator + "ProductImages" + File.separator + manual_name + ".jpeg";
            }else {
                // On API 24+ the photo stays in the temp file the camera wrote, and its path is
                // used as is; manual_name plays no part.
                imagePath = tempFilePath;
            }

            // "image_path" carries the chosen image from capture or gallery to saveProduct, which
            // reads it back when the product is written.
            setOnSharedPreference(from(this), "image_path", imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // camera, gallery and scanner results
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each case acts only on RESULT_OK, so a cancelled camera, chooser or scan leaves the
        // fields and image_path unchanged.
        switch (requestCode) {
            case IMAGE_CAPTURE_CODE:
                if (resultCode == RESULT_OK) {
                    // The pid text is taken as it stands when the camera returns, untrimmed, to
                    // name the stored file below API 24.
                    saveImage(pidEt.getText().toString());
                }
                break;
            case IMAGE_SELECT_CODE:
                if (resultCode == RESULT_OK) {
                    getFileURI(data, this);
                }
                break;
            case 0:
                //QRcode data insert inside textview
                if (resultCode == RESULT_OK) {
                    // The scanned text replaces whatever pid was typed before.
                    String contents = data.getStringExtra("SCAN_RESULT");
                    pidEt.setText(contents);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showFileChooserForProduct() {
        // Asks any app for an openable image of any image type, wrapped in a chooser. If no app
        // can answer, the ActivityNotFoundException is caught and a toast is shown.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);


        try {
            startActivityForResult(
                    Intent.createChooser(intent, getString(R.string.selectImage)),
                    IMAGE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            Utils.toast(getApplicationContext(), getString(R.string.noAppsAvailable));
        }
    }

    /**
     * Returns true only after an insert or update has been issued. Every rejection, whether for
     * invalid characters or a duplicate pid, shows a toast or dialog and returns false. Empty name
     * and pid are ruled out by the caller, not here.
     */
    private boolean saveProduct() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            // Checked trimmed, as it is stored.
            String product_strid = pidEt.getText().toString().trim();
            // matches() must cover the whole text. The name may hold only letters, digits, spaces,
            // hyphens, underscores, slashes and commas. "Blue pen, 5mm" passes and "Pen's" fails,
            // which shows specialCharsMsg1. The check runs on untrimmed text, and the trimmed text
            // is stored.
            if(nameEt.getText().toString().matches("^[-a-zA-Z0-9 _ - / , ]*")){
            // The pid allows letters, digits, spaces, hyphens, underscores, slashes and
            // backslashes, but no comma. "AB-12/3" passes and "AB,12" fails, which shows
            // specialCharsMsg.
            if(product_strid.matches("^[-a-zA-Z0-9 _ - / \\\\ ]*")){
            Cursor rs = MainActivity.dc.getpid(product_strid);
            boolean stringnotpresent = true;
            String name_from_pid = null;
            // Looks for a row whose pid equals the trimmed pid exactly and stops at the first one.
            // Since equals is case-sensitive, "ab1" does not count as a clash with "AB1". When a
            // clash is found, name_from_pid holds that product's name for the dialog.
            while (rs.moveToNext()) {

                String P_ID = rs.getString(rs.getColumnIndex("pid"));

                name_from_pid = rs.getString(rs.getColumnIndex("name"));
                if (P_ID.equals(product_strid)) {
                    stringnotpresent = false;
                    break;
                } else {
                    stringnotpresent = true;
                }
            }
            rs.close();
            // Empty quantity is stored as "0" and empty alert as "-1". Non-empty values are passed
            // untrimmed.
            String _quantity = "0";
            String _alert = "-1";
            if (!quantityEt.getText().toString().isEmpty())
                _quantity = quantityEt.getText().toString();
            if (!alertEt.getText().toString().isEmpty())
                _alert = alertEt.getText().toString();

            if (stringnotpresent) {
                String imagePath = getStringFromSharedPreferences(from(this), "image_path");

                // dateAdded goes in only here; updates never pass it.
                MainActivity.dc.insertProduct(nameEt.getText().toString().trim(), pidEt.getText().toString().trim(), _quantity, _alert,locationEt.getText().toString(),categoryEt.getText().toString(), userDefinedEt.getText().toString(), userDefinedEt1.getText().toString(), dateAdded, avgPriceEt.getText().toString(),unitEt.getText().toString(),imagePath);

                boolean isAutoPopulatePidSelected = getBooleanFalseFromSharedPreferences(from(this), "auto_populate_pid");
                if (isAutoPopulatePidSelected) {
                    String newPopulatedPid = "";

                    try {
                        String autoPopulateValue = getSeriesFromSharedPreferences(from(this), "auto_populate_pid_value");
                        // Advances the series while keeping its width. "0099" has length 4, so the
                        // format becomes "%04d" and 100 is stored as "0100". Width is only a
                        // minimum, so "999" becomes "1000". If the value does not parse as an int,
                        // the exception is logged and the series is stored as empty text.
                        int orderLen = autoPopulateValue.length();
                        int increasedValue = Integer.parseInt(autoPopulateValue) + 1;
                        newPopulatedPid = String.format(String.format("%%0%dd", orderLen), increasedValue);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setOnSharedPreference(from(this), "auto_populate_pid_value", newPopulatedPid);
                }

                return true;
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setIcon(R.drawable.ic_launcher);
                builder.setTitle(getString(R.string.inputErrorTitle));
                // The dialog names both the clashing pid and the product that already uses it.
                builder.setMessage(getString(R.string.productExists, product_strid, name_from_pid));

                builder.setPositiveButton(R.string.errorButton, null);
                builder.show();
                return false;
            }
            }else{ Utils.toast(getApplicationContext(), getString(R.string.specialCharsMsg)); return false; }
            }else{ Utils.toast(getApplicationContext(), getString(R.string.specialCharsMsg1)); return false; }
        } else {
            String product_strid = pidEt.getText().toString().trim();
            if(nameEt.getText().toString().matches("^[-a-zA-Z0-9 _ - / , ]*")){
            if(product_strid.matches("^[-a-zA-Z0-9 _ - / \\\\ ]*")){
            // Edit mode runs the same exact-match loop on the rows from checkUniquePid, which also
            // receives this product's rowID.
            Cursor rs = MainActivity.dc.checkUniquePid(product_strid, rowID);
            boolean stringnotpresent = true;
            String name_from_pid = null;
            while (rs.moveToNext()) {

                String P_ID = rs.getString(rs.getColumnIndex("pid"));

                name_from_pid = rs.getString(rs.getColumnIndex("name"));
                if (P_ID.equals(product_strid)) {
                    stringnotpresent = false;
                    break;
                } else {
                    stringnotpresent = true;
                }
            }
            rs.close();
            String _quantity = "0";
            String _alert = "-1";
            if (!quantityEt.getText().toString().isEmpty())
                _quantity = quantityEt.getText().toString();
            if (!alertEt.getText().toString().isEmpty())
                _alert = alertEt.getText().toString();

            if (stringnotpresent) {
                String imagePath = getStringFromSharedPreferences(from(this), "image_path");
                MainActivity.dc.updateProduct(rowID, nameEt.getText().toString().trim(), pidEt.getText().toString().trim(),_quantity, _alert, locationEt.getText().toString(),categoryEt.getText().toString(), userDefinedEt.getText().toString(), userDefinedEt1.getText().toString(), avgPriceEt.getText().toString(),unitEt.getText().toString(),imagePath);
                // After each successful edit, the mail status of this row is set to 0. The long
                // rowID is narrowed to int for that call.
                MainActivity.dc.updateMailStatus((int) rowID, 0);
                return true;
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setIcon(R.drawable.ic_launcher);
                builder.setTitle(getString(R.string.inputErrorTitle));
                builder.setMessage(getString(R.string.productExists, product_strid, name_from_pid));

                builder.setPositiveButton(R.string.errorButton, null);
                builder.show();
                return false;
            }
            }else{ Utils.toast(getApplicationContext(), getString(R.string.specialCharsMsg)); return false; }
            }else{ Utils.toast(getApplicationContext(), getString(R.string.specialCharsMsg1)); return false; }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the menu that provides the itemSave action handled below.
        getMenuInflater().inflate(R.menu.activity_add_supplier, menu);

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home arrow enabled in onCreate leaves like Back, without saving; onDestroy then
        // clears image_path.
        if (menuItem.getItemId() == android.R.id.home) {

            onBackPressed();
            return true;
        }

        switch (menuItem.getItemId()) {
            case R.id.itemSave:
                // Any exception thrown while saving is only logged, and the screen stays open. The
                // item is still reported as handled.
                try {
                    // Name and pid are checked for emptiness here because the character checks in
                    // saveProduct accept empty text.
                    if (nameEt.getText().length() != 0 && pidEt.getText().length() != 0) {
                        // The screen closes only when saveProduct returns true. Invalid characters
                        // or a duplicate pid leave it open with the user's input intact.
                        if (saveProduct()) {
                            finish();
                            Utils.toast(from(this), getString(R.string.productSaved));
                            // Runs after every successful save so a newly entered or lowered
                            // quantity can raise the low-stock notification.
                            showLowStockNotificationIfRequired(from(this));
                        }
                    } else {
                        // Shown when the name or pid is empty. The length check is on untrimmed
                        // text, so a pid of only spaces passes here and reaches saveProduct as an
                        // empty trimmed pid.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        builder.setIcon(R.drawable.ic_launcher);
                        builder.setTitle(R.string.errorTitle);
                        builder.setMessage(R.string.errorMessage);

                        builder.setPositiveButton(R.string.errorButton, null);
                        builder.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
        }

        // Menu items other than home and save go to the default handling.
        return super.onOptionsItemSelected(menuItem);
    }

    private void getFileURI(Intent data, Context mContext){
        Uri selectedImageUri = data.getData();
        try{
            // Resolves the chosen content URI to a file path through RealPathUtil. If no existing
            // file is found, or the lookup throws, the previous image_path is kept.
            String real = RealPathUtil.getRealPath(mContext, selectedImageUri);
            // only an existing local file is kept as the product image
            if (real != null) {
                File file = new File(real);
                if (file.exists()) {
                    setOnSharedPreference(from(this), "image_path", real);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared image path so the next add or edit screen does not pick up this
        // product's image; a screen recreated for a configuration change keeps it.
        if (!isChangingConfigurations())
            setOnSharedPreference(from(this), "image_path", "");
    }
}
