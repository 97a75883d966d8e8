/*
 * Drives the Swing window end to end with JUnit: each test gets a fresh window and temporary
 * folder, reaches private widgets by reflection, dispatches clicks on the event thread and polls
 * until Go is enabled again before checking file contents, labels and dialogs. All widget access
 * goes through onEdt or invokeAndWait. Error dialogs are read and dismissed through their known
 * layout. Options toggled in a test persist into its later runs, since they reuse the same window.
 */
package com.torvenix.sandr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs each job through the window as a user does: fills its fields, clicks, waits for Go to be
 * enabled again, then reads the files and the window.
 */
class SandRGuiTest {

    /**
     * JUnit makes a fresh empty folder for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    SandRGui gui;

    @BeforeEach
    void open() throws Exception {
        // The window is built on the event thread, as Swing requires.
        gui = onEdt( SandRGui::new );
    }

    @AfterEach
    void close() throws Exception {
        // startOpensTheWindowWithItsDefaults replaces gui with the window main opened, so that is
        // the one disposed here.
        EventQueue.invokeAndWait( gui::dispose );
    }

    /**
     * Runs the call on the event thread, waits for it and returns its result; an exception from
     * the call comes out of task.get wrapped in ExecutionException.
     */
    static <T> T onEdt( Callable<T> call ) throws Exception {
        FutureTask<T> task = new FutureTask<T>( call );
        EventQueue.invokeAndWait( task );
        return task.get();
    }

    @SuppressWarnings( "unchecked" )
    <T> T field( String name ) throws Exception {
        Field field = SandRGui.class.getDeclaredField( name );
        field.setAccessible( true );
        // The cast is unchecked, so a wrong expected type surfaces as ClassCastException where the
        // caller assigns the result.
        return (T) field.get( gui );
    }

    String text( String name ) throws Exception {
        Object widget = field( name );
        // Labels and text components have no shared getText type, so each kind is cast separately.
        return onEdt( () -> widget instanceof JLabel ? ( (JLabel) widget ).getText()
                : ( (JTextComponent) widget ).getText() );
    }

    void fill( String path, String types, String search, String replace ) throws Exception {
        String[] names = { "jTextFieldPath", "jTextFieldFileExt", "jTextAreaSearch", "jTextAreaReplace" };
        String[] values = { path, types, search, replace };
        for ( int i = 0; i < names.length; i++ ) {
            JTextComponent widget = field( names[i] );
            String value = values[i];
            // Each value is copied to a local so the lambda captures the matching one for that
            // widget.
            EventQueue.invokeAndWait( () -> widget.setText( value ) );
        }
    }

    static MouseEvent clickOn( Component c ) {
        // A bare MOUSE_CLICKED event at (1,1) with one click, delivered straight to the component.
        return new MouseEvent( c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1,
                false, MouseEvent.BUTTON1 );
    }

    /**
     * A check box toggles before it gets the click, as under a real mouse. Returns once the click
     * is handled, or once a modal dialog that it opened is showing.
     */
    void click( String name ) throws Exception {
        Component c = field( name );
        // invokeLater rather than invokeAndWait, because a click that opens a modal dialog would
        // block invokeAndWait until the dialog closed.
        EventQueue.invokeLater( () -> {
            if ( c instanceof JCheckBox ) {
                ( (JCheckBox) c ).setSelected( !( (JCheckBox) c ).isSelected() );
            }
            c.dispatchEvent( clickOn( c ) );
        } );
        // An empty task queued after the click runs once the click is handled; if the click opened
        // a modal dialog, that dialog's event loop runs it, so this returns while the dialog
        // shows.
        EventQueue.invokeAndWait( () -> {
        } );
    }

    void waitForEnd() throws Exception {
        JButton go = field( "jButtonGo" );
        // Polls every 50 ms and gives up after 600 tries, about 30 seconds.
        for ( int i = 0; !onEdt( go::isEnabled ); i++ ) {
            assertTrue( i < 600, "the run did not end" );
            Thread.sleep( 50 );
        }
    }

    String go() throws Exception {
        click( "jButtonGo" );
        waitForEnd();
        return text( "jTextAreaSearchResult" );
    }

    /**
     * Returns the first showing window of the type, or null; hidden or disposed windows are passed
     * over.
     */
    static <T extends Window> T find( Class<T> type ) {
        for ( Window w : Window.getWindows() ) {
            if ( type.isInstance( w ) && w.isShowing() ) {
                return type.cast( w );
            }
        }
        return null;
    }

    static <T extends Window> T showing( Class<T> type ) throws Exception {
        // Waits up to 100 polls of 50 ms, about five seconds, for the window to appear.
        for ( int i = 0; i < 100; i++ ) {
            T window = find( type );
            if ( null != window ) {
                return window;
            }
            Thread.sleep( 50 );
        }
        // fail always throws; its generic return type only lets this line compile.
        return fail( "no " + type.getSimpleName() + " showing" );
    }

    /**
     * Reads the error dialog's message and closes it with its button.
     */
    static String dialog() throws Exception {
        DialogError d = showing( DialogError.class );
        // Relies on DialogError adding its label first and its button panel second.
        String message = ( (JLabel) d.getContentPane().getComponent( 0 ) ).getText();
        JButton ok = (JButton) ( (JPanel) d.getContentPane().getComponent( 1 ) ).getComponent( 0 );
        // OK disposes the dialog, so it no longer counts as showing for find.
        EventQueue.invokeAndWait( ok::doClick );
        return message;
    }

    File write( String name, String text ) throws Exception {
        Path file = dir.resolve( name );
        // Creates any parent folder, as for "sub/b.txt".
        Files.createDirectories( file.getParent() );
        // Files.writeString writes UTF-8, and read decodes UTF-8, matching the window's default
        // encoding.
        Files.writeString( file, text );
        return file.toFile();
    }

    String read( String name ) throws Exception {
        return Files.readString( dir.resolve( name ) );
    }

    @Test
    void startOpensTheWindowWithItsDefaults() throws Exception {
        // main opens its own window, so the one made in open is disposed and the new one is found
        // and kept for close.
        SandRGui.main( new String[0] );
        EventQueue.invokeAndWait( gui::dispose );
        gui = showing( SandRGui.class );
        assertEquals( "Recursive Search And Replace", gui.getTitle() );
        JComboBox<?> encodings = field( "jComboBoxEncoding" );
        assertEquals( SandRCore.ENCODING_LIST.length, encodings.getItemCount() );
        assertEquals( "UTF-8", encodings.getSelectedItem() );
        // Index 5 is the last entry, so the combo lists ENCODING_LIST in the same order.
        assertEquals( "UTF-16LE", encodings.getItemAt( 5 ) );
        assertEquals( "Recursion: ON", text( "jLabelStatus1" ) );
        assertEquals( "Search only: OFF", text( "jLabelStatus4" ) );
        assertEquals( "Logging: OFF", text( "jLabelStatus2" ) );
        assertEquals( "Backups: OFF", text( "jLabelStatus3" ) );
    }

    @Test
    void browsePutsTheChosenFileInTheFieldAndDismissingKeepsIt() throws Exception {
        File chosen = write( "a.txt", "x" );
        click( "jButtonBrowse" );
        // The file chooser dialog is modal; click returns while it is showing, and the chooser is
        // its first content component.
        JFileChooser chooser = (JFileChooser) showing( JDialog.class ).getContentPane().getComponent( 0 );
        EventQueue.invokeAndWait( () -> {
            chooser.setSelectedFile( chosen );
            chooser.approveSelection();
        } );
        assertEquals( chosen.getPath(), text( "jTextFieldPath" ) );

        click( "jButtonBrowse" );
        JFileChooser again = (JFileChooser) showing( JDialog.class ).getContentPane().getComponent( 0 );
        // Cancelling the chooser must leave the earlier path in place.
        EventQueue.invokeAndWait( again::cancelSelection );
        assertEquals( chosen.getPath(), text( "jTextFieldPath" ) );
    }

    @Test
    void searchOnlyListsTheMatchingFilesAndChangesNone() throws Exception {
        File a = write( "a.txt", "hello world" );
        write( "b.txt", "nothing" );
        click( "jCheckBoxSearchOnly" );
        // An empty type list accepts every file.
        fill( dir.toString(), "", "hello", "" );
        assertEquals( a.getAbsolutePath() + "\n", go() );
        assertEquals( "hello world", read( "a.txt" ) );
        // One directory, the temporary folder; two files read; one with a match.
        assertEquals( "Processed: Dir - 1, File - 2. Found in files: 1 files", text( "jLabelTotalStatus" ) );
        assertEquals( "Finished", text( "jLabelMessage" ) );

        fill( dir.toString(), "", "absent", "" );
        // Search only stays on from the first run, since the window is reused.
        assertEquals( "No match found", go() );
    }

    @Test
    void replaceChangesEveryOccurrenceAndLeavesOtherFilesAlone() throws Exception {
        File a = write( "a.txt", "one two one" );
        // Recursion is on by default, so the subfolder file is reached.
        File b = write( "sub/b.txt", "one" );
        write( "c.txt", "two" );
        fill( dir.toString(), "", "one", "1" );
        String result = go();
        assertEquals( "1 two 1", read( "a.txt" ) );
        assertEquals( "1", read( "sub/b.txt" ) );
        assertEquals( "two", read( "c.txt" ) );
        assertTrue( result.contains( a.getAbsolutePath() ) && result.contains( b.getAbsolutePath() ), result );
        assertFalse( result.contains( "c.txt" ), result );
    }

    @Test
    void plainTextIsTakenLiterally() throws Exception {
        write( "a.txt", "a.c abc" );
        // Plain mode: "a.c" does not match "abc", and "$0\" is written literally, giving "$0\
        // abc".
        fill( dir.toString(), "", "a.c", "$0\\" );
        go();
        assertEquals( "$0\\ abc", read( "a.txt" ) );
    }

    @Test
    void regularExpressionReplacesWithGroups() throws Exception {
        write( "a.txt", "joe@old, ann@old" );
        click( "jCheckBoxRegex" );
        // "joe@old" matches with group 1 "joe", so $1@new gives "joe@new"; every match is
        // replaced.
        fill( dir.toString(), "", "(\\w+)@old", "$1@new" );
        go();
        assertEquals( "joe@new, ann@new", read( "a.txt" ) );
    }

    @Test
    void recursiveOffLeavesSubFoldersAlone() throws Exception {
        write( "a.txt", "old" );
        write( "sub/b.txt", "old" );
        // Recursion starts on, so one click turns it off.
        click( "jCheckBoxRecursive" );
        fill( dir.toString(), "", "old", "new" );
        go();
        assertEquals( "new", read( "a.txt" ) );
        assertEquals( "old", read( "sub/b.txt" ) );
    }

    @Test
    void fileTypesTakeEachWildcard() throws Exception {
        for ( String name : new String[] { "a.txt", "b.md", "c.java", "d1.log", "d12.log" } ) {
            write( name, "old" );
        }
        // Spaces around entries are trimmed; d?.log takes one character, so d1.log changes and
        // d12.log does not; c.java fits no entry.
        fill( dir.toString(), "*.txt, *.md,d?.log", "old", "new" );
        go();
        assertEquals( "new", read( "a.txt" ) );
        assertEquals( "new", read( "b.md" ) );
        assertEquals( "new", read( "d1.log" ) );
        assertEquals( "old", read( "c.java" ) );
        assertEquals( "old", read( "d12.log" ) );
    }

    @Test
    void encodingReadsAndWritesBackTheChosenCharset() throws Exception {
        Path utf16 = dir.resolve( "utf16.txt" );
        Path latin1 = dir.resolve( "latin1.txt" );
        // The UTF-16 encoder writes a byte order mark, which the decoder reads back.
        Files.write( utf16, "un café".getBytes( StandardCharsets.UTF_16 ) );
        Files.write( latin1, "un café".getBytes( StandardCharsets.ISO_8859_1 ) );
        JComboBox<?> encodings = field( "jComboBoxEncoding" );

        // Index 3 is UTF-16 and index 1 below is ISO-8859-1, where é is a single byte.
        EventQueue.invokeAndWait( () -> encodings.setSelectedIndex( 3 ) );
        fill( utf16.toString(), "", "café", "thé" );
        go();
        assertEquals( "un thé", new String( Files.readAllBytes( utf16 ), StandardCharsets.UTF_16 ) );

        EventQueue.invokeAndWait( () -> encodings.setSelectedIndex( 1 ) );
        fill( latin1.toString(), "", "café", "thé" );
        go();
        assertEquals( "un thé", new String( Files.readAllBytes( latin1 ), StandardCharsets.ISO_8859_1 ) );
    }

    @Test
    void backupsKeepTheOriginalBesideTheFile() throws Exception {
        write( "a.txt", "old text" );
        // The backup box starts off, so one click turns backups on.
        click( "jCheckBoxBackup" );
        fill( dir.toString(), "", "old", "new" );
        go();
        assertEquals( "new text", read( "a.txt" ) );
        assertEquals( "old text", read( "a.txt.bak" ) );
    }

    @Test
    void logRecordsTheRunAndEachFile() throws Exception {
        File a = write( "a.txt", "old old" );
        click( "jCheckBoxLog" );
        fill( dir.toString(), "", "old", "new" );
        go();
        // The log is written in the working directory, not the temporary folder, and appended to,
        // so the test only checks that it contains this run's lines.
        String log = Files.readString( Path.of( "sandr.log" ) );
        assertTrue( log.contains( "Search: old Replace: new" ), log );
        // "old old" has two matches, and the log line gives the match count.
        assertTrue( log.contains( "Replaced 2 in " + a.getAbsolutePath() ), log );
    }

    @Test
    void cancelStopsALongRunQuietly() throws Exception {
        // Enough files that the run is still going when Cancel is clicked.
        int count = 4000;
        for ( int i = 0; i < count; i++ ) {
            write( "f" + i + ".txt", "old" );
        }
        fill( dir.toString(), "", "old", "new" );
        click( "jButtonGo" );
        click( "jButtonCancel" );
        waitForEnd();
        int changed = 0;
        for ( int i = 0; i < count; i++ ) {
            changed += read( "f" + i + ".txt" ).equals( "new" ) ? 1 : 0;
        }
        // At least one file must be untouched, proving the walk stopped early.
        assertTrue( changed < count, "all files were changed" );
        assertEquals( "Cancelled", text( "jLabelMessage" ) );
        assertFalse( ( (JButton) field( "jButtonCancel" ) ).isEnabled() );
        // Cancelling must not produce an error dialog.
        assertEquals( null, find( DialogError.class ) );
    }

    @Test
    void emptyInputShowsTheErrorAndStartsNothing() throws Exception {
        // Each row is path, search, replace and the expected message; only one field is empty in
        // each.
        String[][] cases = { { "", "s", "r", "Invalid File or Directory" },
                { "p", "", "r", "Invalid Search string" }, { "p", "s", "", "Invalid Replace string" } };
        for ( String[] c : cases ) {
            fill( c[0], "", c[1], c[2] );
            click( "jButtonGo" );
            assertEquals( c[3], dialog() );
            // Go must be enabled again after the error, and Cancel stays disabled since no run
            // started.
            waitForEnd();
            assertFalse( ( (JButton) field( "jButtonCancel" ) ).isEnabled() );
            assertEquals( "", text( "jTextAreaSearchResult" ) );
        }
    }

    @Test
    void coreErrorsShowTheErrorAndEndTheRun() throws Exception {
        write( "a.txt", "old" );
        // A path that does not exist ends the run with a message naming it.
        fill( dir.resolve( "missing" ).toString(), "", "old", "new" );
        click( "jButtonGo" );
        assertTrue( dialog().contains( dir.resolve( "missing" ).toString() ) );
        waitForEnd();

        // Regex mode is switched on, where "(old" has an unclosed group.
        click( "jCheckBoxRegex" );
        fill( dir.toString(), "", "(old", "new" );
        click( "jButtonGo" );
        assertTrue( dialog().startsWith( "Invalid Regular Expression: (old" ) );
        waitForEnd();

        // a backup that cannot be written stops the run before the file is changed
        Files.createDirectory( dir.resolve( "a.txt.bak" ) );
        click( "jCheckBoxBackup" );
        // Regex mode is still on from the previous run, where "old" matches itself.
        fill( dir.toString(), "*.txt", "old", "new" );
        click( "jButtonGo" );
        assertTrue( dialog().startsWith( "Cannot write file: " ) );
        waitForEnd();
        assertEquals( "old", read( "a.txt" ) );
    }

    @Test
    void optionsUpdateTheirStatusAndSearchOnlyGreysReplace() throws Exception {
        // Each box starts at its default, so one click flips each of the four options.
        click( "jCheckBoxRecursive" );
        click( "jCheckBoxSearchOnly" );
        click( "jCheckBoxLog" );
        click( "jCheckBoxBackup" );
        assertEquals( "Recursion: OFF", text( "jLabelStatus1" ) );
        assertEquals( "Search only: ON", text( "jLabelStatus4" ) );
        assertEquals( "Logging: ON", text( "jLabelStatus2" ) );
        assertEquals( "Backups: ON", text( "jLabelStatus3" ) );
        JTextArea replace = field( "jTextAreaReplace" );
        assertFalse( replace.isEnabled() );
        click( "jCheckBoxSearchOnly" );
        assertTrue( replace.isEnabled() );
    }

    @Test
    void searchOnlyChangedWithoutItsHandlerStaysInStep() throws Exception {
        JCheckBox searchOnly = field( "jCheckBoxSearchOnly" );
        // Selected without a click, so no handler runs; the click below clears it, and Replace
        // must then be enabled.
        EventQueue.invokeAndWait( () -> searchOnly.setSelected( true ) );
        click( "jCheckBoxSearchOnly" );
        assertTrue( ( (JTextArea) field( "jTextAreaReplace" ) ).isEnabled() );
    }

    @Test
    void disabledButtonsIgnoreClicks() throws Exception {
        write( "a.txt", "old" );
        fill( dir.toString(), "", "old", "new" );
        JButton go = field( "jButtonGo" );
        JButton cancel = field( "jButtonCancel" );
        // Both clicks run in one task: Cancel is disabled because no run is going, and Go is
        // disabled just before its click.
        EventQueue.invokeAndWait( () -> {
            cancel.dispatchEvent( clickOn( cancel ) );
            go.setEnabled( false );
            go.dispatchEvent( clickOn( go ) );
        } );
        assertEquals( "", text( "jTextAreaSearchResult" ) );
        assertEquals( "old", read( "a.txt" ) );
    }

    @Test
    void aboutOpensClosesAndOpensAgain() throws Exception {
        // jMenu2 opens the About window; closing it must only hide it, so the same window shows
        // again.
        click( "jMenu2" );
        AboutGui about = showing( AboutGui.class );
        EventQueue.invokeAndWait( () -> about.dispatchEvent( new WindowEvent( about, WindowEvent.WINDOW_CLOSING ) ) );
        assertFalse( about.isShowing() );
        click( "jMenu2" );
        assertTrue( showing( AboutGui.class ).isShowing() );
        // Hidden at the end so it does not stay showing after the test.
        EventQueue.invokeAndWait( () -> about.setVisible( false ) );
    }

    @Test
    void javaCheckPassesFrom15AndMainRefusesOlder() throws Exception {
        // The real version is saved and restored in finally, since the property is global to the
        // JVM.
        String real = System.getProperty( "java.version" );
        int[] exitStatus = { -1 };
        try {
            System.setProperty( "java.version", "17" );
            assertTrue( SandRGui.checkJavaVersion(), "a release's first build has no dot" );
            System.setProperty( "java.version", "1.5.0" );
            assertTrue( SandRGui.checkJavaVersion() );
            System.setProperty( "java.version", "1.4.2" );
            assertFalse( SandRGui.checkJavaVersion() );

            // This manager permits everything except exit, which it records and refuses, so the
            // JVM keeps running.
            System.setSecurityManager( new SecurityManager() {

                @Override
                public void checkPermission( Permission permission ) {
                }

                @Override
                public void checkExit( int status ) {
                    exitStatus[0] = status;
                    throw new SecurityException( "exit" );
                }
            } );
            // main runs on its own thread because the version error dialog it shows is modal; the
            // exception refusing exit is swallowed by the handler.
            Thread main = new Thread( () -> SandRGui.main( new String[0] ) );
            main.setUncaughtExceptionHandler( ( thread, e ) -> {
            } );
            main.start();
            // "1.4.2" is reported as 1.4.
            assertEquals( "Java version found: 1.4, required: 1.5 or higher", dialog() );
            main.join( 5000 );
            // The exit status is expected to be 0 after the version error.
            assertEquals( 0, exitStatus[0] );
        } finally {
            // Removing the manager first restores normal exit.
            System.setSecurityManager( null );
            System.setProperty( "java.version", real );
        }
    }

    @Test
    void aReporterStoppedBeforeItStartsEnds() throws Exception {
        // A core with empty arguments only feeds the reporter; it is never run.
        UIReporter reporter = new MessageReporter( new SandRCore( gui, "", new String[] { "" }, 0, "", "",
                false, false, false, false, false ), new JLabel() );
        // Stopped before its thread starts, the reporter's run must still return.
        reporter.stop();
        Thread thread = new Thread( reporter );
        thread.setDaemon( true );
        thread.start();
        thread.join( 5000 );
        // The thread must end within the five-second join.
        assertFalse( thread.isAlive() );
    }
}
