/*
 * Wraps a driver's ParameterMetaData and logs each call to a SpyLogger before forwarding it, in
 * the same steps as the connection spy. Each call prints a header with this object's label and a
 * line for the parameter number, calls enter(), forwards the call, calls leave() and prints OK
 * with the result. A failure calls leave() first, then goes through sqlException, which logs it
 * between asterisks and returns an SQLException. unwrap and isWrapperFor forward without logging.
 */
package com.sun.sql.jdbcspy;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * An implementation of <code>java.sql.ParameterMetaData</code>
 * that logs the calls made on a wrapped parameter metadata.
 *
 * @see java.sql.ParameterMetaData
 */

class SpyParameterMetaData implements ParameterMetaData {

    // 
    // Locals
    //
    
    private ParameterMetaData realParameterMetaData;
    /**
     * The depth of this logger sets the indent; each method pairs one enter() with one leave() on
     * both paths.
     */
    private SpyLogger spyLogger;
    /**
     * Label number for toString, so a trace can tell several metadata objects apart.
     */
    private int id;
    
    // 
    // Constructor
    // 
    
    private static int Id = 0;
    
    /**
     * Numbers come from a counter kept by this class alone: the first object gets 1, the second 2,
     * independent of the connection spy's numbers, so ParameterMetaData[1] and Connection[1] can
     * both appear.
     */
    SpyParameterMetaData(ParameterMetaData realParameterMetaData, SpyLogger spyLog) {
        this.realParameterMetaData = realParameterMetaData;
        this.spyLogger = spyLog;
        this.id = ++Id;
    }

    // 
    // ParameterMetaData
    //

    public final int getParameterCount() throws SQLException {
        // The leading newline gives a blank line before each header in the trace.
        spyLogger.println("\n" + this + ".getParameterCount()");
        spyLogger.enter();

        int count;
        try {
            // A null wrapped object is not caught at construction; the NullPointerException raised
            // here is caught below and surfaces as an SQLException.
            count = realParameterMetaData.getParameterCount();
        }
        catch (Throwable throwable) {
            // Leaving first makes the asterisk line print at the header's indent.
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + count + ")");
        return count;
    }

    public final int isNullable(int param) throws SQLException {
        spyLogger.println("\n" + this + ".isNullable(int param)");
        // param is logged as given; JDBC parameter numbers start at 1, and an out-of-range value
        // is left for the driver to reject.
        spyLogger.println("param = " + param);
        spyLogger.enter();

        int nullable;
        try {
            nullable = realParameterMetaData.isNullable(param);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        // isNullable returns an int code, logged as the raw number rather than a constant name.
        spyLogger.println("OK (" + nullable + ")");
        return nullable;
    }

    public final boolean isSigned(int param) throws SQLException {
        spyLogger.println("\n" + this + ".isSigned(int param)");
        spyLogger.println("param = " + param);
        spyLogger.enter();

        boolean signed;
        try {
            signed = realParameterMetaData.isSigned(param);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + signed + ")");
        return signed;
    }

    public final int getPrecision(int param) throws SQLException {
        spyLogger.println("\n" + this + ".getPrecision(int param)");
        spyLogger.println("param = " + param);
        spyLogger.enter();

        int precision;
        try {
            precision = realParameterMetaData.getPrecision(param);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + precision + ")");
        return precision;
    }

    public final int getScale(int param) throws SQLException {
        spyLogger.println("\n" + this + ".getScale(int param)");
        spyLogger.println("param = " + param);
        spyLogger.enter();

        int scale;
        try {
            scale = realParameterMetaData.getScale(param);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + scale + ")");
        return scale;
    }

    public final int getParameterType(int param) throws SQLException {
        spyLogger.println("\n" + this + ".getParameterType(int param)");
        spyLogger.println("param = " + param);
        spyLogger.enter();

        int type;
        try {
            type = realParameterMetaData.getParameterType(param);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        // The SQL type is logged as its java.sql.Types int value.
        spyLogger.println("OK (" + type + ")");
        return type;
    }

    public final String getParameterTypeName(int param) throws SQLException {
        spyLogger.println("\n" + this + ".getParameterTypeName(int param)");
        spyLogger.println("param = " + param);
        spyLogger.enter();

        String typeName;
        try {
            typeName = realParameterMetaData.getParameterTypeName(param);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + typeName + ")");
        return typeName;
    }

    public final String getParameterClassName(int param) throws SQLException {
        spyLogger.println("\n" + this + ".getParameterClassName(int param)");
        spyLogger.println("param = " + param);
        spyLogger.enter();

        String className;
        try {
            className = realParameterMetaData.getParameterClassName(param);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        // A null class name from the driver prints as OK (null).
        spyLogger.println("OK (" + className + ")");
        return className;
    }

    public final int getParameterMode(int param) throws SQLException {
        spyLogger.println("\n" + this + ".getParameterMode(int param)");
        spyLogger.println("param = " + param);
        spyLogger.enter();

        int mode;
        try {
            mode = realParameterMetaData.getParameterMode(param);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + mode + ")");
        return mode;
    }

    //
    // Added after JDBC 3.0: delegated unlogged
    //

    public <T> T unwrap(Class<T> iface) throws SQLException { return realParameterMetaData.unwrap(iface); }
    /**
     * These two forward unlogged with no depth change, and exceptions reach the caller as thrown
     * rather than through sqlException.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException { return realParameterMetaData.isWrapperFor(iface); }

    //
    // Miscellaneous 
    //
    
    public final String toString() {
        // The label in every header, e.g. ParameterMetaData[3] for the third object made.
        return "ParameterMetaData[" + id + "]";
    }
}
