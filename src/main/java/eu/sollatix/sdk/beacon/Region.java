/*
 * Describes a beacon region as a UUID with optional major and minor values, where null acts as a
 * wildcard in contains. It implements value equality and hashing over all three fields and can
 * pass through a Parcel via CREATOR.
 */
package eu.sollatix.sdk.beacon;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class Region implements Parcelable {

    String mUuid;
    Integer mMajor;
    Integer mMinor;

    public Region(@NonNull String uuid) {
        mUuid = uuid;
    }

    public Region(@NonNull String uuid,
                  @Nullable Integer major,
                  @Nullable Integer minor) {
        mUuid = uuid;
        mMajor = major;
        mMinor = minor;
    }

    public String getUuid() {
        return mUuid;
    }

    public Integer getMajor() {
        return mMajor;
    }

    public Integer getMinor() {
        return mMinor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The UUID compares case-insensitively, and a null major or minor matches any value. For
     * Region("ab", 1, null), contains("AB", 1, 7) is true and contains("AB", 2, 7) is false.
     */
    public boolean contains(String uuid, Integer major, Integer minor) {
        return mUuid.equalsIgnoreCase(uuid)
                && (mMajor == null || mMajor.equals(major))
                && (mMinor == null || mMinor.equals(minor));
    }

    /**
     * Unlike contains, the UUID compares case-sensitively here, and a null field only equals null.
     * So Region("ab") and Region("AB") are not equal, and hashCode follows the same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Region)) return false;

        Region region = (Region) o;

        if (mMajor != null ? !mMajor.equals(region.mMajor) : region.mMajor != null) return false;
        if (mMinor != null ? !mMinor.equals(region.mMinor) : region.mMinor != null) return false;
        if (!mUuid.equals(region.mUuid)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = mUuid.hashCode();
        result = 31 * result + (mMajor != null ? mMajor.hashCode() : 0);
        result = 31 * result + (mMinor != null ? mMinor.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written as uuid, major, minor, and Region(Parcel) must read them in that
        // order. writeValue lets a null major or minor survive the round trip.
        dest.writeString(this.mUuid);
        dest.writeValue(this.mMajor);
        dest.writeValue(this.mMinor);
    }

    private Region(Parcel in) {
        this.mUuid = in.readString();
        this.mMajor = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mMinor = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>() {
        public Region createFromParcel(Parcel source) {
            return new Region(source);
        }

        public Region[] newArray(int size) {
            return new Region[size];
        }
    };

    @Override
    public String toString() {
        return "Region{" +
                "mUuid='" + mUuid + '\'' +
                ", mMajor=" + mMajor +
                ", mMinor=" + mMinor +
                '}';
    }
}
