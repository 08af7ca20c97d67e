/*
 * Default Connection that holds ten-second connect and read timeout values; its close does
 * nothing.
 */
package tiny.lib.download;

@Deprecated
public class DefaultConnection implements Connection {

    private int connectTimeout;

    private int readTimeout;

    public DefaultConnection() {
        connectTimeout = 10000;
        readTimeout = 10000;
    }

    @Override
    public void close() {

    }
}
