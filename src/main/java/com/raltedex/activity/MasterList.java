/*
 * Extends BaseActivity without overriding anything, so only the base setup applies.
 */
package com.raltedex.activity;

public class MasterList extends BaseActivity {
}
