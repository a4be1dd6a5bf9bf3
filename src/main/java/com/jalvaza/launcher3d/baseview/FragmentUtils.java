/*
 * Static helpers that wrap one fragment operation (add, remove, show or hide) in its own
 * transaction and commit it with commitAllowingStateLoss. With that commit the call does not throw
 * after the activity's state has been saved, but the change may be lost when that state is
 * restored.
 */
package com.jalvaza.launcher3d.baseview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {
    /**
     * 移除某个fragment
     */
    public static void removeFragment(FragmentManager fragmentManager,Fragment fragment){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 添加一个fragment
     * @param containViewId   被包含的view id，未来想把fragment的内容放到何处
     */
    public static void addFragment(FragmentManager fragmentManager,Fragment fragment,int containViewId){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(containViewId,fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 显示fragment
     */
    public static void showFragment(FragmentManager fragmentManager,Fragment fragment){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Show and hide act only on fragments already added; for any other fragment an empty
        // transaction is committed and nothing changes.
        if(fragment.isAdded()){
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * 隐藏fragment
     */
    public static void hideFragment(FragmentManager fragmentManager,Fragment fragment){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(fragment.isAdded()){
            transaction.hide(fragment);
        }
        transaction.commitAllowingStateLoss();
    }
}
