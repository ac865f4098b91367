/*
 * Stand-in: the JDK's Windows look and feel exists only in a Windows JDK. This one lets Websigner
 * compile and run elsewhere; it keeps the cross-platform look under the Windows name.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsLookAndFeel extends MetalLookAndFeel {

    @Override
    public String getName() {
        return "Windows";
    }
}
