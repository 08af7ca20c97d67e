/*
 * Downloads each requested image URL through a JsConnectionClient using the task's user agent, and
 * copies every response body to a temporary cache file. execute walks the input PageRequest list
 * in order. It builds a new list whose entries keep each request's element, uri and type but carry
 * the saved file. Requests whose stream could not be opened, or whose copy failed, are left out,
 * so the result can be shorter than the input. The list is stored with setResult and read back
 * through getFiles.
 */
package fennevio.apps.metawidget.utils.download;

import android.support.annotation.NonNull;

import fennevio.apps.metawidget.utils.FileCacheUtils;
import fennevio.apps.metawidget.utils.PageRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import tiny.lib.download.Connection;
import tiny.lib.download.ProgressCallback;
import tiny.lib.download.task.DownloadTask;
import tiny.lib.log.Log2;

public class ImageDownloadTask extends DownloadTask {

    private String userAgent;

    public ImageDownloadTask(@NonNull List<PageRequest> requests, String userAgent) {
        setInput(requests);
        this.userAgent = userAgent;
    }

    @SuppressWarnings("unchecked")
    public List<PageRequest> getFiles() {
        return (List<PageRequest>) super.getResult();
    }

    @Override
    public boolean execute(Connection connection, ProgressCallback progress) {
        // Any other Connection type makes execute fail at once, with no result set.
        if(!(connection instanceof JsConnectionClient))
            return false;

        JsConnectionClient cli = (JsConnectionClient) connection;

        cli.setUserAgent(userAgent);

        List<PageRequest> reqs = (List<PageRequest>) getInput();
        List<PageRequest> urlsNew = new ArrayList<PageRequest>();
        int siz = reqs.size();

        // Progress reports i+1 only for requests whose stream opened. A skipped request sends no
        // callback, so the reported count can jump.
        for(int i=0; i < siz; ++i) {
            InputStream is = cli.openStream(reqs.get(i).uri.toString());

            if(is == null) {
                continue;
            }

            BufferedInputStream bis = new BufferedInputStream(is, 8192);

            File nextFile = saveStreamToFile(bis);
            if(nextFile != null) {
                urlsNew.add(new PageRequest(
                        reqs.get(i).element,
                        nextFile,
                        reqs.get(i).uri,
                        reqs.get(i).type
                    ));
            }

            progress.onProgress(i+1);

            try { bis.close(); } catch(Exception e) {}
            try { if(null != is) is.close(); } catch(Exception e) {}
        }

        setResult(urlsNew);

        return true;
    }


    protected File saveStreamToFile(InputStream is) {
        File file = FileCacheUtils.getTempCacheFile("pic");
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        try {
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);

            byte[] buff = new byte[8192];
            int len;

            // Copying stops as soon as read returns 0 or -1.
            while((len = is.read(buff)) > 0) {
                bos.write(buff, 0, len);
            }

            // Cancellation is checked only after the whole stream is copied. A cancelled task
            // deletes the file and returns null.
            if(isCancelled()) {
                try { file.delete(); } catch(Exception e) {}
                file = null;
            }
        }
        catch(Exception e) {
            Log2.logError("ElementsFileDownloadTask", ".downloadData()", e);
            // Any failure deletes the partial file and returns null, which execute treats as a
            // dropped request.
            try { file.delete(); } catch(Exception e2) {}
            file = null;
        }
        finally {
            try { if(null != bos) bos.close(); } catch(Exception e) {}
            try { if(null != fos) fos.close(); } catch(Exception e) {}
        }

        return file;
    }

}
