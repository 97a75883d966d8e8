package com.torvenix.sandr;

/**
 * Raised by SandRCore for a problem that ends a run; SandRGui shows its message.
 */
public class SandRException extends Exception {

    public SandRException( String message ) {
        super( message );
    }
}
