package tiny.lib.ui;

import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tiny.lib.misc.BaseApplication;
import tiny.lib.ui.widget.ExActionBar;
import tiny.lib.ui.widget.ExHelpActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10: help://about shows the about page; an unknown page shows the not-found page. */
@RunWith(RobolectricTestRunner.class)
public class ExHelpActivityTest {

	private String show(String uri) {
		BaseApplication.init(RuntimeEnvironment.getApplication());
		ExHelpActivity activity = Robolectric.buildActivity(ExHelpActivity.class, ExHelpActivity.createIntent(Uri.parse(uri))).setup().get();
		assertEquals("Help", ((ExActionBar) activity.findViewById(UiResources.IdRes.actionBar)).getTitle());
		WebView web = activity.findViewById(UiResources.IdRes.content);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void showsAboutAndNotFoundPages() {
		String about = show("help://about");
		assertTrue(about.contains("<h2>MetaWidget</h2>"));
		assertTrue(about.contains("function goto_anchor(name)"));
		assertTrue(about.contains("<body onload=\"goto_anchor(anchorGetter.getAnchorName())\">"));
		assertFalse(about.contains("Page not found"));

		assertTrue(show("help://noSuchPage").contains("<h2>Page not found</h2>"));
		assertTrue(show("help://license#terms").contains("<h2>License</h2>"));
	}
}
