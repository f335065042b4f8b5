/*
 * Mutable pair of a pass_id and a notification_number, both kept as strings and set in the
 * constructor.
 */
package co.norvirel.mywallet.model;

public class NotificationModel {
    private String pass_id;
    /**
     * Held as text, so no numeric parsing, range check or ordering happens here.
     */
    private String notification_number;

    public NotificationModel(String pass_id, String notification_number) {
        this.pass_id = pass_id;
        this.notification_number = notification_number;
    }

    public void setPass_id(String pass_id) {
        this.pass_id = pass_id;
    }

    public void setNotification_number(String notification_number) {
        this.notification_number = notification_number;
    }

    public String getPass_id() {
        return pass_id;
    }

    public String getNotification_number() {
        return notification_number;
    }
}
