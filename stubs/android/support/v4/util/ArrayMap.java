// Stand-in for the support library's android.support.v4.util.ArrayMap (support-v4, not served).
package android.support.v4.util;

import java.util.HashMap;

public class ArrayMap<K, V> extends HashMap<K, V> {
}
