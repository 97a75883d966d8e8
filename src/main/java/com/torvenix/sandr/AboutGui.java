package com.torvenix.sandr;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * The About window. Closing it only hides it, so it can be shown again.
 */
public class AboutGui extends JDialog {

    /**
     * Set by SandRGui.checkJavaVersion from "java.version".
     */
    static int FOUND_JAVA_VERSION_MAJOR = 0;
    static int FOUND_JAVA_VERSION_MINOR = 0;

    public AboutGui() {
        super();
        setTitle( "About" );
        JLabel jLabelName = new JLabel( "Recursive Search And Replace" );
        jLabelName.setBorder( BorderFactory.createEmptyBorder( 20, 20, 20, 20 ) );
        getContentPane().add( jLabelName );
        pack();
        SandRGui.centerComponent( this );
    }
}
