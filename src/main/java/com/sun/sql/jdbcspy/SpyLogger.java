package com.sun.sql.jdbcspy;

import java.io.PrintWriter;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The log of the spy: writes each line, indented once for each call
 * into the target not yet left, to DriverManager's log writer unless
 * an option names another destination.
 */

class SpyLogger {

    boolean logSingleRead = true;
    PrintWriter writer;
    private int depth = 0;

    void println(String text) {
        String indent = "";
        for (int i = 0; i < depth; i++)
            indent += "    ";
        text = indent + text.replaceAll("\n", "\n" + indent);
        if (writer == null)
            DriverManager.println(text);
        else
            writer.println(text);
    }

    void enter() {
        depth++;
    }

    void leave() {
        depth--;
    }

    SQLException sqlException(Throwable throwable) {
        println("***" + throwable.toString() + "***");
        if (throwable instanceof SQLException)
            return (SQLException)throwable;
        return new SQLException(throwable.toString(), throwable);
    }
}
