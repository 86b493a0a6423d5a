package com.pelranor.backgroundchangereditor.imagerequest;

/**
 * Why a picture could not be loaded: the cause is the read or decode failure.
 */
public class LoadException extends Exception {

    public LoadException(Throwable cause) {
        super(cause);
    }
}
