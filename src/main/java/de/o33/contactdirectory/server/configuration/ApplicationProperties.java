/*
 * Binds settings under the "application" prefix into a nested Database group holding host, port,
 * database name, username and password, which Spring fills through the setters.
 */
package de.o33.contactdirectory.server.configuration;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("application")
public class ApplicationProperties {

    /**
     * Created up front and never replaced, so keys such as application.database.host are bound
     * into this object through the getter, with no setter needed.
     */
    private final Database database = new Database();

    public Database getDatabase() {
        return database;
    }

    public static class Database {

        private String host;
        /**
         * A primitive, so it stays 0 when no port is configured.
         */
        private int port;
        private String database;
        private String username;
        private String password;

        public String getHost() { return host; }
        public void setHost(String host) { this.host = host; }
        public int getPort() { return port; }
        public void setPort(int port) { this.port = port; }
        public String getDatabase() { return database; }
        public void setDatabase(String database) { this.database = database; }
        public String getUsername() { return username; }
        public void setUsername(String username) { this.username = username; }
        public String getPassword() { return password; }
        public void setPassword(String password) { this.password = password; }
    }
}
