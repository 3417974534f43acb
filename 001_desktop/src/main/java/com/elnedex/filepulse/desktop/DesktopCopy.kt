package com.elnedex.filepulse.desktop

/**
 * Holds every user-facing string of the desktop UI for one language, so switching language swaps a
 * single instance. Being a data class, two copies are equal only when all fields match, and adding
 * a field forces every constructor call to supply it.
 */
internal data class DesktopCopy(
    val settings: String,
    val ready: String,
    val transferFiles: String,
    val transferSubtitle: String,
    val send: String,
    val receive: String,
    val chooseFilesTitle: String,
    val chooseFilesDescription: String,
    val chooseDeviceTitle: String,
    val activeDevices: String,
    val refresh: String,
    val dropFiles: String,
    val chooseFiles: String,
    val chooseFolder: String,
    val clear: String,
    val searchDevices: String,
    val automaticChannel: String,
    val readyToReceive: String,
    val receiveDescription: String,
    val changeFolder: String,
    val otherConnection: String,
    val hideP2p: String,
    val settingsTitle: String,
    val settingsDescription: String,
    val receiveFolder: String,
    val minimizeToTray: String,
    val theme: String,
    val systemTheme: String,
    val darkTheme: String,
    val lightTheme: String,
    val language: String,
    val done: String,
    val sendAction: String,
    val online: String,
    val openFilePulse: String,
    val selectFilesFirst: String,
)
