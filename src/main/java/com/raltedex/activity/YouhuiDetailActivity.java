/*
 * Has no members of its own; BaseActivity's shared setup is all that runs.
 */
package com.raltedex.activity;

public class YouhuiDetailActivity extends BaseActivity {
}
