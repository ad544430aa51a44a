/*
 * Records one cloud history entry as a serializable triple: a cloud id, an update time held as a
 * String, and an int status that defaults to 0 with the no-argument constructor.
 */
package net.pelvoza.enterprisedevicekiosklockdown.pojo;

import java.io.Serializable;

public class EntitiesCloudHistory implements Serializable{

    String cloudId;
    String updatedAt;
    int status;

    public EntitiesCloudHistory() {
    }

    /**
     * Takes cloudId, updatedAt and status in that order. The two Strings can be swapped without a
     * compile error.
     */
    public EntitiesCloudHistory(String cloudId, String updatedAt, int status) {
        this.cloudId = cloudId;
        this.updatedAt = updatedAt;
        this.status = status;
    }

    public String getCloudId() {
        return cloudId;
    }

    public int getStatus() {
        return status;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
