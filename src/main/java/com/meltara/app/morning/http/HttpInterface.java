/*
 * Callbacks for request outcomes. HttpUtilListener receives parsed JSON or an error, plus the
 * caller's key and position tag, and CancelListener runs before a cancel.
 */
package com.meltara.app.morning.http;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpInterface {
	public interface HttpUtilListener {
		void Operation(JSONObject json, int key, int posTag)
				throws JSONException;

		void ErrOperation(final VolleyError error, int key, int posTag);
	}

	public interface CancelListener {
		void operation();
	}
}
