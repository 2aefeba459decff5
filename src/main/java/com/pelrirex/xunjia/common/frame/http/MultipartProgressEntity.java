/*
 * Counts bytes as the multipart body is written and reports the running total to a
 * ProgressListener after each write. writeTo wraps the target in a new ProgressOutputStream each
 * time, so the count starts from zero on every write of the entity.
 */
package com.pelrirex.xunjia.common.frame.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Reports multipart/form-data post progress by wrapping the output stream
 * the entity is written to.
 * */
public class MultipartProgressEntity extends MultipartEntity {

    private final ProgressListener progressListener;

    public interface ProgressListener {
        void onProgress(long transferred);
    }

    public MultipartProgressEntity(final org.apache.http.entity.mime.HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener) {
        super(mode, boundary, charset);
        progressListener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new ProgressOutputStream(outstream, progressListener));
    }

    public static class ProgressOutputStream extends FilterOutputStream {

        private final ProgressListener progressListener;
        private long byteCount;

        public ProgressOutputStream(final OutputStream out, ProgressListener progressListener) {
            super(out);
            this.progressListener = progressListener;
            byteCount = 0;
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            // The whole chunk is passed straight to the wrapped stream. FilterOutputStream's own
            // version would loop through write(int) and call the listener once per byte.
            out.write(buffer, offset, length);
            byteCount += length;
            progressListener.onProgress(byteCount);
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            byteCount++;
            progressListener.onProgress(byteCount);
        }
    }
}
