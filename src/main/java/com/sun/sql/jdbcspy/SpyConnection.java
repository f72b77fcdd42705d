/*
 * Wraps a driver's connection and writes a trace of each call to a SpyLogger before forwarding it.
 * A logged method prints a header with this object's label and the method signature, then one line
 * per argument. It calls enter() so that lines printed while the call runs sit one level deeper,
 * forwards to the wrapped connection, calls leave() and prints OK with any result. On failure
 * leave() runs first, and the throwable goes through sqlException, which logs it between asterisks
 * and returns an SQLException. Methods added after JDBC 3.0 forward unlogged, and returned
 * statements and metadata come back unwrapped.
 */
package com.sun.sql.jdbcspy;

import java.sql.*;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * An implementation of <code>java.sql.Connection</code>
 * that logs the calls made on a wrapped connection.
 *
 * @see java.sql.Connection
 */

class SpyConnection implements Connection {

    // 
    // Locals
    //
    
    private Connection realConnection;
    /**
     * The logger passed in at construction; its depth counter sets the indent, so each enter() in
     * this class is paired with one leave() on both the success and the failure path, or every
     * later line would stay indented.
     */
    private SpyLogger spyLogger;
    /**
     * Number shown by toString, fixed at construction, so a trace can tell several connections
     * apart.
     */
    private int id;
    
    // 
    // Constructor
    // 
    
    private static int Id = 0;
    
    /**
     * Takes the next value of the static counter, so the first connection built gets 1 and the
     * second 2. The counter belongs to this class alone, so a parameter metadata spy can carry the
     * same number. No null check is made: a null realConnection only shows up at the first logged
     * call, as an SQLException wrapping the NullPointerException.
     */
    SpyConnection(Connection realConnection, SpyLogger spyLog) {
        this.realConnection = realConnection;
        this.spyLogger = spyLog;
        this.id = ++Id;
    }

    // 
    // Connection
    //

    public final Statement createStatement() throws SQLException {
        // The leading newline makes println emit a blank line before the header; at depth 0 this
        // gives an empty line then Connection[1].createStatement(), and at depth 1 both lines get
        // a four-space indent.
        spyLogger.println("\n" + this + ".createStatement()");
        // Raised before the forwarded call and lowered on both exits, so any line printed during
        // the call is indented under this header.
        spyLogger.enter();

        Statement statement;
        // Throwable rather than SQLException is caught, so runtime exceptions and errors from the
        // driver are also logged and reach the caller as an SQLException with the original as its
        // cause.
        try {
            statement = realConnection.createStatement();
        }
        catch (Throwable throwable) {
            // Leaving before sqlException makes the asterisk line print at the same indent as the
            // header, not one level deeper.
            spyLogger.leave();
            // An SQLException from the driver is rethrown as the same object; anything else, such
            // as an IllegalStateException, is wrapped, so a failure of the forwarded call surfaces
            // as SQLException.
            throw spyLogger.sqlException(throwable);
        }
        // The success path also leaves before logging, so the OK line lines up with the header.
        spyLogger.leave();
        // String concatenation calls the statement's toString, so a null result prints as OK
        // (null) rather than failing.
        spyLogger.println("OK (" + statement + ")");
        // The driver's statement is returned as is, not wrapped, so later calls on it go straight
        // to the driver without passing through this logger.
        return statement;
    }

    public final Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        // Each argument gets its own line under the header; the int settings are printed as raw
        // numbers, not as names of the ResultSet constants.
        spyLogger.println("\n" + this + ".createStatement(int resultSetType, int resultSetConcurrency)");
        spyLogger.println("resultSetType = " + resultSetType);
        spyLogger.println("resultSetConcurrency = " + resultSetConcurrency);
        spyLogger.enter();

        Statement statement;
        try {
            statement = realConnection.createStatement(resultSetType, resultSetConcurrency);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + statement + ")");
        return statement;
    }

    /**
     * Adds resultSetHoldability as a third logged number; nothing here checks that the three
     * values form a combination the driver supports.
     */
    public final Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        spyLogger.println("\n" + this + ".createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)");
        spyLogger.println("resultSetType = " + resultSetType);
        spyLogger.println("resultSetConcurrency = " + resultSetConcurrency);
        spyLogger.println("resultSetHoldability = " + resultSetHoldability);
        spyLogger.enter();

        Statement statement;
        try {
            statement = realConnection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + statement + ")");
        return statement;
    }

    public final PreparedStatement prepareStatement(String sql) throws SQLException {
        spyLogger.println("\n" + this + ".prepareStatement(String sql)");
        // The SQL text is logged before the driver sees it, so a statement the driver rejects
        // still appears in the trace above its error line; multi-line SQL is re-indented line by
        // line by println.
        spyLogger.println("sql = " + sql);
        spyLogger.enter();

        PreparedStatement preparedStatement;
        try {
            preparedStatement = realConnection.prepareStatement(sql);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        // The returned PreparedStatement is the driver's own, so parameter settings and executions
        // on it are not traced here.
        spyLogger.println("OK (" + preparedStatement + ")");
        return preparedStatement;
    }

    public final PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        spyLogger.println("\n" + this + ".prepareStatement(String sql, int resultSetType, int resultSetConcurrency)");
        spyLogger.println("sql = " + sql);
        spyLogger.println("resultSetType = " + resultSetType);
        spyLogger.println("resultSetConcurrency = " + resultSetConcurrency);
        spyLogger.enter();

        PreparedStatement preparedStatement;
        try {
            preparedStatement = realConnection.prepareStatement(sql, resultSetType, resultSetConcurrency);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + preparedStatement + ")");
        return preparedStatement;
    }

    public final PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        spyLogger.println("\n" + this + ".prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)");
        spyLogger.println("sql = " + sql);
        spyLogger.println("resultSetType = " + resultSetType);
        spyLogger.println("resultSetConcurrency = " + resultSetConcurrency);
        spyLogger.println("resultSetHoldability = " + resultSetHoldability);
        spyLogger.enter();

        PreparedStatement preparedStatement;
        try {
            preparedStatement = realConnection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + preparedStatement + ")");
        return preparedStatement;
    }

    public final PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        spyLogger.println("\n" + this + ".prepareStatement(String sql, int autoGeneratedKeys)");
        spyLogger.println("sql = " + sql);
        spyLogger.println("autoGeneratedKeys = " + autoGeneratedKeys);
        spyLogger.enter();

        PreparedStatement preparedStatement;
        try {
            preparedStatement = realConnection.prepareStatement(sql, autoGeneratedKeys);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + preparedStatement + ")");
        return preparedStatement;
    }

    public final PreparedStatement prepareStatement(String sql, int columnIndexes[]) throws SQLException {
        spyLogger.println("\n" + this + ".prepareStatement(String sql, int columnIndexes[])");
        spyLogger.println("sql = " + sql);
        // Arrays.toString prints the elements, as in [1, 2], and prints null for a null array
        // instead of throwing; plain concatenation would show only the array's type and hash.
        spyLogger.println("columnIndexes = " + java.util.Arrays.toString(columnIndexes));
        spyLogger.enter();

        PreparedStatement preparedStatement;
        try {
            preparedStatement = realConnection.prepareStatement(sql, columnIndexes);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + preparedStatement + ")");
        return preparedStatement;
    }

    public final PreparedStatement prepareStatement(String sql, String columnNames[]) throws SQLException {
        spyLogger.println("\n" + this + ".prepareStatement(String sql, String columnNames[])");
        spyLogger.println("sql = " + sql);
        // Same treatment for names: an array holding ID and NAME logs as [ID, NAME].
        spyLogger.println("columnNames = " + java.util.Arrays.toString(columnNames));
        spyLogger.enter();

        PreparedStatement preparedStatement;
        try {
            preparedStatement = realConnection.prepareStatement(sql, columnNames);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + preparedStatement + ")");
        return preparedStatement;
    }

    /**
     * Mirrors prepareStatement: the SQL text is logged first, and the CallableStatement is
     * returned unwrapped.
     */
    public final CallableStatement prepareCall(String sql) throws SQLException {
        spyLogger.println("\n" + this + ".prepareCall(String sql)");
        spyLogger.println("sql = " + sql);
        spyLogger.enter();

        CallableStatement callableStatement;
        try {
            callableStatement = realConnection.prepareCall(sql);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + callableStatement + ")");
        return callableStatement;
    }

    public final CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        spyLogger.println("\n" + this + ".prepareCall(String sql, int resultSetType, int resultSetConcurrency)");
        spyLogger.println("sql = " + sql);
        spyLogger.println("resultSetType = " + resultSetType);
        spyLogger.println("resultSetConcurrency = " + resultSetConcurrency);
        spyLogger.enter();

        CallableStatement callableStatement;
        try {
            callableStatement = realConnection.prepareCall(sql, resultSetType, resultSetConcurrency);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + callableStatement + ")");
        return callableStatement;
    }

    public final CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        spyLogger.println("\n" + this + ".prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)");
        spyLogger.println("sql = " + sql);
        spyLogger.println("resultSetType = " + resultSetType);
        spyLogger.println("resultSetConcurrency = " + resultSetConcurrency);
        spyLogger.println("resultSetHoldability = " + resultSetHoldability);
        spyLogger.enter();

        CallableStatement callableStatement;
        try {
            callableStatement = realConnection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + callableStatement + ")");
        return callableStatement;
    }

    public final String nativeSQL(String sql) throws SQLException {
        spyLogger.println("\n" + this + ".nativeSQL(String sql)");
        spyLogger.println("sql = " + sql);
        spyLogger.enter();

        String nativeSQL;
        try {
            nativeSQL = realConnection.nativeSQL(sql);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        // Logging the translated text lets the trace show both the input on the sql line and the
        // driver's rewrite on the OK line.
        spyLogger.println("OK (" + nativeSQL + ")");
        return nativeSQL;
    }

    /**
     * The new value is logged before it is forwarded, so a failed switch still shows the value
     * that was asked for.
     */
    public final void setAutoCommit(boolean autoCommit) throws SQLException {
        spyLogger.println("\n" + this + ".setAutoCommit(boolean autoCommit)");
        spyLogger.println("autoCommit = " + autoCommit);
        spyLogger.enter();

        try {
            realConnection.setAutoCommit(autoCommit);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        // Methods with no result log success as a bare OK.
        spyLogger.println("OK");
    }

    public final boolean getAutoCommit() throws SQLException {
        spyLogger.println("\n" + this + ".getAutoCommit()");
        spyLogger.enter();

        boolean autoCommit;
        try {
            autoCommit = realConnection.getAutoCommit();
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + autoCommit + ")");
        return autoCommit;
    }

    /**
     * A commit that fails shows the header and the asterisk line but no OK line.
     */
    public final void commit() throws SQLException {
        spyLogger.println("\n" + this + ".commit()");
        spyLogger.enter();

        try {
            realConnection.commit();
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * This overload logs no argument line; the header alone tells it apart from
     * rollback(Savepoint).
     */
    public final void rollback() throws SQLException {
        spyLogger.println("\n" + this + ".rollback()");
        spyLogger.enter();

        try {
            realConnection.rollback();
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public final void rollback(Savepoint savepoint) throws SQLException {
        spyLogger.println("\n" + this + ".rollback(Savepoint savepoint)");
        // The savepoint is printed through its toString, so a null savepoint logs as savepoint =
        // null and is forwarded unchanged.
        spyLogger.println("savepoint = " + savepoint);
        spyLogger.enter();

        try {
            realConnection.rollback(savepoint);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public final void close() throws SQLException {
        spyLogger.println("\n" + this + ".close()");
        spyLogger.enter();

        try {
            // Only the wrapped connection is closed; nothing here closes the logger's writer, so
            // lines can still be written after close.
            realConnection.close();
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * The closed flag comes from the wrapped connection; this class keeps no closed state of its
     * own.
     */
    public final boolean isClosed() throws SQLException {
        spyLogger.println("\n" + this + ".isClosed()");
        spyLogger.enter();

        boolean closed;
        try {
            closed = realConnection.isClosed();
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + closed + ")");
        return closed;
    }

    public final DatabaseMetaData getMetaData() throws SQLException {
        spyLogger.println("\n" + this + ".getMetaData()");
        spyLogger.enter();

        DatabaseMetaData metaData;
        try {
            metaData = realConnection.getMetaData();
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        // The metadata object is returned unwrapped, so calls on it are not traced.
        spyLogger.println("OK (" + metaData + ")");
        return metaData;
    }

    public final void setReadOnly(boolean readOnly) throws SQLException {
        spyLogger.println("\n" + this + ".setReadOnly(boolean readOnly)");
        spyLogger.println("readOnly = " + readOnly);
        spyLogger.enter();

        try {
            realConnection.setReadOnly(readOnly);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public final boolean isReadOnly() throws SQLException {
        spyLogger.println("\n" + this + ".isReadOnly()");
        spyLogger.enter();

        boolean readOnly;
        try {
            readOnly = realConnection.isReadOnly();
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + readOnly + ")");
        return readOnly;
    }

    public final void setCatalog(String catalog) throws SQLException {
        spyLogger.println("\n" + this + ".setCatalog(String catalog)");
        // A null catalog is logged as catalog = null and forwarded as is; this class does no
        // checking of arguments.
        spyLogger.println("catalog = " + catalog);
        spyLogger.enter();

        try {
            realConnection.setCatalog(catalog);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public final String getCatalog() throws SQLException {
        spyLogger.println("\n" + this + ".getCatalog()");
        spyLogger.enter();

        String catalog;
        try {
            catalog = realConnection.getCatalog();
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + catalog + ")");
        return catalog;
    }

    public final void setTransactionIsolation(int level) throws SQLException {
        spyLogger.println("\n" + this + ".setTransactionIsolation(int level)");
        // The isolation level is logged as the raw int, not as a constant name.
        spyLogger.println("level = " + level);
        spyLogger.enter();

        try {
            realConnection.setTransactionIsolation(level);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public final int getTransactionIsolation() throws SQLException {
        spyLogger.println("\n" + this + ".getTransactionIsolation()");
        spyLogger.enter();

        int level;
        try {
            level = realConnection.getTransactionIsolation();
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + level + ")");
        return level;
    }

    public final SQLWarning getWarnings() throws SQLException {
        spyLogger.println("\n" + this + ".getWarnings()");
        spyLogger.enter();

        SQLWarning warnings;
        try {
            warnings = realConnection.getWarnings();
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        // SQLWarning's toString covers only the first warning, so chained warnings do not appear
        // in this line.
        spyLogger.println("OK (" + warnings + ")");
        return warnings;
    }

    public final void clearWarnings() throws SQLException {
        spyLogger.println("\n" + this + ".clearWarnings()");
        spyLogger.enter();

        try {
            realConnection.clearWarnings();
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * The map returned is the driver's own object, handed back unchanged.
     */
    public final Map<String, Class<?>> getTypeMap() throws SQLException {
        spyLogger.println("\n" + this + ".getTypeMap()");
        spyLogger.enter();

        Map<String, Class<?>> map;
        try {
            map = realConnection.getTypeMap();
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + map + ")");
        return map;
    }

    public final void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        // The header names the raw type Map without its generic parameters; the map itself prints
        // through its own toString.
        spyLogger.println("\n" + this + ".setTypeMap(Map map)");
        spyLogger.println("map = " + map);
        spyLogger.enter();

        try {
            realConnection.setTypeMap(map);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public final void setHoldability(int holdability) throws SQLException {
        spyLogger.println("\n" + this + ".setHoldability(int holdability)");
        spyLogger.println("holdability = " + holdability);
        spyLogger.enter();

        try {
            realConnection.setHoldability(holdability);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public final int getHoldability() throws SQLException {
        spyLogger.println("\n" + this + ".getHoldability()");
        spyLogger.enter();

        int holdability;
        try {
            holdability = realConnection.getHoldability();
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + holdability + ")");
        return holdability;
    }

    /**
     * The unnamed form logs no argument lines, so the driver's savepoint appears only in the OK
     * line.
     */
    public final Savepoint setSavepoint() throws SQLException {
        spyLogger.println("\n" + this + ".setSavepoint()");
        spyLogger.enter();

        Savepoint savepoint;
        try {
            savepoint = realConnection.setSavepoint();
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        // Logging the returned savepoint lets a later rollback(Savepoint) or releaseSavepoint line
        // be matched to it by its printed form.
        spyLogger.println("OK (" + savepoint + ")");
        return savepoint;
    }

    public final Savepoint setSavepoint(String name) throws SQLException {
        spyLogger.println("\n" + this + ".setSavepoint(String name)");
        spyLogger.println("name = " + name);
        spyLogger.enter();

        Savepoint savepoint;
        try {
            // A null name is passed on; whether the driver accepts it is up to the driver.
            savepoint = realConnection.setSavepoint(name);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + savepoint + ")");
        return savepoint;
    }

    public final void releaseSavepoint(Savepoint savepoint) throws SQLException {
        spyLogger.println("\n" + this + ".releaseSavepoint(Savepoint savepoint)");
        spyLogger.println("savepoint = " + savepoint);
        spyLogger.enter();

        try {
            realConnection.releaseSavepoint(savepoint);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    //
    // Added after JDBC 3.0: delegated unlogged
    //

    public Clob createClob() throws SQLException { return realConnection.createClob(); }
    /**
     * These forward straight to the wrapped connection: no header, no OK line and no change of
     * depth. A thrown exception reaches the caller unchanged instead of going through
     * sqlException, and unlike the logged methods they are not final.
     */
    public Blob createBlob() throws SQLException { return realConnection.createBlob(); }
    public NClob createNClob() throws SQLException { return realConnection.createNClob(); }
    public SQLXML createSQLXML() throws SQLException { return realConnection.createSQLXML(); }
    public boolean isValid(int timeout) throws SQLException { return realConnection.isValid(timeout); }
    public void setClientInfo(String name, String value) throws SQLClientInfoException { realConnection.setClientInfo(name, value); }
    public void setClientInfo(Properties properties) throws SQLClientInfoException { realConnection.setClientInfo(properties); }
    public String getClientInfo(String name) throws SQLException { return realConnection.getClientInfo(name); }
    public Properties getClientInfo() throws SQLException { return realConnection.getClientInfo(); }
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException { return realConnection.createArrayOf(typeName, elements); }
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException { return realConnection.createStruct(typeName, attributes); }
    public void setSchema(String schema) throws SQLException { realConnection.setSchema(schema); }
    public String getSchema() throws SQLException { return realConnection.getSchema(); }
    /**
     * abort is forwarded untraced, so an aborted connection leaves no entry in the log.
     */
    public void abort(Executor executor) throws SQLException { realConnection.abort(executor); }
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { realConnection.setNetworkTimeout(executor, milliseconds); }
    public int getNetworkTimeout() throws SQLException { return realConnection.getNetworkTimeout(); }
    /**
     * unwrap and isWrapperFor answer for the wrapped connection alone, so a request for
     * SpyConnection.class is passed to the driver rather than answered by this wrapper.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException { return realConnection.unwrap(iface); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { return realConnection.isWrapperFor(iface); }

    //
    // Miscellaneous 
    //
    
    public final String toString() {
        // The label used in every header line, e.g. Connection[2] for the second spy connection
        // created; it ignores the wrapped connection, so it reads the same before and after close.
        return "Connection[" + id + "]";
    }
}
