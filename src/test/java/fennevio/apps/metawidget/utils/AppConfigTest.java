/*
 * Checks that AppConfig returns the resource default when nothing is stored, and that values
 * written through one instance are read back by a new instance on the same Application. It also
 * checks that they sit in the private "metawidget" shared-preferences file under the plain key
 * text, and that the static promo flag turns off once marked clicked.
 */
package fennevio.apps.metawidget.utils;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fennevio.apps.metawidget.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings kept under string-resource keys, with resource defaults, across instances. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

	@Test
	public void settingsAreKeptUnderTheirResourceKeysWithResourceDefaults() {
		Application app = RuntimeEnvironment.getApplication();
		AppConfig first = new AppConfig(app);
		assertEquals(0, first.getInt(R.string.cfg_start_counts, R.integer.def_zero));
		assertFalse(first.getBoolean(R.string.cfg_promo_widgets_clicked, R.bool.def_false));
		first.putInt(R.string.cfg_start_counts, 5);
		first.putBoolean(R.string.cfg_promo_widgets_clicked, true);
		// A fresh instance shows the values come from storage, not from fields of the first
		// object.
		AppConfig second = new AppConfig(app);
		assertEquals(5, second.getInt(R.string.cfg_start_counts, R.integer.def_zero));
		assertTrue(second.getBoolean(R.string.cfg_promo_widgets_clicked, R.bool.def_false));
		// Reading the raw file ties R.string.cfg_start_counts to the literal key "start_counts"; a
		// different key would return the -1 default.
		assertEquals(5, app.getSharedPreferences("metawidget", Context.MODE_PRIVATE).getInt("start_counts", -1));

		AppConfig.markPromoWidgetsClicked();
		assertFalse(AppConfig.shouldShowPromoWidgets());
	}
}
