/*
 * Abstract callback with a single execute step that takes no arguments.
 */
package com.example.browser.txweblibrary.utils;

public abstract class TaskCallback {
    public abstract void execute();
}
