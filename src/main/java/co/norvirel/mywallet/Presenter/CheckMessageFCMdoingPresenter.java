/*
 * Handles incoming FCM messages one at a time, using a doing flag and the shared message list. A
 * caller sets the text with setMessage and then calls checkListMessage, which either hands the
 * message straight to onMessageDoing or appends it to the list. clearMessage removes the finished
 * message if it is listed, then hands on the head of the list or clears the flag.
 */
package co.norvirel.mywallet.Presenter;

import co.norvirel.mywallet.model.MessageListModel;
import co.norvirel.mywallet.model.MessageModel;

/**
 * Lets only one FCM message be handled at a time. Messages that arrive meanwhile are appended to
 * the shared list. The handler calls clearMessage when it has finished with a message.
 */
public class CheckMessageFCMdoingPresenter {

    /**
     * True from the moment a message is handed to the callback until clearMessage finds the list
     * empty.
     */
    private boolean doing = false;
    private String message;

    private CheckMessageCallback checkMessageCallback;

    private MessageListModel messageListModel;

    public interface CheckMessageCallback {
        void onMessageDoing(String msg);
    }

    public CheckMessageFCMdoingPresenter(CheckMessageCallback checkMessageCallback, MessageListModel messageListModel) {
        this.checkMessageCallback = checkMessageCallback;
        this.messageListModel = messageListModel;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * When the list already holds messages, the new one joins the queue without a callback, even
     * if doing is false, so earlier messages keep their turn.
     */
    public void checkListMessage() {
        if (messageListModel.getMessageModelList().size() > 0) {
            saveMessage(message);
        } else {
            checkDoing(message);
        }
    }

    private void checkDoing(String msg) {
        if (!doing) {
            doing = true;
            // A message handed over here is not added to the list.
            checkMessageCallback.onMessageDoing(msg);
        } else {
            saveMessage(msg);
        }
    }

    private void saveMessage(String msg) {
        // The second argument is the list size before appending.
        messageListModel.getMessageModelList().add(new MessageModel(msg, messageListModel.getMessageModelList().size()));

    }

    /**
     * Example: A arrives with the list empty and is handed over directly; B arrives meanwhile and
     * is queued, so the list is [B]. clearMessage(A) finds no entry and hands over B.
     * clearMessage(B) removes it, the list is empty, and doing becomes false. When texts repeat,
     * only the first matching entry is removed.
     */
    public void clearMessage(String msg) {
        int index = -1;
        for (int i = 0; i < messageListModel.getMessageModelList().size(); i++) {
            if (msg.equals(messageListModel.getMessageModelList().get(i).getMessage())) {
                if (index == -1) {
                    index = i;
                }
            }
        }

        if (index > -1) {
            messageListModel.getMessageModelList().remove(index);
        }

        if (messageListModel.getMessageModelList().size() > 0) {

            checkMessageCallback.onMessageDoing((messageListModel.getMessageModelList().get(0).getMessage()));
        } else {
            doing = false;
            return;
        }

    }
}
