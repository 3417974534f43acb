/*
 * Lets the user pick a folder and returns its path, or null when nothing is chosen. On Windows it
 * calls SHBrowseForFolder through JNA bindings to shell32, user32 and ole32. A callback preselects
 * the initial folder, and the returned item ID list is turned into a path and then freed. Any
 * throwable on that path, including a failed library load, falls back to a directories-only
 * JFileChooser, which every other OS uses directly.
 */
package com.elnedex.filepulse.desktop

import com.sun.jna.Callback
import com.sun.jna.Memory
import com.sun.jna.Native
import com.sun.jna.Pointer
import com.sun.jna.Structure
import com.sun.jna.WString
import com.sun.jna.win32.StdCallLibrary
import com.sun.jna.win32.W32APIOptions
import java.awt.Component
import java.nio.file.Path
import java.nio.file.Paths
import javax.swing.JFileChooser

/**
 * Picks a folder with the Windows shell folder browser, falling back to a Swing chooser
 * on other systems or when the native dialog fails.
 */
object NativeFolderPicker {
    fun choose(owner: Component, title: String, initialFolder: Path): Path? {
        val osName: String = System.getProperty("os.name")
        if (!osName.startsWith("Windows", ignoreCase = true)) {
            return swingFallback(owner, title, initialFolder)
        }

        // runCatching catches Throwable, so link errors from the library companions land here too.
        // A user cancel is not an exception: it returns null without showing the Swing dialog.
        return runCatching {
            chooseWithWindowsShell(owner, title, initialFolder)
        }.getOrElse {
            swingFallback(owner, title, initialFolder)
        }
    }

    private fun chooseWithWindowsShell(owner: Component, title: String, initialFolder: Path): Path? {
        val initialPath = initialFolder.toAbsolutePath().normalize().toString()
        // String length counts UTF-16 units, so the buffer gets two bytes per unit plus one unit
        // for the terminating NUL. A 7-character path gets 16 bytes.
        val selectionPath = Memory(((initialPath.length + 1) * 2).toLong())
        selectionPath.setWideString(0, initialPath)

        // Preselects the initial folder once the dialog has been created.
        val callback = object : BrowseCallback {
            override fun invoke(dialog: Pointer?, message: Int, data: Pointer?, callbackData: Pointer?): Int {
                if (message == BFFM_INITIALIZED) {
                    // A wParam of 1 marks lParam as a path string rather than an item ID list.
                    User32Native.instance.SendMessageW(
                        dialog,
                        BFFM_SETSELECTIONW,
                        Pointer(1L),
                        selectionPath,
                    )
                }
                return 0
            }
        }

        val browseInfo = BrowseInfo().apply {
            hwndOwner = Native.getComponentPointer(owner)
            pszDisplayName = Memory(260L * 2L)
            lpszTitle = WString(title)
            // The combined flag value is 0x40 | 0x01 | 0x10 = 0x51.
            ulFlags = BIF_NEWDIALOGSTYLE or BIF_RETURNONLYFSDIRS or BIF_EDITBOX
            lpfn = callback
        }
        // Copies the Kotlin field values into the structure's native memory before it is handed to
        // the shell.
        browseInfo.write()

        // A null result means the dialog closed without a choice.
        val selectedItem = Shell32Native.instance.SHBrowseForFolder(browseInfo) ?: return null
        try {
            val pathBuffer = CharArray(32_768)
            if (!Shell32Native.instance.SHGetPathFromIDList(selectedItem, pathBuffer)) {
                return null
            }
            // Native.toString reads the buffer up to its first NUL character.
            return Paths.get(Native.toString(pathBuffer))
        } finally {
            // Releases the item ID list on every exit from the try, including the null return when
            // no path is obtained.
            Ole32Native.instance.CoTaskMemFree(selectedItem)
        }
    }

    private fun swingFallback(owner: Component, title: String, initialFolder: Path): Path? {
        val chooser = JFileChooser(initialFolder.toFile()).apply {
            dialogTitle = title
            fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
        }
        return if (chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION) {
            chooser.selectedFile.toPath()
        } else {
            null
        }
    }

    /**
     * Each binding loads its library the first time its instance is touched, and UNICODE_OPTIONS
     * maps calls to the wide-character API.
     */
    private interface Shell32Native : StdCallLibrary {
        fun SHBrowseForFolder(browseInfo: BrowseInfo): Pointer?

        fun SHGetPathFromIDList(itemId: Pointer, displayName: CharArray): Boolean

        companion object {
            val instance: Shell32Native = Native.load(
                "shell32",
                Shell32Native::class.java,
                W32APIOptions.UNICODE_OPTIONS,
            )
        }
    }

    private interface User32Native : StdCallLibrary {
        fun SendMessageW(window: Pointer?, message: Int, wParam: Pointer?, lParam: Pointer?): Pointer?

        companion object {
            val instance: User32Native = Native.load(
                "user32",
                User32Native::class.java,
                W32APIOptions.UNICODE_OPTIONS,
            )
        }
    }

    private interface Ole32Native : StdCallLibrary {
        fun CoTaskMemFree(memory: Pointer?)

        companion object {
            val instance: Ole32Native = Native.load(
                "ole32",
                Ole32Native::class.java,
                W32APIOptions.UNICODE_OPTIONS,
            )
        }
    }

    /**
     * Mirrors the native BROWSEINFO layout. getFieldOrder fixes the native field order, so the
     * properties must stay in this sequence.
     */
    class BrowseInfo : Structure() {
        @JvmField
        var hwndOwner: Pointer? = null

        @JvmField
        var pidlRoot: Pointer? = null

        @JvmField
        var pszDisplayName: Pointer? = null

        @JvmField
        var lpszTitle: WString? = null

        @JvmField
        var ulFlags: Int = 0

        @JvmField
        var lpfn: BrowseCallback? = null

        @JvmField
        var lParam: Pointer? = null

        @JvmField
        var iImage: Int = 0

        override fun getFieldOrder(): List<String> = listOf(
            "hwndOwner",
            "pidlRoot",
            "pszDisplayName",
            "lpszTitle",
            "ulFlags",
            "lpfn",
            "lParam",
            "iImage",
        )
    }

    interface BrowseCallback : Callback {
        fun invoke(dialog: Pointer?, message: Int, data: Pointer?, callbackData: Pointer?): Int
    }

    private const val BIF_RETURNONLYFSDIRS = 0x00000001
    private const val BIF_EDITBOX = 0x00000010
    private const val BIF_NEWDIALOGSTYLE = 0x00000040
    private const val BFFM_INITIALIZED = 1
    private const val BFFM_SETSELECTIONW = 1127
}
