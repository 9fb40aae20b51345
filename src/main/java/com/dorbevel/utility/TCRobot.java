/*
 * Types text into whatever control has keyboard focus, using AWT Robot key events. setText puts
 * the text on the system clipboard and then sends Ctrl+V, so copyToClipboard must run before
 * pasteFromClipboard. pressEnter and pressTab add fixed waits before and after each key.
 */
package com.dorbevel.utility;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;

public class TCRobot extends Robot {

    public TCRobot() throws AWTException {
    }

    // Copy to clipboard and paste
    private void copyToClipboard(String s) {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable transferable = new StringSelection(s);
        clipboard.setContents(transferable, null); // we don't have anybody to return the artefact.
    }

    private void pasteFromClipboard() {
        keyPress(KeyEvent.VK_CONTROL);
        keyPress(KeyEvent.VK_V);
        // Ctrl+V is held 50 ms, then the keys are released in reverse order of pressing.
        delay(50);
        keyRelease(KeyEvent.VK_V);
        keyRelease(KeyEvent.VK_CONTROL);
    }

    public void setText(String value) {
        copyToClipboard(value);
        pasteFromClipboard();
    }

    public void pressEnter() {
        // Waits 1 s before Enter and 5 s after it, so whatever Enter triggers has time to react
        // before the next step.
        delay(1000);
        keyPress(KeyEvent.VK_ENTER);
        keyRelease(KeyEvent.VK_ENTER);
        delay(5000);
    }

    public void pressTab() {
        delay(1000);
        keyPress(KeyEvent.VK_TAB);
        keyRelease(KeyEvent.VK_TAB);
        delay(1000);
    }
}
