/*
 * Gives the downloader a new JsConnectionClient on each getConnection call, so clients never share
 * a user agent.
 */
package fennevio.apps.metawidget.utils.download;

import tiny.lib.download.Connection;
import tiny.lib.download.Downloader;

public class JsConnectionClientFactory implements Downloader.ConnectionProvider {

    @Override
    public Connection getConnection() {
        return new JsConnectionClient();
    }
}
