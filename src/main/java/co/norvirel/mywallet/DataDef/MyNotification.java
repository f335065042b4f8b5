/*
 * A serializable holder for a notification key and message, both public and reassignable after
 * construction.
 */
package co.norvirel.mywallet.DataDef;

import java.io.Serializable;

@SuppressWarnings("serial")
public class MyNotification implements Serializable {

    public String key, message;

    public MyNotification(String key, String message) {
        this.key = key;
        this.message = message;
    }


}
