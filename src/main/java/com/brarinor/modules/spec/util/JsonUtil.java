/*
 * Pulls header.code out of a server answer. Null input, malformed JSON, a missing header and a
 * missing code all become null, so callers can compare the result without catching anything.
 * getString returns a numeric code as its text.
 */
package com.brarinor.modules.spec.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server answers {"header":{"code":"0","msg":"..."},"body":...}.
 */
public class JsonUtil {

	/** The code in the answer's header, null if the answer has none. */
	public static String getHeaderCode(String response) {
		if (response == null) {
			return null;
		}
		try {
			JSONObject header = new JSONObject(response).optJSONObject("header");
			if (header == null || !header.has("code")) {
				return null;
			}
			return header.getString("code");
		} catch (JSONException e) {
			return null;
		}
	}
}
