package com.nordenex.base.listener;

/**
 * Fragment 与 Activity 之间的交互，由宿主 Activity 实现
 */
public interface OnFragmentInteractionListener {
}
