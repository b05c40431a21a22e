/*
 * Callback type that performs an action for an XCom command and one argument.
 */
package ru.dalvilix.safenotelite.util;

@SuppressWarnings("unused")
public abstract class AAct {
    public abstract void act(XCom cmd, Object arg1) throws Exception;
}
