/*
 * Tests drive the spy both through DriverManager and by building its stream, logger and metadata
 * wrappers directly, checking that each call reaches the real H2 or PostgreSQL driver and what
 * text the spy logs. Most tests send the log to a temp file with the log=(file) option and read it
 * back afterwards. Tests that swap shared JVM state (DriverManager's log writer, System.out,
 * java.class.path) put it back in finally blocks, so later tests see the original values.
 */
package com.sun.sql.jdbcspy;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;
import java.sql.*;
import java.util.Properties;
import java.util.jar.*;
import org.junit.Test;

public class SpyDriverTest {

    static {
        try {
            // Loading the class is what lets DriverManager.getDriver below return SpyDriver for
            // jdbc:spy URLs; a missing class fails the whole test class with an Error instead of
            // failing each test.
            Class.forName("com.sun.sql.jdbcspy.SpyDriver");
        } catch (ClassNotFoundException e) {
            throw new Error(e);
        }
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void acceptsOnlySpyUrlsOfARegisteredTarget() throws Exception {
        // The target URL sits inside braces after jdbc:spy:, and further options may follow after
        // a semicolon.
        Driver driver = DriverManager.getDriver("jdbc:spy:{jdbc:h2:mem:a}");
        assertTrue(driver instanceof SpyDriver);
        assertFalse(driver.acceptsURL("jdbc:h2:mem:a"));
        // A well-formed spy URL whose target no registered driver accepts gives false rather than
        // an exception.
        assertFalse(driver.acceptsURL("jdbc:spy:{jdbc:nobody:a}"));
        try {
            // Without braces the URL is rejected by throwing, not by returning false.
            driver.acceptsURL("jdbc:spy:jdbc:h2:mem:a");
            fail();
        } catch (SQLException e) {
            assertTrue(e.getMessage().contains("url syntax must be"));
        }
    }

    @Test
    public void propertyInfoComesFromTheTargetDriver() throws Exception {
        String url = "jdbc:postgresql://localhost/x";
        // Needs the PostgreSQL driver on the test class path; no connection is opened, only the
        // property lists are compared.
        DriverPropertyInfo[] spied = DriverManager.getDriver("jdbc:spy:{" + url + "}").getPropertyInfo("jdbc:spy:{" + url + "}", null);
        DriverPropertyInfo[] real = DriverManager.getDriver(url).getPropertyInfo(url, null);
        assertTrue(real.length > 0);
        assertEquals(real.length, spied.length);
        assertEquals(real[0].name, spied[0].name);
    }

    @Test
    public void connectionCallsAreLoggedToTheFileAndActOnTheTarget() throws Exception {
        File log = File.createTempFile("spy", ".log");
        Connection connection = DriverManager.getConnection("jdbc:spy:{jdbc:h2:mem:x};log=(file)" + log);
        assertTrue(connection.toString().startsWith("Connection["));
        connection.setAutoCommit(false);
        connection.createStatement().execute("CREATE TABLE T(A INT)");
        PreparedStatement insert = connection.prepareStatement("INSERT INTO T VALUES(?)");
        insert.setInt(1, 1);
        insert.execute();
        // Commit after the first insert and rollback after the second, so a count of 1 shows the
        // spy passed autoCommit, commit and rollback through to H2.
        connection.commit();
        insert.setInt(1, 2);
        insert.execute();
        connection.rollback();
        ResultSet rows = connection.createStatement().executeQuery("SELECT COUNT(*) FROM T");
        rows.next();
        assertEquals(1, rows.getInt(1));
        assertNotNull(connection.getMetaData());
        try {
            connection.prepareStatement("NOT SQL");
            fail();
        } catch (SQLException e) {
            // The failure reaches the caller as H2's own exception class, because
            // SpyLogger.sqlException hands back any SQLException unchanged.
            assertTrue(e.getClass().getName().startsWith("org.h2."));
        }
        connection.close();
        String text = read(log);
        assertTrue(text.contains("Connection accepted by class org.h2"));
        // Each call is logged as the call, one "name = value" line per argument, then OK with any
        // result in parentheses, or the exception between asterisks.
        assertTrue(text.contains(".setAutoCommit(boolean autoCommit)\nautoCommit = false\nOK"));
        assertTrue(text.contains(".prepareStatement(String sql)\nsql = INSERT INTO T VALUES(?)\nOK (prep"));
        assertTrue(text.contains(".commit()\nOK"));
        assertTrue(text.contains(".rollback()\nOK"));
        assertTrue(text.contains(".getMetaData()\nOK (dbMeta"));
        assertTrue(text.contains("sql = NOT SQL\n***org.h2."));
        // Every logged call line is prefixed by the connection's own toString.
        assertTrue(text.contains(connection + ".close()\nOK"));
    }

    @Test
    public void aFailedConnectThrowsItsCause() throws Exception {
        try {
            // An unwritable log path makes the connect fail, with the IOException kept as the
            // cause.
            DriverManager.getConnection("jdbc:spy:{jdbc:h2:mem:y};log=(file)/no/such/dir/spy.log");
            fail();
        } catch (SQLException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
        // This open connection keeps database z alive with password right, so the spy's attempt
        // with a wrong password gets H2's SQLState 28000 passed through.
        Connection open = DriverManager.getConnection("jdbc:h2:mem:z", "sa", "right");
        try {
            DriverManager.getConnection("jdbc:spy:{jdbc:h2:mem:z}", "sa", "wrong");
            fail();
        } catch (SQLException e) {
            assertEquals("28000", e.getSQLState());
        }
        open.close();
    }

    @Test
    public void noSingleReadDropsOnlyTheSingleByteReads() throws Exception {
        File log = File.createTempFile("spy", ".log");
        Properties options = new Properties();
        options.setProperty("log", "(file)" + log);
        options.setProperty("logIS", "nosingleread");
        SpyLoggerForDriver logger = new SpyLoggerForDriver();
        logger.setOptions(options);
        // From bytes 7, 8, 9, read() returns 7 and read into a 4-byte array gets the remaining 2;
        // only the array read should be logged.
        InputStream in = new SpyInputStream(new ByteArrayInputStream(new byte[] {7, 8, 9}), logger);
        assertEquals(7, in.read());
        assertEquals(2, in.read(new byte[4]));
        String text = read(log);
        assertFalse(text.contains(".read()"));
        assertTrue(text.contains(".read(byte b[])\nb.length = 4\nOK (2)"));
    }

    @Test
    public void parameterMetaDataFromSpyLoaderIsLoggedToDriverManager() throws Exception {
        StringWriter log = new StringWriter();
        // A SpyLogger with no writer prints through DriverManager, so the test installs a writer
        // and clears it afterwards.
        DriverManager.setLogWriter(new PrintWriter(log));
        try {
            Connection connection = DriverManager.getConnection("jdbc:h2:mem:p");
            ParameterMetaData metaData = SpyLoader.NewSpyParameterMetaData(
                connection.prepareStatement("SELECT ? + ?").getParameterMetaData(), new SpyLogger());
            assertEquals(2, metaData.getParameterCount());
            connection.close();
        } finally {
            DriverManager.setLogWriter(null);
        }
        // The call and its result are separate println calls, so they are joined by the platform
        // line separator rather than by a bare newline.
        assertTrue(log.toString().contains(".getParameterCount()" + System.lineSeparator() + "OK (2)"));
    }

    @Test
    public void mainPrintsTheManifestOfSpyJarOnTheClassPath() throws Exception {
        File jar = new File(Files.createTempDirectory("spy").toFile(), "spy.jar");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Main-Class", "com.sun.sql.jdbcspy.SpyDriver");
        // The jar holds only a manifest; another class path entry is placed ahead of it, and the
        // Main-Class line must show up in what main prints.
        new JarOutputStream(new FileOutputStream(jar), manifest).close();
        String classPath = System.getProperty("java.class.path");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setProperty("java.class.path", "other.jar" + File.pathSeparator + jar);
        System.setOut(new PrintStream(printed));
        try {
            SpyDriver.main(new String[0]);
        } finally {
            System.setOut(out);
            System.setProperty("java.class.path", classPath);
        }
        assertTrue(printed.toString().contains("Main-Class: com.sun.sql.jdbcspy.SpyDriver"));
    }
}
