package com.example.zzb.txweblibrary.callback;

/**
 * A page of FavoriteHistoryActivity that the toolbar drives: reload enters check mode,
 * initProgressDialog deletes the checked entries, hide deletes every entry, and canGoBack leaves
 * check mode, returning false when it was not on.
 */
public interface EditablePage {

    void initProgressDialog();

    void hide();

    void reload();

    boolean canGoBack();
}
