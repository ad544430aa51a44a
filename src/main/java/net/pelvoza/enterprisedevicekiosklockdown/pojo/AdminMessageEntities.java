/*
 * Holds one administrator message as a serializable record of sender name, message text, a time
 * String, a read value and a colour int. It is filled either by the five-argument constructor or
 * by the no-argument constructor followed by setters.
 */
package net.pelvoza.enterprisedevicekiosklockdown.pojo;

import java.io.Serializable;

public class AdminMessageEntities implements Serializable{

    private String adminName;
    private String adminMessage;
    private String messageTime;
    /**
     * Starts at -1, so an object built with the no-argument constructor carries a read value no
     * caller has set. The five-argument constructor overwrites it with whatever it is given.
     */
    int isRead = -1;
    int randomColor;

    public AdminMessageEntities() {
    }

    /**
     * Arguments are taken by position as name, message, time, read value and colour. Swapping any
     * of the three String arguments still compiles and stores the text in the wrong field.
     */
    public AdminMessageEntities(String AdminMessageEntities_table_column_adminName, String AdminMessageEntities_table_column_adminMessage,
                                String AdminMessageEntities_table_column_messageTime, int AdminMessageEntities_table_column_isRead,
                                int AdminMessageEntities_table_column_randomColor) {
        this.adminName=AdminMessageEntities_table_column_adminName;
        this.adminMessage=AdminMessageEntities_table_column_adminMessage;
        this.messageTime=AdminMessageEntities_table_column_messageTime;
        this.isRead=AdminMessageEntities_table_column_isRead;
        this.randomColor=AdminMessageEntities_table_column_randomColor;

    }

    public String getAdminMessage() {
        return adminMessage;
    }

    public String getAdminName() {
        return adminName;
    }

    public int getIsRead() {
        return isRead;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public int getRandomColor() {
        return randomColor;
    }

    public void setAdminMessage(String adminMessage) {
        this.adminMessage = adminMessage;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public void setRandomColor(int randomColor) {
        this.randomColor = randomColor;
    }

}
