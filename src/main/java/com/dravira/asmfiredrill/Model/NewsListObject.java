/*
 * Carries one news item (date string, title, details) through a Parcel, with the same accessor
 * names as MsgListObject. The protected Parcel constructor reads the fields in the order
 * writeToParcel writes them, so both must change together.
 */
package com.dravira.asmfiredrill.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsListObject implements Parcelable {
    private String Date;
    private String Title;
    private String Details;

    protected NewsListObject(Parcel in) {
        Date = in.readString();
        Title = in.readString();
        Details = in.readString();
    }

    public static final Creator<NewsListObject> CREATOR = new Creator<NewsListObject>() {
        @Override
        public NewsListObject createFromParcel(Parcel in) {
            return new NewsListObject(in);
        }

        @Override
        public NewsListObject[] newArray(int size) {
            return new NewsListObject[size];
        }
    };

    public String getDatetime() {

        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a");
        // In new Date(Date), the type is java.util.Date and the argument is the String field; it
        // is parsed and then formatted as day, short month, year and 12-hour time with AM/PM.
        return sdf.format(new Date(Date));
    }

    public void setDatetime(String Date) {
        this.Date = Date;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getContent() {
        return Details;
    }

    public void setContent(String content) {
        Details = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Date);
        dest.writeString(Title);
        dest.writeString(Details);
    }
}
