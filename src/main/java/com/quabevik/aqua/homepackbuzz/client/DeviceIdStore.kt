/*
 * Contract for storing a nullable device id and reading it back wrapped.
 */
package com.quabevik.aqua.homepackbuzz.client

interface DeviceIdStore {
    fun setDeviceId(deviceId: String?)
    fun get(): DeviceId
}
