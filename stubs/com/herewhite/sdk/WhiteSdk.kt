// Stands in for the Herewhite (netless) whiteboard SDK (com.herewhite.sdk: WhiteSdk, WhiteSdkConfiguration,
// WhiteboardView, RoomParams, Room), which can't be had here: rooms live in memory by uuid, so a room joined
// again keeps the images, camera and member state the app set. Nothing is drawn.
package com.herewhite.sdk

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.herewhite.sdk.domain.CameraConfig
import com.herewhite.sdk.domain.ImageInformation
import com.herewhite.sdk.domain.MemberState
import com.herewhite.sdk.domain.Promise
import com.herewhite.sdk.domain.RectangleConfig
import com.herewhite.sdk.domain.SDKError

class WhiteSdkConfiguration(val appIdentifier: String, val log: Boolean)

class RoomParams(val uuid: String, val roomToken: String)

class WhiteboardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var destroyed = false; private set

    fun destroy() {
        destroyed = true
    }
}

class WhiteSdk(private val view: WhiteboardView, context: Context, private val configuration: WhiteSdkConfiguration) {
    fun joinRoom(params: RoomParams, promise: Promise<Room>) {
        if (configuration.appIdentifier.isEmpty() || params.uuid.isEmpty() || params.roomToken.isEmpty()) {
            promise.catchEx(SDKError("invalid app identifier, room uuid or room token"))
        } else {
            promise.then(rooms.getOrPut(params.uuid) { Room(params.uuid) })
        }
    }

    companion object {
        val rooms = HashMap<String, Room>()
    }
}

class Room(val uuid: String) {
    /** The inserted images in order, and the url each one's upload completed with. */
    val images = ArrayList<ImageInformation>()
    val urls = HashMap<String, String>()
    var camera: CameraConfig? = null; private set
    var container: RectangleConfig? = null; private set
    val memberState = MemberState()
    var cameraTransformDisabled = false; private set

    fun disableCameraTransform(disable: Boolean) {
        cameraTransformDisabled = disable
    }

    fun cleanScene(retainPpt: Boolean) {
        images.clear()
        urls.clear()
    }

    fun insertImage(image: ImageInformation) {
        images.add(image)
    }

    fun completeImageUpload(uuid: String, url: String) {
        urls[uuid] = url
    }

    fun moveCamera(camera: CameraConfig) {
        this.camera = camera
    }

    fun moveCameraToContainer(rectangle: RectangleConfig) {
        container = rectangle
    }

    /** Only the fields the given state sets change. */
    fun setMemberState(state: MemberState) {
        state.getCurrentApplianceName()?.let { memberState.setCurrentApplianceName(it) }
        state.strokeColor?.let { memberState.strokeColor = it }
        state.strokeWidth?.let { memberState.strokeWidth = it }
    }
}
