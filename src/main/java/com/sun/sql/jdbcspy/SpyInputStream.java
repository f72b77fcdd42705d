/*
 * Wraps another InputStream and forwards the standard InputStream methods to it, writing a trace
 * of each call to a SpyLogger. Each overridden method follows one pattern: print the call name
 * after this stream's tag, print the arguments, call enter, delegate to the wrapped stream, then
 * call leave and print either "OK" with any result or the thrown exception between asterisks. The
 * wrapped stream and the logger are set once in the constructor, and the numbered tag from
 * toString tells the log lines of several wrappers apart.
 */
package com.sun.sql.jdbcspy;

import java.io.IOException;
import java.io.InputStream;

/**
 * An implementation of <code>java.io.InputStream</code>
 * that logs the calls made on a wrapped stream.
 *
 * @see java.io.InputStream
 */

class SpyInputStream extends InputStream {

    // 
    // Locals
    //
    
    private InputStream realInputStream;
    /**
     * Receives all trace output; its logSingleRead flag also decides whether single-byte reads are
     * printed.
     */
    private SpyLogger spyLogger;
    /**
     * Per-instance number taken from the static counter and used only by toString.
     */
    private int id;
    
    // 
    // Constructor
    // 
    
    private static int Id = 0;
    
    /**
     * The shared counter is incremented before it is assigned, so the first wrapper created gets
     * 1, the second 2, and so on.
     */
    SpyInputStream(InputStream realInputStream, SpyLogger spyLog) {
        super();
        this.realInputStream = realInputStream;
		this.spyLogger = spyLog;
        this.id = ++Id;
    }

    // 
    // InputStream
    //

    public final int available() throws IOException {
        // The leading newline starts a fresh block in the log, and this expands through toString,
        // for example to "InputStream[3].available()".
        spyLogger.println("\n" + this + ".available()");
        spyLogger.enter();

        // Assigned only inside the try; every catch below exits by throwing, so the value is
        // definitely set when it is printed and returned.
        int outputBytes;
        try {
            outputBytes = realInputStream.available();
        }
        catch (IOException e) {
            // leave is called on each exit path so that the enter made above is always matched,
            // whether the call returns or throws.
            spyLogger.leave();
            spyLogger.println("***" + e.toString() + "***");
            // fillInStackTrace resets the exception's trace to this point, so the rethrown trace
            // starts in this wrapper rather than inside the wrapped stream.
            e.fillInStackTrace();
            throw e;
        }
        catch (RuntimeException e) {
            spyLogger.leave();
            spyLogger.println("***" + e.toString() + "***");
            e.fillInStackTrace();
            throw e;
        }
        catch (Error e) {
            spyLogger.leave();
            spyLogger.println("***" + e.toString() + "***");
            e.fillInStackTrace();
            throw e;
        }
        catch (Throwable throwable) {
            // Any other Throwable is passed to the logger's sqlException and then replaced by a
            // new Error with no message or cause, so the caller sees an Error instead of the
            // original throwable.
            spyLogger.leave();
            spyLogger.sqlException(throwable);
            throw new Error();
	}
        spyLogger.leave();
        spyLogger.println("OK (" + outputBytes + ")");
        return outputBytes;
    }
    
    /**
     * Same pattern as available, but with no result; success is logged as a plain "OK".
     */
    public final void close() throws IOException {
        spyLogger.println("\n" + this + ".close()");
        spyLogger.enter();

        try {
            realInputStream.close();
        }
        catch (IOException e) {
            spyLogger.leave();
            spyLogger.println("***" + e.toString() + "***");
            e.fillInStackTrace();
            throw e;
        }
        catch (RuntimeException e) {
            spyLogger.leave();
            spyLogger.println("***" + e.toString() + "***");
            e.fillInStackTrace();
            throw e;
        }
        catch (Error e) {
            spyLogger.leave();
            spyLogger.println("***" + e.toString() + "***");
            e.fillInStackTrace();
            throw e;
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            spyLogger.sqlException(throwable);
            throw new Error();
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * There is no try block here, so an exception from the wrapped stream's mark passes straight
     * to the caller without leave being called or anything being logged.
     */
    public final void mark(int readlimit) {
        spyLogger.println("\n" + this + ".mark(int readlimit)");
        spyLogger.println("readlimit = " + readlimit);
        spyLogger.enter();

        realInputStream.mark( readlimit );
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Like mark, this has no try block; the logged result is the wrapped stream's answer, such as
     * "OK (false)".
     */
    public final boolean markSupported() {
        spyLogger.println("\n" + this + ".markSupported()");
        spyLogger.enter();

        boolean b = realInputStream.markSupported();
        spyLogger.leave();
        spyLogger.println("OK (" + b + ")");
        return b;
    }

    /**
     * The call line and its result are printed only when logSingleRead is set, while enter and
     * leave run on every call; an end-of-stream result appears as "OK (-1)".
     */
    public final int read() throws IOException {
        if (spyLogger.logSingleRead)
            spyLogger.println("\n" + this + ".read()");
        spyLogger.enter();

        int b;
        try {
            b = realInputStream.read();
        }
        catch (IOException e) {
            spyLogger.leave();
            spyLogger.println("***" + e.toString() + "***");
            e.fillInStackTrace();
            throw e;
        }
        catch (RuntimeException e) {
            spyLogger.leave();
            spyLogger.println("***" + e.toString() + "***");
            e.fillInStackTrace();
            throw e;
        }
        catch (Error e) {
            spyLogger.leave();
            spyLogger.println("***" + e.toString() + "***");
            e.fillInStackTrace();
            throw e;
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            spyLogger.sqlException(throwable);
            throw new Error();
	}
        spyLogger.leave();
        if (spyLogger.logSingleRead)
            spyLogger.println("OK (" + b + ")");
        return b;
    }

    /**
     * The buffer's length is logged, or "b = null" when there is no buffer, before delegating, so
     * a null argument shows up in the trace ahead of the wrapped stream's reaction to it.
     */
    public final int read(byte b[]) throws IOException {
        spyLogger.println("\n" + this + ".read(byte b[])");
        if (b != null)
            spyLogger.println("b.length = " + b.length);
        else
            spyLogger.println("b = null");
        spyLogger.enter();

        int outputBytes;
        try {
            outputBytes = realInputStream.read( b );
        }
        catch (IOException e) {
            spyLogger.leave();
            spyLogger.println("***" + e.toString() + "***");
            e.fillInStackTrace();
            throw e;
        }
        catch (RuntimeException e) {
            spyLogger.leave();
            spyLogger.println("***" + e.toString() + "***");
            e.fillInStackTrace();
            throw e;
        }
        catch (Error e) {
            spyLogger.leave();
            spyLogger.println("***" + e.toString() + "***");
            e.fillInStackTrace();
            throw e;
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            spyLogger.sqlException(throwable);
            throw new Error();
	}
        spyLogger.leave();
        spyLogger.println("OK (" + outputBytes + ")");
        return outputBytes;
    }

    /**
     * The length, off and len values are all logged before delegating, so a range the wrapped
     * stream rejects appears in the log right before the *** message that reports it.
     */
    public final int read(byte b[], int off, int len) throws IOException {
        spyLogger.println("\n" + this + ".read(byte b[], int off, int len)");
        if (b != null)
            spyLogger.println("b.length = " + b.length);
        else
            spyLogger.println("b = null");
        spyLogger.println("off = " + off);
        spyLogger.println("len = " + len);
        spyLogger.enter();

        int outputBytes;
        try {
            outputBytes = realInputStream.read(b, off, len);
        }
        catch (IOException e) {
            spyLogger.leave();
            spyLogger.println("***" + e.toString() + "***");
            e.fillInStackTrace();
            throw e;
        }
        catch (RuntimeException e) {
            spyLogger.leave();
            spyLogger.println("***" + e.toString() + "***");
            e.fillInStackTrace();
            throw e;
        }
        catch (Error e) {
            spyLogger.leave();
            spyLogger.println("***" + e.toString() + "***");
            e.fillInStackTrace();
            throw e;
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            spyLogger.sqlException(throwable);
            throw new Error();
	}
        spyLogger.leave();
        spyLogger.println("OK (" + outputBytes + ")");
        return outputBytes;
    }

    /**
     * Unlike the other methods this one is synchronized; it locks only this wrapper, not the
     * wrapped stream.
     */
    public final synchronized void reset() throws IOException {
        spyLogger.println("\n" + this + ".reset()");
        spyLogger.enter();
        
        try {
            realInputStream.reset();
        }
        catch (IOException e) {
            spyLogger.leave();
            spyLogger.println("***" + e.toString() + "***");
            e.fillInStackTrace();
            throw e;
        }
        catch (RuntimeException e) {
            spyLogger.leave();
            spyLogger.println("***" + e.toString() + "***");
            e.fillInStackTrace();
            throw e;
        }
        catch (Error e) {
            spyLogger.leave();
            spyLogger.println("***" + e.toString() + "***");
            e.fillInStackTrace();
            throw e;
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            spyLogger.sqlException(throwable);
            throw new Error();
	}
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Both the requested n and the returned count are logged, and the count may be smaller than n
     * when the wrapped stream skips fewer bytes.
     */
    public final long skip(long n) throws IOException {
        spyLogger.println("\n" + this + ".skip(long n)");
        spyLogger.println("n = " + n);
        spyLogger.enter();

        long outputBytes;
        try {
            outputBytes = realInputStream.skip( n );
        }
        catch (IOException e) {
            spyLogger.leave();
            spyLogger.println("***" + e.toString() + "***");
            e.fillInStackTrace();
            throw e;
        }
        catch (RuntimeException e) {
            spyLogger.leave();
            spyLogger.println("***" + e.toString() + "***");
            e.fillInStackTrace();
            throw e;
        }
        catch (Error e) {
            spyLogger.leave();
            spyLogger.println("***" + e.toString() + "***");
            e.fillInStackTrace();
            throw e;
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            spyLogger.sqlException(throwable);
            throw new Error();
	}
        spyLogger.leave();
        spyLogger.println("OK (" + outputBytes + ")");
        return outputBytes;
    }

    //
    // Miscellaneous 
    //
    
    public final String toString() {
        // The tag is the same for the whole life of the wrapper, for example "InputStream[2]" for
        // the second one created.
        return "InputStream[" + id + "]";
    }
}
