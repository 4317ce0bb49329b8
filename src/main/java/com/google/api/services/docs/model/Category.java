/*
 * Models an Atom category (scheme, term, label) and stores category lists as JSON text. toDB
 * writes each category as a JSON object string and collects those strings in a JSON array; fromDB
 * reads the array back and parses each string with the JSON constructor. find looks up a term by
 * scheme for callers such as DocsUrl.
 */
package com.google.api.services.docs.model;

import android.text.TextUtils;

import com.google.api.client.util.Key;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category {
	public static final String SCHEME_KIND = "http://schemas.google.com/g/2005#kind";
	public static final Category CAT_FOLDER = new Category(SCHEME_KIND, "http://schemas.google.com/docs/2007#folder");

	@Key("@scheme")
	public String scheme;

	@Key("@term")
	public String term;

	@Key("@label")
	public String label;

	public Category(String scheme, String term) {
		this.scheme = scheme;
		this.term = term;
	}

	public Category() {
	}
	
	/**
	 * Every key must be present, or getString throws JSONException.
	 */
	public Category(String categoryDb) throws JSONException {
		JSONObject js = new JSONObject(categoryDb);
		scheme = js.getString("scheme");
		term = js.getString("term");
		label = js.getString("label");
	}

	@Override
	public String toString() {
		return toDB();
	}
	
	/**
	 * A null list gives "[]"; each element is the string form of one object, not a nested object.
	 */
	public static String toDB(List<Category> categoryList){
		JSONArray categoryDb = new JSONArray();
        if(categoryList != null)
        	for (Category category : categoryList)
        		categoryDb.put(category.toDB());
        return categoryDb.toString();
	}
	
	public String toDB(){
		JSONObject jsonCategory = new JSONObject();
		try {
			jsonCategory.put("scheme", scheme);
			jsonCategory.put("term", term);
			jsonCategory.put("label", label);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return jsonCategory.toString();
	}

	
	/**
	 * Returns the term of the first category with this scheme, or "" when none matches or the list
	 * is null. scheme must be non-null.
	 */
	public static String find(List<Category> categories, String scheme) {
		if (categories != null) {
			for (Category c : categories) {
				if (scheme.equals(c.scheme))
					return c.term;
			}
		}
		return "";
	}

	/**
	 * Null or empty input gives null rather than an empty list.
	 */
	public static List<Category> fromDB(String categoryDb) throws JSONException {
		List<Category> categories = null;
		if(!TextUtils.isEmpty(categoryDb)){
			JSONArray jsCategory = new JSONArray(categoryDb);
			categories = new ArrayList<Category>();
			for(int i =0;i< jsCategory.length();i++){
				categoryDb = jsCategory.getString(i);
				categories.add(new Category(categoryDb));
			}
		}
		return categories;

	}

}
