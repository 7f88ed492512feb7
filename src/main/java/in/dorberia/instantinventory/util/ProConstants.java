/*
 * Holds shared constants: web-service endpoints, string keys and integer type codes. Every
 * endpoint is built by appending a path to BASE_URL, so changing BASE_URL moves all of them
 * together while their paths stay the same.
 */
package in.dorberia.instantinventory.util;

public class ProConstants {

    public static final String BASE_URL = "https://service.example/";
    /**
     * These two, like the pair of payment endpoints further down, sit under a subdirectory of
     * BASE_URL, while the import and upload endpoints sit directly under it.
     */
    public static final String UPDATE_CHECKER_URL = BASE_URL+"inventoryproWebServices/getLatestUpdate.php";
    public static final String UPDATE_USER_SUB_URL = BASE_URL+"inventoryproWebServices/updateCompanySubscriptionGoogle.php";



    public static final String SUPPLIER_IMPORT_URL = BASE_URL+"importSupplierFromAndroid.php";

    public static final String UPLOAD_IMAGE_URL = BASE_URL+"customInventoryImgUpload.php";
    public static final String PRODUCT_IMAGE_IMPORT_URL = BASE_URL+"customInventoryImgUploadProcess.php";
    public static final String INCOME_IMPORT_URL = BASE_URL+"importIncomeFromAndroid.php";
    public static final String EXPENSE_IMPORT_URL = BASE_URL+"importExpenseFromAndroid.php";


    public static final String CUSTOMER_IMPORT_URL =  BASE_URL+"importCustomerFromAndroid.php";
    public static final String INVENTORY_TXN_IMPORT_URL = BASE_URL+"importInventoryTxnsFromAndroid.php";
    public static final String INVENTORY_ITEMS_IMPORT_URL = BASE_URL+"importInventoryItemsFromAndroid.php";
    public static final String INVENTORY_ITEMS_WITH_SELLING_PRICE_IMPORT_URL = BASE_URL+"importInventoryItemsWithSellingPriceFromAndroid.php";

    public static final String GOOGLE_IPN_URL = BASE_URL+"inventorypro-paypal/google_ipn.php";
    public static final String GOOGLE_IPN_STATUS_URL = BASE_URL+"inventorypro-paypal/google_ipn_status.php";
    /**
     * String keys kept as constants so every use shares the same exact text; editing a value
     * changes the key itself, not just its name.
     */
    public static final String COMPANY_ID ="company_id";
    public static final String REPORTS_TO_ID ="reports_to_id";
    public static final String PAYMENT_STATUS ="payment_status";
    public static final String INVENTORY_MONTHLY_SUBSCRIBTION="inventory_monthly_sub";
    public static final String INVENTORY_YEARLY_SUBSCRIBTION="inventory_yearly_sub";
    public static final String GET_USER_SUB_NEXT_DAY="get_user_sub_next_day";
    public static final String CLEAR_CACHE_STATUS="clear_cache_status";
    public static final String MEMBERSHIP_ID="membership_id";
    public static final String USER_LEVEL="user_level";

    /**
     * Integer codes named after the import endpoints above, one per kind of data; all eight values
     * differ (11 to 17, then 21), so each kind can be told apart from the others by its code
     * alone.
     */
    public  static final int SUPPLIER = 14;
    public static final int CUSTOMER = 13;
    public static final int INVENTORY_TXN = 12;
    public static final int INVENTORY_ITEM = 11;
    public static final int INVENTORY_ITEM_WITH_SELLING_PRICE = 17;
    public static final int INCOME = 15;
    public static final int EXPENSE = 16;
    public static final int PRODUCT_IMAGE = 21;


}
