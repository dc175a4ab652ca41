// Replacement for the framework's hidden com.android.internal.util.Predicate, written for this project:
// ACRA 4.9.2 (org.acra.util.IOUtils) uses it, devices up to API 29 still carry it, and Robolectric's
// SDK 35 framework no longer does.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
