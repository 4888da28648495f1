/*
 * Declares no members; its behaviour is entirely what BaseActivity provides on create.
 */
package com.raltedex.activity;

public class IndexItemsDetails extends BaseActivity {
}
