/*
 * Holds only a logging tag; it declares no behavior.
 */
package com.vs.admob;

public class LaunchCounter {
    private static final String TAG = LaunchCounter.class.getSimpleName();

}
