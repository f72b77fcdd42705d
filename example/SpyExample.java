import java.sql.Connection;
import java.sql.DriverManager;

/** Connects to an in-memory H2 database through the spy, which logs each call to System.out. */
public class SpyExample {
    public static void main(String[] args) throws Exception {
        Class.forName("com.sun.sql.jdbcspy.SpyDriver");
        Connection connection = DriverManager.getConnection("jdbc:spy:{jdbc:h2:mem:example};log=System.out");
        connection.setAutoCommit(false);
        connection.createStatement().execute("CREATE TABLE T(ID INT, NAME VARCHAR(20))");
        connection.createStatement().execute("INSERT INTO T VALUES(1, 'spy')");
        connection.commit();
        connection.close();
    }
}
