package com.nordenex.base.fragment.mvp;

/**
 * MVP 中的 Presenter
 */
public interface Presenter {
}
