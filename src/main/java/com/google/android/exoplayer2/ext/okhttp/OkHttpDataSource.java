// Stand-in (see README "Stand-ins"): ExoPlayer's okhttp extension is served by no registry here; an HTTP data
// source of the player that loads a stream's bytes (from a position, a length or to the end) with an okhttp call.
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Loads the bytes of a data spec with one okhttp call; the response's body is read as the player asks. */
public class OkHttpDataSource extends BaseDataSource implements HttpDataSource {
    private final Call.Factory callFactory;
    @Nullable
    private final String userAgent;
    /**
     * Headers set on this instance through setRequestProperty; they apply to every later open.
     */
    private final RequestProperties requestProperties = new RequestProperties();
    @Nullable
    private final RequestProperties defaultRequestProperties;

    @Nullable
    private DataSpec dataSpec;
    @Nullable
    private Response response;
    @Nullable
    private InputStream stream;
    /**
     * bytesToRead is how many bytes open expects to deliver, or LENGTH_UNSET when unknown.
     * bytesRead counts what read has handed out since open.
     */
    private long bytesToRead;
    private long bytesRead;
    /**
     * Set once transferStarted has been reported, so close reports transferEnded exactly once.
     */
    private boolean opened;

    public OkHttpDataSource(Call.Factory callFactory, @Nullable String userAgent, @Nullable RequestProperties defaultRequestProperties) {
        // true marks this as a network source for transfer listeners.
        super(true);
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.defaultRequestProperties = defaultRequestProperties;
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        this.dataSpec = dataSpec;
        bytesRead = 0;
        transferInitializing(dataSpec);
        Request.Builder request = new Request.Builder().url(dataSpec.uri.toString());
        Map<String, String> headers = new HashMap<>();
        if (defaultRequestProperties != null) headers.putAll(defaultRequestProperties.getSnapshot());
        // On the same name later maps win: defaults first, then this instance's properties, then
        // the data spec's own headers.
        headers.putAll(requestProperties.getSnapshot());
        headers.putAll(dataSpec.httpRequestHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) request.header(header.getKey(), header.getValue());
        // A range is sent only for a nonzero start or a set length. Position 100 with length 50
        // asks for bytes=100-149; position 100 with no length asks for bytes=100-.
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            String range = "bytes=" + dataSpec.position + "-";
            if (dataSpec.length != C.LENGTH_UNSET) range += dataSpec.position + dataSpec.length - 1;
            request.header("Range", range);
        }
        if (userAgent != null) request.header("User-Agent", userAgent);
        // Refusing compression keeps the body's bytes and length equal to the resource, which the
        // range offsets rely on.
        if (!dataSpec.isFlagSet(DataSpec.FLAG_ALLOW_GZIP)) request.header("Accept-Encoding", "identity");
        // A POST with no body still sends an empty one, since okhttp rejects POST without a body;
        // other methods without a body send none.
        RequestBody body = dataSpec.httpBody != null ? RequestBody.create(null, dataSpec.httpBody)
                : dataSpec.httpMethod == DataSpec.HTTP_METHOD_POST ? RequestBody.create(null, new byte[0]) : null;
        request.method(dataSpec.getHttpMethodString(), body);
        try {
            response = callFactory.newCall(request.build()).execute();
            stream = response.body().byteStream();
        } catch (IOException e) {
            throw new HttpDataSourceException("Unable to connect", e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        int code = response.code();
        // A non-2xx answer is closed before throwing, and the exception carries its code, message
        // and headers.
        if (!response.isSuccessful()) {
            Map<String, List<String>> responseHeaders = response.headers().toMultimap();
            String message = response.message();
            closeQuietly();
            throw new InvalidResponseCodeException(code, message, responseHeaders, dataSpec);
        }
        // a server that answered the whole stream to a range from a position: skip to it
        long skip = code == 200 && dataSpec.position != 0 ? dataSpec.position : 0;
        // A set length is taken as is. Otherwise the body length minus the skipped prefix is used:
        // a 200 with 5000 bytes for position 1000 leaves 4000. An unknown body length stays
        // LENGTH_UNSET.
        if (dataSpec.length != C.LENGTH_UNSET) {
            bytesToRead = dataSpec.length;
        } else {
            long contentLength = response.body().contentLength();
            bytesToRead = contentLength != -1 ? contentLength - skip : C.LENGTH_UNSET;
        }
        // Marked open before skipping, so a failed skip still ends the transfer when close is
        // called.
        opened = true;
        transferStarted(dataSpec);
        try {
            // skip may move fewer bytes than asked, so it loops. A skip that moves nothing means
            // the body is shorter than the position.
            while (skip > 0) {
                long skipped = stream.skip(skip);
                if (skipped <= 0) throw new IOException("The stream ended before its position");
                skip -= skipped;
            }
        } catch (IOException e) {
            closeQuietly();
            throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        return bytesToRead;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        // A zero-length read returns 0 at once without touching the stream.
        if (readLength == 0) return 0;
        if (bytesToRead != C.LENGTH_UNSET) {
            long left = bytesToRead - bytesRead;
            if (left == 0) return C.RESULT_END_OF_INPUT;
            // Never reads past the expected count; once it is reached, END_OF_INPUT comes back
            // without a stream read.
            readLength = (int) Math.min(readLength, left);
        }
        try {
            int read = stream.read(buffer, offset, readLength);
            if (read == -1) return C.RESULT_END_OF_INPUT;
            bytesRead += read;
            // Every byte read is reported to transfer listeners.
            bytesTransferred(read);
            return read;
        } catch (IOException e) {
            throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_READ);
        }
    }

    @Override
    public void close() {
        // Only an opened source reports transferEnded, and clearing the flag makes a second close
        // skip it.
        if (opened) {
            opened = false;
            transferEnded();
        }
        closeQuietly();
    }

    private void closeQuietly() {
        // Closing the body releases the connection. Response and stream are cleared so the getters
        // below report no response.
        if (response != null) {
            ResponseBody body = response.body();
            if (body != null) body.close();
            response = null;
        }
        stream = null;
    }

    @Nullable
    @Override
    public Uri getUri() {
        // The url of the request the response answers, which can differ from the data spec's uri
        // after a redirect; null when nothing is open.
        return response == null ? null : Uri.parse(response.request().url().toString());
    }

    @Override
    public int getResponseCode() {
        // -1 when no response is held.
        return response == null ? -1 : response.code();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return response == null ? Collections.emptyMap() : response.headers().toMultimap();
    }

    @Override
    public void setRequestProperty(String name, String value) {
        requestProperties.set(name, value);
    }

    @Override
    public void clearRequestProperty(String name) {
        requestProperties.remove(name);
    }

    @Override
    public void clearAllRequestProperties() {
        requestProperties.clear();
    }
}
