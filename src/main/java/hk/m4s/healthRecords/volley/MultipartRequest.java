/*
 * Builds a multipart/form-data POST body by hand. It writes one part per text parameter, then an
 * optional file part, then the closing delimiter, and hands the response body back as a string.
 * getBodyContentType and getBody both read the same per-instance boundary, so the header and the
 * body agree on it. The whole body, file bytes included, is built in memory before it is sent.
 */
package hk.m4s.healthRecords.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.Map;

/**
 * multipart/form-data 上传：一个文件段加上 params 中的文本字段，应答正文（文件的 URL）原样交给 listener
 */
public class MultipartRequest extends Request<String> {

	private static final String CHARSET = "UTF-8";
	private static final String LINE_END = "\r\n";

	private final Response.Listener<String> mListener;
	private final String mFileName;
	private final File mFile;
	private final Map<String, String> mParams;
	/**
	 * Fixed when the request is created. Each part opens with "--" plus this value, and the body
	 * ends with the same line followed by "--".
	 */
	private final String mBoundary = "----M4SBoundary" + System.currentTimeMillis();

	public MultipartRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, String fileName, File file,
			Map<String, String> params) {
		super(Method.POST, url, errorListener);
		this.mListener = listener;
		this.mFileName = fileName;
		this.mFile = file;
		this.mParams = params;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + mBoundary;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			if (mParams != null) {
				// Text parts come first, in the map's iteration order, each with its own delimiter
				// and headers.
				for (Map.Entry<String, String> entry : mParams.entrySet()) {
					writeText(bos, "--" + mBoundary + LINE_END);
					writeText(bos, "Content-Disposition: form-data; name=\""
							+ entry.getKey() + "\"" + LINE_END);
					writeText(bos, "Content-Type: text/plain; charset=" + CHARSET + LINE_END);
					writeText(bos, LINE_END);
					// The CRLF after the value ends the part, so the next delimiter line follows
					// straight after it.
					writeText(bos, entry.getValue() + LINE_END);
				}
			}
			if (mFile != null) {
				// Guessed from the file name only; when no type is known, the generic byte type is
				// used.
				String contentType = URLConnection.guessContentTypeFromName(mFileName);
				if (contentType == null) {
					contentType = "application/octet-stream";
				}
				writeText(bos, "--" + mBoundary + LINE_END);
				// mFileName serves as both the form field name and the filename.
				writeText(bos, "Content-Disposition: form-data; name=\"" + mFileName
						+ "\"; filename=\"" + mFileName + "\"" + LINE_END);
				writeText(bos, "Content-Type: " + contentType + LINE_END);
				writeText(bos, LINE_END);
				// Copies the file into the body in 4096-byte chunks; the finally block closes the
				// stream even when a read throws.
				InputStream in = new FileInputStream(mFile);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						bos.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				// Separates the file bytes from the closing delimiter.
				writeText(bos, LINE_END);
			}
			writeText(bos, "--" + mBoundary + "--" + LINE_END);
		} catch (IOException e) {
			VolleyLog.e("MultipartRequest: cannot build body: %s", e.toString());
			// Wrapped in AuthFailureError because it is the only checked exception getBody may
			// throw, so a failed file read fails the request.
			throw new AuthFailureError("cannot read " + mFile, e);
		}
		return bos.toByteArray();
	}

	private static void writeText(ByteArrayOutputStream bos, String text)
			throws UnsupportedEncodingException {
		byte[] b = text.getBytes(CHARSET);
		bos.write(b, 0, b.length);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// Uses the charset from Content-Type, which Volley's parser takes as ISO-8859-1 when
			// none is given; an unsupported name falls back to the platform default.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
