// Stand-in for the support library's android.support.v7.app.AppCompatActivity (appcompat-v7, not
// served). The callers use only the framework Activity's members, so it stands on android.app.Activity.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
