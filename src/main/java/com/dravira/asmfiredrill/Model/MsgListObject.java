/*
 * Carries one received message (time string, title, content) through a Parcel between Android
 * components. The only constructor reads from a Parcel, so writeToParcel and that constructor must
 * keep the same field order.
 */
package com.dravira.asmfiredrill.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MsgListObject implements Parcelable {
    private String RevTime;
    private String Title;
    private String MsgContent;

    protected MsgListObject(Parcel in) {
        RevTime = in.readString();
        Title = in.readString();
        MsgContent = in.readString();
    }

    public static final Creator<MsgListObject> CREATOR = new Creator<MsgListObject>() {
        @Override
        public MsgListObject createFromParcel(Parcel in) {
            return new MsgListObject(in);
        }

        @Override
        public MsgListObject[] newArray(int size) {
            return new MsgListObject[size];
        }
    };

    public String getDatetime() {

        // Parses RevTime with the Date(String) constructor and formats it as a two-digit day,
        // short month name, four-digit year and 12-hour time with an AM/PM marker; text that Date
        // cannot parse makes this throw IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a");
        return sdf.format(new Date(RevTime));
    }

    public void setDatetime(String datetime) {
        RevTime = datetime;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getContent() {
        return MsgContent;
    }

    public void setContent(String content) {
        MsgContent = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(RevTime);
        dest.writeString(Title);
        dest.writeString(MsgContent);
    }
}
