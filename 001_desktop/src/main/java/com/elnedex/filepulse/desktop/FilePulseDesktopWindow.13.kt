/*
 * Builds and runs the dialog that edits the ambient header gradient of the desktop window. The
 * dialog starts from the settings the window loaded when it was created. It wraps that value in
 * one mutable reference that every control's listener swaps for an edited copy, and the listener
 * then refreshes the live preview. The controls and the preview always show that working value.
 * Save hands it to persistAmbientSettings, while Cancel closes the dialog and drops it.
 */
package com.elnedex.filepulse.desktop

import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import java.awt.GridLayout
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javax.swing.Box
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.border.CompoundBorder
import javax.swing.border.EmptyBorder
import kotlin.jvm.internal.Ref

internal class FilePulseDesktopWindow : JFrame() {
    /**
     * Read once, when the window is constructed; each dialog opening starts its working copy from
     * this value.
     */
    private var ambientSettings = loadAmbientSettings()

    // Edits a working copy of the ambient settings; only Save persists it.
    private fun showAmbientSettings() {
        val original = ambientSettings
        // The listener lambdas share this one cell. Each edit replaces element with a copy, so
        // original keeps the value the dialog opened with.
        val working = Ref.ObjectRef<DesktopAmbientSettings>().apply { element = original }
        // The combo index maps to this key order, and paletteLabels holds one extra last entry, so
        // index paletteKeys.size always means the custom palette.
        val paletteKeys = DesktopAmbientPalettes.presets.keys.toList()
        val paletteLabels = listOf(
            ambientText("Фирменная палитра", "Signature palette"),
            ambientText("Фиолетовый", "Violet"),
            ambientText("Синий", "Blue"),
            ambientText("Розовый", "Pink"),
            ambientText("Бирюзовый", "Cyan"),
            ambientText("Своя палитра", "Custom palette"),
        )

        val dialog = themedDialog(
            title = ambientText("Эмбиент-градиент", "Ambient gradient"),
            heading = ambientText("Настройки эмбиент-анимации", "Ambient animation settings"),
            message = ambientText(
                "Настройте живой градиент в верхней зоне экрана передачи",
                "Customize the live gradient in the transfer header",
            ),
            icon = null,
        )
        val preview = AmbientGradientPanel(working.element).apply {
            alignmentX = Component.CENTER_ALIGNMENT
            preferredSize = Dimension(554, 132)
            minimumSize = preferredSize
            maximumSize = preferredSize
            border = BorderFactory.createLineBorder(DesktopTheme.line)
            add(
                applyTextStyle(
                    JLabel(ambientText("Предпросмотр", "Preview")),
                    12f,
                    DesktopTheme.textSecondary,
                    Font.BOLD,
                ).apply { border = EmptyBorder(12, 14, 0, 0) },
                BorderLayout.NORTH,
            )
        }
        val enabledSwitch = AppToggleSwitch(working.element.enabled)
        val paletteCombo = AppComboBox(paletteLabels.toTypedArray()).apply {
            val selectedIndex = paletteKeys.indexOf(working.element.palette)
            // A palette id missing from the presets, such as "custom", gives indexOf -1 and
            // selects that last custom entry.
            setSelectedIndex(if (selectedIndex >= 0) selectedIndex else paletteKeys.size)
            preferredSize = Dimension(210, 40)
        }
        val primaryButton = secondaryButton(colorHex(working.element.primary)).apply {
            foreground = working.element.primary
            preferredSize = Dimension(116, 40)
        }
        val secondaryColorButton = secondaryButton(colorHex(working.element.secondary)).apply {
            foreground = working.element.secondary
            preferredSize = Dimension(116, 40)
        }
        // Index i here pairs with label i in the combo below, so for example Large stores 125.
        val sizeValues = listOf(75, 100, 125)
        val sizeCombo = AppComboBox(
            arrayOf(
                ambientText("Маленький", "Small"),
                ambientText("Средний", "Medium"),
                ambientText("Большой", "Large"),
            ),
        ).apply {
            // Unknown values fall back to the middle entry.
            selectedIndex = sizeValues.indexOf(working.element.sizePercent).takeIf { it >= 0 } ?: 1
            preferredSize = Dimension(150, 40)
        }
        val speedValues = listOf(50, 100, 150)
        val speedCombo = AppComboBox(
            arrayOf(
                ambientText("Медленно", "Slow"),
                ambientText("Обычно", "Normal"),
                ambientText("Быстро", "Fast"),
            ),
        ).apply {
            // Unknown values fall back to the middle entry.
            selectedIndex = speedValues.indexOf(working.element.speedPercent).takeIf { it >= 0 } ?: 1
            preferredSize = Dimension(150, 40)
        }

        // Every listener follows the same order: it first replaces working.element, then calls
        // refreshPreview, so the preview always draws the latest value.
        enabledSwitch.addActionListener {
            working.element = working.element.copy(enabled = enabledSwitch.isSelected)
            refreshPreview(preview, working, primaryButton, this, secondaryColorButton)
        }
        paletteCombo.addActionListener {
            val selectedIndex = paletteCombo.selectedIndex
            // Picking a preset overwrites both colors with that preset's pair. Picking the last
            // entry keeps the current colors and only marks the palette as custom.
            working.element = if (selectedIndex in paletteKeys.indices) {
                val id = paletteKeys[selectedIndex]
                val palette = DesktopAmbientPalettes.presets.getValue(id)
                working.element.copy(palette = id, primary = palette.first, secondary = palette.second)
            } else {
                working.element.copy(palette = "custom")
            }
            refreshPreview(preview, working, primaryButton, this, secondaryColorButton)
        }
        primaryButton.addActionListener {
            // A null result from the picker leaves the settings and the combo untouched.
            DesktopColorPicker.show(dialog, DesktopColorPicker.primaryColorTitle(), working.element.primary)?.let { color ->
                working.element = working.element.copy(palette = "custom", primary = color)
                // The color is stored before the combo moves to the custom entry. If that move
                // fires the combo's listener, its else branch only sets palette to custom and
                // keeps the new color.
                paletteCombo.selectedIndex = paletteKeys.size
                refreshPreview(preview, working, primaryButton, this, secondaryColorButton)
            }
        }
        secondaryColorButton.addActionListener {
            DesktopColorPicker.show(dialog, DesktopColorPicker.secondaryColorTitle(), working.element.secondary)?.let { color ->
                working.element = working.element.copy(palette = "custom", secondary = color)
                paletteCombo.selectedIndex = paletteKeys.size
                refreshPreview(preview, working, primaryButton, this, secondaryColorButton)
            }
        }
        sizeCombo.addActionListener {
            // The index is assumed to be 0 to 2, matching the three labels one to one.
            working.element = working.element.copy(sizePercent = sizeValues[sizeCombo.selectedIndex])
            refreshPreview(preview, working, primaryButton, this, secondaryColorButton)
        }
        speedCombo.addActionListener {
            working.element = working.element.copy(speedPercent = speedValues[speedCombo.selectedIndex])
            refreshPreview(preview, working, primaryButton, this, secondaryColorButton)
        }

        val content = JPanel().apply {
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
            border = EmptyBorder(0, 24, 16, 24)
            // The width of 602 is the 554 used by the preview and the card, plus 24 of border on
            // each side.
            preferredSize = Dimension(602, 486)
            add(preview)
            add(Box.createVerticalStrut(12))
            add(
                settingsCard(EmptyBorder(3, 16, 3, 12)).apply {
                    alignmentX = Component.CENTER_ALIGNMENT
                    // With preferred, minimum and maximum all equal, BoxLayout cannot stretch or
                    // shrink the card, which holds five rows and four dividers.
                    preferredSize = Dimension(554, 280)
                    minimumSize = preferredSize
                    maximumSize = preferredSize
                    add(settingsControlRow(ambientText("Эмбиент-анимация", "Ambient animation"), enabledSwitch))
                    add(settingsCardDivider())
                    add(settingsControlRow(ambientText("Цвет", "Color"), paletteCombo))
                    add(settingsCardDivider())
                    add(settingsControlRow(ambientText("Первый и второй цвет", "First and second color"), JPanel(GridLayout(1, 2, 8, 0)).apply { isOpaque = false; add(primaryButton); add(secondaryColorButton) }))
                    add(settingsCardDivider())
                    add(settingsControlRow(ambientText("Размер", "Size"), sizeCombo))
                    add(settingsCardDivider())
                    add(settingsControlRow(ambientText("Скорость", "Speed"), speedCombo))
                },
            )
        }
        dialog.add(content, BorderLayout.CENTER)

        val actions = JPanel(FlowLayout(FlowLayout.RIGHT, 8, 0)).apply {
            isOpaque = false
            border = CompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0, DesktopTheme.line),
                EmptyBorder(14, 24, 16, 24),
            )
        }
        // Cancel disposes the dialog without persisting, so every edit made in the working copy is
        // lost.
        actions.add(secondaryButton(ambientText("Отмена", "Cancel")).apply { addActionListener { dialog.dispose() } })
        val save = GradientButton(ambientText("Сохранить", "Save"))
        save.addActionListener {
            // This is the only point in the dialog where the edited settings reach
            // persistAmbientSettings.
            persistAmbientSettings(working.element)
            dialog.dispose()
        }
        // Enter in the dialog triggers Save.
        dialog.rootPane.defaultButton = save
        actions.add(save)
        dialog.add(actions, BorderLayout.SOUTH)
        dialog.addWindowListener(
            object : WindowAdapter() {
                // windowClosing is sent when the frame's close control asks the window to close.
                // The preview's animation is stopped there.
                override fun windowClosing(event: WindowEvent?) {
                    preview.stopAnimation()
                }
            },
        )
        // Every listener is attached before this call, so no change made after the dialog appears
        // is missed.
        showDialog(dialog)
    }
}
