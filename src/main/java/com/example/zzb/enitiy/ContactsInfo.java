package com.example.zzb.enitiy;

import java.io.Serializable;
import java.util.List;

/**
 * A contact picked from the address book: its id, display name, photo uri, phone numbers and
 * their types. Serializable so the picker can return it in an Intent.
 */
public class ContactsInfo implements Serializable {

    private String id;
    private String displayName;
    private String photo;
    private List<String> mPhoneList;
    private List<String> mPhoneType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public List<String> getmPhoneList() {
        return mPhoneList;
    }

    public void setmPhoneList(List<String> mPhoneList) {
        this.mPhoneList = mPhoneList;
    }

    public void setmPhoneType(List<String> mPhoneType) {
        this.mPhoneType = mPhoneType;
    }
}
