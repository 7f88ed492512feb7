package in.dorberia.instantinventory.testing;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Base of the app's tests: a device with a shared storage volume, and no subscription until a
 * test gives the billing stand-in a purchase through subscribe().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void device() throws Exception {
		ShadowEnvironment.addExternalDir("storage");
		BillingClient.givePurchaseForTest();
		// FileProvider keeps its roots in a static cache, while each test gets new storage folders.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/** The user has bought the monthly plan: the next history check of a screen finds it. */
	protected static void subscribe() {
		BillingClient.givePurchaseForTest("monthly_sub_new");
	}
}
