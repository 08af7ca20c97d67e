/*
 * Maps numeric type codes (0 text, 1 list, 2 image) to renderers and config activities. forEntity
 * reads the entity's model type, forWidget reads the settings' widgetType, and getConfigActivity
 * reads the type of a WidgetSettingsView. Any unknown code falls back to the text variant in all
 * three. The renderers are static singletons shared by every widget of their type.
 */
package fennevio.apps.metawidget.render;

import fennevio.apps.metawidget.db.entity.ParceableEntity;
import fennevio.apps.metawidget.db.entity.WidgetSettingsEntity;
import fennevio.apps.metawidget.db.entity.WidgetSettingsView;
import fennevio.apps.metawidget.render.view.ImageEntityWidget;
import fennevio.apps.metawidget.render.view.ListEntityWidget;
import fennevio.apps.metawidget.render.view.TextEntityWidget;
import fennevio.apps.metawidget.ui.ImageEntityConfigActivity;
import fennevio.apps.metawidget.ui.ListEntityConfigActivity;
import fennevio.apps.metawidget.ui.TextEntityConfigActivity;
import fennevio.apps.metawidget.ui.config.BaseWidgetConfigActivity;

public class WidgetFactory {
	/**
	 * One instance of each renderer serves every widget, so per-widget data must come from the
	 * WidgetSettingsEntity passed into each call.
	 */
	public static final ImageEntityWidget imageWidget = new ImageEntityWidget();
	public static final ListEntityWidget listWidget = new ListEntityWidget();
	public static final TextEntityWidget textWidget = new TextEntityWidget();

	// Types: 0 text, 1 list, 2 image
	public static BaseWidget forEntity( final ParceableEntity entity ) {
		switch ( entity.getModel().type ) {
			case 1:
				return listWidget;

			case 2:
				return imageWidget;

			case 0:
				return textWidget;

			default:
				// An unlisted code, for example 5, renders as text rather than failing.
				return textWidget;
		}
	}

	public static BaseWidget forWidget( final WidgetSettingsEntity settings ) {
		switch ( settings.getModel().widgetType ) {
			case 1:
				return listWidget;

			case 2:
				return imageWidget;

			case 0:
				return textWidget;

			default:
				return textWidget;
		}
	}

	public static Class<? extends BaseWidgetConfigActivity> getConfigActivity( final WidgetSettingsView settings ) {
		// This follows the same code table as forWidget, so changing a type code means updating
		// both switches.
		switch ( settings.getType() ) {
			case 1:
				return ListEntityConfigActivity.class;

			case 2:
				return ImageEntityConfigActivity.class;

			case 0:
				return TextEntityConfigActivity.class;

			default:
				return TextEntityConfigActivity.class;
		}
	}
}
