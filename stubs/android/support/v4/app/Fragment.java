// Stand-in for the support library's android.support.v4.app.Fragment (com.android.support:support-v4,
// not served), with the obfuscated names the code calls: c(Bundle) = onCreate, q() = onDestroy,
// o() = onLowMemory. It stands on the framework's android.app.Fragment.
package android.support.v4.app;

import android.os.Bundle;

public class Fragment extends android.app.Fragment {
    public void c(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }
    @Override public void onCreate(Bundle savedInstanceState) { c(savedInstanceState); }

    public void q() { super.onDestroy(); }
    @Override public void onDestroy() { q(); }

    public void o() { super.onLowMemory(); }
    @Override public void onLowMemory() { o(); }
}
