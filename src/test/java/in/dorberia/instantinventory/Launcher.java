/*
 * Boots the app under Robolectric from its manifest launch intent and follows each activity the
 * current screen starts. It stops at MainActivity, after three hops, or when nothing new starts,
 * then draws that last screen's decor view into a PNG. launch() finds each next intent by polling
 * both the application's shadow and the current activity's shadow. start() turns an intent's
 * component class name into an activity that is fully set up.
 */
package in.dorberia.instantinventory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as Android would: the manifest's launcher activity, then each
 * screen it opens, as far as the dashboard. Prints the last screen's title and writes a PNG of it
 * to target/screen.png. Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		Activity screen = launch();
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
		View decor = screen.getWindow().getDecorView();
		// createBitmap rejects a width or height of zero, so a decor view that was never laid out
		// still gets a 1×1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// FileOutputStream fails when its folder is missing, so target is created first.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The launcher activity, then the screens it and the product chooser open, up to the dashboard. */
	static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A device has a shared storage volume, where the app keeps its samples and exports.
		ShadowEnvironment.addExternalDir("storage");
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = start(intent);
		// Three hops at most, so a chain of screens cannot run on forever; a pass that only nudges
		// the product chooser also uses up one hop.
		for (int i = 0; i < 3 && !(activity instanceof MainActivity); i++) {
			Intent next = null;
			// Polls for up to five seconds in 100 ms steps and drains the main looper each time,
			// because a screen may start the next one only after queued main-thread work runs.
			for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; ) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(app).getNextStartedActivity();
				if (next == null) {
					next = shadowOf(activity).getNextStartedActivity();
				}
			}
			// When the product chooser starts nothing by itself, tryInstantInventory is called
			// directly, and the next pass picks up whatever it starts.
			if (next == null && activity instanceof ProductChooserActivity) {
				((ProductChooserActivity) activity).tryInstantInventory(null);
				continue;
			}
			if (next == null) {
				break;
			}
			activity = start(next);
		}
		return activity;
	}

	private static Activity start(Intent intent) throws Exception {
		// setup() takes the activity through create, start, resume and becoming visible, with this
		// intent as its own.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
