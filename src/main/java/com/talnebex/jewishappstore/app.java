/*
 * Holds one store listing (title, subtitle, link, image, price, star rating and category) and
 * carries it between activities as a Parcelable. The category comes either as a JSON array or as a
 * single string. Only the six string fields pass through writeToParcel and the private Parcel
 * constructor, in the same order, so a copy rebuilt by CREATOR has null category and
 * stringCategory.
 */
package com.talnebex.jewishappstore;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;

public class app implements Parcelable {
    private String title = null;
    private String subtitle = null;
    private String link = null;
    private String img = null;
    private String price = null;
    private String stars = null;
    private JSONArray category = null;
    private String stringCategory = null;


    /**
     * The write order here (title, subtitle, link, img, stars, price) must match the read order in
     * app(Parcel); changing one without the other shifts every later field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(link);
        dest.writeString(img);
        dest.writeString(stars);
        dest.writeString(price);
    }


    public String getSubtitle() {
        return subtitle;
    }

    public String getStringCategory() {
        return stringCategory;
    }

    public app(String title, String subtitle, String link, String img, double stars, String price, JSONArray category){
        this.title = title;
        this.subtitle = subtitle;
        this.link = link;
        this.img = img;
        this.category = category;
        // The rating is kept as text, so 4.5 becomes "4.5" and 4 becomes "4.0".
        this.stars = Double.toString(stars);
        this.price = price;
    }
    private app(Parcel in){
        this.title = in.readString();
        this.subtitle = in.readString();
        this.link = in.readString();
        this.img = in.readString();
        this.stars = in.readString();
        this.price = in.readString();
    }
    /**
     * Listings built with this constructor keep price, stars and category null; only
     * stringCategory is set.
     */
    public app(String title, String subtitle, String link, String img, String stringCategory) {
        this.title = title;
        this.subtitle = subtitle;
        this.link = link;
        this.img = img;
        this.stringCategory = stringCategory;
    }
    public String getTitle(){
        return title;
    }
    public String getLink(){
        return link;
    }
    public String getImg(){
        return img;
    }
    public String getPrice(){
        return price;
    }
    public String getStars(){
        return stars;
    }

    public JSONArray getCategory() {
        return category;
    }

    public static final Parcelable.Creator<app> CREATOR
            = new Parcelable.Creator<app>() {
        public app createFromParcel(Parcel in) {
            return new app(in);
        }

        public app[] newArray(int size) {
            return new app[size];
        }
    };

    public int describeContents() {
        return 0;
    }
}
