package cn.jpush.android.api;

import android.app.Activity;

/** Stand-in for the push SDK's InstrumentedActivity: a plain Activity, nothing is reported. */
public class InstrumentedActivity extends Activity {
}
