// Stand-in for the okgo HTTP library: callback that saves the body to a file.
package com.lzy.okgo.callback;

import java.io.File;

import okio.BufferedSink;
import okio.Okio;

public abstract class FileCallback extends Callback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        File dir = new File(destFileDir);
        dir.mkdirs();
        // Unlike okgo, a null folder or name gets no default here.
        File file = new File(dir, destFileName);
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeAll(response.body().source());
        }
        return file;
    }
}
