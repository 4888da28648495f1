/*
 * Adds nothing to BaseActivity, whose onCreate caches the application and registers it.
 */
package com.raltedex.activity;

public class ZhanShiList extends BaseActivity {
}
