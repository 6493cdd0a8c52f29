/*
 * Supplies the application's DataSource as a PostgreSQL simple data source, built from the
 * database section of the bound application properties.
 */
package de.o33.contactdirectory.server.configuration;

import javax.sql.DataSource;

import org.postgresql.ds.PGSimpleDataSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class Jdbc {

    @Autowired
    private ApplicationProperties properties;

    @Bean
    public DataSource dataSource() {
        // PGSimpleDataSource opens a new connection per request without pooling; all five settings
        // are read once, when the bean is created.
        final PGSimpleDataSource dataSource = new PGSimpleDataSource();
        dataSource.setServerName(properties.getDatabase().getHost());
        dataSource.setPortNumber(properties.getDatabase().getPort());
        dataSource.setDatabaseName(properties.getDatabase().getDatabase());
        dataSource.setUser(properties.getDatabase().getUsername());
        dataSource.setPassword(properties.getDatabase().getPassword());
        return dataSource;
    }

}
