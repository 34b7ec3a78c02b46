/*
 * Names the device by its Bluetooth adapter's name, falling back to the build model.
 */
package com.dralabex.module.common.system

import android.bluetooth.BluetoothAdapter
import android.os.Build

val deviceName: String
    get() {
        val myDevice = BluetoothAdapter.getDefaultAdapter()
        return if (myDevice != null) myDevice.name else Build.MODEL
    }
