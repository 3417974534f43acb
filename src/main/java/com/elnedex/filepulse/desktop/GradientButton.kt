/*
 * An AppButton fixed to the PRIMARY style.
 */
package com.elnedex.filepulse.desktop

class GradientButton(text: String) : AppButton(text, AppButtonStyle.PRIMARY)
