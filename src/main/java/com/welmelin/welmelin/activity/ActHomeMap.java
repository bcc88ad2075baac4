/*
 * Placeholder activity with no behaviour of its own beyond Activity.
 */
package com.welmelin.welmelin.activity;

import android.app.Activity;

public class ActHomeMap extends Activity {
}
