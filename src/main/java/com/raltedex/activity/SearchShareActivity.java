/*
 * Empty subclass of BaseActivity; it inherits the base registration and application caching.
 */
package com.raltedex.activity;

public class SearchShareActivity extends BaseActivity {
}
