/*
 * Adds nothing to BaseActivity; it gets only the shared setup and registration.
 */
package com.raltedex.activity;

public class EventsDetailActivity extends BaseActivity {
}
