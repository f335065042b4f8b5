package co.norvirel.mywallet.model;

import java.util.List;

/**
 * Answer of the web service to "which serial numbers of this pass type changed":
 * {"serialNumbers":[...],"lastUpdated":"..."}. Gson fills serialNumbers with an ArrayList, so
 * callers may remove from it; it stays null when the key is absent.
 */
public class SerialNumberModel {
    private List<String> serialNumbers;
    private String lastUpdated;

    public List<String> getSerialNumbers() {
        return serialNumbers;
    }
}
