/*
 * Stand-in for the push service SDK's Tag (com.igexin.sdk): a named tag.
 */
package com.igexin.sdk;

public class Tag {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
