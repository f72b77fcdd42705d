/*
 * Acts as a JDBC driver that recognizes URLs starting with jdbc:spy:, takes out the braced target
 * URL and the trailing options, and passes the real work to whichever other registered driver
 * accepts the target URL. connect, acceptsURL and getPropertyInfo all begin with decodeURL. It
 * returns null for other drivers' URLs, sets the shared logger's options, and loads a known driver
 * class that matches the target's subprotocol. The try helpers then walk DriverManager's drivers,
 * skipping this one. Each public call is logged, with enter and leave around the delegated work,
 * and a connection comes back wrapped in a SpyConnection that shares the driver's logger.
 */
package com.sun.sql.jdbcspy;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * An implementation of the <code>java.sql.Driver</code>
 * interface that wraps another registered driver and logs the
 * JDBC method calls made through it.
 * <p>
 * URLs have the form <code>jdbc:spy:{target-url};options</code>. The
 * target URL is handed to the other registered drivers, and the options
 * configure the spy logger.</p>
 */

public class SpyDriver implements java.sql.Driver {
    static String copyright = "Acme Spy for JDBC, Copyright (c) 2004 Acme Software, Inc., 1997 - 2004";

    //
    // Log
    //

    private SpyLoggerForDriver spyLogger = new SpyLoggerForDriver();

    //
    // Tries
    //

    //
    // These helpers ask every other registered driver in turn and ignore
    // their SQLExceptions, so that the next driver can still be tried.
    // tryConnect throws the first one if no driver connects.
    //

    private Connection tryConnect(String url, Properties props) throws SQLException {
        // Only the first failure is kept, and it is thrown only if no driver returns a connection.
        // A driver that returns null without throwing is simply passed over.
        SQLException reason = null;
        Enumeration drivers = DriverManager.getDrivers();
        while (drivers.hasMoreElements()) {
            Driver driver = (Driver)drivers.nextElement();
            // Skips this instance so that the target URL goes only to the other registered
            // drivers.
            if (driver == this)
                continue;
            try {
                Connection connection = driver.connect(url, props);
                if (connection != null)
                    return connection;
            }
            catch (SQLException e) {
                if (reason == null)
                    reason = e;
            }
        }
        if (reason != null)
            throw reason;
        // No driver connected and none threw, so connect ends up returning null to its caller.
        return null;
    }

    /**
     * True as soon as any other driver accepts the url. A driver that throws is treated as not
     * accepting it, and the search goes on.
     */
    private boolean tryAcceptsURL(String url) throws SQLException {
        Enumeration drivers = DriverManager.getDrivers();
        while (drivers.hasMoreElements()) {
            Driver driver = (Driver)drivers.nextElement();
            if (driver == this)
                continue;
            try {
                if (driver.acceptsURL(url))
                    return true;
            }
            catch (SQLException e) {
            }
        }
        return false;
    }
    
    private DriverPropertyInfo[] tryGetPropertyInfo(String url, Properties props) throws SQLException {
        Enumeration drivers = DriverManager.getDrivers();
        while (drivers.hasMoreElements()) {
            Driver driver = (Driver)drivers.nextElement();
            if (driver == this)
                continue;
            try {
                // The first driver that accepts the url supplies the property info, even if a
                // later driver would also accept it.
                if (driver.acceptsURL(url))
                    return driver.getPropertyInfo(url, props);
            }
            catch (SQLException e) {
            }
        }
        // No other driver accepts the url, so an empty array is returned rather than null.
        return new DriverPropertyInfo[0];
    }

    // 
    // OVERHEAD FUNCTIONS
    //

    // The SpyDriver registers itself with the DriverManager during class
    // initialization.

    static {
        try {
            // Runs once when the class is initialized, so loading the class is enough to make
            // jdbc:spy: URLs reachable through DriverManager.
            java.sql.DriverManager.registerDriver(new SpyDriver());
        }
        catch (SQLException e) {
            // A registration failure is only reported through the DriverManager log, and class
            // initialization still completes.
            DriverManager.println("SpyDriver: DriverManager.registerDriver() failed, " + e);
        }
    }

    //
    // The main function prints the manifest of any spy.jar found on the class path.
    //
    
    public static void main(String[] args) {

        JarFile jarFile = null;
        
        try {
            // Entries are split on the platform path separator. Each entry whose name ends in
            // spy.jar, in any letter case, has its manifest written to standard output after a
            // blank line.
            String classPath = System.getProperty("java.class.path");
            java.util.StringTokenizer st = new java.util.StringTokenizer(classPath, java.io.File.pathSeparator);
            
            while (st.hasMoreTokens()) {
                String nextPart = st.nextToken();
                if (nextPart.toLowerCase().endsWith("spy.jar")) {
                    jarFile = new JarFile(nextPart);
                    Manifest manifest = jarFile.getManifest();
                    System.out.println();
                    manifest.write(System.out);
                }
            }
        }
        catch( Exception e ) {
            // Any exception stops the scan and is printed instead of being thrown.
            System.out.println(e);
        } finally {
            try {
                if (jarFile != null) {
                    jarFile.close();
                }
            } catch (Exception ignore) {}
        }
    }

    //
    // MAIN DRIVER FUNCTIONS
    //

    public final synchronized Connection connect(String url, Properties info) throws SQLException {
        // The call and its arguments are logged before decoding, so URLs that belong to other
        // drivers also appear in the log.
        spyLogger.println("\nDriver.connect(String url, Properties info)");
        spyLogger.println("url = " + url);
        spyLogger.println("info = " + (info == null ? "null" : info.toString()));
        spyLogger.enter();

        Connection connection;
        try {
            // decodeURL returns null for non-spy URLs and throws for spy URLs that lack a brace.
            String urlArray[] = decodeURL(url);
            
            // Not our type of URL?
            
            if (urlArray == null)
                connection = null;
            
            // Try to connect with another driver
            
            else {
                // urlArray[0] holds only the text between the braces, for example jdbc:foo:db for
                // jdbc:spy:{jdbc:foo:db};a=1.
                connection = tryConnect(urlArray[0], info);
            }
        }
        catch (Throwable throwable) {
            // leave runs on both paths, so each enter is matched. Any Throwable, including a
            // NullPointerException from a null url, is passed to spyLogger.sqlException, and its
            // result is thrown.
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        SpyConnection spyConnection;
        // A null connection means either a non-spy URL or no accepting driver. In both cases null
        // is returned, as the Driver contract expects for a URL this driver cannot handle.
        if (connection != null) {
            spyLogger.println("Connection accepted by " + connection.getClass().toString());
            spyConnection = new SpyConnection(connection, spyLogger);
        }
        else
            spyConnection = null;

        spyLogger.println("OK (" + spyConnection + ")");
        return spyConnection;
    }

    /**
     * Returning false for non-spy URLs lets DriverManager move on to other drivers. Decoding a spy
     * URL here still applies its options and loads a matching driver class.
     */
    public final synchronized boolean acceptsURL(String url) throws SQLException {
        spyLogger.println("\nDriver.acceptsURL(String url)");
        spyLogger.println("url = " + url);
        spyLogger.enter();

        boolean acceptsURL;
        try {
            String urlArray[] = decodeURL(url);

            // Not our type of URL?
            if (urlArray == null)
                acceptsURL = false;

            // Try to find someone who accepts it
            else
                acceptsURL = tryAcceptsURL(urlArray[0]);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + acceptsURL + ")");
        return acceptsURL;
    }
    
    /**
     * Unlike connect and acceptsURL, this method is not synchronized. It still decodes the URL and
     * so can change the shared logger's options.
     */
    public final DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        spyLogger.println("\nDriver.getPropertyInfo(String url, Properties info)");
        spyLogger.println("url = " + url);
        spyLogger.println("info = " + (info == null ? "null" : info.toString()));
        spyLogger.enter();

        DriverPropertyInfo propertyInfo[];
        try {
            String urlArray[] = decodeURL(url);

            // Is it ours?
            if (urlArray == null)
                propertyInfo = new DriverPropertyInfo[0];

            // Try to find a driver that accepts it
            else
                propertyInfo = tryGetPropertyInfo(urlArray[0], info);
        }
        catch (Throwable throwable) {
            spyLogger.leave();
            throw spyLogger.sqlException(throwable);
        }
        spyLogger.leave();
        spyLogger.println("OK");
        return propertyInfo;
    }

    /**
     * The constants 5 and 0 give the spy's own version, because the target driver is only known
     * once a URL is decoded.
     */
    public final int getMajorVersion() {
        spyLogger.println("\nDriver.getMajorVersion()");
        spyLogger.println("Note: because the spy cannot determine target class, this is the version of the Spy");
        return 5;
    }

    public final int getMinorVersion() {
        spyLogger.println("\nDriver.getMinorVersion()");
        spyLogger.println("Note: because the spy cannot determine target class, this is the version of the Spy");
        return 0;
    }

    public final boolean jdbcCompliant() {
        spyLogger.println("Driver.jdbcCompliant()");
        spyLogger.println("Note: cannot determine target class");
        // Always reports compliance, whatever driver ends up wrapped.
        return true;
    }

    public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
        // Always throws, so this driver offers no java.util.logging parent logger.
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    //
    // URL ANALYSIS.
    // 

    //
    // Splits jdbc:spy:{target-url}options into the target url and the options.
    // Returns null if the url is not a spy url.
    //

    private String[] decodeURL(String url) throws SQLException {
        // Example: jdbc:spy:{jdbc:foo:db};log=x leaves {jdbc:foo:db};log=x once both prefixes are
        // removed, which gives target jdbc:foo:db and options ;log=x. Both prefixes match in any
        // letter case.
        int colon = 0;
        String urlArray[] = new String[2];
        String prefix;

        // If the url does not have the words "jdbc:" do not process it

        colon = url.indexOf(':');
        // Returning null instead of throwing marks the URL as one for another driver.
        if (colon == -1)
            return null;
        prefix = url.substring(0, colon);
        if (!prefix.equalsIgnoreCase("jdbc"))
            return null;
        String remainder = url.substring(colon + 1, url.length());

        //
        // If the second word is not "spy", this is not our url.
        //

        colon = remainder.indexOf(':');
        if (colon == -1)
            return null;
        prefix = remainder.substring(0, colon);
        if (!prefix.equalsIgnoreCase("spy"))
            return null;
        remainder = remainder.substring(colon + 1, remainder.length());

        //
        // Is there an open brace?
        //
        if (!remainder.startsWith("{"))
            throw invalidUrlSyntax();

        //
        // So far, so good - we will accept the url. Get the target url.
        //

        int index = remainder.indexOf('}');

        // Once jdbc:spy: has matched, a missing brace is a syntax error rather than a null, so the
        // caller reports it. The target ends at the first closing brace, so it cannot contain one.
        if (index == -1)
            throw invalidUrlSyntax();

        urlArray[0] = remainder.substring(1, index);
        // Called only for its side effect of loading a matching driver class before the target URL
        // is handed to the registered drivers.
        decodeTargetURL( urlArray[0] );

        //
        // Set the properties.
        //

        urlArray[1] = remainder.substring(index + 1, remainder.length());

        // Options are applied only when present, so a URL without options keeps whatever options
        // an earlier URL set on the shared logger.
        if (urlArray[1].length() != 0)
            spyLogger.setOptions(makeProperties(urlArray[1]));
        return urlArray;
    }

    /**
     * Each semicolon-separated token is split at its first '='. For example, a=1;b=x=y;c gives a=1
     * and b=x=y, and c is dropped because it has no '='. Empty tokens are skipped, and a repeated
     * key keeps its last value.
     */
    private Properties makeProperties(String opts) {
        Properties properties = new Properties();

        java.util.StringTokenizer st = new java.util.StringTokenizer(opts, ";");

        while (st.hasMoreTokens()) {
            String nextPart = st.nextToken();
            int eq = nextPart.indexOf('=');
            if (eq != -1)
                properties.put(
                    nextPart.substring(0, eq),
                    nextPart.substring(eq + 1)
                    );
        }
        return properties;
    }

    // Loads the known driver class that matches the subprotocol of the
    // target URL, ignoring any failure to load it.

    private void decodeTargetURL( String url ){

        int colon = 0;
        String prefix;

        // If the url does not have the words "jdbc:" do not process it

        colon = url.indexOf(':');
        if (colon == -1)
            return;
        prefix = url.substring(0, colon);
        if (!prefix.equalsIgnoreCase("jdbc"))
            return;
        String remainder = url.substring(colon + 1, url.length());

        //
        // If there is not a terminating ':', this is not
        // a url we know how to process.

        colon = remainder.indexOf(':');
        if (colon == -1)
            return;

       String urlNameOfTarget = remainder.substring(0, colon);
       if( urlNameOfTarget.equalsIgnoreCase( "sequelink" ) ){
            try {
                // Class.forName initializes the class and newInstance creates an instance. Any
                // exception, including a class that cannot be found, just ends the method.
                Class.forName("com.sun.sql.jdbc.sequelink.SequeLinkDriver").newInstance();
            }
           catch( Exception e ){
                return;
            }
        }

       else if( urlNameOfTarget.equalsIgnoreCase( "dd-crossaccess30" ) ) {
           try {
               Class.forName("com.sun.sql.jdbc.crossaccess30.CrossAccessDriver").newInstance();
           } catch (Exception e) {
               return;
            }
        }
       else if( urlNameOfTarget.equalsIgnoreCase( "datadirect" ) ) {
            // prefix is reused here for the text after datadirect:. A third segment without a
            // following colon loads nothing.
            prefix = remainder.substring(colon + 1, remainder.length());

            colon = prefix.indexOf( ':' );
            if (colon == -1)
                return;

            urlNameOfTarget = prefix.substring(0, colon);
            if( urlNameOfTarget.equalsIgnoreCase( "oracle" ) ){
                try {
                    Class.forName("com.sun.sql.jdbc.oracle.OracleDriver").newInstance();
                }
                catch( Exception e ) {
                    return;
                }
            }

            else if( urlNameOfTarget.equalsIgnoreCase( "informix" ) ){
                try {
                    Class.forName("com.sun.sql.jdbc.informix.InformixDriver").newInstance();
                }
                catch( Exception e ) {
                    return;
                }
            }

            else if( urlNameOfTarget.equalsIgnoreCase( "sybase" ) ){
                try {
                    Class.forName("com.sun.sql.jdbc.sybase.SybaseDriver").newInstance();
                }
                catch( Exception e ) {
                    return;
                }
            }

            else if( urlNameOfTarget.equalsIgnoreCase( "sqlserver" ) ){
                try {
                    Class.forName("com.sun.sql.jdbc.sqlserver.SQLServerDriver").newInstance();
                }
                catch( Exception e ) {
                    return;
                }
            }
           else if( urlNameOfTarget.equalsIgnoreCase( "db2" ) ){
               try {
                   Class.forName("com.sun.sql.jdbc.db2.DB2Driver").newInstance();
               }
               catch( Exception e ) {
                   return;
               }
           }

           else if( urlNameOfTarget.equalsIgnoreCase( "sequelink" ) ){
               try {
                   Class.forName("com.sun.sql.jdbc.sequelink.SequeLinkDriver").newInstance();
               }
               catch( Exception e ) {
                   return;
               }
           }

        }
    }

    /**
     * Returns the exception instead of throwing it, so each call site in decodeURL writes throw
     * itself.
     */
    private SQLException invalidUrlSyntax() {
        return new SQLException("SpyDriver: url syntax must be jdbc:spy:{target-url};options");
    }
}
