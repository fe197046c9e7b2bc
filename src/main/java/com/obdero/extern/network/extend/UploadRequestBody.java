/*
 * Streams a file as an OkHttp request body starting at a byte offset, so a transfer can resume
 * part way through. writeTo opens the file, skips to the offset, and copies the rest through a
 * counting sink that reports progress to every registered callback after each write. Any failure
 * is reported through onException before being rethrown, and onFinish runs afterwards either way.
 * The static create methods build the callback list and pick the media type.
 */
package com.obdero.extern.network.extend;

import com.obdero.extern.network.callback.UploadProgressCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;
import okio.Source;

/**
 * uploadRequestBody,Supports continuing transmission from breakpoints
 */

public class UploadRequestBody extends RequestBody {

    private File mFile;
    private long offset = 0;
    /**
     * Holds the whole file length read at construction, while contentLength() reports only the
     * part after offset; for example, a 1000 byte file with offset 400 sends 600 bytes.
     */
    private long contentLength = 0;
    private List<UploadProgressCallback> mCallbacks;
    private MediaType mContentType;
    private long mTimeStamp;
    public static final MediaType STREAM = MediaType.parse("application/octet-stream");
    private BufferedSink bufferedSink;

    public UploadRequestBody(MediaType contentType, File file, long offset, List<UploadProgressCallback> callbacks) {
        this.mFile = file;
        this.mContentType = contentType;
        this.mCallbacks = callbacks;
        this.offset = offset;
        mTimeStamp = System.currentTimeMillis();
        // Checked before length() is read, so a null file fails here with NullPointerException
        // rather than later.
        Objects.requireNonNull(mFile, "Ha,don't you konw this file is null?");
        contentLength = mFile.length();
    }

    @Override
    public long contentLength() throws IOException {
        return contentLength - offset;
    }

    @Override
    public MediaType contentType() {
        return mContentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The progress-counting sink is built on each call around the given sink. Its bytesWritten
        // counter starts from zero every time.
        bufferedSink = Okio.buffer(sink(sink));
        Source source = null;
        try {
            InputStream inputStream = skip();
            source = Okio.source(inputStream);
            // Copies exactly the remaining byte count; if the file yields fewer bytes than that,
            // Okio throws EOFException, which goes through the catch below.
            bufferedSink.write(source, contentLength - offset);
            bufferedSink.flush();
        } catch (Exception e) {
            onException(e);
            // Callbacks hear about the error first, and non-IO exceptions are wrapped so writeTo
            // keeps its IOException signature.
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException(e);
        } finally {
            Util.closeQuietly(source);
            // Runs on success and failure alike, so after an error the callbacks get onException
            // followed by onFinish.
            onFinish();
        }
    }

    private InputStream skip() throws Exception {
        InputStream inputStream = new FileInputStream(mFile);
        long estimatedSkipCount = offset, actualSkipCount = 0;
        // InputStream.skip may skip fewer bytes than asked, so the loop repeats until the offset
        // is consumed or skip returns a negative count.
        while (estimatedSkipCount > 0) {
            if ((actualSkipCount = inputStream.skip(estimatedSkipCount)) < 0L) {
                break;
            }
            estimatedSkipCount -= actualSkipCount;
        }
        return inputStream;
    }

    private void onFinish() {
        if (mCallbacks != null && !mCallbacks.isEmpty()) {
            for (UploadProgressCallback callback : mCallbacks) {
                callback.onFinish(mFile, mTimeStamp);
            }
        }
    }

    private void onException(Exception e) {
        if (mCallbacks != null && !mCallbacks.isEmpty()) {
            for (UploadProgressCallback callback : mCallbacks) {
                callback.onException(e, mFile, mTimeStamp);
            }
        }
    }

    private Sink sink(Sink sink) {
        return new ForwardingSink(sink) {
            long bytesWritten = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // A byteCount of -1 is counted as zero so the running total never goes down.
                bytesWritten += byteCount == -1 ? 0 : byteCount;
                if (mCallbacks != null && !mCallbacks.isEmpty() && contentLength != -1) {
                    for (UploadProgressCallback callback : mCallbacks) {
                        // Progress is offset plus the bytes written in this call, measured against
                        // the whole file length; with offset 400 and 250 bytes written so far, a
                        // callback sees 650 of 1000.
                        callback.onUploadCallback(contentLength, offset + bytesWritten, mFile, mTimeStamp);
                    }
                }
            }
        };
    }

    /**
     * UploadProgressCallback Only one is supported
     *
     * @param contentType {@link #contentType()}
     * @param file        file
     * @param offset      offset
     * @param callback    upload progress callback
     * @return RequestBody
     */
    public static RequestBody create(MediaType contentType, File file, int offset, UploadProgressCallback callback) {
        // The int offset is widened to long, and a null callback leaves the list empty, so no
        // progress is reported.
        List<UploadProgressCallback> callbacks = new ArrayList<>();
        if (callback != null) {
            callbacks.add(callback);
        }
        return new UploadRequestBody(contentType, file, offset, callbacks);
    }

    /**
     * upload Stream
     *
     * @param callback upload progress callback
     * @return RequestBody
     */
    public static RequestBody create(File file, long offset, UploadProgressCallback callback) {
        List<UploadProgressCallback> callbacks = new ArrayList<>();
        if (callback != null) {
            callbacks.add(callback);
        }
        return new UploadRequestBody(STREAM, file, offset, callbacks);
    }

    /**
     * upload Stream
     *
     * @param callbacks upload progress  callbacks
     * @return RequestBody
     */
    public static RequestBody create(File file, long offset, List<UploadProgressCallback> callbacks) {
        return new UploadRequestBody(STREAM, file, offset, callbacks);
    }

    /**
     * upload whole file without progress callbacks
     *
     * @return RequestBody
     */
    public static RequestBody create(File file) {
        // A null callback list is allowed because each notifying method checks for null before
        // looping.
        return new UploadRequestBody(STREAM, file, 0, null);
    }
}
