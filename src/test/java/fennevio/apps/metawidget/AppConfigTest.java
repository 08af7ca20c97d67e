package fennevio.apps.metawidget;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fennevio.apps.metawidget.utils.AppConfig;
import tiny.lib.misc.BaseApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

	@Test
	public void settingsAreKeptUnderTheirResourceKeysWithResourceDefaults() {
		Application app = RuntimeEnvironment.getApplication();
		BaseApplication.init(app);
		SharedPreferences prefs = app.getSharedPreferences("metawidget", 0);

		assertEquals(0, AppConfig.getUserAgentIndex());
		assertTrue(AppConfig.isNewUser());
		assertEquals(1, prefs.getInt("start_counts", -1));

		AppConfig.setUserAgentIndex(2);
		assertEquals(2, prefs.getInt("user_agent", -1));
		assertEquals(app.getResources().getStringArray(R.array.user_agents)[2], AppConfig.getUserAgent());

		assertTrue(AppConfig.shouldShowPromoWidgets());
		AppConfig.markPromoWidgetsClicked();
		assertFalse(AppConfig.shouldShowPromoWidgets());
		assertTrue(prefs.getBoolean("promo_widgets_clicked", false));
	}
}
