/*
 * Defines no members, so only BaseActivity's shared setup runs for it.
 */
package com.raltedex.activity;

public class RegisterActivity extends BaseActivity {
}
