// Stand-in for the Helpshift SDK's ActionBarActivity, the base of its screens.
package com.helpshift.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
}
