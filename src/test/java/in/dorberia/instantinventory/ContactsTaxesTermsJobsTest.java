/*
 * Drives the supplier, customer, tax and term screens as a user would, then checks both the views
 * and the rows the database connector holds. Each test opens a screen, acts on it, drains the main
 * looper so posted work has run, and reads columns back by the contact's id, which it looks up
 * from the contact's name. Suppliers are stored under the category "IN" and customers under "OUT".
 * So names() with one category also checks that a save or a delete touched only that kind.
 * PhoneContacts answers the contact queries the add-supplier screen makes after a phone contact is
 * picked.
 */
package in.dorberia.instantinventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import in.dorberia.instantinventory.testing.AppTestCase;

/** Jobs 13 to 18: suppliers, customers, tax slabs and terms, run from their screens. */
public class ContactsTaxesTermsJobsTest extends AppTestCase {

	/**
	 * Idles after the click so that work the click posts to the main looper, such as a dialog or a
	 * list refresh, has run before the caller asserts on it.
	 */
	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	/**
	 * Reads one column of the contact row with that id as a string; comparing it with what was
	 * typed or picked shows what the save wrote.
	 */
	private static String col(String column, String id) {
		return MainActivity.dc.getSupplierCustomerColumnInfo(column, id);
	}

	/**
	 * The id found here serves both for col() and as the "row_id" extra that opens an add screen
	 * filled from an existing row.
	 */
	private static String idOf(String name) {
		return MainActivity.dc.getSupplierIDFromName("_id", name);
	}

	/**
	 * An empty result after a delete shows the row is gone, and a one-name result after an edit
	 * shows the edit rewrote the row instead of adding a second one.
	 */
	private static List<String> names(String category) {
		return MainActivity.dc.getBuyerSellerNamesForAdd(new String[]{category});
	}

	/**
	 * Every field but the name, phone and email is left empty, so a test can start from a list
	 * that already holds one row.
	 */
	private static void addSupplier(String name, String phone, String email) {
		MainActivity.dc.insertSupplier(name, "", phone, "", "", email, "", "", "", "", "", "", "");
	}

	/** The list's row at a position, laid out by its own adapter. */
	private static View row(ListView list, int position) {
		// Passing null as the view to reuse makes the adapter build the row afresh, so its text
		// can be read even before the ListView has laid out any children.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void supplierIsAddedFromAPickedContactAndEdited() {
		// Every contacts query the add screen makes now lands in PhoneContacts, which knows only
		// contact 7.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		menu(start(SupplierListActivity.class), R.id.itemAdd);
		AddSupplierActivity add = next(AddSupplierActivity.class);
		((ViewGroup) add.findViewById(R.id.supplierName).getParent()).getChildAt(0).performClick();
		// The click above went to the first child of the layout holding the name field, the pick
		// control; it started the picker for a result, whose intent is read here.
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Contact 7 comes back as the pick's result, and the screen reads its name, phone, email,
		// company, address and note from PhoneContacts.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		menu(add, R.id.itemSave);

		assertTrue(add.isFinishing());
		String id = idOf("Acme Tools");
		assertEquals("IN", col("category", id));
		// PhoneContacts gives the phone as "98 765 4321"; the saved "987654321" shows the spaces
		// are dropped on the way in.
		assertEquals("987654321", col("phone", id));
		assertEquals("sales@acme.example", col("email", id));
		assertEquals("Acme Ltd", col("company_name", id));
		assertEquals("1 Mill Road", col("add_line1", id));
		assertEquals("Leeds", col("city", id));
		assertEquals("LS1", col("pincode", id));
		assertEquals("Call before noon", col("notes", id));

		// The "row_id" extra opens the form filled from the stored row, as the city check on the
		// next line confirms.
		AddSupplierActivity edit = start(AddSupplierActivity.class,
				new Intent(app(), AddSupplierActivity.class).putExtra("row_id", id));
		assertEquals("Leeds", text(edit, R.id.addressCity));
		type(edit, R.id.supplierCompanyName, "Acme Group");
		menu(edit, R.id.itemSave);
		assertTrue(edit.isFinishing());
		assertEquals("Acme Group", col("company_name", id));
		// There is still a single name under "IN", so saving the edit updated the row rather than
		// inserting a new one.
		assertEquals(List.of("Acme Tools"), names("IN"));
	}

	@Test
	public void supplierListDialsTextsMailsShowsDetailsAndDeletes() {
		addSupplier("Bolt Co", "5551234", "bolt@example.com");
		SupplierListActivity list = start(SupplierListActivity.class);
		ListView rows = list.findViewById(R.id.supplier_list_view);
		View row = row(rows, 0);
		assertEquals("Bolt Co", text(row, R.id.supplierName));

		// Each contact button on the row starts its own intent, and the intents are taken off the
		// application in the order they were started.
		row.findViewById(R.id.phone).performClick();
		Intent dial = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5551234", dial.getDataString());
		row.findViewById(R.id.sms).performClick();
		assertEquals("smsto:5551234", shadowOf(app()).getNextStartedActivity().getDataString());
		row.findViewById(R.id.email).performClick();
		// The mail button wraps an ACTION_SEND in a chooser, so the send intent is taken out of
		// the chooser's EXTRA_INTENT.
		Intent mail = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("bolt@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// Export needs a subscription.
		menu(list, 1);
		assertEquals(list.getString(R.string.noSubscribtion), toast());
		assertNull(dialog());

		// Tapping a row fills the details panel inside the same activity instead of opening a new
		// screen.
		tap(rows, 0);
		View details = list.findViewById(R.id.supplier_list_details_fragment_container);
		assertEquals(View.VISIBLE, details.getVisibility());
		assertEquals("Bolt Co", text(details, R.id.supplierName));
		assertEquals("bolt@example.com", text(details, R.id.supplierEmail));
		click(details, R.id.buttonSupplierEdit);
		assertEquals(idOf("Bolt Co"), shadowOf(app()).getNextStartedActivity().getStringExtra("row_id"));

		// Delete asks first. Only the positive button removes the row, hides the details panel and
		// empties the adapter.
		click(details, R.id.buttonSupplierDelete);
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(names("IN").isEmpty());
		assertEquals(View.GONE, details.getVisibility());
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	public void customerIsAddedWithACopiedShippingAddressAndEdited() {
		// The add-customer form reuses the supplier field ids for the fields the two kinds share.
		menu(start(CustomerListActivity.class), R.id.itemAdd);
		AddCustomerActivity add = next(AddCustomerActivity.class);
		View form = add.getWindow().getDecorView();
		type(form, R.id.supplierName, "Ann Lee");
		type(form, R.id.addressLine1, "2 High St");
		type(form, R.id.addressCity, "York");
		// The shipping fields stay hidden until the add-shipping layout is clicked.
		assertFalse(form.findViewById(R.id.shippingAddressLine1).isShown());
		click(form, R.id.addShippingAddLayout);
		assertTrue(form.findViewById(R.id.shippingAddressLine1).isShown());
		((CheckBox) form.findViewById(R.id.copyAddress)).setChecked(true);
		assertEquals("York", text(form, R.id.shippingAddressCity));
		type(form, R.id.shippingAddressLine1, "9 Dock Lane");
		menu(add, R.id.itemSave);

		assertTrue(add.isFinishing());
		String id = idOf("Ann Lee");
		assertEquals("OUT", col("category", id));
		assertEquals("2 High St", col("add_line1", id));
		assertEquals("9 Dock Lane", col("shipping_add_line1", id));
		assertEquals("York", col("shipping_city", id));

		AddCustomerActivity edit = start(AddCustomerActivity.class,
				new Intent(app(), AddCustomerActivity.class).putExtra("row_id", id));
		form = edit.getWindow().getDecorView();
		// With shipping data stored, the edit form opens with the shipping section already shown
		// and filled.
		assertTrue(form.findViewById(R.id.shippingAddressLine1).isShown());
		assertEquals("9 Dock Lane", text(form, R.id.shippingAddressLine1));
		type(form, R.id.shippingAddressPincode, "YO1 7AA");
		menu(edit, R.id.itemSave);
		assertEquals("YO1 7AA", col("shipping_pincode", id));
		assertEquals(List.of("Ann Lee"), names("OUT"));
	}

	@Test
	public void customerListShowsDetailsExportsAndDeletes() throws Exception {
		// Exporting needs a subscription, so one is set up before the list opens.
		subscribe();
		MainActivity.dc.insertCustomer("Ann Lee", "", "", "", "", "", "Café, 2 High St", "", "York", "", "", "", "",
				"9 Dock Lane", "", "Hull", "", "", "");
		addSupplier("Bolt Co", "", "");
		CustomerListActivity list = start(CustomerListActivity.class);
		ListView rows = list.findViewById(R.id.supplier_list_view);
		// The supplier added above is left out, so the customer list shows only the one "OUT" row
		// of the two contacts.
		assertEquals(1, rows.getAdapter().getCount());
		tap(rows, 0);
		View details = list.findViewById(R.id.customer_list_details_fragment_container);
		assertEquals("Ann Lee", text(details, R.id.supplierName));
		assertEquals("Hull", text(details, R.id.shippingCity));

		menu(list, 1);
		File xls = saveReportAs("customers");
		try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls))) {
			HSSFSheet sheet = book.getSheet("Customer List");
			assertEquals(2, sheet.getPhysicalNumberOfRows());
			assertEquals(list.getString(R.string.shippingAddCity), sheet.getRow(0).getCell(14).getStringCellValue());
			assertEquals("Ann Lee", sheet.getRow(1).getCell(0).getStringCellValue());
			assertEquals("Café, 2 High St", sheet.getRow(1).getCell(6).getStringCellValue());
			assertEquals("Hull", sheet.getRow(1).getCell(14).getStringCellValue());
		}

		click(details, R.id.buttonSupplierDelete);
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(names("OUT").isEmpty());
		// Deleting the customer leaves the supplier untouched.
		assertEquals(List.of("Bolt Co"), names("IN"));
		assertEquals(0, rows.getAdapter().getCount());
	}

	/** Rule: a contact is deleted even when the user leaves its details before the delete ends. */
	@Test
	public void aContactDeletedAsTheUserLeavesItsDetailsIsGone() {
		addSupplier("Bolt Co", "", "");
		MainActivity.dc.insertCustomer("Ann Lee", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
		// CustomerListActivity is a SupplierListActivity, so one loop runs the same steps on both
		// lists, each holding one contact.
		for (Class<? extends SupplierListActivity> screen : List.of(SupplierListActivity.class, CustomerListActivity.class)) {
			ActivityController<? extends SupplierListActivity> controller = Robolectric.buildActivity(screen).setup();
			SupplierListActivity list = controller.get();
			tap(list.findViewById(R.id.supplier_list_view), 0);
			click(list.getWindow().getDecorView(), R.id.buttonSupplierDelete);
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs just one task queued by the confirm and then tears the screen down, so the
			// activity is destroyed while the delete is under way. The idle afterwards lets
			// whatever is still queued finish.
			shadowOf(Looper.getMainLooper()).runOneTask();
			controller.pause().stop().destroy();
			idle();
		}
		assertTrue(names("IN").isEmpty() && names("OUT").isEmpty());
	}

	@Test
	public void taxSlabIsAddedEditedAndDeleted() {
		// Drawer position 12 opens the tax screen from the supplier list.
		drawer(start(SupplierListActivity.class), 12);
		TaxActivity tax = next(TaxActivity.class);
		menu(tax, R.id.itemAdd);
		AlertDialog add = dialog();
		type(add.getWindow().getDecorView(), R.id.taxDescEdtx, "VAT");
		type(add.getWindow().getDecorView(), R.id.taxPercentEdtx, "12.5");
		click(add.getWindow().getDecorView(), R.id.okButton);
		// OK closes the dialog once both fields are valid; the row then shows the description and
		// the stored percent is 12.5.
		assertFalse(add.isShowing());
		ListView rows = tax.findViewById(R.id.taxList);
		assertEquals("VAT", text(row(rows, 0), R.id.taxDesc));
		assertEquals(12.5f, MainActivity.dc.getTaxPercent("VAT"), 0);

		// Tapping a row reopens the dialog filled with that slab, so OK saves over it. The
		// laid-out child then shows the new percent as "5".
		tap(rows, 0);
		View edit = dialog().getWindow().getDecorView();
		assertEquals("VAT", text(edit, R.id.taxDescEdtx));
		type(edit, R.id.taxPercentEdtx, "5");
		click(edit, R.id.okButton);
		assertEquals(5f, MainActivity.dc.getTaxPercent("VAT"), 0);
		assertEquals("5", text(rows.getChildAt(0), R.id.taxPercent));

		// Calls the long-click listener directly. It returns true, having handled the press, and
		// opens an options list whose item 0 leads to the delete confirmation.
		assertTrue(rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, 0), 0, 0));
		choose(0);
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(MainActivity.dc.getTaxList().isEmpty());
		assertEquals(tax.getString(R.string.taxDeleted), toast());
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	public void termIsAddedEditedAndDeleted() {
		// Drawer position 13 opens the terms screen, which reuses the tax list's view ids for its
		// list and rows.
		drawer(start(CustomerListActivity.class), 13);
		TermsActivity terms = next(TermsActivity.class);
		menu(terms, R.id.itemAdd);
		type(dialog().getWindow().getDecorView(), R.id.termDescEdtx, "Net 30");
		click(dialog().getWindow().getDecorView(), R.id.okButton);
		ListView rows = terms.findViewById(R.id.taxList);
		// getTermList() gives ids, and the first is kept to read the description back after the
		// edit.
		String id = MainActivity.dc.getTermList().get(0);
		assertEquals("Net 30", text(row(rows, 0), R.id.taxDesc));

		tap(rows, 0);
		type(dialog().getWindow().getDecorView(), R.id.termDescEdtx, "Net 45");
		click(dialog().getWindow().getDecorView(), R.id.okButton);
		// The edit keeps the same id, which now reads "Net 45".
		assertEquals("Net 45", MainActivity.dc.getTermColumnInfo("term_desc", id));
		assertEquals("Net 45", text(rows.getChildAt(0), R.id.taxDesc));

		assertTrue(rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, 0), 0, 0));
		// The shadow exposes the options dialog's title and items, so item 0 can be checked to be
		// the delete entry before it is clicked.
		ShadowAlertDialog options = shadowOf(dialog());
		assertEquals(terms.getString(R.string.termOptions), options.getTitle().toString());
		assertEquals(terms.getString(R.string.deleteTerm), options.getItems()[0].toString());
		options.clickOnItem(0);
		idle();
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(MainActivity.dc.getTermList().isEmpty());
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	public void supplierAndCustomerNamesAreRequiredAndPlain() {
		AddSupplierActivity supplier = start(AddSupplierActivity.class);
		View form = supplier.getWindow().getDecorView();
		EditText name = form.findViewById(R.id.supplierName);
		EditText company = form.findViewById(R.id.supplierCompanyName);
		// Saving the empty form sets the empty-name error on the field and stores nothing.
		menu(supplier, R.id.itemSave);
		assertEquals(supplier.getString(R.string.emptySupplierNameError), name.getError().toString());
		// A name with an apostrophe is refused with the special-character error.
		name.setText("O'Hara");
		menu(supplier, R.id.itemSave);
		assertEquals(supplier.getString(R.string.supplierSpecialCharError), name.getError().toString());
		// Digits, spaces, hyphens, slashes and underscores pass in a supplier name. This save
		// therefore fails only on the ampersand in the company name, which gets its own error on
		// the company field.
		name.setText("Unit-4 / North_2");
		company.setText("Smith & Sons");
		menu(supplier, R.id.itemSave);
		assertEquals(supplier.getString(R.string.supplierSpecialCharError1), company.getError().toString());
		assertFalse(supplier.isFinishing());
		assertTrue(names("IN").isEmpty());
		// An empty company name passes, and only now is the supplier stored and the form closed.
		company.setText("");
		menu(supplier, R.id.itemSave);
		assertTrue(supplier.isFinishing());
		assertEquals(List.of("Unit-4 / North_2"), names("IN"));

		AddCustomerActivity customer = start(AddCustomerActivity.class);
		name = customer.findViewById(R.id.supplierName);
		menu(customer, R.id.itemSave);
		assertEquals(customer.getString(R.string.emptycustomerNameError), name.getError().toString());
		// A letter outside plain ASCII is refused in a customer name.
		name.setText("Zoë");
		menu(customer, R.id.itemSave);
		assertEquals(customer.getString(R.string.customerSpecialCharError), name.getError().toString());
		assertFalse(customer.isFinishing());
		assertTrue(names("OUT").isEmpty());
	}

	@Test
	public void supplierListShowsOnlySuppliersByNameOrAll() {
		// Zed goes in first, so the order asserted below comes from sorting by name, not from
		// insertion.
		addSupplier("Zed", "", "");
		addSupplier("Abe", "", "");
		MainActivity.dc.insertCustomer("Cat", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
		SupplierListActivity list = start(SupplierListActivity.class);
		ListView rows = list.findViewById(R.id.supplier_list_view);
		// Two rows, because the customer "Cat" is left out of the supplier list.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("Abe", text(row(rows, 0), R.id.supplierName));
		assertEquals("Zed", text(row(rows, 1), R.id.supplierName));

		menu(list, R.id.itemSearch);
		assertTrue(list.findViewById(R.id.supplier_customer_list_filter).isShown());
		AutoCompleteTextView filter = list.findViewById(R.id.productNameEdtx);
		// Text typed without picking a suggestion is no choice: showTransactions shows the error
		// toast and the list keeps both rows.
		filter.setText("Zed");
		assertFalse(((CheckBox) list.findViewById(R.id.allProducts)).isChecked());
		click(list.getWindow().getDecorView(), R.id.showTransactions);
		assertEquals(list.getString(R.string.selectSellerNameError), toast());
		assertEquals(2, rows.getAdapter().getCount());

		// Picking the suggestion selects the supplier, and showTransactions then narrows the list
		// to that one row.
		pick(filter, "Zed");
		click(list.getWindow().getDecorView(), R.id.showTransactions);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Zed", text(row(rows, 0), R.id.supplierName));
	}

	@Test
	public void taxAndTermNeedTheirTextAndThePercentTakesThreeDigitsAndTwoDecimals() {
		TaxActivity tax = start(TaxActivity.class);
		menu(tax, R.id.itemAdd);
		View form = dialog().getWindow().getDecorView();
		EditText percent = form.findViewById(R.id.taxPercentEdtx);
		// Appends one character at a time, as typing does, so the field's input rule applies to
		// each. 1, 2 and 3 are kept and 4 is dropped as a fourth digit before the point. The
		// point, 5 and 6 are kept and 7 is dropped as a third decimal, leaving "123.56".
		for (char c : "1234.567".toCharArray()) {
			percent.append(String.valueOf(c));
		}
		assertEquals("123.56", percent.getText().toString());
		click(form, R.id.okButton);
		// The description is checked before the percent, so its toast comes first even though a
		// percent is present.
		assertEquals(tax.getString(R.string.emptyTaxDesc), toast());
		type(form, R.id.taxDescEdtx, "GST");
		percent.setText("");
		click(form, R.id.okButton);
		// With the percent empty, a toast shows, the dialog stays open and no slab is stored.
		assertEquals(tax.getString(R.string.emptyTaxPercent), toast());
		assertTrue(dialog().isShowing());
		assertTrue(MainActivity.dc.getTaxList().isEmpty());
		percent.setText("18");
		click(form, R.id.okButton);
		// getTaxes("tax_percent") returns the column as strings, so the value is parsed before
		// comparing.
		assertEquals(18f, Float.parseFloat(MainActivity.dc.getTaxes("tax_percent").get(0)), 0);
		assertEquals(18f, MainActivity.dc.getTaxPercent("GST"), 0);
		// A description with no stored slab gives a percent of 0.
		assertEquals(0f, MainActivity.dc.getTaxPercent("None"), 0);

		TermsActivity terms = start(TermsActivity.class);
		menu(terms, R.id.itemAdd);
		// OK with an empty description keeps the terms dialog open and stores nothing.
		click(dialog().getWindow().getDecorView(), R.id.okButton);
		assertEquals(terms.getString(R.string.emptyTermDesc), toast());
		assertTrue(dialog().isShowing());
		assertTrue(MainActivity.dc.getTermList().isEmpty());
	}

	/** A phone's contacts: one contact, 7, with a phone, a mail address, a company, an address and a note. */
	public static class PhoneContacts extends ContentProvider {

		/**
		 * Returning true reports the provider as loaded, so its queries are served.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Chooses the answer by the request alone. Any path under /contacts/ gets contact 7
			// with a phone flag of 1 and the name "Acme Tools". The phone and email paths get one
			// data1 value each, other data queries are told apart by their second selection
			// argument, and anything left gets the note.
			String path = uri.getPath();
			if (path.startsWith("/contacts/")) {
				return cursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER,
						ContactsContract.Contacts.DISPLAY_NAME}, "7", "1", "Acme Tools");
			}
			if (path.equals("/data/phones") || path.equals("/data/emails")) {
				return cursor(new String[]{"data1"}, path.endsWith("phones") ? "98 765 4321" : "sales@acme.example");
			}
			// The second selection argument is compared with the MIME type of each data kind,
			// giving the company here and the postal address next.
			if (Organization.CONTENT_ITEM_TYPE.equals(args[1])) {
				return cursor(new String[]{Organization.DATA}, "Acme Ltd");
			}
			if (StructuredPostal.CONTENT_ITEM_TYPE.equals(args[1])) {
				// POBOX is null, and the street, city, region, postcode and country follow; the
				// supplier test checks the street, city and postcode.
				return cursor(new String[]{StructuredPostal.POBOX, StructuredPostal.STREET, StructuredPostal.CITY,
						StructuredPostal.REGION, StructuredPostal.POSTCODE, StructuredPostal.COUNTRY},
						null, "1 Mill Road", "Leeds", "Yorkshire", "LS1", "UK");
			}
			return cursor(new String[]{ContactsContract.CommonDataKinds.Note.NOTE}, "Call before noon");
		}

		/**
		 * The row's values must line up one to one with the columns; the cursor holds that single
		 * row.
		 */
		private static Cursor cursor(String[] columns, Object... row) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(row);
			return cursor;
		}

		/**
		 * getType, insert, delete and update do nothing and return null or 0; the tests rely only
		 * on query.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
