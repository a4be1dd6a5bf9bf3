/*
 * Models one feed entry that is read from JSON through Gson and passed between screens as a
 * Parcelable. The parcel constructor reads back the fields in the same order writeToParcel writes
 * them. Praise and Option hold counts that the list screen changes in place when the user taps, so
 * a rebound row shows the new numbers without a reload. Vote starts with an empty selection list,
 * which lets the list tell whether the user has voted yet.
 */
package com.nordenex.quwensdk.model.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.nordenex.quwensdk.model.live.LiveInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One item of the feed. Its media are in the content (type 7), in the live part (type 8) or in
 * its own list; it may carry a praise state, a poll, a tag and outside links.
 */
public class DynamicItem implements Parcelable {
    private String id;
    @SerializedName("user_id")
    private String userId;
    /**
     * Decides where InterestBoutiqueAdapter looks for media: 7 checks content's media_list, 8
     * checks the live part's streams, and the top-level mediaList is checked for every type.
     */
    private int type;
    private String title;
    private String cover;
    private Content content;
    private LiveInfo live;
    private Praise praise;
    private Vote vote;
    private Tag tag;
    private List<WebLinkInfo> links;
    @SerializedName("media_list")
    private List<MediaInfo> mediaList;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public Content getContent() {
        return content;
    }

    public LiveInfo getLive() {
        return live;
    }

    public Praise getPraise() {
        return praise;
    }

    public Vote getVote() {
        return vote;
    }

    public Tag getTag() {
        return tag;
    }

    public List<WebLinkInfo> getLinks() {
        return links;
    }

    public List<MediaInfo> getMediaList() {
        return mediaList;
    }

    public static class Content implements Serializable {
        @SerializedName("media_list")
        private List<MediaInfo> mediaList;

        public List<MediaInfo> getMediaList() {
            return mediaList;
        }
    }

    public static class Praise implements Serializable {
        private int status;
        private int count;

        public int getStatus() {
            return status;
        }

        public int getCount() {
            return count;
        }

        /**
         * Praised (1) or not (0); the count follows.
         */
        public void setStatus(int status) {
            // The count moves by the change in status. From status 0 and count 5, setStatus(1)
            // gives 6 and setStatus(0) gives 5 again. Setting the same status twice leaves the
            // count alone.
            count += status - this.status;
            this.status = status;
        }
    }

    public static class Vote implements Serializable {
        private List<Option> options;
        @SerializedName("selected_options")
        private List<String> selectedOptions = new ArrayList<>();

        public List<Option> getOptions() {
            return options;
        }

        public List<String> getSelectedOptions() {
            return selectedOptions;
        }
    }

    /**
     * A poll option and its votes.
     */
    public static class Option implements Serializable {
        private String id;
        private String text;
        private int count;

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public int getCount() {
            return count;
        }

        /**
         * Changes only this local copy so a rebound row shows the new count. Nothing here sends
         * the vote anywhere.
         */
        public void addVote() {
            count++;
        }
    }

    public static class Tag implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the parcel constructor exactly, because Parcel values have no
        // keys. Adding a field means adding it at the same place in both.
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(cover);
        // writeValue stores these nested objects through their Serializable form and stores the
        // lists element by element, which is why every nested type implements Serializable.
        dest.writeValue(content);
        dest.writeValue(live);
        dest.writeValue(praise);
        dest.writeValue(vote);
        dest.writeValue(tag);
        dest.writeValue(links);
        dest.writeValue(mediaList);
    }

    public DynamicItem() {
    }

    @SuppressWarnings("unchecked")
    protected DynamicItem(Parcel in) {
        // readValue needs a class loader that can see this package's classes to rebuild the
        // Serializable and List values.
        ClassLoader loader = DynamicItem.class.getClassLoader();
        id = in.readString();
        userId = in.readString();
        type = in.readInt();
        title = in.readString();
        cover = in.readString();
        content = (Content) in.readValue(loader);
        live = (LiveInfo) in.readValue(loader);
        praise = (Praise) in.readValue(loader);
        vote = (Vote) in.readValue(loader);
        tag = (Tag) in.readValue(loader);
        // The unchecked casts depend on writeToParcel having written these lists in this order.
        links = (List<WebLinkInfo>) in.readValue(loader);
        mediaList = (List<MediaInfo>) in.readValue(loader);
    }

    public static final Creator<DynamicItem> CREATOR = new Creator<DynamicItem>() {
        @Override
        public DynamicItem createFromParcel(Parcel in) {
            return new DynamicItem(in);
        }

        @Override
        public DynamicItem[] newArray(int size) {
            return new DynamicItem[size];
        }
    };
}
