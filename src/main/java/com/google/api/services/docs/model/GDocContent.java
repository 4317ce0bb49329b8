/*
 * Holds an entry's content type and source URL. toDB writes both as a JSON object, and the string
 * constructor reads that form back.
 */
package com.google.api.services.docs.model;

import com.google.api.client.util.Key;

import org.json.JSONException;
import org.json.JSONObject;

public class GDocContent {

    @Key("@type")
    public String type;

    @Key("@src")
    public String src;
    
    /**
     * Both "type" and "src" must be present, or JSONException is thrown.
     */
    public GDocContent(String contentDB) throws JSONException {
		JSONObject js = new JSONObject(contentDB);
		type = js.getString("type");
		src = js.getString("src");
	}
    
    public GDocContent() {
	}

	public String toDB(){
    	JSONObject js = new JSONObject();
    	try {
			js.put("type", type);
			js.put("src", src);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return js.toString();
    }

    @Override
	public String toString() {
		return "GDocContent [type=" + type + ", src=" + src + "]";
	}
    
    
}
