/*
 * Screen that creates a new customer record or edits an existing one, depending on whether the
 * launching intent carries any extras. In edit mode onCreate loads each column for the row id from
 * MainActivity.dc into the form and reveals the shipping section; in add mode that section is
 * revealed only when the user taps the add-shipping link. A contacts picker can prefill the
 * billing fields: addFromContacts starts it, and onActivityResult reads the picked contact and its
 * related data rows. The save menu item runs saveCustomer, which checks the name fields, then
 * inserts or updates through MainActivity.dc and closes the screen. rowID, set only in edit mode,
 * links the load in onCreate to the update in saveCustomer.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

public class AddCustomerActivity extends AppCompatActivity {

    /**
     * Passed with the picker intent in addFromContacts; onActivityResult matches on it to know the
     * result came from the contacts picker.
     */
    public static final int PICK_CONTACT = 1; //request code for picking a contact
    private static final String TAG = AddCustomerActivity.class.getSimpleName();
    /**
     * Key of the record being edited, read from the "row_id" extra in onCreate. It stays null in
     * add mode and is parsed with Integer.valueOf only on the update path of saveCustomer.
     */
    private String rowID;
    // Declare variable for add customer
    EditText supplierName, companyName, phone, altPhone, fax, emailEdtx, addLine1, addLine2, pinCodeEdtx, notesEdtx;
    EditText shippingAddLine1, shippingAddLine2, shippingPinCodeEdtx;
    /**
     * These fields get suggestion adapters built from the stored city, state and country lists at
     * the end of onCreate; the billing and shipping field of each kind share one adapter.
     */
    AutoCompleteTextView cityEdtx, stateEdtx, countryEdtx, shippingCityEdtx, shippingStateEdtx, shippingCountryEdtx;
    CheckBox copyBillingShipping;
    /**
     * Groups whose visibility showShippingAddress switches; addShippingAddLayout holds the link,
     * and the rest hold the shipping label, the copy checkbox and the shipping address rows.
     */
    LinearLayout addShippingAddLayout, shippingAdressLbl, copyBillingShippingLayout, shippingAddLine1Layout, shippingAddLine2Layout, shippingAddCityStateLayout, shippingAddPinCodeCountryLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_add);

        ActionBar actionBar = getSupportActionBar();
        // Taps on the Up arrow arrive as android.R.id.home in onOptionsItemSelected, which maps
        // them to onBackPressed.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // for google analytics
        ((InstantInventoryLiteApplication) getApplication()).getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);

        //add layout
        supplierName = (EditText) findViewById(R.id.supplierName);
        companyName = (EditText) findViewById(R.id.supplierCompanyName);
        phone = (EditText) findViewById(R.id.phoneEdtx);
        altPhone = (EditText) findViewById(R.id.altPhoneEdtx);
        fax = (EditText) findViewById(R.id.faxEdtx);
        emailEdtx = (EditText) findViewById(R.id.emailEdtx);
        addLine1 = (EditText) findViewById(R.id.addressLine1);
        addLine2 = (EditText) findViewById(R.id.addressLine2);
        cityEdtx = (AutoCompleteTextView) findViewById(R.id.addressCity);
        stateEdtx = (AutoCompleteTextView) findViewById(R.id.addressState);
        pinCodeEdtx = (EditText) findViewById(R.id.addressPincode);
        countryEdtx = (AutoCompleteTextView) findViewById(R.id.addressCountry);



        // These shipping views are the ones the copy checkbox listener below fills from the
        // billing fields or clears.
        shippingAddLine1 = (EditText) findViewById(R.id.shippingAddressLine1);
        shippingAddLine2 = (EditText) findViewById(R.id.shippingAddressLine2);
        shippingCityEdtx = (AutoCompleteTextView) findViewById(R.id.shippingAddressCity);
        shippingStateEdtx = (AutoCompleteTextView) findViewById(R.id.shippingAddressState);
        shippingPinCodeEdtx = (EditText) findViewById(R.id.shippingAddressPincode);
        shippingCountryEdtx = (AutoCompleteTextView) findViewById(R.id.shippingAddressCountry);
        notesEdtx = (EditText) findViewById(R.id.supplierNotes);
        copyBillingShipping = (CheckBox) findViewById(R.id.copyAddress);
        addShippingAddLayout = (LinearLayout) findViewById(R.id.addShippingAddLayout);
        shippingAdressLbl = (LinearLayout) findViewById(R.id.shippingAdressLbl);
        copyBillingShippingLayout = (LinearLayout) findViewById(R.id.copyAddressLayout);
        shippingAddLine1Layout = (LinearLayout) findViewById(R.id.shippingAddLine1Layout);
        shippingAddLine2Layout = (LinearLayout) findViewById(R.id.shippingAddLine2Layout);
        shippingAddCityStateLayout = (LinearLayout) findViewById(R.id.shippingAddCityStateLayout);
        shippingAddPinCodeCountryLayout = (LinearLayout) findViewById(R.id.shippingAddPinCodeCountryLayout);

        // Get the message from the intent
        Intent intent = getIntent();
        // Any extras at all switch the screen into edit mode. saveCustomer repeats the same null
        // test to choose update over insert, so the two checks must stay in step.
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            setTitle("Edit Customer");
            // Shipping fields are shown at once when editing, so stored shipping values are
            // visible without tapping the link.
            showShippingAddress();
            rowID = bundle.getString("row_id");
            // One lookup per column, each keyed by rowID. A new form field needs a load line here
            // as well as an argument in both the insert and the update call in saveCustomer.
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
            shippingAddLine1.setText(MainActivity.dc.getSupplierCustomerColumnInfo("shipping_add_line1", rowID));
            shippingAddLine2.setText(MainActivity.dc.getSupplierCustomerColumnInfo("shipping_add_line2", rowID));
            shippingCityEdtx.setText(MainActivity.dc.getSupplierCustomerColumnInfo("shipping_city", rowID));
            shippingStateEdtx.setText(MainActivity.dc.getSupplierCustomerColumnInfo("shipping_state", rowID));
            shippingPinCodeEdtx.setText(MainActivity.dc.getSupplierCustomerColumnInfo("shipping_pincode", rowID));
            shippingCountryEdtx.setText(MainActivity.dc.getSupplierCustomerColumnInfo("shipping_country", rowID));
            notesEdtx.setText(MainActivity.dc.getSupplierCustomerColumnInfo("notes", rowID));
        }
        // Copies a snapshot of the billing fields at the moment the box is checked; later edits to
        // the billing address are not mirrored. Unchecking clears all six shipping fields,
        // including anything typed there after the copy.
        copyBillingShipping.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // copy billing address to shipping address when checked
                if (isChecked) {
                    shippingAddLine1.setText(addLine1.getText().toString());
                    shippingAddLine2.setText(addLine2.getText().toString());
                    shippingCityEdtx.setText(cityEdtx.getText().toString());
                    shippingStateEdtx.setText(stateEdtx.getText().toString());
                    shippingPinCodeEdtx.setText(pinCodeEdtx.getText().toString());
                    shippingCountryEdtx.setText(countryEdtx.getText().toString());
                } else {
                    shippingAddLine1.setText("");
                    shippingAddLine2.setText("");
                    shippingCityEdtx.setText("");
                    shippingStateEdtx.setText("");
                    shippingPinCodeEdtx.setText("");
                    shippingCountryEdtx.setText("");
                }

            }
        });

        // getCities() is called once for the list and again for its size, so the array is sized
        // exactly. For example, three stored cities give new String[3], which toArray fills in
        // place.
        String[] cities = MainActivity.dc.getCities().toArray(new String[MainActivity.dc.getCities().size()]);
        // Each suggestion shows as a single dropdown line; the adapter's filter narrows the list
        // as the user types into the field.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, cities);
        cityEdtx.setAdapter(adapter);
        shippingCityEdtx.setAdapter(adapter);

        String[] stateValue = MainActivity.dc.getStates().toArray(new String[MainActivity.dc.getStates().size()]);
        ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, stateValue);
        stateEdtx.setAdapter(stateAdapter);
        shippingStateEdtx.setAdapter(stateAdapter);

        String[] countryValue = MainActivity.dc.getCountries().toArray(new String[MainActivity.dc.getCountries().size()]);
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, countryValue);
        countryEdtx.setAdapter(countryAdapter);
        shippingCountryEdtx.setAdapter(countryAdapter);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics can time how long this screen is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Closes the visible period opened by reportActivityStart in onStart.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    //This method will call when add contact button will clicked
    public void addFromContacts(View view) {
        // Set the request code to pick a contact
        Intent in = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // The pick comes back to onActivityResult with PICK_CONTACT as the request code.
        startActivityForResult(in, PICK_CONTACT);
    }

    //This method will call when add shipping address link will clicked
    public void addShippingAddress(View view) {
        showShippingAddress();
    }

    /**
     * Only changes visibility, swapping the link for the shipping label, checkbox and four address
     * rows. Calling it again has no further effect, and field contents are left as they are.
     */
    private void showShippingAddress() {
        addShippingAddLayout.setVisibility(View.GONE);
        shippingAdressLbl.setVisibility(View.VISIBLE);
        copyBillingShippingLayout.setVisibility(View.VISIBLE);
        shippingAddLine1Layout.setVisibility(View.VISIBLE);
        shippingAddLine2Layout.setVisibility(View.VISIBLE);
        shippingAddCityStateLayout.setVisibility(View.VISIBLE);
        shippingAddPinCodeCountryLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only PICK_CONTACT is handled. A cancelled pick fails the RESULT_OK test and leaves the
        // form unchanged.
        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    // get the contact database
                    try {
                        // The returned URI names one contact; the query with a null projection
                        // returns all of its columns, and the first row is read for the id, the
                        // phone flag and the display name.
                        Uri contactUri = data.getData();
                        // query the contact database
                        Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
                        // move to first row
                        if (cursor.moveToFirst()) {

                            // get contact ID
                            String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                            // HAS_PHONE_NUMBER is read as text, and "1" marks a contact with at
                            // least one number, so the phone query below runs only then.
                            String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                            // Phone, email, organization, address and notes each sit in their own
                            // try, so a failure in one lookup is logged and the later ones still
                            // fill their fields.
                            try {
                                // get phone number
                                if (hasPhone.equalsIgnoreCase("1")) {
                                    // Phone rows are matched by contact id and only the first row
                                    // is used; its "data1" column holds the number. Spaces are
                                    // stripped, so "98 765 43210" becomes "9876543210".
                                    Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                                    phones.moveToFirst();
                                    String cNumber = phones.getString(phones.getColumnIndex("data1"));
                                    cNumber = cNumber.replaceAll(" ", "");
                                    phone.setText(cNumber);
                                    phones.close();

                                }
                            } catch (Exception e) {
                                Log.e(TAG, "No phone number available  " + e.getMessage());
                            }
                            // Get email address

                            try {
                                // Email rows are matched by contact id. The loop breaks after its
                                // first pass, so only the first address is used; with no rows the
                                // email field keeps its text.
                                Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
                                while (emails.moveToNext()) {
                                    // only the first email address is used
                                    String emailAddress = emails.getString(
                                            emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
                                    emailEdtx.setText(emailAddress);
                                    break;

                                }

                                emails.close();
                            } catch (Exception e) {
                                Log.e(TAG, "No email address available  " + e.getMessage());
                            }

                            // get organization (company name)
                            try {
                                // The generic Data table holds every kind of detail row, so it is
                                // filtered by contact id and by the organization mimetype; the
                                // first matching row's DATA column becomes the company name.
                                String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                                String[] orgWhereParams = new String[]{contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
                                Cursor orgCur = getContentResolver().query(
                                        ContactsContract.Data.CONTENT_URI, null,
                                        orgWhere,
                                        orgWhereParams,
                                        null);
                                if (orgCur.moveToFirst()) {
                                    String orgName = orgCur.getString(
                                            orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));

                                    companyName.setText(orgName);
                                }
                                orgCur.close();
                            } catch (Exception e) {
                                Log.e(TAG, "No organization available  " + e.getMessage());
                            }

                            // get address data
                            try {
                                // Same Data-table filter, this time for the structured postal
                                // mimetype; only the first address row is read, and it fills the
                                // billing fields only, never the shipping ones.
                                String postWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                                String[] postWhereParams = new String[]{contactId, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
                                Cursor addrCur = getContentResolver().query(
                                        ContactsContract.Data.CONTENT_URI, null,
                                        postWhere,
                                        postWhereParams,
                                        null);
                                // If there are hits from fields
                                if (addrCur.moveToNext()) {

                                    // PO box and street are joined with a space when a PO box
                                    // exists, so "12" and "Main Rd" give "12 Main Rd"; otherwise
                                    // the street alone is used.
                                    String ads = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
                                    String ads2 = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                                    if (ads != null) {
                                        addLine1.setText(ads + " " + ads2);
                                    } else {

                                        addLine1.setText(ads2);
                                    }
                                    String city = addrCur.getString(
                                            addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                                    cityEdtx.setText(city);
                                    String state = addrCur.getString(
                                            addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                                    stateEdtx.setText(state);
                                    String postCode = addrCur.getString(
                                            addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                                    pinCodeEdtx.setText(postCode);
                                    String country = addrCur.getString(
                                            addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                                    countryEdtx.setText(country);
                                }
                                addrCur.close();
                            } catch (Exception e) {
                                Log.e(TAG, "No address available  " + e.getMessage());
                            }
                            // Get notes (column: DATA1 "vnd.android.cursor.item/note")
                            try {


                                // Notes come from the Data table filtered by the note mimetype;
                                // the first matching row's NOTE column fills the notes field.
                                String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                                String[] whereParams = new String[]{contactId, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
                                Cursor noteCur = getContentResolver().query(
                                        ContactsContract.Data.CONTENT_URI, null,
                                        where,
                                        whereParams,
                                        null);
                                if (noteCur.moveToFirst()) {
                                    String note = noteCur.getString(
                                            noteCur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                                    notesEdtx.setText(note);
                                }
                                noteCur.close();
                            } catch (Exception e) {
                                Log.e(TAG, "No notes available  " + e.getMessage());
                            }
                            // Get name and add
                            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            // The display name comes from the outer contact cursor after all
                            // detail lookups, and it replaces whatever name was already typed.
                            supplierName.setText(name);

                        }
                        // The outer cursor is closed only after every nested lookup has finished
                        // reading the contact id from it.
                        cursor.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
        }
    }

    /**
     * Checks run in a fixed order: name not empty, name characters, company characters. The first
     * check that fails sets an error on that field and nothing is saved. The same checks are
     * written out twice, once for insert and once for update.
     */
    private void saveCustomer() {

        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                if (supplierName.getText().length() != 0) {

                    // matches needs the whole text to fit. Allowed are letters, digits, space,
                    // hyphen, underscore and slash, so "North/South Co_1" passes, while "A&B" or
                    // "Pvt. Ltd" fail on the ampersand or the period.
                    if (supplierName.getText().toString().matches("^[-a-zA-Z0-9 _ - / ]*")) {
                        // The * in the pattern lets an empty company name pass, so only the
                        // customer name is required.
                        if (companyName.getText().toString().matches("^[-a-zA-Z0-9 _ - / ]*")) {

                            //insert in customer table
                            MainActivity.dc.insertCustomer(supplierName.getText().toString(), companyName.getText().toString(), phone.getText().toString(), altPhone.getText().toString(), fax.getText().toString(), emailEdtx.getText().toString(), addLine1.getText().toString(), addLine2.getText().toString(), cityEdtx.getText().toString(), stateEdtx.getText().toString(), pinCodeEdtx.getText().toString(), countryEdtx.getText().toString(), notesEdtx.getText().toString(), shippingAddLine1.getText().toString(), shippingAddLine2.getText().toString(), shippingCityEdtx.getText().toString(), shippingStateEdtx.getText().toString(), shippingPinCodeEdtx.getText().toString(), shippingCountryEdtx.getText().toString());
                            // The activity is finished before the toast is shown; the toast uses
                            // the application context, so it still appears after this screen
                            // closes.
                            finish();
                            Utils.toast(InstantInventoryLiteApplication.from(AddCustomerActivity.this), getString(R.string.customerSuccessMsg));
                        } else {
                            companyName.setError(getString(R.string.supplierSpecialCharError1));
                        }
                    } else {
                        supplierName.setError(getString(R.string.customerSpecialCharError));
                    }
                } else {
                    supplierName.setError(getString(R.string.emptycustomerNameError));
                }
            } else {

                if (supplierName.getText().length() != 0) {

                    if (supplierName.getText().toString().matches("^[-a-zA-Z0-9 _ - / ]*")) {
                        if (companyName.getText().toString().matches("^[-a-zA-Z0-9 _ - / ]*")) {

                            // rowID is parsed here; a value that is not a number throws, the outer
                            // catch logs it, and the screen stays open without saving.
                            MainActivity.dc.updateCustomer(supplierName.getText().toString(), companyName.getText().toString(), phone.getText().toString(), altPhone.getText().toString(), fax.getText().toString(), emailEdtx.getText().toString(), addLine1.getText().toString(), addLine2.getText().toString(), cityEdtx.getText().toString(), stateEdtx.getText().toString(), pinCodeEdtx.getText().toString(), countryEdtx.getText().toString(), notesEdtx.getText().toString(), shippingAddLine1.getText().toString(), shippingAddLine2.getText().toString(), shippingCityEdtx.getText().toString(), shippingStateEdtx.getText().toString(), shippingPinCodeEdtx.getText().toString(), shippingCountryEdtx.getText().toString(), Integer.valueOf(rowID));
                            finish();
                            // Same order as on the insert path: close the screen, then confirm
                            // with the edit message.
                            Utils.toast(InstantInventoryLiteApplication.from(AddCustomerActivity.this), getString(R.string.customerEditSuccessMsg));
                        } else {
                            companyName.setError(getString(R.string.supplierSpecialCharError1));
                        }
                    } else {
                        supplierName.setError(getString(R.string.customerSpecialCharError));
                    }
                } else {
                    supplierName.setError(getString(R.string.emptycustomerNameError));
                }

            }
        } catch (Exception e) {
            // Any failure in validation or in the database call ends here. It is only logged, and
            // the form stays open with no message to the user.
            Log.e(TAG, "Error in saving customer  " + e.getMessage());
        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies itemSave, which onOptionsItemSelected routes to saveCustomer.
        getMenuInflater().inflate(R.menu.activity_add_supplier, menu);
        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.itemSave:

                // Returns true even when validation fails; the user then sees the field error and
                // the screen stays open.
                saveCustomer();
                return true;

            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                // Any other item falls through to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }


}
