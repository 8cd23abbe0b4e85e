// Stand-in for the support library's android.support.v7.app.ActionBarActivity (appcompat-v7, not
// served), which in the library is the older name of AppCompatActivity.
package android.support.v7.app;

public class ActionBarActivity extends AppCompatActivity {
}
