/*
 * Holds video playback tracking values for an ad and lets them travel between Android components
 * inside a Parcel. getImpressionForPosition maps either a quartile index (0 to 4) or a percentage
 * (0, 25, 50, 75, 100) to the matching field. writeToParcel and the Parcel constructor must handle
 * the six strings in the same order.
 */
package flipboard.model;

import android.os.Parcel;
import android.os.Parcelable;

import flipboard.json.JsonModel;

public class Ad$MetricValues extends JsonModel implements Parcelable {
    /**
     * Parcelable creator that rebuilds instances through the package-private Parcel constructor.
     */
    public static final Parcelable.Creator<Ad$MetricValues> CREATOR = new Parcelable.Creator<Ad$MetricValues>() {
        @Override
        public Ad$MetricValues createFromParcel(Parcel parcel) {
            return new Ad$MetricValues(parcel);
        }

        @Override
        public Ad$MetricValues[] newArray(int size) {
            return new Ad$MetricValues[size];
        }
    };

    public String playback_duration;
    public String playback_percent_0;
    public String playback_percent_100;
    public String playback_percent_25;
    public String playback_percent_50;
    public String playback_percent_75;

    /**
     * Position 0 means 0 percent under both schemes, and each other quartile has two keys: for
     * example, 2 and 50 both return playback_percent_50. Any other value, such as 10, throws.
     */
    public String getImpressionForPosition(int position) {
        String impression;
        switch (position) {
            case 0:
                impression = this.playback_percent_0;
                break;
            case 1:
            case 25:
                impression = this.playback_percent_25;
                break;
            case 2:
            case 50:
                impression = this.playback_percent_50;
                break;
            case 3:
            case 75:
                impression = this.playback_percent_75;
                break;
            case 4:
            case 100:
                impression = this.playback_percent_100;
                break;
            default:
                throw new RuntimeException("Unsupported playback_percent");
        }
        return impression;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.playback_percent_0);
        parcel.writeString(this.playback_percent_25);
        parcel.writeString(this.playback_percent_50);
        parcel.writeString(this.playback_percent_75);
        parcel.writeString(this.playback_percent_100);
        parcel.writeString(this.playback_duration);
    }

    public Ad$MetricValues() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one order without the
     * other would shift values between fields.
     */
    Ad$MetricValues(Parcel parcel) {
        this.playback_percent_0 = parcel.readString();
        this.playback_percent_25 = parcel.readString();
        this.playback_percent_50 = parcel.readString();
        this.playback_percent_75 = parcel.readString();
        this.playback_percent_100 = parcel.readString();
        this.playback_duration = parcel.readString();
    }
}
