/*
 * Builds and drives a Swing window for searching, and optionally replacing, text in a file or
 * directory tree. When Go is clicked, the form's values are copied into fields and checked by
 * validateInput. They are then handed to a SandRCore that runs on its own thread, while three
 * reporter threads feed the message label, the totals label and the result area from that same
 * core object. A ProcessWatcher thread is given the worker thread and this frame. endRun stops and
 * joins the reporters and the watcher, cancels the core and turns Go back on. Go stays disabled
 * from a started run until endRun, and checkbox clicks refresh the status labels through
 * updateStatus.
 */
package com.torvenix.sandr;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SandRGui extends JFrame implements ListSelectionListener {

    /**
     * Separator for the file type field: "*.txt,*.java" splits into "*.txt" and "*.java". Spaces
     * after a comma are kept, so "*.txt, *.java" gives " *.java" with a leading space.
     */
    public static final String COMMA_CHAR = ",";

    /**
     * Encoding names in display order. The combo box is filled from this array in the same order,
     * so the selected index passed to SandRCore as encoding is a position in it.
     */
    final static String[] encodingList = SandRCore.ENCODING_LIST;

    /**
     * One about window, created when the class loads; the About menu shows this same instance on
     * every click.
     */
    private static AboutGui about = new AboutGui();

    /**
     * Last values read from the form. Go overwrites all of them before validation, and the
     * checkbox handlers refresh the four flags between runs so updateStatus can show them. The
     * initial values here become the checkbox defaults and the first status line.
     */
    private String path = "";
    private String[] ext = null;
    private String search = "";
    private String replace = "";
    private boolean isRegex = false;
    private boolean isRecursive = true;
    private boolean isSearchOnly = false;
    private boolean isLoggable = false;
    private boolean isBackupable = false;
    private int encoding = 0;

    /**
     * Text of the last failed check in validateInput, which Go shows in the error dialog.
     */
    private String errorMessage = "";

    /**
     * The core object for the current run and the thread that runs it.
     */
    private SandRCore sandR = null;
    private Thread processor = null;

    /**
     * Each reporter reads from sandR and writes to one component on its own thread; endRun calls
     * stop on each reporter and then joins its thread.
     */
    private UIReporter messageReporter = null;
    private Thread messageReportThread = null;

    private StatusReporter statReporter = null;
    private Thread statThread = null;

    private SearchReporter searchReporter = null;
    private Thread searchReportThread = null;

    /**
     * Runs a ProcessWatcher that holds the worker thread and this frame.
     */
    private Thread watcher = null;

    private JButton jButtonBrowse;
    private JButton jButtonCancel;
    private JButton jButtonGo;
    private JCheckBox jCheckBoxBackup;
    private JCheckBox jCheckBoxLog;
    private JCheckBox jCheckBoxRecursive;
    private JCheckBox jCheckBoxRegex;
    private JComboBox jComboBoxEncoding;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    JLabel jLabelMessage;
    private JLabel jLabelStatus1;
    private JLabel jLabelStatus2;
    private JLabel jLabelStatus3;
    private JLabel jLabelStatus4;
    private JMenu jMenu1;
    private JMenu jMenu2;
    private JMenuBar jMenuBar1;
    private JPanel jPanel1;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel13;
    private JPanel jPanel14;
    private JPanel jPanel15;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JSeparator jSeparator4;
    private JTextArea jTextAreaReplace;
    private JLabel jLabelTotalStatus;
    private JCheckBox jCheckBoxSearchOnly;
    private JScrollPane jScrollPaneSearchString;
    private JScrollPane jScrollPaneReplaceString;
    private JScrollPane jScrollPane1;
    private JTextArea jTextAreaSearchResult;
    private JPanel jSearch;
    private JTextArea jTextAreaSearch;
    private JTextField jTextFieldFileExt;
    private JTextField jTextFieldPath;

    /**
     * Order matters: the components must exist before setComponentDefaults fills them.
     * updateStatus then writes the initial flags into the status labels, giving Recursion ON and
     * the other three OFF.
     */
    public SandRGui() {
        super();
        initComponents();
        setComponentDefaults();
        updateStatus();
    }

    private void initComponents() {
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        jTextFieldPath = new JTextField();
        jButtonBrowse = new JButton();
        jPanel11 = new JPanel();
        jPanel10 = new JPanel();
        jLabel4 = new JLabel();
        jTextFieldFileExt = new JTextField();
        jPanel12 = new JPanel();
        jLabel5 = new JLabel();
        jComboBoxEncoding = new JComboBox();
        jPanel3 = new JPanel();
        jPanel4 = new JPanel();
        jPanel13 = new JPanel();
        jLabel2 = new JLabel();
        jSeparator4 = new JSeparator();
        jCheckBoxRegex = new JCheckBox();
        jScrollPaneSearchString = new JScrollPane();
        jTextAreaSearch = new JTextArea();
        jPanel5 = new JPanel();
        jLabel3 = new JLabel();
        jScrollPaneReplaceString = new JScrollPane();
        jTextAreaReplace = new JTextArea();
        jPanel6 = new JPanel();
        jPanel7 = new JPanel();
        jCheckBoxRecursive = new JCheckBox();
        jCheckBoxSearchOnly = new JCheckBox();
        jCheckBoxLog = new JCheckBox();
        jCheckBoxBackup = new JCheckBox();
        jPanel8 = new JPanel();
        jButtonGo = new JButton();
        jButtonCancel = new JButton();
        jPanel9 = new JPanel();
        jPanel14 = new JPanel();
        jLabelStatus1 = new JLabel();
        jSeparator1 = new JSeparator();
        jLabelStatus2 = new JLabel();
        jSeparator2 = new JSeparator();
        jLabelStatus3 = new JLabel();
        jSeparator3 = new JSeparator();
        jPanel15 = new JPanel();
        jLabelMessage = new JLabel();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        jMenu2 = new JMenu();
        jScrollPane1 = new JScrollPane();
        jTextAreaSearchResult = new JTextArea();

        // Closing the window ends the JVM, as the Exit menu does, so a run in progress ends with
        // it.
        setDefaultCloseOperation( javax.swing.WindowConstants.EXIT_ON_CLOSE );
        setTitle( "Recursive Search And Replace" );
        // The icon is read from a file path relative to the working directory, not from the
        // classpath.
        setIconImage( Toolkit.getDefaultToolkit().getImage( "image/sandr_icon_16X16.png" ) );
        // Top area has two rows: the path row, then the file type and encoding row.
        jPanel1.setLayout( new GridLayout( 2, 0 ) );

        jLabel1.setText( "File/Directory" );
        jPanel2.add( jLabel1 );

        jTextFieldPath.setPreferredSize( new Dimension( 300, 20 ) );
        jPanel2.add( jTextFieldPath );

        jButtonBrowse.setText( "Browse" );
        // Handlers here are wired to mouse clicks, so they run on a click, not on keyboard
        // activation of the button or box.
        jButtonBrowse.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseClicked( MouseEvent evt ) {
                jButtonBrowseMouseClicked( evt );
            }
        } );
        jPanel2.add( jButtonBrowse );

        jPanel1.add( jPanel2 );

        // File type and encoding sit side by side, each in a two-row panel with the label above
        // its field.
        jPanel11.setLayout( new BoxLayout( jPanel11, BoxLayout.X_AXIS ) );

        jPanel10.setLayout( new GridLayout( 2, 0 ) );

        jLabel4.setText( "File Type (Wildcard OK)" );
        jLabel4.setToolTipText( "separated by comma" );
        jLabel4.setAutoscrolls( true );
        jLabel4.setMaximumSize( new Dimension( 100, 14 ) );
        jLabel4.setMinimumSize( new Dimension( 100, 14 ) );
        jLabel4.setPreferredSize( new Dimension( 100, 14 ) );
        jLabel4.setRequestFocusEnabled( false );
        jLabel4.setVerifyInputWhenFocusTarget( false );
        jPanel10.add( jLabel4 );
        jLabel4.getAccessibleContext().setAccessibleName( "File Type" );

        jTextFieldFileExt.setMaximumSize( new Dimension( 2500, 20 ) );
        jTextFieldFileExt.setMinimumSize( new Dimension( 200, 20 ) );
        jTextFieldFileExt.setPreferredSize( new Dimension( 150, 20 ) );
        jPanel10.add( jTextFieldFileExt );

        jPanel11.add( jPanel10 );

        jPanel12.setLayout( new GridLayout( 2, 0 ) );

        jLabel5.setText( "File Encoding" );
        jPanel12.add( jLabel5 );

        jPanel12.add( jComboBoxEncoding );

        jPanel11.add( jPanel12 );

        jPanel1.add( jPanel11 );

        getContentPane().add( jPanel1, BorderLayout.NORTH );

        // Left area has four rows: search, replace, options with buttons, and status.
        jPanel3.setLayout( new GridLayout( 4, 0 ) );

        jPanel4.setLayout( new GridLayout( 2, 0 ) );

        jPanel13.setLayout( new FlowLayout( FlowLayout.CENTER, 5, 10 ) );

        jLabel2.setText( "Search String (can be Java style Regular Expression):" );
        jLabel2.setVerticalAlignment( SwingConstants.BOTTOM );
        jLabel2.setVerticalTextPosition( SwingConstants.BOTTOM );
        jPanel13.add( jLabel2 );

        jSeparator4.setPreferredSize( new Dimension( 50, 0 ) );
        jPanel13.add( jSeparator4 );

        jCheckBoxRegex.setText( "Regular Expression" );
        jCheckBoxRegex.setVerticalAlignment( SwingConstants.BOTTOM );
        jCheckBoxRegex.setVerticalTextPosition( SwingConstants.BOTTOM );
        jPanel13.add( jCheckBoxRegex );

        jPanel4.add( jPanel13 );

        // Long search strings wrap at word boundaries inside the fixed-height scroll pane.
        jTextAreaSearch.setLineWrap( true );
        jTextAreaSearch.setWrapStyleWord( true );
        jTextAreaSearch.setBorder( new LineBorder( Color.BLACK, 1, true ) );
        jScrollPaneSearchString.setPreferredSize( new Dimension( 474, 45 ) );
        jPanel4.add( jScrollPaneSearchString );
        jScrollPaneSearchString.setViewportView( jTextAreaSearch );

        jPanel3.add( jPanel4 );

        jPanel5.setLayout( new GridLayout( 2, 0 ) );

        jLabel3.setText( "Replace String" );
        jPanel5.add( jLabel3, jLabel3.getName() );

        jTextAreaReplace.setLineWrap( true );
        jTextAreaReplace.setWrapStyleWord( true );
        jTextAreaReplace.setBorder( new LineBorder( Color.BLACK, 1, true ) );
        jScrollPaneReplaceString.setPreferredSize( new Dimension( 400, 25 ) );
        jPanel5.add( jScrollPaneReplaceString );
        jScrollPaneReplaceString.setViewportView( jTextAreaReplace );

        jPanel3.add( jPanel5 );

        // Four rows, one per option box.
        jPanel7.setLayout( new GridLayout( 4, 0 ) );

        jCheckBoxRecursive.setText( "Recursive" );
        jCheckBoxRecursive.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseClicked( MouseEvent evt ) {
                jCheckBoxRecursiveMouseClicked( evt );
            }
        } );
        jPanel7.add( jCheckBoxRecursive );
        jCheckBoxRecursive.setPreferredSize( new Dimension( 124, 19 ) );

        jPanel7.add( jCheckBoxSearchOnly );
        jCheckBoxSearchOnly.setText( "Search only" );
        jCheckBoxSearchOnly.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseClicked( MouseEvent evt ) {
                jCheckBoxSearchOnlyMouseClicked( evt );
            }
        } );

        jCheckBoxLog.setText( "Log" );
        jCheckBoxLog.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseClicked( MouseEvent evt ) {
                jCheckBoxLogMouseClicked( evt );
            }
        } );
        jPanel7.add( jCheckBoxLog );

        jCheckBoxBackup.setText( "Backups (backs up original files)" );
        jCheckBoxBackup.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseClicked( MouseEvent evt ) {
                jCheckBoxBackupMouseClicked( evt );
            }
        } );
        jPanel7.add( jCheckBoxBackup );

        jPanel6.add( jPanel7 );

        jPanel7.setPreferredSize( new Dimension( 293, 73 ) );

        jButtonGo.setText( "Go" );
        jButtonGo.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseClicked( MouseEvent evt ) {
                jButtonGoMouseClicked( evt );
            }
        } );
        jPanel8.add( jButtonGo );

        jButtonCancel.setText( "Cancel" );
        jButtonCancel.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseClicked( MouseEvent evt ) {
                jButtonCancelMouseClicked( evt );
            }
        } );
        jPanel8.add( jButtonCancel );

        jPanel6.add( jPanel8 );

        jPanel3.add( jPanel6 );

        // Status block: the flag labels sit above, and the message and totals labels sit below.
        jPanel9.setLayout( new GridLayout( 2, 0 ) );

        jPanel9.setAlignmentY( Component.TOP_ALIGNMENT );
        jPanel9.setFont( new Font( "Tahoma", Font.PLAIN, 8 ) );
        jPanel9.setMinimumSize( new Dimension( 35, 5 ) );
        jPanel9.setPreferredSize( new Dimension( 35, 5 ) );
        jLabelStatus1.setFont( new Font( "Tahoma", Font.PLAIN, 10 ) );
        jPanel14.add( jLabelStatus1 );

        jPanel14.add( jSeparator1 );

        // This label is added after the first separator, so the flags read recursion, search only,
        // logging, backups.
        jLabelStatus4 = new JLabel();
        jPanel14.add( jLabelStatus4 );
        jLabelStatus4.setFont( new Font( "Tahoma", Font.PLAIN, 10 ) );

        jLabelStatus2.setFont( new Font( "Tahoma", Font.PLAIN, 10 ) );
        jPanel14.add( jLabelStatus2 );

        jPanel14.add( jSeparator2 );

        jLabelStatus3.setFont( new Font( "Tahoma", Font.PLAIN, 10 ) );
        jPanel14.add( jLabelStatus3 );

        jPanel14.add( jSeparator3 );

        jPanel9.add( jPanel14 );

        jPanel15.setLayout( new GridLayout( 0, 1 ) );

        jLabelMessage.setFont( new Font( "Tahoma", Font.PLAIN, 10 ) );
        jLabelMessage.setHorizontalAlignment( SwingConstants.LEFT );
        jPanel15.add( jLabelMessage );
        jLabelMessage.setPreferredSize( new Dimension( -246, -3 ) );
        // Totals label, which the StatusReporter is given during a run; the message label above it
        // is given to the MessageReporter.
        jLabelTotalStatus = new JLabel();
        jLabelTotalStatus.setFont( new Font( "Tahoma", Font.PLAIN, 10 ) );
        jLabelTotalStatus.setHorizontalAlignment( SwingConstants.LEFT );
        jPanel15.add( jLabelTotalStatus );

        jPanel9.add( jPanel15 );
        jPanel15.setPreferredSize( new Dimension( 501, 32 ) );

        jPanel3.add( jPanel9 );

        getContentPane().add( jPanel3, BorderLayout.WEST );

        // Bottom area: a single cell holding the scrollable, read-only result text that is handed
        // to the SearchReporter.
        jSearch = new JPanel();
        GridLayout searchLayout = new GridLayout( 1, 1 );
        searchLayout.setHgap( 5 );
        searchLayout.setVgap( 5 );
        searchLayout.setColumns( 1 );
        jSearch.setLayout( searchLayout );
        getContentPane().add( jSearch, BorderLayout.SOUTH );
        jSearch.setPreferredSize( new Dimension( -5, 334 ) );
        jSearch.add( jScrollPane1 );

        jTextAreaSearchResult.setEditable( false );
        jTextAreaSearchResult.setMargin( new Insets( 8, 8, 8, 8 ) );
        jScrollPane1.setViewportView( jTextAreaSearchResult );

        // A menu with no items acts as a button here: the mouse listener on the menu title does
        // the work.
        jMenu1.setText( "Exit" );
        jMenu1.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseClicked( MouseEvent evt ) {
                jMenuExitMouseClicked( evt );
            }
        } );
        jMenuBar1.add( jMenu1 );

        setJMenuBar( jMenuBar1 );

        jMenu2.setText( "About" );
        jMenu2.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseClicked( MouseEvent evt ) {
                jMenuAboutMouseClicked( evt );
            }
        } );
        jMenuBar1.add( jMenu2 );

        // pack sets the size that centerComponent reads, so it must come first.
        pack();
        centerComponent( this );
    }

    /**
     * Places c so its centre matches the screen's, using c's current size. For a 1920x1080 screen
     * and an 800x600 frame, the corner goes to (560, 240). A component larger than the screen gets
     * a negative offset.
     */
    static void centerComponent( Component c ) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        c.setLocation( ( screenSize.width - c.getWidth() ) / 2,
                ( screenSize.height - c.getHeight() ) / 2 );
    }

    private void setComponentDefaults() {
        jCheckBoxRegex.setSelected( isRegex );
        jCheckBoxRecursive.setSelected( isRecursive );
        jCheckBoxSearchOnly.setSelected( isSearchOnly );
        jCheckBoxLog.setSelected( isLoggable );
        jCheckBoxBackup.setSelected( isBackupable );

        // Items are inserted at their array index, so combo index f names encodingList[f].
        // Selecting index 0 needs the list to have at least one entry, because setSelectedIndex
        // rejects an index past the end.
        for ( int f = 0; f < encodingList.length; f++ ) {
            jComboBoxEncoding.insertItemAt( encodingList[f], f );
        }
        jComboBoxEncoding.setSelectedIndex( 0 );
        // No run exists yet, so only Go starts enabled.
        jButtonCancel.setEnabled( false );
    }

    /**
     * Copies the box state into its flag and refreshes the status line; Go reads every box again
     * at the start of a run anyway.
     */
    private void jCheckBoxBackupMouseClicked( MouseEvent evt ) {
        isBackupable = jCheckBoxBackup.isSelected();
        updateStatus();
    }

    /**
     * Ends the JVM at once, without going through endRun.
     */
    private void jMenuExitMouseClicked( MouseEvent evt ) {
        System.exit( 0 );
    }

    private void jMenuAboutMouseClicked( MouseEvent evt ) {
        about.show();
    }

    /**
     * processor and sandR are set only between a started run and endRun. Cancel is enabled only in
     * that window: it is disabled by the defaults, on failed validation and in endRun. A disabled
     * button still gets mouse clicks, so a click on it is ignored here.
     */
    private void jButtonCancelMouseClicked( MouseEvent evt ) {
        if ( !jButtonCancel.isEnabled() ) {
            return;
        }
        // Interrupts the worker thread and tells the core to cancel. The reporters and the watcher
        // are left for endRun to stop.
        processor.interrupt();
        sandR.cancel();
    }

    private void jButtonGoMouseClicked( MouseEvent evt ) {
        // A disabled button still gets mouse clicks: a click while a run goes is ignored.
        if ( !jButtonGo.isEnabled() ) {
            return;
        }
        // get values from the fields
        path = jTextFieldPath.getText();
        // Each comma-separated part becomes one pattern, untrimmed.
        ext = jTextFieldFileExt.getText().split( COMMA_CHAR );
        search = jTextAreaSearch.getText();
        replace = jTextAreaReplace.getText();
        isRegex = jCheckBoxRegex.isSelected();
        isRecursive = jCheckBoxRecursive.isSelected();
        isSearchOnly = jCheckBoxSearchOnly.isSelected();
        isLoggable = jCheckBoxLog.isSelected();
        isBackupable = jCheckBoxBackup.isSelected();
        // Stores the index into encodingList, not the encoding name.
        encoding = jComboBoxEncoding.getSelectedIndex();

        // Go is disabled before validation, so a second click is ignored. Both buttons are
        // restored if validation fails.
        jButtonGo.setEnabled( false );
        jButtonCancel.setEnabled( true );

        // No thread has started yet, so restoring the buttons is all the cleanup a failed check
        // needs.
        if ( !validateInput() ) {
            SandRGui.showMessage( errorMessage, "!!!Error" );
            jButtonGo.setEnabled( true );
            jButtonCancel.setEnabled( false );
            return;
        }

        // The core gets this frame plus every option as read above.
        sandR = new SandRCore( this, path, ext, encoding, search, replace, isRegex,
                isRecursive, isSearchOnly, isLoggable, isBackupable );

        // The worker starts first, and the reporters started below all read from the same sandR.
        processor = new Thread( sandR );
        processor.start();

        // do cosmetics
        messageReporter = new MessageReporter( sandR, jLabelMessage );
        messageReportThread = new Thread( messageReporter );
        messageReportThread.start();

        statReporter = new StatusReporter( sandR, jLabelTotalStatus );
        statThread = new Thread( statReporter );
        statThread.start();

        // Placeholder text, set before the SearchReporter starts writing to the same area.
        jTextAreaSearchResult.setText( "No match found" );
        searchReporter = new SearchReporter( sandR, jTextAreaSearchResult );
        searchReportThread = new Thread( searchReporter );
        searchReportThread.start();

        // start watcher
        watcher = new Thread( new ProcessWatcher( processor, this ) );
        watcher.start();
    }

    /**
     * Stops each reporter and then joins its thread, in the order message, status, search,
     * watcher; the null checks let this run even before any run has started. If a join is
     * interrupted, the remaining threads are skipped and a dialog is shown. The finally block
     * still cancels the core, clears the run fields, turns Go on and turns Cancel off.
     */
    void endRun() {
        try {
            if ( null != messageReporter ) {
                messageReporter.stop();
                messageReportThread.join();
            }
            if ( null != statReporter ) {
                statReporter.stop();
                statThread.join();
            }
            if ( null != searchReporter ) {
                searchReporter.stop();
                searchReportThread.join();
            }
            if ( null != watcher ) {
                watcher.stop();
                watcher.join();
            }
        } catch ( InterruptedException e ) {
            StringBuilder message = new StringBuilder();
            message.append( "An error occurred (" );
            message.append( e.getMessage() );
            message.append( "). Try again." );
            SandRGui.showMessage( message.toString(), "Recoverable error" );
        } finally {
            // Cancel runs even after a normal end. sandR is null only when no run was started or
            // endRun has already cleared it.
            if ( null != sandR ) {
                sandR.cancel();
            }
            sandR = null;
            processor = null;
            messageReporter = null;
            messageReportThread = null;
            searchReportThread = null;
            statThread = null;
            jButtonGo.setEnabled( true );
            jButtonCancel.setEnabled( false );
        }
    }

    /**
     * Every check runs, and each failure overwrites errorMessage, so the last failing check wins.
     * For example, with both the path and the search string empty, the message is "Invalid File or
     * Directory". The replace string may be empty only in search-only mode.
     */
    private boolean validateInput() {
        boolean result = true;

        // replace string required - unless just doing a search.
        if ( !isSearchOnly && ( null == replace || replace.equals( "" ) ) ) {
            errorMessage = "Invalid Replace string";
            result = false;
        }
        // search string required
        if ( null == search || search.equals( "" ) ) {
            errorMessage = "Invalid Search string";
            result = false;
        }
        // path required
        if ( null == path || path.equals( "" ) ) {
            errorMessage = "Invalid File or Directory";
            result = false;
        }

        return result;
    }

    /**
     * The dialog is modal, so setVisible blocks the caller until it closes. Being static, it can
     * be used by main before any frame exists.
     */
    private static void showMessage( String message, String title ) {
        DialogError dialogError = new DialogError( message );
        dialogError.setModal( true );
        dialogError.setTitle( title );
        dialogError.setVisible( true );
    }

    private void jCheckBoxLogMouseClicked( MouseEvent evt ) {
        isLoggable = jCheckBoxLog.isSelected();
        updateStatus();
    }

    private void jCheckBoxRecursiveMouseClicked( MouseEvent evt ) {
        isRecursive = jCheckBoxRecursive.isSelected();
        updateStatus();
    }

    /**
     * The replace area's enabled state is set from the box, so it stays in step even when the box
     * was changed without this handler.
     */
    private void jCheckBoxSearchOnlyMouseClicked( MouseEvent evt ) {
        isSearchOnly = jCheckBoxSearchOnly.isSelected();
        jTextAreaReplace.setEnabled( !isSearchOnly );
        // A light grey border marks the replace area as unused; black restores the look set in
        // initComponents.
        if ( isSearchOnly ) {
            jTextAreaReplace.setBorder( new LineBorder( Color.LIGHT_GRAY, 1, true ) );
        } else {
            jTextAreaReplace.setBorder( new LineBorder( Color.BLACK, 1, true ) );
        }
        updateStatus();
    }

    private void jButtonBrowseMouseClicked( MouseEvent evt ) {
        String newPath = showFileChooser();
        // A cancelled chooser returns null and leaves both the path and the field untouched.
        if ( null == newPath ) {
            return;
        }
        path = newPath;
        // The field shows the chosen path, and Go reads it again from there.
        jTextFieldPath.setText( newPath );
    }

    /**
     * Lets the user pick either a file or a directory, and returns its path, or null when the
     * dialog closes without approval.
     */
    private String showFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );
        if ( fileChooser.showOpenDialog( null ) == JFileChooser.APPROVE_OPTION ) {
            return fileChooser.getSelectedFile().getPath();
        }
        return null;
    }

    /**
     * Writes each of the four flags into its own status label; call it after any flag changes.
     */
    private void updateStatus() {
        if ( isRecursive ) {
            jLabelStatus1.setText( "Recursion: ON" );
        } else {
            jLabelStatus1.setText( "Recursion: OFF" );
        }

        if ( isSearchOnly ) {
            jLabelStatus4.setText( "Search only: ON" );
        } else {
            jLabelStatus4.setText( "Search only: OFF" );
        }

        if ( isLoggable ) {
            jLabelStatus2.setText( "Logging: ON" );
        } else {
            jLabelStatus2.setText( "Logging: OFF" );
        }

        if ( isBackupable ) {
            jLabelStatus3.setText( "Backups: ON" );
        } else {
            jLabelStatus3.setText( "Backups: OFF" );
        }
    }

    /**
     * Shows the exception's message in the same modal error dialog used for validation.
     */
    void setAndShowException( SandRException e ) {
        SandRGui.showMessage( e.getMessage(), "!!!Error" );
    }

    /**
     * Required by ListSelectionListener; selection events change nothing.
     */
    public void valueChanged( ListSelectionEvent e ) {
    }

    /**
     * Entry point
     */
    public static void main( String args[] ) {
        // The found numbers come from checkJavaVersion. The dialog is modal, so the exit happens
        // only after it is closed.
        if ( !checkJavaVersion() ) {
            StringBuilder message = new StringBuilder();
            message.append( "Java version found: " );
            message.append( AboutGui.FOUND_JAVA_VERSION_MAJOR ).append( "." );
            message.append( AboutGui.FOUND_JAVA_VERSION_MINOR ).append( ", " );
            message.append( "required: " );
            message.append( 1 ).append( "." );
            message.append( 5 ).append( " or higher" );
            showMessage( message.toString(), "Error" );
            System.exit( 0 );
        }
        // The frame is built on the event dispatch thread.
        EventQueue.invokeLater(
                new Runnable() {

                    public void run() {
                        new SandRGui().setVisible( true );
                    }
                } );
    }

    /**
     * Parses the major and minor numbers from "java.version" and stores them in AboutGui so main
     * can put them in its error text. For "1.8.0_292" the dots are at 1 and 3, giving major 1 and
     * minor 8, which passes. For "11.0.2" major is 11, which passes whatever the minor. A value
     * with no dot, such as "17", is read as the major number. A non-numeric part before a dot
     * makes Integer.parseInt throw NumberFormatException.
     */
    public static boolean checkJavaVersion() {
        String javaVersion = System.getProperty( "java.version" );
        // Without the property, the version counts as too old.
        if ( null == javaVersion ) {
            return false;
        }
        int firstDot = javaVersion.indexOf( "." );
        // The second dot is searched for only after the first, and only if a first dot exists.
        int secondDot = firstDot == -1 ? -1
                : javaVersion.indexOf( ".", firstDot + 1 );
        AboutGui.FOUND_JAVA_VERSION_MAJOR =
                Integer.parseInt( firstDot == -1 ? javaVersion : javaVersion.substring( 0, firstDot ) );
        // With no second dot, the minor number is taken as 0.
        AboutGui.FOUND_JAVA_VERSION_MINOR =
                secondDot == -1 ? 0 : Integer.parseInt( javaVersion.substring( firstDot + 1, secondDot ) );

        // A major below 1, such as 0 from "0.9.1", fails.
        if ( AboutGui.FOUND_JAVA_VERSION_MAJOR < 1 ) {
            return false;
        }

        // a major version above 1 (e.g. 11.0.2) is newer than 1.5 whatever the minor
        if ( AboutGui.FOUND_JAVA_VERSION_MAJOR > 1 ) {
            return true;
        }

        // For major 1 the minor decides: "1.4.2" gives minor 4 and fails, while "1.6.0" gives
        // minor 6 and passes.
        if ( AboutGui.FOUND_JAVA_VERSION_MINOR < 5 ) {
            return false;
        }

        return true;
    }
}
