/*
 * A feed category that Gson fills from the content API's JSON and that can be passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * same five fields in the same order: name, title, tagClass, url, then the sub-category list.
 */
package com.nordenex.quwensdk.model.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A feed category: its name and page title, the tag_class its pages are requested with, its
 * sub-categories, and the list url of a category that carries its own list.
 */
public class CategoryInfo implements Parcelable {
    private String name;
    private String title;
    @SerializedName("tag_class")
    private String tagClass;
    private String url;
    @SerializedName("sub_categories")
    private List<CategoryItem> subCategories;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getTagClass() {
        return tagClass;
    }

    public String getUrl() {
        return url;
    }

    public List<CategoryItem> getSubCategories() {
        return subCategories;
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(tagClass);
        dest.writeString(url);
        // writeValue stores the list with a type tag, so each CategoryItem must be a type that
        // Parcel can write, such as a Parcelable or a Serializable. A null list is written and
        // read back as null.
        dest.writeValue(subCategories);
    }

    /**
     * A public no-arg constructor lets Gson create the object and then set the fields by
     * reflection.
     */
    public CategoryInfo() {
    }

    @SuppressWarnings("unchecked")
    protected CategoryInfo(Parcel in) {
        name = in.readString();
        title = in.readString();
        tagClass = in.readString();
        url = in.readString();
        // The CategoryItem class loader lets readValue rebuild the items. The cast is unchecked
        // because readValue returns Object.
        subCategories = (List<CategoryItem>) in.readValue(CategoryItem.class.getClassLoader());
    }

    public static final Creator<CategoryInfo> CREATOR = new Creator<CategoryInfo>() {
        @Override
        public CategoryInfo createFromParcel(Parcel in) {
            return new CategoryInfo(in);
        }

        @Override
        public CategoryInfo[] newArray(int size) {
            // An array of the given size, with every slot null, as the Parcelable contract
            // requires.
            return new CategoryInfo[size];
        }
    };
}
