/*
 * Describes one website entry (id, display name, address, protocol, icon path, startup and
 * subdomain values) and passes it between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must handle fields in the same order, four ints and then three strings,
 * because a Parcel is read back by position with no field names.
 */
package net.pelvoza.enterprisedevicekiosklockdown.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class WebsiteNames implements Parcelable {
    int id;
    int startup;
    int subdomain=-1;
    String iconImagePath;
    String websiteName="";
    String website="";
    int protocol;
    /**
     * website_delete is neither written to nor read from the Parcel, so a copy rebuilt from a
     * Parcel has it false whatever the sender set.
     */
    boolean website_delete=false;


    public WebsiteNames() {
    }

    /**
     * Reads id, subdomain, startup and protocol, then the name, address and icon path. Adding a
     * field means adding it at the same position here and in writeToParcel.
     */
    protected WebsiteNames(Parcel in) {
        id = in.readInt();
        subdomain = in.readInt();
        startup = in.readInt();
        protocol = in.readInt();
        websiteName = in.readString();
        website = in.readString();
        iconImagePath = in.readString();
    }

    public static final Creator<WebsiteNames> CREATOR = new Creator<WebsiteNames>() {
        @Override
        public WebsiteNames createFromParcel(Parcel in) {
            return new WebsiteNames(in);
        }

        @Override
        public WebsiteNames[] newArray(int size) {
            return new WebsiteNames[size];
        }
    };

    public String getIconImagePath() {
        return iconImagePath;
    }

    public int getId() {
        return id;
    }

    public int getStartup() {
        return startup;
    }

    public int getSubdomain() {
        return subdomain;
    }

    /**
     * The "Display" accessors read and write the website field, while the protocol is kept
     * separately in its own int.
     */
    public String getWebsiteDisplay() {
        return website;
    }

    public String getWebsiteName() {
        return websiteName;
    }

    public int getWebsiteProtocol() {
        return protocol;
    }

    public boolean isWebsite_delete() {
        return website_delete;
    }

    public void setIconImagePath(String iconImagePath) {
        this.iconImagePath = iconImagePath;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStartup(int startup) {
        this.startup = startup;
    }

    public void setSubdomain(int subdomain) {
        this.subdomain = subdomain;
    }

    public void setWebsiteDisplay(String url) {
        this.website = url;
    }

    public void setWebsiteName(String websiteName) {
        this.websiteName = websiteName;
    }

    public void setWebsiteProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void setWebsite_delete(boolean website_delete) {
        this.website_delete = website_delete;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(subdomain);
        dest.writeInt(startup);
        dest.writeInt(protocol);
        dest.writeString(websiteName);
        dest.writeString(website);
        dest.writeString(iconImagePath);

    }
}
