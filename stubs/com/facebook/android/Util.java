// Stand-in for the Facebook Android SDK's Util: parsing a graph response.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util
{
    /** The response as JSON; a body with "error" throws FacebookError with its message. */
    public static JSONObject parseJson(String response) throws JSONException, FacebookError
    {
        JSONObject json = new JSONObject(response);
        if (json.has("error"))
        {
            throw new FacebookError(json.getJSONObject("error").getString("message"));
        }
        return json;
    }
}
