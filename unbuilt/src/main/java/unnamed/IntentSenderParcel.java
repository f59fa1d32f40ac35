/*
 * Parcelable bundle of an IntentSender, an optional Intent and two ints. The parcel constructor
 * reads them in the exact order writeToParcel writes them: sender, intent, requestCode, flags.
 * Changing the order on one side without the other misreads every later field.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

public final class IntentSenderParcel implements Parcelable {
    public static final Parcelable.Creator<IntentSenderParcel> CREATOR = new ParcelCreator((byte) 2);
    public final Intent intent;
    public final int requestCode;
    public final int flags;
    public final IntentSender sender;

    public IntentSenderParcel(Parcel parcel) {
        Parcelable readParcelable = parcel.readParcelable(IntentSender.class.getClassLoader());
        // A missing sender fails here with NullPointerException; the Intent read next may be null.
        readParcelable.getClass();
        IntentSender intentSender = (IntentSender) readParcelable;
        Intent intent = (Intent) parcel.readParcelable(Intent.class.getClassLoader());
        int readInt = parcel.readInt();
        int readInt2 = parcel.readInt();
        this.sender = intentSender;
        this.intent = intent;
        this.requestCode = readInt;
        this.flags = readInt2;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The flags parameter shadows the field: the parameter goes to writeParcelable, while
        // this.flags is written as data.
        dest.getClass();
        dest.writeParcelable(this.sender, flags);
        dest.writeParcelable(this.intent, flags);
        dest.writeInt(this.requestCode);
        dest.writeInt(this.flags);
    }
}
