/*
 * Another member-less BaseActivity subclass, relying entirely on the inherited onCreate and
 * onDestroy.
 */
package com.raltedex.activity;

public class ShareListDetails2 extends BaseActivity {
}
