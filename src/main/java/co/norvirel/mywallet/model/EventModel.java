/*
 * Mutable record of one logged event. The name, tag, message, function name, pass type and app
 * version come in through the constructor, while device_id is left for setDevice_id.
 */
package co.norvirel.mywallet.model;

public class EventModel {
    private String event_name;
    private String event_tag;
    private String message;
    /**
     * Not a constructor argument, so it stays null until setDevice_id is called.
     */
    private String device_id;
    private String function_name;
    /**
     * The constructor always overwrites this, so a null pass_type argument leaves null here, not
     * the empty string.
     */
    private String pass_type = "";
    private String app_version;

    /**
     * Say New Item EventModel
     *
     * @param event_name    event_name
     * @param event_tag     event_tag
     * @param message       message
     * @param function_name function_name
     * @param pass_type     pass_type
     * @param app_version   app_version
     */
    public EventModel(String event_name, String event_tag, String message, String function_name,
                      String pass_type, String app_version) {
        this.event_name = event_name;
        this.event_tag = event_tag;
        this.message = message;
        this.function_name = function_name;
        this.pass_type = pass_type;
        this.app_version = app_version;
    }

    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFunction_name() {
        return function_name;
    }

    public void setFunction_name(String function_name) {
        this.function_name = function_name;
    }


    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getPass_type() {
        return pass_type;
    }

    public void setPass_type(String pass_type) {
        this.pass_type = pass_type;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}
