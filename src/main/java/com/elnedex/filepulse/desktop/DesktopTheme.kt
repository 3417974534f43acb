/*
 * Supplies the desktop app's shared look: a theme object that resolves light or dark colors, fonts
 * and images, plus helper functions that apply them to Swing components. Every themed color is a
 * getter that reads the current mode on each call, so changing mode affects only what is read
 * afterwards. Components styled earlier keep the colors they were given. The font family is loaded
 * once, and illustrations are decoded once per name and then scaled per request.
 */
package com.elnedex.filepulse.desktop

import java.awt.Color
import java.awt.Dimension
import java.awt.Font
import java.awt.Image
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import javax.swing.BorderFactory
import javax.swing.ImageIcon
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JScrollPane
import javax.swing.border.EmptyBorder
import kotlin.math.roundToInt

object DesktopTheme {
    /**
     * Measured once when the object initializes and measured again only when mode is set to
     * SYSTEM, so a system theme change is picked up just at that moment.
     */
    private var detectedSystemDark: Boolean = DesktopPlatform.systemUsesDarkTheme()

    var mode: DesktopThemeMode = DesktopThemeMode.SYSTEM
        set(value) {
            field = value
            if (value == DesktopThemeMode.SYSTEM) {
                detectedSystemDark = DesktopPlatform.systemUsesDarkTheme()
            }
        }

    /**
     * Resolves the active palette: an explicit mode wins, and SYSTEM defers to the last detected
     * system setting.
     */
    private val dark: Boolean get() = when (mode) {
        DesktopThemeMode.DARK -> true
        DesktopThemeMode.LIGHT -> false
        DesktopThemeMode.SYSTEM -> detectedSystemDark
    }

    val background get() = if (dark) Color(0x010401) else Color(0xF4F6FA)
    val sidebar get() = if (dark) Color(0x12161D) else Color(0xEBEFF5)
    val panel get() = if (dark) Color(0x17191D) else Color(0xFFFFFF)
    val panelLight get() = if (dark) Color(0x22252B) else Color(0xF0F3F8)
    val raised get() = if (dark) Color(0x2A2E36) else Color(0xE5E9F0)
    val line get() = if (dark) Color(0x393E48) else Color(0xD2D8E2)
    val textPrimary get() = if (dark) Color(0xF5F7FB) else Color(0x181C24)
    val textSecondary get() = if (dark) Color(0xB8BCC7) else Color(0x5D6775)
    /**
     * The accent pair is the same in both palettes and has no getter.
     */
    val accentStart = Color(0x694FE3)
    val accentEnd = Color(0x2F86F6)
    val success get() = if (dark) Color(0x57E06D) else Color(0x168A43)
    val danger get() = if (dark) Color(0xFF7178) else Color(0xD94552)
    /**
     * Null when the bundled font fails to load or cannot render every character of the sample
     * text; canDisplayUpTo returns -1 only when all characters are displayable.
     */
    private val interFamily: Font? by lazy {
        runCatching {
            DesktopTheme::class.java.getResourceAsStream("/fonts/inter_variable.ttf")
                .use { Font.createFont(Font.TRUETYPE_FONT, it) }
        }.getOrNull()?.takeIf {
            it.canDisplayUpTo("FilePulse Передачи Español Português Indonesia Türkçe") == -1
        }
    }

    private val fallbackFamily = Font("SansSerif", Font.PLAIN, 14)

    private val family: Font
        get() = when {
            // Hindi always uses the generic sans-serif family, whatever the bundled font can
            // render.
            DesktopI18n.effectiveLanguage() == DesktopLanguage.HINDI -> fallbackFamily
            else -> interFamily ?: fallbackFamily
        }
    val brandImage by lazy {
        DesktopTheme::class.java.getResourceAsStream("/branding/brand_mark.png").use(ImageIO::read)
    }

    // Decoded illustrations, keyed by resource name.
    private val illustrationCache = mutableMapOf<String, BufferedImage>()

    /**
     * A failed load throws inside the getOrPut lambda, so nothing is cached and the next call
     * tries again. Any failure returns null. Scaling keeps the aspect ratio within a size-by-size
     * box: a 400x200 source at size 100 gives scale 0.25, so 100x50.
     */
    fun illustrationIcon(name: String, size: Int): ImageIcon? = runCatching {
        val source = illustrationCache.getOrPut(name) {
            DesktopTheme::class.java.getResourceAsStream("/illustrations/$name.png").use(ImageIO::read)
        }
        val scale = minOf(size.toDouble() / source.width, size.toDouble() / source.height)
        // The coerceAtLeast(1) keeps each side at least one pixel for very thin sources or tiny
        // sizes.
        val scaledWidth = (source.width * scale).roundToInt().coerceAtLeast(1)
        val scaledHeight = (source.height * scale).roundToInt().coerceAtLeast(1)
        ImageIcon(source.getScaledInstance(scaledWidth, scaledHeight, Image.SCALE_SMOOTH))
    }.getOrNull()

    fun font(size: Float, style: Int = Font.PLAIN): Font = family.deriveFont(style, size)

    /**
     * Returns false off Windows or on any error. On Windows it is dark unless the reg query output
     * shows AppsUseLightTheme set to 0x1, so a missing value also counts as dark.
     */
    private fun windowsUsesDarkTheme(): Boolean = runCatching {
        if (!System.getProperty("os.name").contains("Windows", ignoreCase = true)) return@runCatching false
        val process = ProcessBuilder("reg", "query", "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Themes\\Personalize", "/v", "AppsUseLightTheme")
            .redirectErrorStream(true)
            .start()
        process.inputStream.bufferedReader().use { reader ->
            val output = reader.readText()
            !Regex("""AppsUseLightTheme\s+REG_DWORD\s+0x1""", RegexOption.IGNORE_CASE).containsMatchIn(output)
        }
    }.getOrDefault(false)
}

/**
 * The button has no text, so the tooltip also serves as its accessible name. Equal preferred,
 * minimum and maximum sizes pin it at 44x42 in any layout.
 */
fun folderActionButton(tooltip: String) = secondaryButton("").apply {
    icon = FolderButtonIcon()
    toolTipText = tooltip
    accessibleContext?.accessibleName = tooltip
    border = EmptyBorder(0, 0, 0, 0)
    preferredSize = Dimension(44, 42)
    minimumSize = preferredSize
    maximumSize = preferredSize
}

fun Color.copy(alpha: Float): Color {
    // Alpha is clamped to 0..1 and scaled to 0..255, so 0.5 becomes 128 after rounding 127.5.
    return Color(red, green, blue, (255 * alpha.coerceIn(0f, 1f)).roundToInt())
}

/**
 * Lays this colour over base at alpha out of 255, so 0 gives base and 255 gives this colour.
 */
fun Color.screen(base: Color, alpha: Int): Color {
    val a = alpha.coerceIn(0, 255) / 255f
    return Color(
        (red * a + base.red * (1 - a)).roundToInt(),
        (green * a + base.green * (1 - a)).roundToInt(),
        (blue * a + base.blue * (1 - a)).roundToInt(),
    )
}

fun JLabel.applyTextStyle(size: Float, color: Color, style: Int = Font.PLAIN): JLabel {
    font = DesktopTheme.font(size, style)
    foreground = color
    return this
}
fun secondaryButton(text: String): AppButton = AppButton(text, AppButtonStyle.SECONDARY)

/**
 * Colors are read from the theme at call time, so call this again after a mode change. The
 * scrollbars are 11 px thick and scroll 18 px per unit step.
 */
fun JScrollPane.darkStyle(): JScrollPane {
    border = BorderFactory.createLineBorder(DesktopTheme.line)
    viewport.background = DesktopTheme.panel
    verticalScrollBar.setUI(AppScrollBarUI())
    horizontalScrollBar.setUI(AppScrollBarUI())
    verticalScrollBar.background = DesktopTheme.panel
    horizontalScrollBar.background = DesktopTheme.panel
    verticalScrollBar.preferredSize = Dimension(11, 0)
    horizontalScrollBar.preferredSize = Dimension(0, 11)
    verticalScrollBar.unitIncrement = 18
    horizontalScrollBar.unitIncrement = 18
    return this
}

/**
 * Same setup as darkStyle except for a dashed rounded border.
 */
fun JScrollPane.dropZoneStyle(): JScrollPane {
    border = BorderFactory.createDashedBorder(DesktopTheme.line, 1f, 5f, 4f, true)
    viewport.background = DesktopTheme.panel
    verticalScrollBar.setUI(AppScrollBarUI())
    horizontalScrollBar.setUI(AppScrollBarUI())
    verticalScrollBar.background = DesktopTheme.panel
    horizontalScrollBar.background = DesktopTheme.panel
    verticalScrollBar.preferredSize = Dimension(11, 0)
    horizontalScrollBar.preferredSize = Dimension(0, 11)
    verticalScrollBar.unitIncrement = 18
    horizontalScrollBar.unitIncrement = 18
    return this
}

/**
 * Rounded line outside, then the given padding on all four sides inside it.
 */
fun JComponent.roundedBorder(padding: Int = 10) {
    border = BorderFactory.createCompoundBorder(
        BorderFactory.createLineBorder(DesktopTheme.line, 1, true),
        EmptyBorder(padding, padding, padding, padding),
    )
}
