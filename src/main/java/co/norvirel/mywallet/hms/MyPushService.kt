/*
 * Receives push messages, parses each non-blank data payload as JSON into an HMSmessageModel and
 * queues it in data_message. Only the head of the queue is updated at a time. doingUpdate guards
 * the start, and UpdatePassByPasstypeIdPresenter.UpdatePass is called with the head's pass type
 * id. onUpdatePassFin then removes the head and starts the next message.
 */
package co.norvirel.mywallet.hms

import co.norvirel.mywallet.Presenter.UpdatePassByPasstypeIdPresenter
import co.norvirel.mywallet.Util.MyLog
import co.norvirel.mywallet.model.HMSmessageModel

import com.google.gson.Gson
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage

class MyPushService : HmsMessageService() , UpdatePassByPasstypeIdPresenter.UpdatePassCallback{

    private val TAG = MyPushService::class.java.simpleName
    private val data_message = mutableListOf<HMSmessageModel>()
    private var doingUpdate  = false

    private lateinit var updatePassByPasstypeIdPresenter : UpdatePassByPasstypeIdPresenter

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        // A presenter is created for each incoming message, with this service as the callback that
        // receives onUpdatePassFin.
        this.updatePassByPasstypeIdPresenter = UpdatePassByPasstypeIdPresenter(this@MyPushService,this )
        MyLog.w(TAG, remoteMessage?.data)
        if (!remoteMessage?.data.isNullOrBlank()){
            MyLog.w(TAG, "isNullOrBlank")
            // Gson throws on malformed JSON, so a bad payload stops here before anything is
            // queued.
            val message = Gson().fromJson<HMSmessageModel>(remoteMessage?.data , HMSmessageModel::class.java)
            this.data_message.add(message)
            this.onGetMessage()
        }
    }

    // Queued messages are handled one at a time; the next starts once onUpdatePassFin is called.
    private fun onGetMessage(){
        MyLog.w(TAG,"onGetMessage")
        if (this.data_message.size > 0){
            MyLog.w(TAG,"data_message.size > 0")
            if (!this.doingUpdate){
                MyLog.w(TAG,"doingUpdate")
                // Reads the head without removing it; removal waits for onUpdatePassFin, so the
                // queue still holds the message being updated.
                val pass_type_id = this.data_message[0].pass_type_identify
                this.doingUpdate = true
                this.updatePassByPasstypeIdPresenter.UpdatePass(pass_type_id)
            }
        }
    }

    /**
     * The finished update is taken to be the queue head; passTypeId is not compared against it.
     * Clearing doingUpdate before onGetMessage lets the next message start, so with two queued the
     * second one begins here.
     */
    override fun onUpdatePassFin(passTypeId: String?) {
        this.doingUpdate = false
        this.data_message.removeAt(0)
        this.onGetMessage()
    }

    override fun onMessageSent(msgId: String?) {
        super.onMessageSent(msgId)
    }

    override fun onSendError(msgId: String?, e: Exception?) {
        super.onSendError(msgId, e)
    }

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
    }

    override fun onTokenError(e: Exception?) {
        super.onTokenError(e)
    }
}
