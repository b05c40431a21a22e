/*
 * Callback that receives an ActionResult and may throw any exception.
 */
package ru.dalvilix.safenotelite.controller;

public interface ActionCallback2 {
    void actionPerformed(ActionResult results) throws Exception;
}
