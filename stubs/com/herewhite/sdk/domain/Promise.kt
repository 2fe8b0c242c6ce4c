// Stands in for the Herewhite (netless) whiteboard SDK's domain types (com.herewhite.sdk.domain: Promise,
// SDKError, CameraConfig, RectangleConfig, ImageInformation, MemberState), which can't be had here: plain holders.
package com.herewhite.sdk.domain

interface Promise<T> {
    fun then(t: T?)
    fun catchEx(t: SDKError?)
}

class SDKError(message: String) : Exception(message)

class CameraConfig {
    var centerX: Double? = null
    var centerY: Double? = null
}

class RectangleConfig(val width: Double, val height: Double)

class ImageInformation {
    var uuid: String? = null
    var centerX = 0.0
    var centerY = 0.0
    var width = 0.0
    var height = 0.0
    private var locked = false

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }
}

class MemberState {
    private var applianceName: String? = null
    var strokeColor: IntArray? = null
    var strokeWidth: Double? = null

    fun setCurrentApplianceName(name: String) {
        applianceName = name
    }

    fun getCurrentApplianceName(): String? = applianceName
}
