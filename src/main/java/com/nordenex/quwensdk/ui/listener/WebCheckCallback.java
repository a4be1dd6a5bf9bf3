/*
 * Callback that receives the single yes-or-no result of a link check.
 */
package com.nordenex.quwensdk.ui.listener;

/**
 * 链接检测结果
 */
public interface WebCheckCallback {
    void onResult(boolean valid);
}
