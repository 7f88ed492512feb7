/*
 * Shows one inventory item's details and starts the actions on it. onCreate works out which
 * database row to show from the launching Intent, either as a long "row_id", a numeric
 * "definition" string, or a product ID that MainActivity.dc turns into a row ID. setUpViews then
 * binds the views and draws the stored image once. Each onResume runs LoadProduct in the
 * background to read the row again and refill every field, so changes made on other screens show
 * when the user comes back. The edit, stock-in and stock-out handlers read the shown text back and
 * pass it with rowID to the next activity; deleteProduct removes the row after the user confirms.
 */
package in.dorberia.instantinventory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.analytics.GoogleAnalytics;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

import java.io.File;

/**
 * Adds its own layout to the drawer that the base activity sets up, so the item screen keeps the
 * shared navigation drawer.
 */
public class UpdateActivity extends NavigationDrawerWithBaseActivity {

	private DrawerLayout mDrawerLayout;
	/**
	 * Database row shown here; set once in onCreate and used by every load, edit, stock and delete
	 * action afterwards.
	 */
	private long rowID;
    private TextView pidTv, nameTv, quantityTv, alertTv,unitTv,avgPriceTV,locationTv,categoryTV;
   	private ImageView productImageView;
    private LinearLayout userDefineLayout, userDefineLayout1;
   	private TextView extra1TV, extra2TV, userDefinedTxt, userDefinedTxt1;

   	/**
   	 * True when the Intent gives the row as the string extra "definition" instead of the long
   	 * extra "row_id".
   	 */
   	boolean flag=false;
   	/**
   	 * Set each time an image path is checked against the file system; the preview click listener
   	 * opens its dialog only while this is true.
   	 */
   	boolean productImageAvailable = false;
   	boolean fromHint=false;
   	/**
   	 * Last image path read for the row; LoadProduct overwrites it on every resume, so the preview
   	 * always decodes the path from the latest read.
   	 */
   	private String imagePath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View activityView = inflater.inflate(R.layout.activity_update, null,false);
        // Index 0 makes this content the drawer's first child, which DrawerLayout treats as the
        // main content under the sliding panel.
        mDrawerLayout.addView(activityView,0);
        // This static value is shared across screens, so it is set here and set again in onResume
        // after the screen returns to the front.
        NavigationDrawerWithBaseActivity.ACTIVITY_POSITION=21;
		InstantInventoryLiteApplication application = (InstantInventoryLiteApplication) getApplication();
		application.getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);

		// With "flag" set, "definition" must hold a string that Long.valueOf can parse; for
		// example "42" gives row 42. A non-numeric string throws NumberFormatException here.
		flag=getIntent().getBooleanExtra("flag",false);
		if(flag){
			fromHint=getIntent().getBooleanExtra("fromHint",false);
			// From a search hint, "definition" holds a product ID, so it is first mapped to its
			// row ID and then parsed.
			if(fromHint){
				rowID = Long.valueOf(MainActivity.dc.getRowIDFromProductID(getIntent().getStringExtra("definition")));
			}else{
			rowID = Long.valueOf(getIntent().getStringExtra("definition"));
			}
		}else{
		// Get the selected item rowID
		rowID = getIntent().getLongExtra("row_id", 0);
		}

		userDefineLayout = (LinearLayout) findViewById(R.id.userDefineLayoutView);
		userDefineLayout1 = (LinearLayout) findViewById(R.id.userDefineLayoutView1);

		userDefinedTxt = (TextView) findViewById(R.id.extraTxt1);
		userDefinedTxt1 = (TextView) findViewById(R.id.extraTxt2);

		// Must run after rowID is set, because setUpViews reads the image path for that row.
		setUpViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Pairs with reportActivityStop in onStop so analytics sees this screen's visible time.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

    /**
     * Looks up every field view and draws the row's image. It also attaches a click handler that
     * opens a full-screen preview of that image.
     */
    private void setUpViews() {

 	    // get Textview references
 	    try{
 	    pidTv = (TextView) findViewById(R.id.Tvpid);
 	    nameTv = (TextView) findViewById(R.id.Tvpname);
 	    quantityTv = (TextView) findViewById(R.id.Tvquantity);
 	    unitTv = (TextView) findViewById(R.id.Tvunit);
 	    alertTv = (TextView) findViewById(R.id.Tvalert);
 	    locationTv = (TextView) findViewById(R.id.TvLocation);
 	    avgPriceTV = (TextView) findViewById(R.id.TvAvgPrice);
 	    categoryTV = (TextView) findViewById(R.id.categoryTxtValue);
        extra1TV = (TextView) findViewById(R.id.extraTxt1Value);
        extra2TV = (TextView) findViewById(R.id.extraTxt2Value);
        productImageView = (ImageView) findViewById(R.id.productImage);
    	
    	// This draws the image once before the async load. LoadProduct later redraws it from the
    	// row's current path.
    	imagePath = MainActivity.dc.getImagePath(rowID);
		// An empty or missing path shows the launcher icon as a placeholder.
		if(imagePath == null || imagePath == "" || imagePath.isEmpty()){//If no product image is set then use place holder resource image.
			productImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
		}else{
			File imgFile = new  File(imagePath);
			// The assignment records whether the file exists, so the preview handler later knows
			// if it has anything to decode.
			if(productImageAvailable = imgFile.exists()){
				try {
					BitmapDrawable bitmapDrawable_small = new BitmapDrawable(getResources(),imgFile.getAbsolutePath());
					Bitmap bitmap = bitmapDrawable_small.getBitmap();

					// Scale it to 512 wide, keeping the aspect ratio
					double height = bitmap.getHeight();
					double width = bitmap.getWidth();
					double newWidth = 512;
					// The width is fixed at 512 and the height keeps the ratio: 1024x768 gives
					// factor 0.5 and 512x384, while 256x512 gives factor 2 and 512x1024. Smaller
					// images are scaled up.
					double factor = newWidth / width;

					// The cast truncates, so 300 wide by 301 high gives 512 x 513.7 and becomes
					// 513.
					int newHeight = (int) (height * factor);
					try
					{
						bitmap = Bitmap.createScaledBitmap(bitmap, (int) newWidth, newHeight, true);
						productImageView.setImageBitmap(bitmap);
					}catch(OutOfMemoryError ofm){
						ofm.printStackTrace();
					}catch(Exception e){
						e.printStackTrace();
					}
				}catch(OutOfMemoryError ofm){
					ofm.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				productImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
			}
		}


		// Decodes the file again on each click, using imagePath as it stands at that moment and
		// not the path seen at setup.
		productImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Translucent, no-title theme so the preview covers the screen; being cancelable
				// lets the back key close it.
				Dialog previewDialog = new Dialog(UpdateActivity.this,android.R.style.Theme_Translucent_NoTitleBar);
				previewDialog.setCancelable(true);
				previewDialog.setContentView(R.layout.image_preview);
				ImageView iv_preview_image = (ImageView) previewDialog.findViewById(R.id.iv_preview_image);
		    	
				if (productImageAvailable) {
					try {
						File imgFile = new  File(imagePath);
						BitmapDrawable bitmapDrawable_small = new BitmapDrawable(getResources(),imgFile.getAbsolutePath());
						Bitmap bitmap = bitmapDrawable_small.getBitmap();

						// Scale it to 512 wide, keeping the aspect ratio
						double height = bitmap.getHeight();
						double width = bitmap.getWidth();
						double newWidth = 512;
						double factor = newWidth / width;

						int newHeight = (int) (height * factor);
						bitmap = Bitmap.createScaledBitmap(bitmap, (int) newWidth, newHeight, true);
						iv_preview_image.setImageBitmap(bitmap);
						// Shown only after the bitmap is set, so any decode failure means no
						// dialog opens.
						previewDialog.show();
					}catch(OutOfMemoryError ofm){
						ofm.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
 	    }catch(Exception ex){
 	    	ex.printStackTrace();
 	    }
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		
		// An AsyncTask instance can run only once, so each resume creates a new LoadProduct.
		new LoadProduct().execute(rowID);
		NavigationDrawerWithBaseActivity.ACTIVITY_POSITION=21;
		refreshTitle();

	}

    // Called when the Delete button is clicked
 	public void sendDelete(View view) {
 		deleteProduct();
 	}

    // Called when the Edit button is clicked
 	public void enableEdit(View view) {
 		// Removes the grouping commas the display added, so "1,250.50" becomes "1250.50". A blank
 		// field, used for zero, is passed on as an empty string.
 		String avgPrice = (avgPriceTV.getText().toString()).replaceAll(",", "");
 		String quantity = (quantityTv.getText().toString()).replaceAll(",", "");
 		
 		// Carries every shown value plus rowID, so AddActivity can open as an edit of this row.
 		Intent addModify = new Intent(this, AddActivity.class);
 		addModify.putExtra("row_id", rowID);
 		addModify.putExtra("pid", pidTv.getText().toString());
 		addModify.putExtra("name", nameTv.getText().toString());
 		addModify.putExtra("quantity", quantity);
 		addModify.putExtra("alertme", alertTv.getText().toString());
 		addModify.putExtra("location", locationTv.getText().toString());
 		addModify.putExtra("category", categoryTV.getText().toString());
 		addModify.putExtra("itemunit", unitTv.getText().toString());
        addModify.putExtra("extra1", extra1TV.getText().toString());
        addModify.putExtra("extra2", extra2TV.getText().toString());
 		addModify.putExtra("avgPrice", avgPrice);
 		
 		startActivity(addModify);
 	}
 	
 	/**
 	 * Opens stock-in with the current quantity and average price, with commas removed as in
 	 * enableEdit.
 	 */
 	public void stockInUpdate(View view) {
 		
 		String avgPrice = (avgPriceTV.getText().toString()).replaceAll(",", "");
 		String quantity = (quantityTv.getText().toString()).replaceAll(",", "");
 		
 		Intent stockIn = new Intent(this, StockInActivity.class);
 		stockIn.putExtra("row_id", rowID);
 		stockIn.putExtra("pid", pidTv.getText().toString());
 		stockIn.putExtra("quantity", quantity);
 		stockIn.putExtra("avgPrice", avgPrice);
 		
 		startActivity(stockIn);
 	}
 	
 	/**
 	 * Same hand-off as stockInUpdate, but to the stock-out screen.
 	 */
 	public void stockOutUpdate(View view) {
 		
 		String avgPrice = (avgPriceTV.getText().toString()).replaceAll(",", "");
 		String quantity = (quantityTv.getText().toString()).replaceAll(",", "");
 		
 		Intent stockOut = new Intent(this, StockOutActivity.class);
 		stockOut.putExtra("row_id", rowID);
 		stockOut.putExtra("pid", pidTv.getText().toString());
 		stockOut.putExtra("quantity", quantity);
 		stockOut.putExtra("avgPrice", avgPrice);
 		
 		startActivity(stockOut);
 	}
	
	/**
	 * Asks for confirmation before anything is deleted; only the positive button starts the
	 * delete.
	 */
	private void deleteProduct(){
		AlertDialog.Builder builder = new AlertDialog.Builder(UpdateActivity.this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(R.string.confirmTitle);
		builder.setMessage(R.string.confirmMessage);
		builder.setPositiveButton(R.string.delete_btn, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int button){
						// Deletes off the UI thread, and finishes only after the delete has run.
						final AsyncTask<Long, Object, Object> deleteTask = 
								new AsyncTask<Long, Object, Object>(){

									@Override
									protected Object doInBackground(Long... params) {
										MainActivity.dc.deleteProduct(params[0]);
										return null;
									}

									@Override
									protected void onPostExecute(Object result) {
										// Closing here stops onResume from trying to reload a row
										// that no longer exists.
										finish();
									}
							
						};
						deleteTask.execute(new Long[]{rowID});
					}
				}
		);
		// A null listener on the negative button only dismisses the dialog.
		builder.setNegativeButton(R.string.cancel_btn, null).show();
	}

	// Loads the selected item and fills in the views
	private class LoadProduct extends AsyncTask<Long, Object, Cursor>{

		@Override
		protected Cursor doInBackground(Long... params) {
			// Runs the query off the UI thread; the cursor is handed to onPostExecute on the UI
			// thread.
			return MainActivity.dc.getOneProduct(params[0]);
		}

		@Override
		protected void onPostExecute(Cursor product) {
			super.onPostExecute(product);
			try{
			// False when the row is not there, for example after it was deleted on another screen;
			// that case closes the screen and shows a toast.
			if (product.moveToFirst()) {
				// getColumnIndex returns -1 for a column the cursor does not have.
				int pidIndex = product.getColumnIndex("pid");
				int nameIndex = product.getColumnIndex("name");
				int quantityIndex = product.getColumnIndex("quantity_new");
				int alertmeIndex = product.getColumnIndex("alertme");
				int locationIndex = product.getColumnIndex("location");
				int avgPriceIndex = product.getColumnIndex("avg_price");
				int categoryIndex = product.getColumnIndex("category");
				int itemUnitIndex = product.getColumnIndex("itemunit");
				int extra1Index = product.getColumnIndex("field1");
				int extra2Index = product.getColumnIndex("field2");
				int imagePathIndex = product.getColumnIndex("imagePath");


				pidTv.setText(product.getString(pidIndex));
				nameTv.setText(product.getString(nameIndex));

				// A preference chooses between formatting with decimals and without. A stored "0"
				// or an empty value shows as blank, and other values are parsed as float first.
				if(Utils.getBooleanFalseFromSharedPreferences(UpdateActivity.this,"quantity_decimal_points")){
					if(product.getString(quantityIndex).equalsIgnoreCase("0")||product.getString(quantityIndex).isEmpty()){
						quantityTv.setText("");
					}else{
					quantityTv.setText(Utils.doubleToStringWithDecimal(Float.parseFloat(product.getString(quantityIndex))));
					}
				}else{
					if(product.getString(quantityIndex).equalsIgnoreCase("0")||product.getString(quantityIndex).isEmpty()){
						quantityTv.setText("");
					}else{
					quantityTv.setText(Utils.doubleToStringNoDecimal(Float.parseFloat(product.getString(quantityIndex))));
					}
				}

				// A stored "-1" means no alert level is set, so the field is left blank.
				if(product.getString(alertmeIndex).equalsIgnoreCase("-1")){
					alertTv.setText("");
				}else{
				alertTv.setText(product.getString(alertmeIndex));
				}
				locationTv.setText(product.getString(locationIndex));

				if(Utils.getBooleanFalseFromSharedPreferences(UpdateActivity.this,"price_decimal_points")){
					if(product.getString(avgPriceIndex).equalsIgnoreCase("0")||product.getString(avgPriceIndex).isEmpty()){
						avgPriceTV.setText("");
					}else{
					avgPriceTV.setText(Utils.doubleToStringWithDecimal(Float.parseFloat(product.getString(avgPriceIndex))));
					}
				}else{
					if(product.getString(avgPriceIndex).equalsIgnoreCase("0")||product.getString(avgPriceIndex).isEmpty()){
						avgPriceTV.setText("");
					}else{
					avgPriceTV.setText(Utils.doubleToStringNoDecimal(Float.parseFloat(product.getString(avgPriceIndex))));
					}
				}
				
				// The literal text "NULL" is treated the same as a missing or empty category.
				if(product.getString(categoryIndex) == null || product.getString(categoryIndex).isEmpty() || product.getString(categoryIndex).equalsIgnoreCase("NULL")){
					categoryTV.setText("");
				}else{
					categoryTV.setText(product.getString(categoryIndex));
				}

				if(product.getString(itemUnitIndex) == null || product.getString(itemUnitIndex).isEmpty() || product.getString(itemUnitIndex).equalsIgnoreCase("NULL")){
					unitTv.setText("");
				}else{
					unitTv.setText(product.getString(itemUnitIndex));
				}
				
	        // The first custom field row is shown only when its preference is on, and its label
	        // comes from preferences with " :" added.
	        if (Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(UpdateActivity.this), "custom_field")) {

            if(product.getString(extra1Index)==null || product.getString(extra1Index).isEmpty()){
					extra1TV.setText("");
				}else{
					extra1TV.setText(product.getString(extra1Index));
				}
            userDefineLayout.setVisibility(View.VISIBLE);
            userDefinedTxt.setText(Utils.getStringFromSharedPreferences(InstantInventoryLiteApplication.from(UpdateActivity.this), "custom_field_label") + " :");
	        } else {
	        	userDefineLayout.setVisibility(View.GONE);
	        }
	        // The second custom field follows the same rules with its own preference keys.
	        if (Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(UpdateActivity.this), "custom_field1")) {

            if(product.getString(extra2Index)==null || product.getString(extra2Index).isEmpty()){
					extra2TV.setText("");
				}else{
					extra2TV.setText(product.getString(extra2Index));
				}
            userDefineLayout1.setVisibility(View.VISIBLE);
            userDefinedTxt1.setText(Utils.getStringFromSharedPreferences(InstantInventoryLiteApplication.from(UpdateActivity.this), "custom_field1_label") + " :");
	        } else {
	        	userDefineLayout1.setVisibility(View.GONE);
	        }

				// Refreshes imagePath so that both this redraw and later preview clicks use the
				// row's current image.
				imagePath = product.getString(imagePathIndex);
				if(imagePath == null || imagePath == "" || imagePath.isEmpty()){//If no product image is set then use place holder resource image.
					productImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
				}else{
					File imgFile = new  File(imagePath);
					if(productImageAvailable = imgFile.exists()){
						try {
							BitmapDrawable bitmapDrawable_small = new BitmapDrawable(getResources(),imgFile.getAbsolutePath());
							Bitmap bitmap = bitmapDrawable_small.getBitmap();

							// Scale it to 512 wide, keeping the aspect ratio
							double height = bitmap.getHeight();
							double width = bitmap.getWidth();
							double newWidth = 512;

							double factor = newWidth / width;

							int newHeight = (int) (height * factor);
							bitmap = Bitmap.createScaledBitmap(bitmap, (int) newWidth, newHeight, true);
							productImageView.setImageBitmap(bitmap);
						}catch(OutOfMemoryError ofm){
							ofm.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						productImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
					}
				}

			}
			else{
				// The toast uses the application context, so it still shows after this activity
				// finishes.
				UpdateActivity.this.finish();
				Utils.toast(InstantInventoryLiteApplication.from(UpdateActivity.this), getString(R.string.itemsNotAvailable));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	}

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
 	    getMenuInflater().inflate(R.menu.activity_main, menu);
 	   // The shared main menu is reused here, but its share item is hidden on this screen.
 	   menu.findItem(R.id.share_menu).setVisible(false);

 	    return super.onCreateOptionsMenu(menu);
 	}

     @Override
 	public boolean onOptionsItemSelected(MenuItem item) {
 	    // Handle item selection
     	switch (item.getItemId()) {
 	        case R.id.itemSearch:
 	            // Opens the system search UI for this activity.
 	            onSearchRequested();
 	            return true;
 	        case R.id.itemAdd:
 	        	// Starts AddActivity with no extras, so it opens as a new item instead of an edit.
 	        	Intent addNew = new Intent(this, AddActivity.class);
 	        	startActivity(addNew);
 	        	return true;
 	        default:
 	            return super.onOptionsItemSelected(item);
 	    }
 	}
}
