// Stand-in for android.support.v4.e.a, the obfuscated name of the support library's
// android.support.v4.util.ArrayMap (support-v4, not served): the same map, so it extends ArrayMap.
package android.support.v4.e;

import android.support.v4.util.ArrayMap;

public class a<K, V> extends ArrayMap<K, V> {
}
