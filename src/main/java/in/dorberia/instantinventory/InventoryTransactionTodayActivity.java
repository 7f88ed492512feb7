package in.dorberia.instantinventory;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The transactions screen for today's transactions.
 */
public class InventoryTransactionTodayActivity extends InventoryTransactionThisMonthActivity {

	@Override
	String txnDateCondition() {
		return "date(timestamp) = '" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "'";
	}
}
