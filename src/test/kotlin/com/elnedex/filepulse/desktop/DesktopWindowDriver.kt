package com.elnedex.filepulse.desktop

import java.awt.Component
import java.awt.Container
import java.awt.Frame
import java.awt.Window
import java.nio.file.Path
import java.util.prefs.Preferences
import javax.swing.AbstractButton
import javax.swing.JDialog
import javax.swing.SwingUtilities
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.io.TempDir

// Drives the window as a user does, for the window, P2P and Settings tests: built as main builds it, in English,
// with user.home in a scratch folder. Needs a display: run inside ../shared/netns-run under xvfb-run.
abstract class DesktopWindowDriver {
    @TempDir lateinit var temp: Path
    protected val preferences: Preferences = Preferences.userNodeForPackage(FilePulseDesktopWindow::class.java)
    private val realHome: String = System.getProperty("user.home")

    // The newest window on screen; a relaunch replaces the one before.
    internal val window get() = Frame.getFrames().filterIsInstance<FilePulseDesktopWindow>().last { it.isShowing }

    protected fun open(vararg settings: Pair<String, String>) {
        System.setProperty("user.home", temp.resolve("home").toString())
        settings.forEach { (key, value) -> preferences.put(key, value) }
        DesktopI18n.language = DesktopLanguage.ENGLISH
        onEdt { applyDesktopDefaults(); launchDesktopWindow() }
    }

    @AfterEach
    fun closeAll() {
        val windows = Frame.getFrames().filterIsInstance<FilePulseDesktopWindow>().filter { it.isDisplayable }
        onEdt { Window.getWindows().forEach(Window::dispose) }
        for (window in windows) for (name in listOf("nearbyReceiver", "deviceDiscovery")) {
            (FilePulseDesktopWindow::class.java.getDeclaredField(name).apply { isAccessible = true }.get(window) as AutoCloseable).close()
        }
        preferences.clear()
        DesktopI18n.language = DesktopLanguage.AUTO
        DesktopTheme.mode = DesktopThemeMode.SYSTEM
        System.setProperty("user.home", realHome)
    }

    // Buttons that open a modal dialog are clicked later on the event thread, which the dialog then keeps.
    protected fun clickLater(root: Component, text: String) = SwingUtilities.invokeLater { button(root, text).doClick() }

    protected fun button(root: Component, text: String): AbstractButton =
        all(root).filterIsInstance<AbstractButton>().first { it.text == text && it.isShowing }

    protected fun all(root: Component): Sequence<Component> =
        sequenceOf(root) + ((root as? Container)?.components?.asSequence()?.flatMap(::all) ?: emptySequence())

    // The newest dialog on screen other than those given.
    protected fun dialog(vararg besides: JDialog): JDialog {
        var dialog: JDialog? = null
        waitFor("a dialog") {
            dialog = Window.getWindows().filterIsInstance<JDialog>().lastOrNull { it.isShowing && it !in besides }
            dialog != null
        }
        return dialog!!
    }

    protected fun waitFor(what: String, test: () -> Boolean) {
        val deadline = System.nanoTime() + 20_000_000_000L
        while (!onEdt(test)) {
            if (System.nanoTime() > deadline) throw AssertionError("timed out waiting for $what")
            Thread.sleep(100)
        }
    }

    protected fun <T> onEdt(block: () -> T): T {
        var result: Result<T>? = null
        SwingUtilities.invokeAndWait { result = runCatching(block) }
        return result!!.getOrThrow()
    }
}
