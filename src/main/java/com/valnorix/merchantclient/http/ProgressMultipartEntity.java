/*
 * Builds a multipart request body that, when given a ProgressListener, reports upload progress as
 * a fraction while it is written. writeTo wraps the target stream in ProgressOutputStream, which
 * counts each byte. That stream calls the listener roughly once per 1% of the declared content
 * length and again on the last byte.
 */
package com.valnorix.merchantclient.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public final class ProgressMultipartEntity extends MultipartEntity {

    private ProgressListener progressListener;

    /**
     * Built without a listener, writeTo passes the stream through unwrapped and reports nothing.
     */
    public ProgressMultipartEntity() {
        super();
    }

    public ProgressMultipartEntity(final HttpMultipartMode mode, final ProgressListener progressListener) {
        super(mode);
        this.progressListener = progressListener;
    }
    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // The content length is read when writing starts, so it covers every part added before
        // then.
        super.writeTo(progressListener == null ? outstream : new ProgressOutputStream(outstream, getContentLength(), progressListener));
    }

    public static final class ProgressOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long lastReportedLength;
        private long writtenLength;
        private long totalLength;

        public ProgressOutputStream(OutputStream out, long length, ProgressListener listener) {
            super(out);
            totalLength = length;
            this.listener = listener;
            writtenLength = 0;
            lastReportedLength = 0;
        }

        @Override
        public void write(int oneByte) throws IOException {
            // FilterOutputStream sends array writes through this single-byte method, so every byte
            // of the body is counted here.
            super.write(oneByte);
            writtenLength++;
            // Example: with 5000 total bytes the step is 50, so reports come at 50, 100 and so on
            // up to 5000 (1.0); with fewer than 100 bytes the step is 0 and every byte reports.
            if (writtenLength - lastReportedLength >= totalLength / 100 || writtenLength == totalLength) {
                lastReportedLength = writtenLength;
                listener.onProgress((float) writtenLength / totalLength);
            }
        }
    }

    public static interface ProgressListener {
        void onProgress(float progress);
    }

}
