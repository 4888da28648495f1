/*
 * An empty subclass: only BaseActivity's application, context and manager registration apply.
 */
package com.raltedex.activity;

public class GoodsDetailActivity extends BaseActivity {
}
