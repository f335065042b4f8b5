/*
 * Derives notification ids from a pass id of the form "number_number". The two numbers are added
 * together, and the location variant doubles the sum so its notifications get a different id from
 * the pass's own.
 */
package co.norvirel.mywallet.Util;

import co.norvirel.mywallet.model.PassModel;

public class NumberNotificationUtil {

    public static int getNumberNotification(PassModel passModel){
        String passid = passModel.getPass_id();

        // A pass id with no underscore leaves arrPass with one element, so reading arrPass[1]
        // throws ArrayIndexOutOfBoundsException. A part that is not a number throws
        // NumberFormatException.
        String[] arrPass = passid.split("_");

        int userid = Integer.parseInt(arrPass[0]);
        int passiddb = Integer.parseInt(arrPass[1]);

        int NotiId = userid + passiddb;

        MyLog.w("NOTI", "Number : " + NotiId);

        return NotiId;

    }

    public static int getNumberNotificationLocation(PassModel passModel){
        String passid = passModel.getPass_id();

        String[] arrPass = passid.split("_");

        int userid = Integer.parseInt(arrPass[0]);
        int passiddb = Integer.parseInt(arrPass[1]);

        int NotiId = userid + passiddb;

        MyLog.w("NOTI", "Number : " + NotiId);

        // Continuing the "12_34" example, the sum 46 becomes 92 here.
        return NotiId * 2;
    }

}
