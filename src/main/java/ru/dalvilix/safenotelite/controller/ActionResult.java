/*
 * Result of an action: error text, where null or empty means success, plus an optional return
 * value.
 */
package ru.dalvilix.safenotelite.controller;

import ru.dalvilix.safenotelite.util.StringUtil;

public class ActionResult {
    public String error;
    public Object ret;

    public ActionResult(String error) {
        this.error = error;
    }

    public boolean isOk() {
        return StringUtil.isNullOrEmpty(error);
    }
}
