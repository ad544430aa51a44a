/*
 * Serializable holder for a server reply: a status code and message plus subscription, trial,
 * expiry, email, admin-access, database-node and activation-code values. It only stores what the
 * setters put in, with no parsing or checks. Fields without initializers start at 0 or null.
 */
package net.pelvoza.enterprisedevicekiosklockdown.pojo;

import java.io.Serializable;

public class ResponseBean implements Serializable {


    int status;
    String msg;
    int isSubscribeForWeb = 0;
    /**
     * is_subscribe starts at -1, unlike the other ints, so a reader sees -1 until setIs_subscribe
     * stores a value, which keeps it distinct from a stored 0.
     */
    int is_subscribe=-1;
    int is_trial;
    String exp_date="";
    String email;
    int admin_panel_access=0;
    String realtime_db_node="";
    String activation_code="";




    public ResponseBean() {
    }


    public String getActivation_code() {
        return activation_code;
    }

    public int getAdmin_panel_access() {
        return admin_panel_access;
    }

    public String getEmail() {
        return email;
    }

    /**
     * getExpDate and getExp_date read the same field, as do setExpDate and setExp_date, so a write
     * through either name is seen by both getters.
     */
    public String getExpDate() {
        return exp_date;
    }

    public int getIs_subscribe() {
        return is_subscribe;
    }

    public int getIs_trial() {
        return is_trial;
    }

    public int getIsSubscribeForWeb() {
        return isSubscribeForWeb;
    }

    public String getMsg() {
        return msg;
    }

    public String getExp_date() {
        return exp_date;
    }

    public String getRealtime_db_node() {
        return realtime_db_node;
    }

    public int getStatus() {
        return status;
    }

    public void setIsSubscribeForWeb(int isSubscribeForWeb) {
        this.isSubscribeForWeb = isSubscribeForWeb;
    }

    public void setActivation_code(String activation_code) {
        this.activation_code = activation_code;
    }

    public void setAdmin_panel_access(int admin_panel_access) {
        this.admin_panel_access = admin_panel_access;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExpDate(String exp_date) {
        this.exp_date = exp_date;
    }

    public void setIs_subscribe(int is_subscribe) {
        this.is_subscribe = is_subscribe;
    }

    public void setIs_trial(int is_trial) {
        this.is_trial = is_trial;
    }

    public void setExp_date(String exp_date){this.exp_date = exp_date;}

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRealtime_db_node(String realtime_db_node) {
        this.realtime_db_node = realtime_db_node;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * These are aliases of getIs_trial and setIs_trial; both pairs share the is_trial field.
     */
    public int getIsTrial() {
        return is_trial;
    }

    public void setIsTrial(int isTrial) {
        this.is_trial = isTrial;
    }
}
