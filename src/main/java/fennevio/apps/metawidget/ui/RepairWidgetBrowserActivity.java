/*
 * Browser screen for a widget's entity page, with back navigation turned off.
 */
package fennevio.apps.metawidget.ui;

import android.content.Intent;

import fennevio.apps.metawidget.db.entity.ParceableEntity;

public class RepairWidgetBrowserActivity extends BrowserActivity
{
	/**
	 * Opens the entity's url with its user agent index.
	 */
	public static Intent createIntent(ParceableEntity entity)
	{
		return createIntent(RepairWidgetBrowserActivity.class, entity.getModel().url, entity.getModel().userAgentIdx);
	}

	@Override
	protected boolean isBackNavigable()
	{
		return false;
	}
}
