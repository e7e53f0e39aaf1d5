/*
 * Parcelable model of a rule: an id, text and URL fields, and three nested parts for beacon info,
 * notification and content. Setters are package-private, so code in this package such as
 * RuleContract.fromCursor fills instances, while other code reads them through getters. Each class
 * writes its fields to a Parcel in a fixed order that its private Parcel constructor reads back in
 * the same order, and the rule writes its nested parts with writeParcelable. Equality and hashing
 * use only the rule id.
 */
package eu.sollatix.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;

import eu.sollatix.sdk.beacon.IBeacon;

public class LimeRule implements Parcelable {
    /**
     * Identity of the rule: equals and hashCode look only at this value, and RuleContract stores
     * it as the row _ID.
     */
    private long id;
    private String title;
    private String perex;
    private String image_url;
    private String share_url;
    /**
     * Null on a rule made with the public constructor until set; RuleContract.toContentValues
     * dereferences beacon and notification without a check, while content is optional there.
     */
    private BeaconInfo beacon;
    private Notification notification;
    private Content content;


//==============================================================================================================
// getterz, setterz and toStringz
//==============================================================================================================

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPerex() {
        return perex;
    }

    public String getImageUrl() {
        return image_url;
    }

    public String getShareUrl() {
        return share_url;
    }

    public BeaconInfo getBeaconInfo() {
        return beacon;
    }

    public Notification getNotification() {
        return notification;
    }

    public Content getContent() {
        return content;
    }

    /**
     * Package-private like every setter here, so code outside this package cannot change a rule
     * after it is built.
     */
    void setId(long id) {
        this.id = id;
    }

    void setTitle(String title) {
        this.title = title;
    }

    void setPerex(String perex) {
        this.perex = perex;
    }

    void setImageUrl(String image_url) {
        this.image_url = image_url;
    }

    void setShareUrl(String share_url) {
        this.share_url = share_url;
    }

    void setBeacon(BeaconInfo beacon) {
        this.beacon = beacon;
    }

    void setNotification(Notification notification) {
        this.notification = notification;
    }


    void setContent(Content content) {
        this.content = content;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof  LimeRule )) return false;

        LimeRule rule = ( LimeRule) o;

        // Two rules with the same id are equal even when every other field differs.
        return (id == rule.id);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high half into its low half, e.g. id
        // 0x100000002 gives 0x100000002 ^ 0x1 = 0x100000003, truncated to 3; it uses only id,
        // matching equals.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        // Nested parts print through their own toString, or as null when unset.
        return "LimeRule{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", perex='" + perex + '\'' +
                ", image_url='" + image_url + '\'' +
                ", share_url='" + share_url + '\'' +
                ", beacon=" + beacon +
                ", notification=" + notification +
                ", content=" + content +
                '}';
    }


//==============================================================================================================
// Content
//==============================================================================================================
    public static class Content implements  Parcelable{
        /**
         * Stored in RuleContract's content_id column; the whole Content is optional on a rule.
         */
        private long id;
        private String type;
        private String name;
        private String payload;


        public long getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getPayload() {
            return payload;
        }

        void setId(long id) {
            this.id = id;
        }

        void setType(String type) {
            this.type = type;
        }

        void setName(String name) {
            this.name = name;
        }

        void setPayload(String payload) {
            this.payload = payload;
        }

        @Override
        public String toString() {
            return "Content{" +
                    "id=" + id +
                    ", type='" + type + '\'' +
                    ", name='" + name + '\'' +
                    ", payload='" + payload + '\'' +
                    '}';
        }

        /**
         * Nothing written holds a file descriptor, so no content flags are reported; the same
         * holds for every describeContents here.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order of writes must match the reads in Content(Parcel); a new field has to be
            // added at the same position in both.
            dest.writeLong(this.id);
            dest.writeString(this.type);
            dest.writeString(this.name);
            dest.writeString(this.payload);
        }

        public Content() {
        }

        /**
         * Private so only CREATOR builds instances from a Parcel.
         */
        private Content(Parcel in) {
            this.id = in.readLong();
            this.type = in.readString();
            this.name = in.readString();
            this.payload = in.readString();
        }

        /**
         * Parcelable machinery locates this static field to rebuild Content objects and arrays of
         * them.
         */
        public static final Creator<Content> CREATOR = new Creator<Content>() {
            @Override
            public Content createFromParcel(Parcel source) {
                return new Content(source);
            }

            @Override
            public Content[] newArray(int size) {
                return new Content[size];
            }
        };
    }


//==============================================================================================================
// Notification
//==============================================================================================================

    public static class Notification implements Parcelable{
        public static final int NONE = 0;
        public static final int ENTER = 1;
        public static final int EXIT = 2;

        @IntDef({NONE, ENTER, EXIT})
        public @interface EventType {
        }

        private int event_type;
        private String text;


        @EventType
        public int getEventType() {
            return event_type;
        }

        public String getText() {
            return text;
        }

        /**
         * Takes any int without a check, so a value read from the database comes back from
         * getEventType unchanged even if it is none of the three constants.
         */
        void setEventType(int event_type) {
            this.event_type = event_type;
        }

        void setText(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return "Notification{" +
                    "event_type=" + event_type +
                    ", text='" + text + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written and read as a plain int, in the same order as Notification(Parcel): event
            // type, then text.
            dest.writeInt(this.event_type);
            dest.writeString(this.text);
        }

        public Notification() {
        }

        private Notification(Parcel in) {
            this.event_type = in.readInt();
            this.text = in.readString();
        }

        public static final Creator<Notification> CREATOR = new Creator<Notification>() {
            @Override
            public Notification createFromParcel(Parcel source) {
                return new Notification(source);
            }

            @Override
            public Notification[] newArray(int size) {
                return new Notification[size];
            }
        };
    }


//==============================================================================================================
// Beacon Info
//==============================================================================================================
    public static class BeaconInfo implements Parcelable{
        /**
         * Exposed through getServerId and stored in RuleContract's beaconServerId column; separate
         * from getId, which is derived from uuid, major and minor.
         */
        private long id;
        private String uuid;
        private int major;
        private int minor;


        public String getUuid() {
            return uuid;
        }

        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }

        public long getServerId() {return id;}

        void setUuid(String uuid) {
            this.uuid = uuid;
        }

        void setMajor(int major) {
            this.major = major;
        }

        void setMinor(int minor) {
            this.minor = minor;
        }

        void setServerId(long id) { this.id = id; }

        public String getId(){
            // Builds an IBeacon only to reuse its id derivation, so two BeaconInfo objects with
            // equal uuid, major and minor give the same id whatever their id field holds.
            return new IBeacon(this.uuid, this.major, this.minor).getId();
        }

        @Override
        public String toString() {
            return "BeaconInfo{" +
                    "id=" + id +
                    ", uuid='" + uuid + '\'' +
                    ", major=" + major +
                    ", minor=" + minor +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // BeaconInfo(Parcel) must read fields in exactly this order: long, string, int, int.
            dest.writeLong(id);
            dest.writeString(this.uuid);
            dest.writeInt(this.major);
            dest.writeInt(this.minor);
        }

        public BeaconInfo() {
        }

        private BeaconInfo(Parcel in) {
            this.id = in.readLong();
            this.uuid = in.readString();
            this.major = in.readInt();
            this.minor= in.readInt();
        }

        public static final Creator<BeaconInfo> CREATOR = new Creator<BeaconInfo>() {
            @Override
            public BeaconInfo createFromParcel(Parcel source) {
                return new BeaconInfo(source);
            }

            @Override
            public BeaconInfo[] newArray(int size) {
                return new BeaconInfo[size];
            }
        };
    }



@Override
public int describeContents() {
        return 0;
        }

@Override
public void writeToParcel(Parcel dest, int flags) {
        // Field order must match LimeRule(Parcel): long, four strings, then the beacon,
        // notification and content parts.
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.perex);
        dest.writeString(this.image_url);
        dest.writeString(this.share_url);
        // writeParcelable writes the class name before the object's fields and a null marker for a
        // null part, so unset nested parts come back as null.
        dest.writeParcelable(this.beacon, flags);
        dest.writeParcelable(this.notification, flags);
        dest.writeParcelable(this.content, 0);
        }

public LimeRule() {
        }

private LimeRule(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.perex = in.readString();
        this.image_url = in.readString();
        this.share_url = in.readString();
        // Each nested part is read with its own class's loader so the class name written by
        // writeParcelable can be resolved; the order beacon, notification, content mirrors
        // writeToParcel.
        this.beacon = in.readParcelable(BeaconInfo.class.getClassLoader());
        this.notification = in.readParcelable(Notification.class.getClassLoader());
        this.content = in.readParcelable(Content.class.getClassLoader());
        }
        /**
         * Parcelable machinery locates this static field to rebuild rules and arrays of rules from
         * a Parcel.
         */
        public static final Parcelable.Creator< LimeRule > CREATOR = new Parcelable.Creator< LimeRule >() {
@Override
public LimeRule createFromParcel(Parcel source) {
        return new  LimeRule (source);
        }

@Override
public LimeRule[] newArray(int size) {
        return new  LimeRule [size];
        }
        };
        }
