// Stand-in for the support library's android.support.v4.app.Fragment (com.android.support:support-v4,
// not served). It stands on the framework's android.app.Fragment.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
