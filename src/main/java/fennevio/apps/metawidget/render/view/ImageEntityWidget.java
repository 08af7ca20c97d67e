/*
 * Renders a widget that shows a single image taken from a web page. updateSelf has fillData pick
 * the element at the entity's cssIdx and submit a rescaled download of its src into a cache file
 * named from the entity id. It then builds the copy for the rotation in setting 13 and deletes the
 * other rotated copies. createViews shows the rotated file when it is valid, otherwise the
 * original while asking the service to apply the image settings, and otherwise resets the settings
 * and requests a silent update. cleanSelf removes the cached files before the database rows.
 */
package fennevio.apps.metawidget.render.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.RemoteViews;

import fennevio.apps.metawidget.R;
import fennevio.apps.metawidget.db.entity.ParceableEntity;
import fennevio.apps.metawidget.db.entity.WidgetSettingsEntity;
import fennevio.apps.metawidget.render.BaseWidget;
import fennevio.apps.metawidget.services.MetaWidgetService;
import fennevio.apps.metawidget.ui.ImageEntityConfigActivity;
import fennevio.apps.metawidget.ui.config.BaseWidgetConfigActivity;
import fennevio.apps.metawidget.utils.AppConfig;
import fennevio.apps.metawidget.utils.FileCacheUtils;
import fennevio.apps.metawidget.utils.HtmlUtils;
import fennevio.apps.metawidget.utils.download.RescaledImageFileDownloadTask;

import java.io.File;
import java.util.ArrayList;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import tiny.lib.download.Downloader;
import tiny.lib.log.Log2;
import tiny.lib.misc.util.StringUtils;
import tiny.lib.natives.NativeUtils;

public class ImageEntityWidget extends BaseWidget {
	/**
	 * The entity id is written in hex with a "p" prefix, for example id 255 gives "pff".
	 */
	private static String getBitmapFileName( final ParceableEntity entity ) { return "p" + Integer.toHexString( entity.getModel()._id ); }

	/**
	 * Every call also sets 0755 on the pictures directory and 0644 on the file. The widget host
	 * loads the image from a file URI, so it needs read access.
	 */
	public static String getBitmapFilePath( final ParceableEntity entity ) {
		Log2.debug( "ImageEntityWidget", ".getBitmapFilePath()" );
		final File picturesDir = new File( FileCacheUtils.getCacheRoot(), "pictures" );
		// The directory is opened up before the file path is created inside it.
		NativeUtils.chmodFile( picturesDir.getAbsolutePath(), 0755 );

		final String path = FileCacheUtils.createExCacheFile( "pictures", getBitmapFileName( entity ) );
		NativeUtils.chmodFile( path, 0644 );
		return path;
	}

	/**
	 * inJustDecodeBounds reads only the header, so large images are not loaded into memory. Files
	 * that are not images leave the sizes non-positive and return false, as does any exception.
	 */
	public static boolean isValidImage( final File file ) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile( file.getAbsolutePath(), opts );
			return opts.outHeight > 0 && opts.outWidth > 0;
		} catch ( Exception ex ) {
		}
		return false;
	}

	public static File getOriginalBitmapFile( Context ctx, WidgetSettingsEntity ws, ParceableEntity entity ) {
		Log2.debug( "ImageEntityWidget", ".getFinalBitmapFile()" );
		// Returns null when the unrotated download is missing or cannot be decoded as an image.
		final String path = getBitmapFilePath( entity );
		final File file = new File( path );
		if ( !(file.exists() && isValidImage( file )) ) return null;
		else return file;
	}

	public static File getRotatedBitmapFile( Context ctx, WidgetSettingsEntity ws, ParceableEntity entity ) {
		Log2.debug( "ImageEntityWidget", ".getFinalBitmapFile()" );
		final String path = getRotatedFilePath( ws, entity );
		final File file = new File( path );
		if ( !(file.exists() && isValidImage( file )) ) return null;
		else return file;
	}

	private int getLayoutId( final Context context, final WidgetSettingsEntity ws ) {
		// Setting keys: 12 resizable layout, 13 rotation
		final boolean resizable = ws.getBool( 12, true );
		ws.getString( 13, "0" );

		// Key 12 defaults to true, so widgets without the setting get the resizable layout.
		return resizable ? R.layout.image_widget_layout_resizable : R.layout.image_widget_layout;
	}


	/**
	 * The rotation suffix is added to the base cache path, and the derived path gets 0644 as well
	 * so the host can read the rotated copy.
	 */
	public static String getRotatedFilePath( final WidgetSettingsEntity ws, final ParceableEntity entity ) {
		final FileCacheUtils.Rotation rotation = getRotation( ws );
		String path = getBitmapFilePath( entity );
		path = FileCacheUtils.appendRotationSuffix( path, rotation );
		NativeUtils.chmodFile( path, 0644 );
		return path;
	}

	@Override
	public void cleanSelf( final WidgetSettingsEntity ws ) {
		Log2.debug( "ImageEntityWidget", ".cleanSelf(id = %d)", ws.getWidgetId() );
		// Without an entity there is no cached file, only the rows.
		if ( null == getEntity( ws ) ) {
			super.cleanSelf( ws );
			return;
		}
		// getEntity does a fresh cache lookup on each call, and the same entity is looked up again
		// for the rotated files below.
		final String path = getBitmapFilePath( getEntity( ws ) );
		final File file = new File( path );
		if ( file.exists() ) {
			try {
				// A failed delete is only logged, and the rotated copies and the rows are still
				// removed afterwards.
				if ( !file.delete() ) Log2.warn( "ImageEntityWidget", ".cleanSelf() failed!" );
			} catch ( Exception ex ) {
				Log2.debug( "ImageEntityWidget", ".cleanSelf() failed!", ex );
			}
		}
		// With R0 kept, every rotated copy is deleted too.
		cleanUpCache( null, ws, getEntity( ws ), FileCacheUtils.Rotation.R0 );
		// The files go first because their names come from the entity id, and the entity row is
		// deleted in the super call.
		super.cleanSelf( ws );
	}

	@Override
	public RemoteViews createViews( Context context, final WidgetSettingsEntity ws, boolean updateInProgress ) {
		final ParceableEntity entity = getEntity( ws );
		if ( null == entity ) return null;

		final File file = getRotatedBitmapFile( context, ws, entity );
		File orig_file = getOriginalBitmapFile( context, ws, entity );

		// Cases: rotated copy valid, so it is shown; only the original valid, so the original is
		// shown and a settings pass is requested; neither valid, so orig_file becomes null and the
		// fallback branch below runs.
		if ( null == file && null != orig_file ) { // org image is correct, but no rotated yet, update
			context.startService( MetaWidgetService.createWidgetActionIntent( MetaWidgetService.ACTION_APPLY_IMAGE_SETTINGS, ws.getWidgetId() ) );
		}
		else orig_file = file;


		final RemoteViews views = new RemoteViews( context.getPackageName(), getLayoutId( context, ws ) );

		applyTitle( views, ws );
		applyBackground( views, ws );

		if ( null != orig_file ) {
			Log2.debug( "ImageEntityWidget", ".drawSelf(): file: %s", orig_file );
			views.setImageViewResource( R.id.widget_image, R.drawable.ic_loading_trans );
			// The loading drawable is set before the file URI in the same RemoteViews.
			views.setImageViewUri( R.id.widget_image, Uri.fromFile( orig_file ) );
		} else {
			// When no image exists and no update is in progress, set status 1, reset the
			// settings and request a silent update.
			if ( !updateInProgress ) {
				// A status of 1 makes drawSelf show the error view when it checks the status after
				// this method returns.
				ws.setLastUpdateStatus( 1 );
				ws.resetSettings();
				// Request a silent update of the widget
				context.startService( MetaWidgetService.createWidgetActionIntent( MetaWidgetService.ACTION_UPDATE_WIDGET_SILENT, ws.getWidgetId() ) );
			}
		}

		views.removeAllViews( R.id.widget_update_view );

		// Setting keys: 11 content click action, 10 title click action
		bindClickAction( context, views, ws, ws.getInt( 11, 4 ), R.id.widget_text_view );
		// Both keys default to 4, the click dialog, when the settings hold no value.
		bindClickAction( context, views, ws, ws.getInt( 10, 4 ), R.id.widget_title );
		return views;
	}

	@Override
	public boolean updateSelf( final Context context, final WidgetSettingsEntity ws, final Elements doc ) {
		Log2.debug( "ImageEntityWidget", ".updateSelf()" );

		final ParceableEntity entity = getEntity( ws );
		if ( null != entity ) {
			// The rotation and cleanup steps below run even when filling failed, but only filled
			// is returned.
			final boolean filled = fillData( entity, doc );
			FileCacheUtils.Rotation rotation = getRotation( ws );
			FileCacheUtils.createFinalBitmap( getBitmapFilePath( entity ), rotation );
			// Passing the current rotation keeps its copy and deletes the copies for the other
			// angles.
			cleanUpCache( context, ws, entity, rotation );
			return filled;
		}
		return false;
	}

	@Override
	public boolean fillData( final ParceableEntity entity, final Elements doc ) {
		try {
			// cssIdx must be below the element count; for example, three elements and cssIdx 3
			// return false. A negative index throws inside get and ends in the catch, also
			// returning false.
			if ( null != entity && null != doc && doc.size() > entity.getModel().cssIdx ) {
				final Element el = doc.get( entity.getModel().cssIdx );
				if ( null == el ) return false;

				// The download URL is built by HtmlUtils.makeSaneUri from the entity URL and the
				// element's src attribute.
				final String image_url = HtmlUtils.makeSaneUri( entity.getModel().url, el.attr( "src" ) );
				// Fetch url
				final String f_path = ImageEntityWidget.getBitmapFilePath( entity );
				// The task gets the same cache path that createViews and updateSelf later read,
				// and the user agent is chosen by the entity's stored index.
				Downloader.getInstance().submit( new RescaledImageFileDownloadTask( image_url, f_path, AppConfig.getUserAgentByIndex( entity.getModel().userAgentIdx ) ) );
				entity.getModel().linkedHref = HtmlUtils.getAbsoluteLink( el );
				// When the element yields no link, a click falls back to the page URL.
				if ( StringUtils.isEmpty( entity.getModel().linkedHref ) )
					entity.getModel().linkedHref = entity.getModel().url;

				// The model is saved before returning true, so linkedHref survives into later
				// draws.
				entity.getModel().save();
				return true;
			} else return false;
		} catch ( final Exception ex ) {
			Log2.debug( "ImageEntityWidget", "TextEntityWidget: failed to parse data", ex );
		}
		return false;
	}

	@Override
	public Class<? extends BaseWidgetConfigActivity> getConfigActivity() {
		return ImageEntityConfigActivity.class;
	}

	@Override
	protected RemoteViews createLoadingViews( Context context, WidgetSettingsEntity ws ) {
		return new RemoteViews( context.getPackageName(), R.layout.animated_update );
	}

	/**
	 * Only the exact strings "90", "180" and "270" select a rotation; any other value, for example
	 * "45" or "", gives R0.
	 */
	public static FileCacheUtils.Rotation getRotation( final WidgetSettingsEntity ws ) {
		final String rotation = ws.getString( 13, "0" );

		if ( "90".equalsIgnoreCase( rotation ) ) {
			return FileCacheUtils.Rotation.R90;
		} else if ( "180".equalsIgnoreCase( rotation ) ) {
			return FileCacheUtils.Rotation.R180;
		} else if ( "270".equalsIgnoreCase( rotation ) ) {
			return FileCacheUtils.Rotation.R270;
		}

		return FileCacheUtils.Rotation.R0;
	}

	/**
	 * Lists the suffixed paths of every non-zero rotation except the one passed, so R0 lists all
	 * three. The unrotated base file is never in the list, and a missing file is skipped.
	 */
	private void cleanUpCache( final Context context, final WidgetSettingsEntity ws, final ParceableEntity entity, final FileCacheUtils.Rotation rotation )
	{
		Log2.debug( "ImageEntityWidget", ".cleanUpCache()" );
		final String path = getBitmapFilePath( entity );
		ArrayList<File> files = new ArrayList<File>();

		switch (rotation) {
			case R90: {
				files.add( new File( FileCacheUtils.appendRotationSuffix( path, FileCacheUtils.Rotation.R180 ) ) );
				files.add( new File( FileCacheUtils.appendRotationSuffix( path, FileCacheUtils.Rotation.R270 ) ) );
			}
			break;
			case R180: {
				files.add( new File( FileCacheUtils.appendRotationSuffix( path, FileCacheUtils.Rotation.R90 ) ) );
				files.add( new File( FileCacheUtils.appendRotationSuffix( path, FileCacheUtils.Rotation.R270 ) ) );
			}
			break;
			case R270: {
				files.add( new File( FileCacheUtils.appendRotationSuffix( path, FileCacheUtils.Rotation.R90 ) ) );
				files.add( new File( FileCacheUtils.appendRotationSuffix( path, FileCacheUtils.Rotation.R180 ) ) );
			}
			break;

			case R0: {
				files.add( new File( FileCacheUtils.appendRotationSuffix( path, FileCacheUtils.Rotation.R90 ) ) );
				files.add( new File( FileCacheUtils.appendRotationSuffix( path, FileCacheUtils.Rotation.R180 ) ) );
				files.add( new File( FileCacheUtils.appendRotationSuffix( path, FileCacheUtils.Rotation.R270 ) ) );
			}
			break;

			default:
				break;
		}

		for ( File f : files ) {
			Log2.debug( "ImageEntityWidget", ".cleanUpCache(): trying to delete file: %s ", f );
			if ( f.exists() ) {
				Log2.debug( "ImageEntityWidget", ".cleanUpCache(): deleting file: %s ", f );
				f.delete();
			} // if
		} // for
	}
}
