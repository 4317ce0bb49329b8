/*
 * Holds a change stamp's value; getNextChangestamp adds one to it.
 */
package com.google.api.services.docs.model;

import com.google.api.client.util.Key;

public class Changestamp {

    @Key("@value")
    public Integer value;
    
    public Changestamp(int i) {
    	value = i;
    }

	public Changestamp() {
	}
    
}
