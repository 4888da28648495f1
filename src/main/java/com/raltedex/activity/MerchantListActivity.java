/*
 * Relies wholly on BaseActivity: it caches the application and registers with the manager.
 */
package com.raltedex.activity;

public class MerchantListActivity extends BaseActivity {
}
