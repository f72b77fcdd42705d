/*
 * Chooses where the spy's log goes from the URL options, opening System.out or an appended file
 * and closing a previous file writer when the destination changes; it also sets the single-read
 * flag from logIS.
 */
package com.sun.sql.jdbcspy;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The log of the SpyDriver, set by the options of the spy url:
 * <code>log=System.out</code> or <code>log=(file)NAME</code>, and
 * <code>logIS=nosingleread</code> or <code>logIS=yes</code>.
 */

class SpyLoggerForDriver extends SpyLogger {

    private String log;

    void setOptions(Properties options) throws SQLException {
        String value = options.getProperty("log", "");
        // A repeated or unrecognised log value keeps the current writer, e.g. log=x leaves output
        // where it was.
        if (!value.equals(log) && (value.equals("System.out") || value.startsWith("(file)"))) {
            if (log != null && log.startsWith("(file)"))
                writer.close();
            try {
                // substring(6) drops the (file) prefix, so (file)spy.log opens spy.log.
                writer = value.equals("System.out") ? new PrintWriter(System.out, true)
                    : new PrintWriter(new FileWriter(value.substring(6), true), true);
            }
            catch (IOException e) {
                throw sqlException(e);
            }
            log = value;
        }
        value = options.getProperty("logIS");
        if ("nosingleread".equals(value))
            logSingleRead = false;
        else if ("yes".equals(value))
            logSingleRead = true;
    }
}
