package co.norvirel.mywallet.model;

/**
 * One queued push message: message holds the pass type identifier to update, index the queue size
 * when it was added.
 */
public class MessageModel {
    private String message;
    private int index;

    public MessageModel(String message, int index) {
        this.message = message;
        this.index = index;
    }

    public String getMessage() {
        return message;
    }

    public int getIndex() {
        return index;
    }
}
