package in.dorberia.instantinventory.testing;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Base of the app's tests: a device with a shared storage volume, and no subscription until a
 * test gives the billing stand-in a purchase through subscribe().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void device() {
		ShadowEnvironment.addExternalDir("storage");
		BillingClient.givePurchaseForTest();
	}

	/** The user has bought the monthly plan: the next history check of a screen finds it. */
	protected static void subscribe() {
		BillingClient.givePurchaseForTest("monthly_sub_new");
	}
}
