/*
 * A named action with an icon, run with any number of arguments.
 */
package ru.dalvilix.safenotelite.util.action;

public interface Action<T> {
    int getIcon();

    CharSequence getName();

    void performAction(T... args);
}
