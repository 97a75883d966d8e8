/*
 * Walks a file or folder tree, reads each file whose name fits the type list, counts the matches
 * of a literal or regular-expression pattern and, unless search-only, rewrites the file with every
 * match replaced, optionally keeping a .bak copy and appending to a log. run builds the pattern
 * once and hands it to process, which recurses and calls processFile for each wanted file.
 * Counters and the message are volatile so other threads can poll them while the walk runs. Any
 * SandRException ends the run, becomes the message and is passed to the GUI.
 */
package com.torvenix.sandr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Searches, and unless search-only replaces, text in a file or in the files of a folder tree. It
 * runs on its own thread while the reporters read its progress. Plain java.io streams are used,
 * since Cancel also interrupts this thread and NIO channels would close on that.
 */
public class SandRCore implements Runnable {

    /**
     * The charsets offered by the File Encoding box, in order; index 0 is the default.
     */
    static final String[] ENCODING_LIST =
            { "UTF-8", "ISO-8859-1", "US-ASCII", "UTF-16", "UTF-16BE", "UTF-16LE" };

    /**
     * Opened relative to the working directory and appended to on every run, so entries from
     * earlier runs stay.
     */
    private static final String LOG_FILE = "sandr.log";

    private SandRGui gui;
    private String path;
    private String[] ext;
    private Charset charset;
    private String search;
    private String replace;
    private boolean isRegex;
    private boolean isRecursive;
    private boolean isSearchOnly;
    private boolean isLoggable;
    private boolean isBackupable;

    /**
     * Checked only at the start of process, so a file already being read or written is finished
     * before the walk stops.
     */
    private volatile boolean cancelled = false;
    private volatile String message = "";
    private volatile int directoryProcessed = 0;
    private volatile int fileProcessed = 0;
    private volatile int searchHitCount = 0;
    /**
     * Files with at least one match, in the order the walk reached them.
     */
    private Vector<File> searchResult = new Vector<File>();

    public SandRCore( SandRGui gui, String path, String[] ext, int encoding, String search,
            String replace, boolean isRegex, boolean isRecursive, boolean isSearchOnly,
            boolean isLoggable, boolean isBackupable ) {
        this.gui = gui;
        this.path = path;
        this.ext = ext;
        // The encoding index must lie within ENCODING_LIST, or this throws
        // ArrayIndexOutOfBoundsException.
        this.charset = Charset.forName( ENCODING_LIST[encoding] );
        this.search = search;
        this.replace = replace;
        this.isRegex = isRegex;
        this.isRecursive = isRecursive;
        this.isSearchOnly = isSearchOnly;
        this.isLoggable = isLoggable;
        this.isBackupable = isBackupable;
    }

    public void run() {
        try {
            File start = new File( path );
            if ( !start.exists() ) {
                throw new SandRException( "File or Directory not found: " + path );
            }
            Pattern pattern;
            try {
                // Without the regex flag the search text is quoted, so "a.c" matches only those
                // three characters and not "abc".
                pattern = Pattern.compile( isRegex ? search : Pattern.quote( search ) );
            } catch ( PatternSyntaxException e ) {
                throw new SandRException( "Invalid Regular Expression: " + search + " ("
                        + e.getDescription() + ")" );
            }
            log( "Search: " + search + ( isSearchOnly ? "" : " Replace: " + replace ) );
            process( start, pattern );
            // Set last, so Finished or Cancelled appears only after the walk has returned.
            message = cancelled ? "Cancelled" : "Finished";
        } catch ( SandRException e ) {
            message = e.getMessage();
            gui.setAndShowException( e );
        }
    }

    /**
     * The walk stops before the next file.
     */
    void cancel() {
        cancelled = true;
    }

    private void process( File file, Pattern pattern ) throws SandRException {
        if ( cancelled ) {
            return;
        }
        if ( file.isDirectory() ) {
            // The start folder counts too: a flat folder holding two files reports one directory
            // and two files.
            directoryProcessed++;
            File[] children = file.listFiles();
            // listFiles gives null when a folder cannot be listed, and that ends the whole run.
            if ( null == children ) {
                throw new SandRException( "Cannot read directory: " + file.getPath() );
            }
            for ( File child : children ) {
                // Without recursion only the files directly inside the start folder are processed;
                // subfolders are skipped and not counted.
                if ( isRecursive || !child.isDirectory() ) {
                    process( child, pattern );
                }
            }
        } else if ( isWanted( file.getName() ) ) {
            processFile( file, pattern );
        }
    }

    /**
     * A blank entry takes every file; otherwise '*' is any run of characters and '?' one.
     */
    private boolean isWanted( String name ) {
        for ( String type : ext ) {
            String wildcard = type.trim();
            // Quoting wraps the entry in \Q...\E, and each wildcard closes and reopens the quote
            // around its regex: "d?.log" becomes \Qd\E.\Q.log\E, which takes d1.log but not
            // d12.log. Entries are trimmed, so " *.md" works.
            if ( wildcard.length() == 0 || name.matches( Pattern.quote( wildcard )
                    .replace( "*", "\\E.*\\Q" ).replace( "?", "\\E.\\Q" ) ) ) {
                return true;
            }
        }
        return false;
    }

    private void processFile( File file, Pattern pattern ) throws SandRException {
        message = "Processing: " + file.getPath();
        byte[] original;
        try ( InputStream in = new FileInputStream( file ) ) {
            // The raw bytes are kept so the backup is byte for byte the original, even where
            // decoding with the charset would alter them.
            original = in.readAllBytes();
        } catch ( IOException e ) {
            throw new SandRException( "Cannot read file: " + file.getPath() );
        }
        // Counts every file read, matched or not.
        fileProcessed++;
        Matcher matcher = pattern.matcher( new String( original, charset ) );
        int count = 0;
        // Counting first lets an unmatched file be skipped without rewriting it; replaceAll resets
        // the matcher, so this pass does not disturb the replacement.
        while ( matcher.find() ) {
            count++;
        }
        if ( count == 0 ) {
            return;
        }
        if ( !isSearchOnly ) {
            if ( isBackupable ) {
                // The backup is written before the file, so if it fails the exception stops the
                // run and the original stays unchanged.
                write( new File( file.getPath() + ".bak" ), original );
            }
            // In plain mode the replacement is quoted too, so $ and \ are written as typed; in
            // regex mode $1 refers to a group.
            write( file, matcher.replaceAll( isRegex ? replace : Matcher.quoteReplacement( replace ) )
                    .getBytes( charset ) );
        }
        // Counts files with a match, not matches; the log line carries the match count, such as 2
        // for "old old".
        searchHitCount++;
        searchResult.add( file );
        log( ( isSearchOnly ? "Found " : "Replaced " ) + count + " in " + file.getAbsolutePath() );
    }

    private void write( File file, byte[] content ) throws SandRException {
        try ( OutputStream out = new FileOutputStream( file ) ) {
            out.write( content );
        } catch ( IOException e ) {
            throw new SandRException( "Cannot write file: " + file.getPath() );
        }
    }

    private void log( String line ) throws SandRException {
        if ( !isLoggable ) {
            return;
        }
        // The log is opened in append mode for each line, so every entry is flushed and closed as
        // soon as it is written.
        try ( Writer out = new FileWriter( LOG_FILE, true ) ) {
            out.write( line + System.lineSeparator() );
        } catch ( IOException e ) {
            throw new SandRException( "Cannot write log: " + LOG_FILE );
        }
    }

    Vector<File> getSearchResult() {
        return searchResult;
    }

    int getDirectoryProcessed() {
        return directoryProcessed;
    }

    int getFileProcessed() {
        return fileProcessed;
    }

    int getSearchHitCount() {
        return searchHitCount;
    }

    String getMessage() {
        return message;
    }
}
