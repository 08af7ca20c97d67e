/*
 * Builds MenuPopup, ExActionBar and TooltipView inside a plain Robolectric activity and checks
 * them through their child views. It covers the popup's button list, the bar's title and back
 * button, and the tooltip's placement and timed removal. The getChildAt paths follow each widget's
 * own layout, so a layout change breaks the casts here before any assertion runs.
 */
package tiny.lib.ui;

import android.app.Activity;
import android.os.Looper;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fennevio.apps.metawidget.R;
import tiny.lib.misc.BaseApplication;
import tiny.lib.misc.menu.MenuBuilder;
import tiny.lib.ui.widget.ExActionBar;
import tiny.lib.ui.widget.MenuItemButton;
import tiny.lib.ui.widget.MenuPopup;
import tiny.lib.ui.widget.TooltipView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UiWidgetsTest {

	private Activity activity;

	@Before
	public void setUp() {
		BaseApplication.init(RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The popup (from the app's menu_ua) shows one button per item, marks the checked one and reports the tapped one. */
	@Test
	public void menuPopupShowsItemsAndReportsChoice() {
		View anchor = new View(activity);
		// The anchor is put in the window before showAsDropDown is called.
		activity.setContentView(anchor);
		MenuPopup popup = new MenuPopup(activity, R.menu.menu_ua);
		MenuBuilder menu = popup.getMenu();
		// Checked before showing, so the buttons are built with this state.
		menu.findItem(R.id.menu_ua_iphone).setChecked(true);
		// Titles in the menu's resource order; the iPhone item at index 1 is the checked one.
		String[] titles = { activity.getString(R.string.ua_android), activity.getString(R.string.ua_iphone),
				activity.getString(R.string.ua_desktop) };
		List<MenuItem> chosen = new ArrayList<>();
		popup.setOnActionListener(chosen::add);

		popup.showAsDropDown(anchor);
		assertTrue(popup.isShowing());
		// Robolectric records the latest PopupWindow shown, which gives access to its content
		// view.
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The buttons live in the first child of the popup's content view.
		ViewGroup list = (ViewGroup) ((ViewGroup) window.getContentView()).getChildAt(0);
		assertEquals(3, list.getChildCount());
		MenuItemButton[] buttons = new MenuItemButton[3];
		for (int i = 0; i < 3; i++) {
			buttons[i] = (MenuItemButton) list.getChildAt(i);
			assertEquals(titles[i], buttons[i].getText().toString());
			assertEquals(i == 1, buttons[i].isChecked());
		}

		buttons[2].performClick();
		assertEquals(1, chosen.size());
		assertSame(menu.getItemAt(2), chosen.get(0));
		assertTrue(buttons[2].isChecked());
		// Tapping the desktop button reports exactly that item once, checks it and closes the
		// popup.
		assertFalse(popup.isShowing());
	}

	/** The action bar shows title, subtitle and back button, and reports a back click. */
	@Test
	public void actionBarShowsTitlesAndReportsBack() {
		ExActionBar bar = new ExActionBar(activity);
		activity.setContentView(bar);
		List<View> backClicks = new ArrayList<>();
		bar.setOnBackClickListener(backClicks::add);
		bar.setTitle("Settings");
		bar.setSubTitle("Widget 1");
		bar.setBackButtonVisible(true);

		assertEquals("Settings", bar.getTitle());
		assertEquals("Widget 1", bar.getSubTitle());
		ViewGroup container = (ViewGroup) bar.getChildAt(0);
		ViewGroup iconContainer = (ViewGroup) container.getChildAt(1);
		// The back button is reached through the bar's first child, then that child's second
		// child, then its first child.
		View back = iconContainer.getChildAt(0);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertEquals(1, backClicks.size());
		assertSame(back, backClicks.get(0));

		bar.setSubTitle("");
		bar.setBackButtonVisible(false);
		// Hiding the back button sets it to GONE, not INVISIBLE.
		assertEquals(View.GONE, back.getVisibility());
	}

	/** A tooltip is placed below-right of its anchor, then cleared; auto-hide removes it. */
	@Test
	public void tooltipAnchoredAndCleared() {
		FrameLayout root = new FrameLayout(activity);
		Button anchor = new Button(activity);
		FrameLayout.LayoutParams alp = new FrameLayout.LayoutParams(80, 40);
		alp.leftMargin = 100;
		alp.topMargin = 50;
		// The anchor spans x 100 to 180 and y 50 to 90.
		root.addView(anchor, alp);
		TooltipView tips = new TooltipView(activity);
		root.addView(tips, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		activity.setContentView(root);
		// Idled so the layout pass has run and the anchor has its position before the tooltip is
		// placed.
		shadowOf(Looper.getMainLooper()).idle();

		tips.addTooltip(Html.fromHtml("Tap <b>Go</b>"), anchor, TooltipView.TooltipPosition.UpRight, TooltipView.Alignment.Right);
		assertEquals(1, tips.getChildCount());
		TextView tip = (TextView) tips.getChildAt(0);
		assertEquals("Tap Go", tip.getText().toString());
		assertEquals(View.VISIBLE, tip.getVisibility());
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tip.getLayoutParams();
		// 90 is the anchor's bottom edge (50 + 40), so the tip sits just below it.
		assertEquals(90, lp.topMargin);
		// The tip's right edge is 180, the anchor's right edge (100 + 80), matching
		// Alignment.Right.
		assertEquals(180, lp.leftMargin + tip.getMeasuredWidth());

		tips.clearTooltips();
		assertEquals(0, tips.getChildCount());

		tips.setAutoHideTime(1000);
		tips.addTooltip(Html.fromHtml("Go"), anchor, TooltipView.TooltipPosition.DownCenter);
		assertEquals(1, tips.getChildCount());
		// 1100 ms of looper time passes the 1000 ms auto-hide, so the tip has been removed by
		// then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(0, tips.getChildCount());
	}
}
