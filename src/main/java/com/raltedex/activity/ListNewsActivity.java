/*
 * Inherits BaseActivity unchanged, so it only registers itself and caches the application.
 */
package com.raltedex.activity;

public class ListNewsActivity extends BaseActivity {
}
