/*
 * Starts the desktop app. main loads the saved theme and language and lets command-line flags
 * override them. It then moves to the Swing event thread to install UI defaults and open the main
 * window. Launch flags can switch that window into preview pages and demo states, and can capture
 * a screenshot last. createQr turns text into a black-and-white QR image.
 */
package com.elnedex.filepulse.desktop

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import javax.swing.BorderFactory
import javax.swing.SwingUtilities
import javax.swing.UIManager

private const val GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=com.elnedex.filepulse"
private const val RUSTORE_URL = "https://www.rustore.ru/catalog/app/com.elnedex.filepulse"
private const val P2P_RELAY_MODE_KEY = "p2p_relay_mode"
private const val P2P_RELAY_URL_KEY = "p2p_relay_url"
private const val EXPERIMENTAL_P2P_KEY = "experimental_p2p_enabled"
private const val P2P_RELAY_PUBLIC = "public"
private const val P2P_RELAY_CUSTOM = "custom"
private const val IROH_RELAY_GUIDE_URL = "https://docs.iroh.computer/add-a-relay"
private const val IROH_RELAY_RELEASES_URL = "https://github.com/n0-computer/iroh/releases"
private const val IROH_RELAY_SOURCE_URL = "https://github.com/n0-computer/iroh/tree/main/iroh-relay"

fun main(args: Array<String>) {
    System.setProperty("file.encoding", "UTF-8")
    // This node is derived from the window class's package, so other code in that package that
    // uses the same node sees the same settings.
    val preferences = java.util.prefs.Preferences.userNodeForPackage(FilePulseDesktopWindow::class.java)
    // Saved values are applied first and flag values afterwards, so a "--theme=" or "--language="
    // argument wins for this run. main never writes the flag values back.
    DesktopTheme.mode = DesktopThemeMode.fromCode(preferences.get("theme", DesktopThemeMode.SYSTEM.code))
    DesktopI18n.language = DesktopLanguage.fromCode(preferences.get("language", DesktopLanguage.AUTO.code))
    args.firstOrNull { it.startsWith("--theme=") }
        ?.let { DesktopTheme.mode = DesktopThemeMode.fromCode(it.substringAfter('=')) }
    args.firstOrNull { it.startsWith("--language=") }
        ?.let { DesktopI18n.language = DesktopLanguage.fromCode(it.substringAfter('=')) }
    // Swing components are built on the event thread. Defaults go in before the window is created
    // so its components pick them up.
    SwingUtilities.invokeLater {
        applyDesktopDefaults()
        launchDesktopWindow(args)
    }
}

internal fun applyDesktopDefaults() {
    // UIManager entries only reach components created after this call, which is why it runs before
    // launchDesktopWindow.
    UIManager.put("Panel.background", DesktopTheme.background)
    UIManager.put("Label.foreground", DesktopTheme.textPrimary)
    UIManager.put("Label.font", DesktopTheme.font(14f))
    UIManager.put("Button.font", DesktopTheme.font(14f, Font.BOLD))
    UIManager.put("TextField.font", DesktopTheme.font(14f))
    UIManager.put("TextArea.font", DesktopTheme.font(14f))
    UIManager.put("ComboBox.font", DesktopTheme.font(13f))
    UIManager.put("CheckBox.font", DesktopTheme.font(13f))
    UIManager.put("ScrollBarUI", AppScrollBarUI::class.java.name)
    UIManager.put("ScrollBar.width", 11)
    UIManager.put("ScrollPane.background", DesktopTheme.panel)
    UIManager.put("ScrollPane.border", BorderFactory.createLineBorder(DesktopTheme.line))
}

internal fun launchDesktopWindow(args: Array<String> = emptyArray()) {
    val window = FilePulseDesktopWindow()
    window.isVisible = true
    // Only the first argument with each prefix is used. Its value is everything after the first
    // '=', so "--page=a=b" yields "a=b".
    args.firstOrNull { it.startsWith("--page=") }?.let { window.openPreviewPage(it.substringAfter('=')) }
    args.firstOrNull { it.startsWith("--transfer-mode=") }?.let { window.openTransferPreview(it.substringAfter('=')) }
    // Each demo flag is checked on its own, so several can be combined. They run in this fixed
    // order, which means a later preview can replace an earlier one.
    if ("--demo-devices" in args) window.showDevicePreview()
    if ("--demo-explorer" in args) window.showExplorerPreview()
    if ("--demo-error" in args) window.showErrorPreview()
    if ("--demo-settings" in args) window.showSettingsPreview()
    if ("--demo-ambient-settings" in args) window.showAmbientSettingsPreview()
    if ("--demo-relay-help" in args) window.showRelayHelpPreview()
    if ("--demo-color-picker" in args) window.showColorPickerPreview()
    if ("--demo-receive-manual" in args) window.showReceiveManualPreview()
    if ("--demo-p2p-send" in args) window.showP2pSendPreview()
    if ("--demo-selected-files" in args) window.showSelectedFilesPreview()
    // Runs after every preview and demo flag so the capture shows the state they produced.
    args.firstOrNull { it.startsWith("--screenshot=") }?.let { window.capturePreview(it.substringAfter('=')) }
}

internal fun createQr(text: String, size: Int): BufferedImage {
    // A margin of 1 asks ZXing for a one-module quiet zone. Level M lets roughly 15% of the symbol
    // be damaged and still decode.
    val matrix = MultiFormatWriter().encode(
        text,
        BarcodeFormat.QR_CODE,
        size,
        size,
        mapOf(EncodeHintType.MARGIN to 1, EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M)
    )
    return BufferedImage(size, size, BufferedImage.TYPE_INT_RGB).apply {
        // Reads only the top-left size×size cells of the matrix. A true cell becomes a black pixel
        // and a false one white.
        for (y in 0 until size){
            for (x in 0 until size) {
                setRGB(x, y, if (matrix[x, y]) Color.BLACK.rgb else Color.WHITE.rgb)
            }
        }
    }
}
