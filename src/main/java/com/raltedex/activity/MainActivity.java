/*
 * No body of its own; only BaseActivity's shared setup and registration run.
 */
package com.raltedex.activity;

public class MainActivity extends BaseActivity {
}
