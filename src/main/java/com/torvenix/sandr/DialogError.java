/*
 * Builds a small error dialog with the message label in the centre and an OK button below it that
 * disposes the dialog. It is sized to its contents and centred before the caller shows it.
 */
package com.torvenix.sandr;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows a message with an OK button that closes it. The caller sets the title and modality.
 */
public class DialogError extends JDialog {

    public DialogError( String message ) {
        super();
        JLabel jLabelMessage = new JLabel( message );
        jLabelMessage.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        getContentPane().add( jLabelMessage, BorderLayout.CENTER );

        JButton jButtonOk = new JButton( "OK" );
        jButtonOk.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent evt ) {
                // Disposing releases the dialog rather than hiding it, so each error needs a new
                // DialogError.
                dispose();
            }
        } );
        JPanel jPanelButton = new JPanel();
        jPanelButton.add( jButtonOk );
        getContentPane().add( jPanelButton, BorderLayout.SOUTH );

        // Packing first gives the window its final size, which centring needs.
        pack();
        SandRGui.centerComponent( this );
    }
}
