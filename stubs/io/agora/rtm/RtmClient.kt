// Stands in for Agora's messaging SDK (io.agora.rtm), which can't be had here: an in-process list of peers.
// A client logged in under an id gets the text messages sent to that id through the listener it was created
// with; those sent while it was away reach it at login when the sender asked for offline messaging.
package io.agora.rtm

import android.content.Context

interface ResultCallback<T> {
    fun onSuccess(responseInfo: T?)
    fun onFailure(errorInfo: ErrorInfo?)
}

class ErrorInfo(val errorCode: Int, val errorDescription: String)

class SendMessageOptions {
    var enableOfflineMessaging = false
}

open class RtmMessage {
    var text: String = ""
}

class RtmImageMessage : RtmMessage()

class RtmFileMessage : RtmMessage()

class RtmMediaOperationProgress

interface RtmClientListener {
    fun onMessageReceived(message: RtmMessage?, peerId: String?)
    fun onConnectionStateChanged(state: Int, reason: Int) {}
    fun onImageMessageReceivedFromPeer(message: RtmImageMessage?, peerId: String?) {}
    fun onFileMessageReceivedFromPeer(message: RtmFileMessage?, peerId: String?) {}
    fun onMediaUploadingProgress(progress: RtmMediaOperationProgress?, requestId: Long) {}
    fun onMediaDownloadingProgress(progress: RtmMediaOperationProgress?, requestId: Long) {}
    fun onTokenExpired() {}
    fun onPeersOnlineStatusChanged(status: MutableMap<String, Int>?) {}
}

class RtmClient private constructor(private val listener: RtmClientListener) {
    var userId: String? = null; private set

    fun login(token: String?, userId: String, callback: ResultCallback<Void>?) {
        if (userId.isEmpty()) {
            callback?.onFailure(ErrorInfo(3, "invalid user id"))
            return
        }
        this.userId = userId
        peers[userId] = this
        callback?.onSuccess(null)
        offline.remove(userId)?.forEach { listener.onMessageReceived(it.first, it.second) }
    }

    fun logout(callback: ResultCallback<Void>?) {
        userId?.let { if (peers[it] === this) peers.remove(it) }
        userId = null
        callback?.onSuccess(null)
    }

    fun createMessage(): RtmMessage = RtmMessage()

    fun sendMessageToPeer(peerId: String, message: RtmMessage, options: SendMessageOptions?, callback: ResultCallback<Void>?) {
        val from = userId
        val peer = peers[peerId]
        val error = when {
            from == null -> ErrorInfo(102, "not logged in")
            peer != null -> null.also { peer.listener.onMessageReceived(message, from) }
            options?.enableOfflineMessaging == true -> null.also { offline.getOrPut(peerId) { ArrayList() }.add(message to from) }
            else -> ErrorInfo(3, "peer unreachable")
        }
        if (error == null) callback?.onSuccess(null) else callback?.onFailure(error)
    }

    companion object {
        private val peers = HashMap<String, RtmClient>()
        private val offline = HashMap<String, MutableList<Pair<RtmMessage, String>>>()

        fun createInstance(context: Context, appId: String, listener: RtmClientListener): RtmClient = RtmClient(listener)
    }
}
