/*
 * Nothing beyond BaseActivity's shared setup and activity manager registration.
 */
package com.raltedex.activity;

public class MineInformationActivity extends BaseActivity {
}
