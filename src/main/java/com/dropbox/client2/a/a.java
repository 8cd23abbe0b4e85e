/*
 * Declares an empty abstract generic class with no members or behavior.
 */
package com.dropbox.client2.a;

public abstract class a<T> {
}
