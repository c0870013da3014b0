package com.zalvenor.www.widget;

import android.app.Activity;

/**
 * Base of the VoIP screens; CCPAppManager can finish them all at once.
 */
public class ECSuperActivity extends Activity {
}
