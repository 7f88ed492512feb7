package in.dorberia.instantinventory;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;

import org.junit.Test;

import in.dorberia.instantinventory.testing.AppTestCase;

public class StartTest extends AppTestCase {

	@Test
	public void launcherReachesTheDashboardWithItsTiles() throws Exception {
		Activity screen = Launcher.launch();

		assertEquals(MainActivity.class, screen.getClass());
		assertEquals(18, ((GridView) screen.findViewById(R.id.gridView1)).getAdapter().getCount());
	}
}
