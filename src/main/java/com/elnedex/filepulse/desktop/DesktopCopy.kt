/*
 * Gathers the desktop app's text values into one immutable record, with a separate string for each
 * label, hint and status used by the settings, sending, receiving, theme and language parts of the
 * interface.
 */
package com.elnedex.filepulse.desktop

/**
 * All 36 properties are non-null read-only Strings with no defaults, so every instance must supply
 * each value. Because this is a data class, two instances with identical strings compare equal,
 * and copy can replace a single entry.
 */
data class DesktopCopy(
    val settingsTitle: String,
    val settingsStatus: String,
    val mainTitle: String,
    val mainSubtitle: String,
    val send: String,
    val receive: String,
    val selectFiles: String,
    val selectFilesHint: String,
    val selectDevice: String,
    val selectDeviceHint: String,
    val refresh: String,
    val dropzone: String,
    val pickFiles: String,
    val pickFolder: String,
    val clearFiles: String,
    val searching: String,
    val sourceHint: String,
    val receiveReady: String,
    val receiveHint: String,
    val changeFolder: String,
    val connectionHelp: String,
    val hideP2p: String,
    val settings: String,
    val settingsHint: String,
    val receivedFolder: String,
    val trayPreference: String,
    val theme: String,
    val themeSystem: String,
    val themeDark: String,
    val themeLight: String,
    val language: String,
    val close: String,
    val sendToDevice: String,
    val online: String,
    val offline: String,
    val selectFilesFirst: String,
)
