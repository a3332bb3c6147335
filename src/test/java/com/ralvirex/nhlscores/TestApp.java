package com.ralvirex.nhlscores;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.ralvirex.nhlscores.activity.MainActivity;

import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInSite;

/** Starts the app as a user does and waits for what its background tasks bring. */
public class TestApp {

	/** Launches MainActivity with the stand-in site up and moves to the given section. */
	public static MainActivity open(int section) throws Exception {
		StandInSite.start();
		// Glide outlives a test; loads left running by an earlier test would hold its new ones
		Method tearDown = Glide.class.getDeclaredMethod("tearDown");
		tearDown.setAccessible(true);
		tearDown.invoke(null);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(section, false);
		ShadowLooper.idleMainLooper();
		return activity;
	}

	public static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) return type.cast(f);
		}
		return null;
	}

	/** The HTML table that a section of the given type shows in its WebView, once loaded. */
	public static String table(int section, Class<? extends Fragment> type) throws Exception {
		LinearLayout content = fragment(open(section), type).getView().findViewById(R.id.contentLayout);
		until(() -> content.getChildAt(0) instanceof WebView);
		return shadowOf((WebView) content.getChildAt(0)).getLastLoadDataWithBaseURL().data;
	}

	/** Waits until the AsyncTasks started so far have run, their onPostExecute included. */
	public static void tasksDone() {
		FutureTask<Void> last = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(last);
		until(last::isDone);
		until(() -> true);
	}

	public static void until(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}
}
