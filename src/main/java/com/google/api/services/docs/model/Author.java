package com.google.api.services.docs.model;

import com.google.api.client.util.Key;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Atom author, with a JSON form used for storage.
 */
public class Author {

	@Key
	public String name;

	@Key
	public String email;

	public Author() {
	}

	/**
	 * Both name and email must be present, or JSONException is thrown.
	 */
	public Author(String authorDb) throws JSONException {
		JSONObject js = new JSONObject(authorDb);
		name = js.getString("name");
		email = js.getString("email");
	}

	public String toDB() {
		JSONObject js = new JSONObject();
		try {
			js.put("name", name);
			js.put("email", email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}

}
