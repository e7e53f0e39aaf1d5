/*
 * Value type for an iBeacon identified by proximity uuid, major and minor, built either directly
 * or by parsing a raw BLE scan record in fromScanData. Equality, hashing and getId use only the
 * three identifiers, so repeated scans of one beacon with different rssi compare equal. It is
 * Parcelable so lists of beacons can travel in intents and Messenger bundles; writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package eu.sollatix.sdk.beacon;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * An iBeacon: proximity uuid, major and minor identify it; rssi is the signal of its last scan.
 */
public class IBeacon implements Parcelable {

    private static final int MANUFACTURER_SPECIFIC_DATA = 0xFF;
    private static final int APPLE_COMPANY_ID = 0x004C;
    private static final int IBEACON_TYPE = 0x02;
    private static final int IBEACON_LENGTH = 0x15;

    private String mProximityUuid;
    private int mMajor;
    private int mMinor;
    private int mRssi;
    private double mRunningAverageRssi;

    public IBeacon(String uuid, int major, int minor) {
        // Lowercasing with a fixed locale makes ids and equality independent of the case of the
        // input uuid.
        mProximityUuid = uuid.toLowerCase(Locale.US);
        mMajor = major;
        mMinor = minor;
    }

    /**
     * Reads an iBeacon advertisement out of a BLE scan record: a manufacturer specific AD structure of Apple
     * (0x004C, little endian) holding 0x02 0x15, the proximity uuid (16 bytes), major, minor (big endian) and
     * the measured tx power.
     *
     * @return the beacon, or null when the record holds no iBeacon advertisement
     */
    public static IBeacon fromScanData(byte[] scanRecord, int rssi, BluetoothDevice device) {
        int pos = 0;
        // Walks the AD structures: each starts with a length byte that counts its type byte and
        // data, and a zero length byte ends the payload.
        while (scanRecord != null && pos < scanRecord.length && scanRecord[pos] != 0) {
            int length = scanRecord[pos] & 0xFF;
            // start points at the first data byte, right after the length and type bytes.
            int start = pos + 2;
            // Stops when the structure would run past the end of the record.
            if (pos + length >= scanRecord.length) {
                return null;
            }
            // 26 is the smallest length that fits the type byte, the company id, the two iBeacon
            // bytes, 16 uuid bytes, major, minor and tx power.
            if ((scanRecord[pos + 1] & 0xFF) == MANUFACTURER_SPECIFIC_DATA && length >= 26
                    && ((scanRecord[start] & 0xFF) | (scanRecord[start + 1] & 0xFF) << 8) == APPLE_COMPANY_ID
                    && scanRecord[start + 2] == IBEACON_TYPE && scanRecord[start + 3] == IBEACON_LENGTH) {
                StringBuilder uuid = new StringBuilder();
                for (int i = 0; i < 16; i++) {
                    // Hyphens before bytes 4, 6, 8 and 10 give the usual 8-4-4-4-12 hex grouping.
                    if (i == 4 || i == 6 || i == 8 || i == 10) uuid.append('-');
                    uuid.append(String.format("%02x", scanRecord[start + 4 + i] & 0xFF));
                }
                // Big endian: bytes 0x01 0x02 give major 258.
                int major = (scanRecord[start + 20] & 0xFF) << 8 | (scanRecord[start + 21] & 0xFF);
                int minor = (scanRecord[start + 22] & 0xFF) << 8 | (scanRecord[start + 23] & 0xFF);
                IBeacon iBeacon = new IBeacon(uuid.toString(), major, minor);
                // Only rssi is set here; the running average stays 0 until setRunningAverageRssi
                // is called.
                iBeacon.mRssi = rssi;
                return iBeacon;
            }
            // Skips the length byte plus length more bytes to reach the next structure.
            pos += length + 1;
        }
        return null;
    }

    /**
     * @return the key of the beacon, made of its uuid, major and minor
     */
    public String getId() {
        return mProximityUuid + ":" + mMajor + ":" + mMinor;
    }

    public String getProximityUuid() {
        return mProximityUuid;
    }

    public int getMajor() {
        return mMajor;
    }

    public int getMinor() {
        return mMinor;
    }

    public int getRssi() {
        return mRssi;
    }

    public void setRunningAverageRssi(double runningAverageRssi) {
        mRunningAverageRssi = runningAverageRssi;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IBeacon)) return false;

        IBeacon iBeacon = (IBeacon) o;

        // rssi and the running average are left out so the same beacon matches across scans;
        // hashCode uses the same three fields.
        return mMajor == iBeacon.mMajor && mMinor == iBeacon.mMinor && mProximityUuid.equals(iBeacon.mProximityUuid);
    }

    @Override
    public int hashCode() {
        int result = mProximityUuid.hashCode();
        result = 31 * result + mMajor;
        result = 31 * result + mMinor;
        return result;
    }

    @Override
    public String toString() {
        return "IBeacon{" +
                "uuid='" + mProximityUuid + '\'' +
                ", major=" + mMajor +
                ", minor=" + mMinor +
                ", rssi=" + mRssi +
                ", averageRssi=" + mRunningAverageRssi +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mProximityUuid);
        dest.writeInt(this.mMajor);
        dest.writeInt(this.mMinor);
        dest.writeInt(this.mRssi);
        dest.writeDouble(this.mRunningAverageRssi);
    }

    private IBeacon(Parcel in) {
        this.mProximityUuid = in.readString();
        this.mMajor = in.readInt();
        this.mMinor = in.readInt();
        this.mRssi = in.readInt();
        this.mRunningAverageRssi = in.readDouble();
    }

    public static final Parcelable.Creator<IBeacon> CREATOR = new Parcelable.Creator<IBeacon>() {
        public IBeacon createFromParcel(Parcel source) {
            return new IBeacon(source);
        }

        public IBeacon[] newArray(int size) {
            return new IBeacon[size];
        }
    };
}
