/*
 * Sends a Volley request whose form parameters come from the map given at construction, and turns
 * the response body into a JSONObject. Parsing happens in parseNetworkResponse. Bad encoding or
 * bad JSON becomes a ParseError, which goes to the error listener, and only a parsed object
 * reaches deliverResponse.
 */
package hk.m4s.healthRecords.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表单提交的JSON请求：params 作为表单字段提交，应答按 UTF-8 解析为 JSONObject
 */
public class CustomRequest extends Request<JSONObject> {

	private Response.Listener<JSONObject> listener;
	private Map<String, String> params;

	public CustomRequest(int method, String url, Map<String, String> params,
			Response.Listener<JSONObject> reponseListener) {
		// Passes a null error listener, so a failed request has no caller callback.
		this(method, url, params, reponseListener, null);
	}

	public CustomRequest(int method, String url, Map<String, String> params,
			Response.Listener<JSONObject> reponseListener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = reponseListener;
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley form-encodes this map as the body for methods that carry one; a null or empty map
		// gives no body.
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// Always decoded as UTF-8, whatever charset the response's Content-Type names.
			String jsonString = new String(response.data, "UTF-8");
			// The response's cache headers decide how Volley may cache this entry.
			return Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// With a null listener, a successful result is dropped.
		if (listener != null) {
			listener.onResponse(response);
		}
	}
}
