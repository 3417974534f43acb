/*
 * Shows a modal HSB color picker and returns the color the user confirms, or null if they leave
 * without applying. The state is three floats (hue, saturation, brightness) kept as locals of
 * show. The canvas, hue strip, hex field, RGB fields and quick swatches each write those floats,
 * then call syncUi. syncUi turns the floats back into text, updates the preview and repaints. The
 * titles and captions are picked from DesktopI18n.effectiveLanguage() each time they are built.
 */
package com.elnedex.filepulse.desktop

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import java.awt.Cursor
import java.awt.Dialog
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import java.awt.GridLayout
import java.awt.Insets
import java.awt.Window
import java.awt.event.FocusAdapter
import java.awt.event.FocusEvent
import java.awt.event.KeyEvent

import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.KeyStroke
import javax.swing.SwingConstants
import javax.swing.border.EmptyBorder

internal object DesktopColorPicker {
    fun primaryColorTitle(): String = colorTitle(primary = true)

    fun secondaryColorTitle(): String = colorTitle(primary = false)

    /**
     * Blocks the caller until the dialog is disposed, because an APPLICATION_MODAL dialog's
     * isVisible = true returns only then. The result is non-null only when Apply, or the Enter
     * default button, ran first. The close button, Cancel, Escape and the window close operation
     * all dispose without setting it.
     */
    fun show(owner: Window, title: String, initial: Color): Color? {
        val copy = labels()
        var result: Color? = null
        // Each channel recomputes the same HSB array from initial, so the three values always
        // agree.
        var hue = Color.RGBtoHSB(initial.red, initial.green, initial.blue, null)[0]
        var saturation = Color.RGBtoHSB(initial.red, initial.green, initial.blue, null)[1]
        var brightness = Color.RGBtoHSB(initial.red, initial.green, initial.blue, null)[2]
        // Set while syncUi writes the text fields, so their listeners ignore those changes.
        var updating = false
        // The dialog is undecorated, so it has no title bar; closeButton and the header labels
        // take its place.
        val dialog = JDialog(owner, title, Dialog.ModalityType.APPLICATION_MODAL).apply {
            defaultCloseOperation = JDialog.DISPOSE_ON_CLOSE
            isUndecorated = true
            isResizable = false
        }
        // These are lateinit because the local functions below capture them before they are
        // assigned. None of those functions may run until every one of them is set, which first
        // happens at the syncUi call before pack.
        lateinit var canvas: SaturationBrightnessField
        lateinit var hueStrip: HueStrip
        lateinit var preview: ColorPreview
        lateinit var hexField: JTextField
        lateinit var redField: JTextField
        lateinit var greenField: JTextField
        lateinit var blueField: JTextField

        // Every output (text fields, preview, Apply result) is derived from the HSB floats, so
        // there is no separate RGB state that could drift.
        fun currentColor(): Color = Color.getHSBColor(hue, saturation, brightness)

        fun syncUi() {
            val color = currentColor()
            updating = true
            hexField.text = "#%02X%02X%02X".format(color.red, color.green, color.blue)
            redField.text = color.red.toString()
            greenField.text = color.green.toString()
            blueField.text = color.blue.toString()
            updating = false
            preview.selected = color
            canvas.repaint()
            hueStrip.repaint()
        }

        // This is the entry point for any absolute RGB color (hex, RGB fields, swatches). For a
        // grey such as #808080, saturation is 0 and RGBtoHSB gives hue 0, so the hue resets to 0
        // instead of keeping its earlier value.
        fun setColor(color: Color) {
            val hsb = Color.RGBtoHSB(color.red, color.green, color.blue, null)
            hue = hsb[0]
            saturation = hsb[1]
            brightness = hsb[2]
            syncUi()
        }

        // Parses "#FF8800" or "ff8800" as 0xFF8800. The length check rejects short values such as
        // "FFF", which parse but are not six digits. On any rejection syncUi rewrites the field
        // with the current color, so bad text never stays visible.
        fun applyHex() {
            if (updating) return
            val value = hexField.text.trim().removePrefix("#")
            val parsed = value.toIntOrNull(16)
            if (parsed != null && value.length == 6) setColor(Color(parsed)) else syncUi()
        }

        // All three fields must hold integers in 0..255, or none is applied. For example, "300" in
        // red reverts red, green and blue to the current color rather than clamping.
        fun applyRgb() {
            if (updating) return
            val values = listOf(redField, greenField, blueField).map { it.text.trim().toIntOrNull() }
            if (values.all { it != null && it in 0..255 }) setColor(Color(values[0]!!, values[1]!!, values[2]!!)) else syncUi()
        }

        // The canvas reads the live floats through lambdas on each use, so changes made elsewhere
        // show up on its next repaint. Its callback writes only saturation and brightness and
        // keeps hue.
        canvas = SaturationBrightnessField(
            hue = { hue },
            saturation = { saturation },
            brightness = { brightness },
            onChanged = { s, b ->
                saturation = s
                brightness = b
                syncUi()
            },
        )
        hueStrip = HueStrip(
            hue = { hue },
            onChanged = {
                hue = it
                syncUi()
            },
        )
        // Receives initial twice: before and selected. syncUi later changes only selected, so
        // initial stays as the comparison.
        preview = ColorPreview(initial, initial, copy.before, copy.after)
        hexField = createColorField(96)
        redField = createColorField(56)
        greenField = createColorField(56)
        blueField = createColorField(56)
        // Edits are committed both on Enter and when focus leaves the field. Focus moving between
        // fields therefore commits each field in turn.
        hexField.addActionListener { applyHex() }
        hexField.addFocusListener(object : FocusAdapter() {
            override fun focusLost(e: FocusEvent?) = applyHex()
        })
        listOf(redField, greenField, blueField).forEach { field ->
            field.addActionListener { applyRgb() }
            field.addFocusListener(object : FocusAdapter() {
                override fun focusLost(e: FocusEvent?) = applyRgb()
            })
        }

        val closeButton = JButton("×").apply {
            foreground = DesktopTheme.textSecondary
            font = DesktopTheme.font(23f)
            preferredSize = Dimension(38, 38)
            margin = Insets(0, 0, 0, 0)
            isContentAreaFilled = false
            isBorderPainted = false
            isFocusPainted = false
            cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
            addActionListener { dialog.dispose() }
        }
        // Apply is the only path that stores a result. currentColor() is read at click time, after
        // any focus-lost commit from a text field has run.
        val applyButton = GradientButton(copy.apply).apply {
            preferredSize = Dimension(112, 42)
            addActionListener {
                result = currentColor()
                dialog.dispose()
            }
        }

        val root = JPanel(BorderLayout()).apply {
            background = DesktopTheme.panel
            border = BorderFactory.createLineBorder(DesktopTheme.line)
        }
        val header = JPanel(BorderLayout()).apply {
            isOpaque = false
            border = EmptyBorder(20, 24, 16, 14)
            val labels = JPanel().apply {
                isOpaque = false
                layout = BoxLayout(this, BoxLayout.Y_AXIS)
                add(JLabel(title).applyTextStyle(19f, DesktopTheme.textPrimary, Font.BOLD))
                add(Box.createVerticalStrut(5))
                add(JLabel(copy.subtitle).applyTextStyle(11f, DesktopTheme.textSecondary))
            }
            add(labels, BorderLayout.CENTER)
            add(closeButton, BorderLayout.EAST)
        }
        root.add(header, BorderLayout.NORTH)

        val body = JPanel(BorderLayout(18, 0)).apply {
            isOpaque = false
            border = EmptyBorder(0, 24, 18, 24)
            val pickerArea = JPanel(BorderLayout(10, 0)).apply {
                isOpaque = false
                add(canvas, BorderLayout.CENTER)
                add(hueStrip, BorderLayout.EAST)
            }
            add(pickerArea, BorderLayout.CENTER)
            val side = JPanel().apply {
                isOpaque = false
                // The fixed preferred width keeps the side column at 174 px. BorderLayout gives
                // the picker area whatever width is left.
                preferredSize = Dimension(174, 300)
                layout = BoxLayout(this, BoxLayout.Y_AXIS)
                add(preview)
                add(Box.createVerticalStrut(16))
                add(fieldLabel("HEX"))
                add(Box.createVerticalStrut(6))
                add(hexField)
                add(Box.createVerticalStrut(14))
                add(fieldLabel("RGB"))
                add(Box.createVerticalStrut(6))
                add(JPanel(GridLayout(1, 3, 6, 0)).apply {
                    isOpaque = false
                    add(redField)
                    add(greenField)
                    add(blueField)
                })
                add(Box.createVerticalStrut(16))
                add(fieldLabel(copy.quickColors))
                add(Box.createVerticalStrut(7))
                add(JPanel(GridLayout(2, 5, 6, 6)).apply {
                    isOpaque = false
                    // Each swatch calls setColor with its own color, so it behaves exactly like
                    // typing that value.
                    listOf(
                        Color(117, 59, 255), Color(49, 137, 255), Color(236, 77, 219), Color(34, 211, 238), Color(81, 229, 126),
                        Color(244, 63, 94), Color(245, 158, 11), Color(247, 248, 251), Color(155, 164, 180), Color(17, 21, 29),
                    ).forEach { color -> add(ColorSwatch(color) { setColor(color) }) }
                })
                add(Box.createVerticalGlue())
            }
            add(side, BorderLayout.EAST)
        }
        root.add(body, BorderLayout.CENTER)

        val footer = JPanel(FlowLayout(FlowLayout.RIGHT, 8, 0)).apply {
            isOpaque = false
            border = BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0, DesktopTheme.line),
                EmptyBorder(14, 24, 16, 24),
            )
            add(secondaryButton(copy.cancel).apply {
                preferredSize = Dimension(104, 42)
                addActionListener { dialog.dispose() }
            })
            add(applyButton)
        }
        root.add(footer, BorderLayout.SOUTH)
        dialog.contentPane = root
        // The Enter key triggers Apply when the focused component does not use it for itself.
        dialog.rootPane.defaultButton = applyButton
        dialog.rootPane.registerKeyboardAction(
            { dialog.dispose() },
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW,
        )
        // Fills the fields and preview from the initial color. This runs only after every lateinit
        // above has been assigned.
        syncUi()
        // pack makes the dialog displayable and lays it out. The fixed size set next then replaces
        // the packed size.
        dialog.pack()
        dialog.size = Dimension(650, 492)
        dialog.setLocationRelativeTo(owner)
        dialog.isVisible = true
        return result
    }

    private fun createColorField(width: Int): JTextField {
        return JTextField().apply {
            background = DesktopTheme.panelLight
            foreground = DesktopTheme.textPrimary
            caretColor = DesktopTheme.textPrimary
            horizontalAlignment = SwingConstants.CENTER
            font = DesktopTheme.font(12f, Font.BOLD)
            border = BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(DesktopTheme.line, 1, true),
                EmptyBorder(8, 7, 8, 7),
            )
            preferredSize = Dimension(width, 38)
            // An unbounded width with a capped height lets the BoxLayout column stretch the field
            // sideways but never vertically. The width argument sets only the preferred width.
            maximumSize = Dimension(Int.MAX_VALUE, 38)
        }
    }

    private fun fieldLabel(text: String): JLabel {
        // LEFT_ALIGNMENT matters because BoxLayout aligns children by alignmentX within the side
        // column.
        return JLabel(text).applyTextStyle(10f, DesktopTheme.textSecondary, Font.BOLD).apply { alignmentX = Component.LEFT_ALIGNMENT }
    }

    /**
     * Builds the dialog's subtitle, quick-colors caption, button texts and before/after labels for
     * the current language. Any language without its own branch gets English.
     */
    private fun labels(): PickerLabels {
        return when (DesktopI18n.effectiveLanguage()) {
            DesktopLanguage.RUSSIAN -> PickerLabels("Выберите оттенок и при необходимости укажите точное значение", "Быстрые цвета", "Отмена", "Применить", "Было", "Стало")
            DesktopLanguage.UKRAINIAN -> PickerLabels("Виберіть відтінок або вкажіть точне значення", "Швидкі кольори", "Скасувати", "Застосувати", "Було", "Стало")
            DesktopLanguage.SPANISH -> PickerLabels("Elige un tono o introduce un valor exacto", "Colores rápidos", "Cancelar", "Aplicar", "Antes", "Después")
            DesktopLanguage.PORTUGUESE -> PickerLabels("Escolha um tom ou insira um valor exato", "Cores rápidas", "Cancelar", "Aplicar", "Antes", "Depois")
            DesktopLanguage.INDONESIAN -> PickerLabels("Pilih rona atau masukkan nilai yang tepat", "Warna cepat", "Batal", "Terapkan", "Sebelum", "Sesudah")
            DesktopLanguage.TURKISH -> PickerLabels("Bir ton seçin veya kesin bir değer girin", "Hızlı renkler", "İptal", "Uygula", "Önce", "Sonra")
            DesktopLanguage.HINDI -> PickerLabels("कोई शेड चुनें या सटीक मान दर्ज करें", "त्वरित रंग", "रद्द करें", "लागू करें", "पहले", "बाद में")
            else -> PickerLabels("Choose a shade or enter an exact value", "Quick colors", "Cancel", "Apply", "Before", "After")
        }
    }

    /**
     * Shares the language lookup with labels(), so the dialog title and its captions use the same
     * language. Any language without its own branch gets English.
     */
    private fun colorTitle(primary: Boolean): String {
        return when (DesktopI18n.effectiveLanguage()) {
            DesktopLanguage.RUSSIAN -> if (primary) "Первый цвет" else "Второй цвет"
            DesktopLanguage.UKRAINIAN -> if (primary) "Перший колір" else "Другий колір"
            DesktopLanguage.SPANISH -> if (primary) "Color principal" else "Color secundario"
            DesktopLanguage.PORTUGUESE -> if (primary) "Cor principal" else "Cor secundária"
            DesktopLanguage.INDONESIAN -> if (primary) "Warna utama" else "Warna kedua"
            DesktopLanguage.TURKISH -> if (primary) "Birinci renk" else "İkinci renk"
            DesktopLanguage.HINDI -> if (primary) "पहला रंग" else "दूसरा रंग"
            else -> if (primary) "Primary color" else "Secondary color"
        }
    }
}
