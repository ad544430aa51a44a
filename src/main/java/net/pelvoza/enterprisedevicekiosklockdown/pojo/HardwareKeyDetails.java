/*
 * Pairs a key String with a boolean status as a serializable record. The no-argument constructor
 * leaves key null and status false.
 */
package net.pelvoza.enterprisedevicekiosklockdown.pojo;

import java.io.Serializable;

public class HardwareKeyDetails implements Serializable{

    String key;
    boolean status;

    public HardwareKeyDetails() {

    }

    public HardwareKeyDetails(String key, boolean status) {
        this.key = key;
        this.status = status;
    }

    public String getKey() {
        return key;
    }

    public boolean isStatus() {
        return status;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
