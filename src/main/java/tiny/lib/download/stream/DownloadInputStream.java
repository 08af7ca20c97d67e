/*
 * Gives download bodies their own stream type, with no behaviour added over FilterInputStream's
 * delegation.
 */
package tiny.lib.download.stream;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The body stream of a download; reading and closing go to the wrapped stream.
 */
public class DownloadInputStream extends FilterInputStream {

    public DownloadInputStream(InputStream in) {
        super(in);
    }
}
