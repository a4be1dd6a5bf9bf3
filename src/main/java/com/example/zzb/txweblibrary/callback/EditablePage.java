package com.example.zzb.txweblibrary.callback;

/**
 * A page of FavoriteHistoryActivity that the toolbar drives. leaveEditMode returns false when
 * edit mode was not on.
 */
public interface EditablePage {

    void deleteChecked();

    void deleteAll();

    void startEditMode();

    boolean leaveEditMode();
}
