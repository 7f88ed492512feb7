/*
 * Screen for creating a new supplier or editing an existing one; the mode depends only on whether
 * the launching intent carries any extras. onCreate binds the form fields. For an edit it
 * pre-fills them from the stored row named by the "row_id" extra, and it attaches suggestion lists
 * to the city, state and country fields. The contact path (addFromContacts, then onActivityResult)
 * fills the same fields from a picked contact, querying each kind of contact data separately. The
 * Save menu item runs saveSupplier, which validates the name fields, then inserts or updates and
 * closes the screen only after a successful write.
 */
package in.dorberia.instantinventory;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

/**
 * Every form field is a plain view reference set once in onCreate; onActivityResult and
 * saveSupplier both read and write them directly, so they must not be used before onCreate has
 * run.
 */
public class AddSupplierActivity extends AppCompatActivity {
    private final static String TAG = "AddSupplierActivity";
    EditText supplierName, companyName, phone, altPhone, fax, emailEdtx, addLine1, addLine2, notesEdtx, pinCodeEdtx;
    AutoCompleteTextView cityEdtx, stateEdtx, countryEdtx;
    /**
     * Id of the record being edited, kept as the string from the "row_id" extra. It stays null for
     * a new supplier and is parsed to an int only in the update branch of saveSupplier.
     */
    private String rowID;
    /**
     * Request code that ties the contact picker's result back to onActivityResult, whose switch
     * ignores any other code.
     */
    public static final int PICK_CONTACT = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier_add);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Keeps the soft keyboard closed when the form first opens, even though a field may take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        InstantInventoryLiteApplication application = (InstantInventoryLiteApplication) getApplication();
        // The returned tracker is not kept by this activity.
        application.getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);

        supplierName = findViewById(R.id.supplierName);
        companyName = findViewById(R.id.supplierCompanyName);
        phone = findViewById(R.id.phoneEdtx);
        altPhone = findViewById(R.id.altPhoneEdtx);
        fax = findViewById(R.id.faxEdtx);
        emailEdtx = findViewById(R.id.emailEdtx);
        addLine1 = findViewById(R.id.addressLine1);
        addLine2 = findViewById(R.id.addressLine2);
        cityEdtx = (AutoCompleteTextView) findViewById(R.id.addressCity);
        stateEdtx = (AutoCompleteTextView) findViewById(R.id.addressState);
        pinCodeEdtx = findViewById(R.id.addressPincode);
        countryEdtx = (AutoCompleteTextView) findViewById(R.id.addressCountry);
        notesEdtx = findViewById(R.id.supplierNotes);

        // The presence of any extras switches to edit mode. saveSupplier repeats the same null
        // test, so a new supplier must be launched with no extras at all, or it would be treated
        // as an update.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            setTitle("Edit Supplier");
            // If the extras lack "row_id", rowID is null and every lookup below is made with a
            // null id.
            rowID = extras.getString("row_id");
            // Each field is filled by a separate single-column lookup for the same row, thirteen
            // calls in all.
            supplierName.setText(MainActivity.dc.getSupplierCustomerColumnInfo("name", rowID));
            companyName.setText(MainActivity.dc.getSupplierCustomerColumnInfo("company_name", rowID));
            phone.setText(MainActivity.dc.getSupplierCustomerColumnInfo("phone", rowID));
            altPhone.setText(MainActivity.dc.getSupplierCustomerColumnInfo("alt_phone", rowID));
            fax.setText(MainActivity.dc.getSupplierCustomerColumnInfo("fax", rowID));
            emailEdtx.setText(MainActivity.dc.getSupplierCustomerColumnInfo("email", rowID));
            addLine1.setText(MainActivity.dc.getSupplierCustomerColumnInfo("add_line1", rowID));
            addLine2.setText(MainActivity.dc.getSupplierCustomerColumnInfo("add_line2", rowID));
            cityEdtx.setText(MainActivity.dc.getSupplierCustomerColumnInfo("city", rowID));
            stateEdtx.setText(MainActivity.dc.getSupplierCustomerColumnInfo("state", rowID));
            pinCodeEdtx.setText(MainActivity.dc.getSupplierCustomerColumnInfo("pincode", rowID));
            countryEdtx.setText(MainActivity.dc.getSupplierCustomerColumnInfo("country", rowID));
            notesEdtx.setText(MainActivity.dc.getSupplierCustomerColumnInfo("notes", rowID));

        }
        // The list is copied into an array for ArrayAdapter. Suggestions drop down one per line as
        // the user types into the city field, and the state and country fields below work the same
        // way.
        String[] cities = MainActivity.dc.getCities().toArray(new String[MainActivity.dc.getCities().size()]);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_dropdown_item_1line, cities);
        cityEdtx.setAdapter(adapter);

        String[] states = MainActivity.dc.getStates().toArray(new String[MainActivity.dc.getStates().size()]);
        ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(this,android.R.layout.simple_dropdown_item_1line, states);
        stateEdtx.setAdapter(stateAdapter);

        String[] countries = MainActivity.dc.getCountries().toArray(new String[MainActivity.dc.getCountries().size()]);
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(this,android.R.layout.simple_dropdown_item_1line, countries);
        countryEdtx.setAdapter(countryAdapter);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so the analytics library records only the span
        // in which this screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Click handler wired from the layout, which is why it is public and takes a View. It opens
     * the system contact picker; the chosen contact comes back to onActivityResult under
     * PICK_CONTACT.
     */
    public void addFromContacts(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, PICK_CONTACT);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only PICK_CONTACT with RESULT_OK is handled; a cancelled pick leaves the form unchanged.
        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == RESULT_OK) {
                    // The outer try covers the main contact row, for example a null result intent
                    // or cursor. On failure it prints the trace and leaves the form as it was.
                    try {
                        Uri contactData = data.getData();
                        // With a null projection every contact column comes back, and only the
                        // first row is read.
                        Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
                        if (cursor.moveToFirst()) {
                            String contactId = cursor.getString(cursor.getColumnIndexOrThrow(
                                    ContactsContract.Contacts._ID));

                            // HAS_PHONE_NUMBER is read as text, where "1" means the contact has at
                            // least one phone row.
                            String hasPhone = cursor.getString(cursor.getColumnIndex(
                                    ContactsContract.Contacts.HAS_PHONE_NUMBER));

                            // Each data kind below (phone, email, company, address, notes) has its
                            // own try block. A failure in one is logged and the remaining kinds
                            // still fill in.
                            try {
                                if (hasPhone.equalsIgnoreCase("1")) {
                                    Cursor phones = getContentResolver().query(
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

                                    // Only the first phone row is used, and spaces are stripped,
                                    // so "98 765 43210" becomes "9876543210".
                                    phones.moveToFirst();
                                    String cNumber = phones.getString(phones.getColumnIndex
                                            (ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll(" ", "");
                                    phone.setText(cNumber);
                                    phones.close();
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "No phone number available  " + e.getMessage());
                            }

                            try {
                                // Email rows are matched by contact id through a selection
                                // argument, and only the first row's address fills the email
                                // field.
                                Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                        null,
                                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);

                                if (emails.moveToNext()) {
                                    String emailAddress = emails.getString(emails.getColumnIndex
                                            (ContactsContract.CommonDataKinds.Email.DATA));
                                    emailEdtx.setText(emailAddress);
                                }
                                emails.close();
                            } catch (Exception e) {
                                Log.e(TAG, "No email address available  " + e.getMessage());
                            }

                            try {
                                String company = null;
                                // Organization, postal and note rows all live in the shared Data
                                // table, so each of these queries filters by both contact id and
                                // MIME type.
                                String[] whereOrganizationParams = new String[]{contactId,
                                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};

                                Cursor companyNames = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                        null,
                                        ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?", whereOrganizationParams, null);

                                if (companyNames.moveToFirst()) {
                                    company = companyNames.getString(companyNames.getColumnIndex
                                            (ContactsContract.CommonDataKinds.Organization.DATA));
                                    companyName.setText(company);
                                }
                                companyNames.close();
                            } catch (Exception e) {
                                Log.e(TAG, "No organization available  " + e.getMessage());
                            }

                            try {
                                String[] whereAddressParams = new String[]{contactId,
                                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};

                                Cursor addressCur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                                        ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                                        whereAddressParams, null);

                                if (addressCur.moveToNext()) {
                                    String line1 = addressCur.getString(
                                            addressCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
                                    String line2 = addressCur.getString(
                                            addressCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                                    if(line1!=null)
                                       addLine1.setText(line1 + " " + line2);
                                    else
                                        addLine1.setText(line2);

                                    // City, region, postcode and country are copied unchanged from
                                    // the first postal row into their fields.
                                    String city = addressCur.getString(
                                            addressCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                                    cityEdtx.setText(city);

                                    String state = addressCur.getString(
                                            addressCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                                    stateEdtx.setText(state);

                                    String pinCode = addressCur.getString(
                                            addressCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                                    pinCodeEdtx.setText(pinCode);

                                    String country = addressCur.getString(
                                            addressCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                                    countryEdtx.setText(country);
                                }
                                addressCur.close();
                            } catch (Exception e) {
                                Log.e(TAG, "No address available  " + e.getMessage());
                            }


                            try {
                                String whereNote = ContactsContract.Data.CONTACT_ID +
                                        " = ? AND " + ContactsContract.Data.MIMETYPE +
                                        " = ?";

                                String[] whereNoteParams = new String[]{contactId,
                                        ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};

                                Cursor noteCur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                                        whereNote,
                                        whereNoteParams, null);

                                // Only the first note row is used, and it overwrites anything
                                // already typed in the notes field.
                                if (noteCur.moveToFirst()) {
                                    String note = noteCur.getString(
                                            noteCur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                                    notesEdtx.setText(note);
                                }
                                noteCur.close();
                            } catch (Exception e) {
                                Log.e(TAG, "No notes available  " + e.getMessage());
                            }

                            // The display name is read last from the first cursor, which is still
                            // open at this point, and it always replaces the supplier name field.
                            String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            supplierName.setText(displayName);
                        }
                        // Reached only when nothing above threw; a failure jumps to the outer
                        // catch before this close.
                        cursor.close();

                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Insert and update branches are the same except for the store call, the row id passed to
     * update and the success message. The name must be non-empty, and both name and company must
     * match a pattern of any number of ASCII letters, digits, spaces, underscores, hyphens and
     * slashes. So "Acme-Co/2" passes, "A&B" fails with an error on that field, and an empty
     * company passes. A failed check leaves the screen open, and any exception is only logged.
     */
    private void saveSupplier() {
        try {
            if(getIntent().getExtras() == null) {
                // The length check counts spaces, so a name made only of spaces passes here and
                // also matches the pattern.
                if (supplierName.getText().length() != 0) {
                    if (supplierName.getText().toString().matches("^[-a-zA-Z0-9 _ - / ]*")) {
                        if (companyName.getText().toString().matches("^[-a-zA-Z0-9 _ - / ]*")) {
                            MainActivity.dc.insertSupplier(
                                    supplierName.getText().toString(),
                                    companyName.getText().toString(),
                                    phone.getText().toString(),
                                    altPhone.getText().toString(),
                                    fax.getText().toString(),
                                    emailEdtx.getText().toString(),
                                    addLine1.getText().toString(),
                                    addLine2.getText().toString(),
                                    cityEdtx.getText().toString(),
                                    stateEdtx.getText().toString(),
                                    pinCodeEdtx.getText().toString(),
                                    countryEdtx.getText().toString(),
                                    notesEdtx.getText().toString()
                            );

                            // The screen finishes before the toast. The toast gets the application
                            // context rather than this activity, which is closing.
                            finish();
                            Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.supplierSuccessMsg));
                        } else {
                            // Errors are shown on the field itself, and only the first failing
                            // check in the chain is reported.
                            companyName.setError(getString(R.string.supplierSpecialCharError1));
                        }
                    } else {
                        supplierName.setError(getString(R.string.supplierSpecialCharError));
                    }
                } else {
                    supplierName.setError(getString(R.string.emptySupplierNameError));
                }
            } else {
                if (supplierName.getText().length() != 0) {
                    if (supplierName.getText().toString().matches("^[-a-zA-Z0-9 _ - / ]*")) {
                        if (companyName.getText().toString().matches("^[-a-zA-Z0-9 _ - / ]*")) {
                            // Integer.valueOf throws if rowID is null or not numeric. The outer
                            // catch logs that, nothing is saved and the screen stays open.
                            MainActivity.dc.updateSupplier(
                                    supplierName.getText().toString(),
                                    companyName.getText().toString(),
                                    phone.getText().toString(),
                                    altPhone.getText().toString(),
                                    fax.getText().toString(),
                                    emailEdtx.getText().toString(),
                                    addLine1.getText().toString(),
                                    addLine2.getText().toString(),
                                    cityEdtx.getText().toString(),
                                    stateEdtx.getText().toString(),
                                    pinCodeEdtx.getText().toString(),
                                    countryEdtx.getText().toString(),
                                    notesEdtx.getText().toString(),
                                    Integer.valueOf(rowID)
                            );

                            finish();
                            Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.supplierEditSuccessMsg));
                        } else {
                            companyName.setError(getString(R.string.supplierSpecialCharError1));
                        }
                    } else {
                        supplierName.setError(getString(R.string.supplierSpecialCharError));
                    }
                } else {
                    supplierName.setError(getString(R.string.emptySupplierNameError));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in saving supplier  " + e.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_add_supplier, menu);
        // Adds the save item from the menu resource to whatever the superclass contributes.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow acts like Back and discards unsaved input without asking.
            case android.R.id.home:
                onBackPressed();
                return true;
            // Returns true even when validation fails; the screen stays open because saveSupplier
            // calls finish only after a successful write.
            case R.id.itemSave:
                saveSupplier();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
