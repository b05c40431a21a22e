/*
 * Callback told that an action was performed, with one object; it may throw.
 */
package ru.dalvilix.safenotelite.util.action;

public interface ActionCallback {
    void actionPerformed(Object o) throws Exception;
}
