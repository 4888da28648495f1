/*
 * Inherits BaseActivity with no additions; only base setup and registration apply.
 */
package com.raltedex.activity;

public class ShareListDetails extends BaseActivity {
}
