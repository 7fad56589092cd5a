/*
 * Holds a route that can only be built from a Parcel, since the class has no other constructor.
 * Its name and URL travel between screens in a fixed order.
 */
package com.dravira.asmfiredrill.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Escape route: its name and the address of its page, passed between screens as a Parcelable.
 */
public class RouteListObject implements Parcelable {
    private String Name;
    private String URL;

    /**
     * The read order must match writeToParcel exactly (Name, then URL); a mismatch would swap the
     * two strings.
     */
    protected RouteListObject(Parcel in) {
        Name = in.readString();
        URL = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild the object on the receiving side; newArray only allocates an
     * empty array of the size asked for.
     */
    public static final Creator<RouteListObject> CREATOR = new Creator<RouteListObject>() {
        @Override
        public RouteListObject createFromParcel(Parcel in) {
            return new RouteListObject(in);
        }

        @Override
        public RouteListObject[] newArray(int size) {
            return new RouteListObject[size];
        }
    };

    public String getName() {
        return Name;
    }

    /**
     * Returns the URL field, which is the address of the route's page.
     */
    public String getContent() {
        return URL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Name);
        dest.writeString(URL);
    }
}
