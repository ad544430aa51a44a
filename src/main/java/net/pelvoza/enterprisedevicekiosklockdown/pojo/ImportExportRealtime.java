/*
 * Holds pull and push counters, each with its own cloud id, as a serializable class that Firebase
 * can map.
 */
package net.pelvoza.enterprisedevicekiosklockdown.pojo;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

@IgnoreExtraProperties
public class ImportExportRealtime implements Serializable {


    public String cloudIdPull;
    public String cloudIdPush;
    public int pull, push;

    /**
     * Firebase uses this constructor when mapping data. It sets both counters to 0 and both cloud
     * ids to "00000", so keys absent from the data keep these values instead of becoming null.
     */
    public ImportExportRealtime() {
        pull = 0;
        push = 0;
        cloudIdPush = "00000";
        cloudIdPull = "00000";
    }

    /**
     * Parameter order is pull, push, cloudIdPush, cloudIdPull. The push id comes before the pull
     * id, which is the reverse of the field declarations.
     */
    public ImportExportRealtime(int pull, int push, String cloudIdPush, String cloudIdPull) {
        this.pull = pull;
        this.push = push;
        this.cloudIdPush = cloudIdPush;
        this.cloudIdPull = cloudIdPull;
    }



    public String getCloudIdPull() {
        return cloudIdPull;
    }

    public String getCloudIdPush() {
        return cloudIdPush;
    }

    public int getPull() {
        return pull;
    }

    public int getPush() {
        return push;
    }

    public void setCloudIdPull(String cloudIdPull) {
        this.cloudIdPull = cloudIdPull;
    }

    public void setCloudIdPush(String cloudIdPush) {
        this.cloudIdPush = cloudIdPush;
    }

    public void setPull(int pull) {
        this.pull = pull;
    }

    public void setPush(int push) {
        this.push = push;
    }

}
