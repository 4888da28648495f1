/*
 * Holds a single category name, exposed read-only through getName.
 */
package com.raltedex.entity;

public class Category {
	private String name;

	public String getName() { return name; }
}
