// Stand-in for the okhttputils download helper's FileCallBack: saves the response body to
// destFileDir/destFileName, reporting progress (on the main looper, each time the whole percent
// changes) and then the saved file.
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Saves the body to destFileDir/destFileName on the network thread, posting progress at most once
 * per whole percent, or one final report of 1 when the length is unknown.
 */
public abstract class FileCallBack extends Callback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("empty response");
        }
        File dir = new File(destFileDir);
        if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, destFileName);
        final long total = body.contentLength();
        InputStream in = body.byteStream();
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            long sum = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                sum += n;
                if (total > 0) {
                    int percent = (int) (sum * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        postProgress(sum * 1.0f / total, total, id);
                    }
                }
            }
            out.flush();
            if (total <= 0) {
                postProgress(1f, sum, id);
            }
        } finally {
            try {
                in.close();
            } finally {
                out.close();
            }
        }
        return file;
    }

    private void postProgress(final float progress, final long total, final int id) {
        OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                inProgress(progress, total, id);
            }
        });
    }
}
