/*
 * Rebuilds an ApiFeatureRequest from a Parcel in the SafeParcel layout. It reads the object header
 * to find where this object ends, then reads field headers one at a time and dispatches on each
 * field id. Fields may arrive in any order or be left out. A field that is left out keeps its
 * default, which is null, or false for the flag.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;

import java.util.ArrayList;

public final class ApiFeatureRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        ArrayList<Feature> featureList = null;
        boolean flag = false;
        String mainFeatureId = null;
        String moduleInstallId = null;

        // Gives the end position of this object's data; the loop stops there rather than at the
        // end of the whole parcel.
        int headerEnd = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < headerEnd) {
            int type = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(type)) {
                case 1:
                    // If a field id repeats, the later value overwrites the earlier one.
                    featureList = SafeParcelReader.createTypedList(parcel, type, Feature.CREATOR);
                    break;
                case 2:
                    flag = SafeParcelReader.readBoolean(parcel, type);
                    break;
                case 3:
                    mainFeatureId = SafeParcelReader.createString(parcel, type);
                    break;
                case 4:
                    moduleInstallId = SafeParcelReader.createString(parcel, type);
                    break;
                // An unknown id is skipped by the size recorded in its header, so a parcel
                // carrying extra fields still parses.
                default:
                    SafeParcelReader.skipUnknownField(parcel, type);
                    break;
            }
        }
        // Throws if reading did not stop exactly at the object's end position.
        SafeParcelReader.ensureAtEnd(parcel, headerEnd);
        return new ApiFeatureRequest(featureList, flag, mainFeatureId, moduleInstallId);
    }

    @Override
    public final Object[] newArray(int i) {
        // Only allocates the array, so every slot starts null.
        return new ApiFeatureRequest[i];
    }
}
