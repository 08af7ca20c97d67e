/*
 * Uses a Robolectric test method as a driver that prints, rather than asserts, what the app does.
 * It places a widget through the shadow AppWidgetManager, runs the services it starts until none
 * remain, and prints the widget's text. It then builds the configure activity for that widget id
 * and prints its visible view tree.
 */
package fennevio.apps.metawidget;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import fennevio.apps.metawidget.services.MetaWidgetProvider_4x1;
import fennevio.apps.metawidget.ui.WidgetConfigActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test): Robolectric hosts the app as Android would. The Application starts, a
 * 4x1 widget is placed on the home screen, the services it starts run, and the widget's configure
 * screen opens; what each shows is printed. Run: mvn -B test -Dtest=MetaWidgetHost
 */
@RunWith(RobolectricTestRunner.class)
public class MetaWidgetHost {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application started: " + app.getClass().getName());

		ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
		// createWidget inflates the layout for the provider and returns the new widget id; any
		// services started meanwhile are drained by the loop below.
		int id = home.createWidget(MetaWidgetProvider_4x1.class, R.layout.widget_initial_layout);
		for (Intent started; (started = nextStartedService(app)) != null; ) {
			System.out.println("Service started: " + started.getComponent().getShortClassName() + " " + started.getAction());
			// Each started intent becomes a real service instance from its component class name
			// and gets one start command; services it starts in turn keep the loop going.
			Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
					.create().startCommand(0, 1);
		}
		// The cast requires the root view of the widget's layout to be a TextView.
		System.out.println("Widget " + id + " shows: " + ((TextView) home.getViewFor(id)).getText());

		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setClass(app, WidgetConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// setup takes the activity through create, start, postCreate and resume, so its views
		// exist before printing.
		WidgetConfigActivity screen = Robolectric.buildActivity(WidgetConfigActivity.class, configure).setup().visible().get();
		System.out.println("Configure screen for widget " + id + ":");
		print(screen.getWindow().getDecorView(), "  ");
	}

	/** Services started on the app's worker threads arrive a little later. */
	private static Intent nextStartedService(Application app) throws InterruptedException {
		Intent started = null;
		// Polls up to 40 times at 25 ms, about one second, and returns null when nothing was
		// started, which ends the loop in start.
		for (int i = 0; i < 40 && (started = shadowOf(app).getNextStartedService()) == null; i++) Thread.sleep(25);
		return started;
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		// Only ids whose top byte is 0x7f, the app's own package, are named; framework and
		// runtime-generated ids get no name, so getResourceEntryName is never asked for them.
		String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" + (((TextView) view).getHint() != null ? " hint \"" + ((TextView) view).getHint() + "\"" : "") : "";
		// A view with neither name nor text is not printed, but its children are still visited.
		if (!name.isEmpty() || !text.isEmpty()) System.out.println(indent + view.getClass().getSimpleName() + " " + name + text);
		// Indentation grows only under named views, so unnamed containers add no depth.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), name.isEmpty() ? indent : indent + "  ");
	}
}
