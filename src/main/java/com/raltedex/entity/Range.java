/*
 * Exposes a single name field, read through getName.
 */
package com.raltedex.entity;

public class Range {
	private String name;

	public String getName() { return name; }
}
