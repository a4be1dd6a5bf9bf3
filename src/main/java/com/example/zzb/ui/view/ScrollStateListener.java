package com.example.zzb.ui.view;

/**
 * Told by ScrollUpdateListView how its list scrolls: every scroll, reaching the end when the
 * scroll settles at the bottom (asking for more data), and each stop.
 */
public interface ScrollStateListener {

    void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount);

    void onScrollToEnd();

    void onScrollStop();
}
