/*
 * Builds a camera URL from the camera address, a resource string and parameters written as
 * key/value path segments. Callers set the resource and put parameters, then call getUrl, which
 * joins everything without changing the stored base address.
 */
package com.welnorel.microcapture.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.welnorel.microcapture.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class RequestManager {
	private StringBuffer url ;
	private String resource;
	private static final String SPRIT = "/";
	private HashMap<String, Object> mUrlParams = new HashMap<String, Object>();
	private Context context ;
	public RequestManager(Context context) {
		this.context = context;
		url = new StringBuffer(Constants.CAMERA_ADDRESS);
	}

	public void put(String key, Object value) {
		// Null or empty keys and null values are dropped. A repeated key replaces the earlier
		// value.
		if (!isEmpty(key)&&value!=null) {
			mUrlParams.put(key, value);
		}
	}
	public void setResource(String re) {
		resource = re;
	}
	public String getUrl() {
		StringBuilder result = new StringBuilder();
		// This entry is added on every call and replaces any value a caller put under key.
		mUrlParams.put("key", "ssssxxxx");
		// HashMap order is not fixed, so segment order may vary. Example: a=1 plus key gives a/1
		// and key/... joined by a slash, in either order.
		for (Map.Entry<String, Object> entry : mUrlParams.entrySet()) {
			if (result.length() > 0) {
				result.append(SPRIT);
			}
			result.append(entry.getKey()).append(SPRIT)
					.append(entry.getValue());
		}
		// url is copied, so the base address stays unchanged across calls.
		return new StringBuffer(url).append(resource).append(result).toString();
	}
	
	
	private boolean isEmpty(String result) {
		return result == null || TextUtils.isEmpty(result);
	}
}
