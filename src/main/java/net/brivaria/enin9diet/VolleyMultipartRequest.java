/*
 * A Volley request that posts multipart/form-data: the text fields of getParams() (null values
 * skipped), then the files of getByteData(). The raw NetworkResponse goes to the listener.
 */
package net.brivaria.enin9diet;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Volley calls getBodyContentType and getBody when it sends the request, then parseNetworkResponse
 * and deliverResponse when the reply arrives; a subclass supplies content by overriding getParams
 * and getByteData.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Made once per instance from the clock, so the header from getBodyContentType and the
     * delimiters written by getBody agree for the same request; a clock reading of 1700 gives
     * multipart-1700.
     */
    private final String boundary = "multipart-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    /**
     * The file parts, keyed by form field name. None by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Null means no file parts; getBody checks for it, so overriding is optional.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Volley's own getParams returns null unless overridden, hence the null check.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() == null || entry.getValue() == null) {
                        continue;
                    }
                    // A text part is a delimiter line, its headers, a blank line, then the value.
                    // For key a, value 1 and boundary multipart-7 this writes --multipart-7,
                    // Content-Disposition: form-data; name="a", the Content-Type line, an empty
                    // line and 1, each ended by CRLF.
                    write(bos, TWO_HYPHENS + boundary + LINE_END);
                    write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    write(bos, "Content-Type: text/plain; charset=UTF-8" + LINE_END);
                    write(bos, LINE_END);
                    write(bos, entry.getValue() + LINE_END);
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    // A file part is skipped if its key, the part or its bytes are null; a null
                    // file name is not checked and is concatenated as the text null.
                    if (entry.getKey() == null || part == null || part.getContent() == null) {
                        continue;
                    }
                    write(bos, TWO_HYPHENS + boundary + LINE_END);
                    write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.getFileName() + "\"" + LINE_END);
                    if (part.getType() != null) {
                        write(bos, "Content-Type: " + part.getType() + LINE_END);
                    }
                    write(bos, LINE_END);
                    // Raw bytes go to the stream unencoded; the CRLF after them ends the part
                    // before the next delimiter.
                    bos.write(part.getContent());
                    write(bos, LINE_END);
                }
            }
            // The closing delimiter has two hyphens after the boundary too; it is written even
            // when no part was, giving a body of only --boundary--.
            write(bos, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bos.toByteArray();
    }

    private static void write(OutputStream out, String s) throws IOException {
        // Headers and text values are encoded as UTF-8, matching the charset named in the text
        // parts' Content-Type.
        out.write(s.getBytes(UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /**
     * One file of the form: its name, bytes and MIME type.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            // The array is stored as given, not copied, so changes the caller makes to it before
            // the body is built end up in the request.
            this.content = content;
            this.type = type;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
