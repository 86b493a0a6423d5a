// Stand-in for the support library's FragmentActivity, which Glide names beside the plain
// Activity: the app uses none, so it holds nothing.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
