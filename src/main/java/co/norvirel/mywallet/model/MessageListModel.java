package co.norvirel.mywallet.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The one queue of pass type ids waiting for an update, shared by everything in the process. The
 * list is handed out as it is, so callers add and remove on it directly.
 */
public class MessageListModel {
    private static MessageListModel messageListModel;
    private List<MessageModel> messageModelList = new ArrayList<>();

    private MessageListModel() {
    }

    public static synchronized MessageListModel getInstant() {
        if (messageListModel == null) {
            messageListModel = new MessageListModel();
        }
        return messageListModel;
    }

    public List<MessageModel> getMessageModelList() {
        return messageModelList;
    }
}
