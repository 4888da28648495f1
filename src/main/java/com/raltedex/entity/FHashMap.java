/*
 * String-keyed map of untyped values; server rows are read from it by key.
 */
package com.raltedex.entity;

import java.util.HashMap;

public class FHashMap extends HashMap<String, Object> {
}
