/*
 * Boots the Spring application with scheduling and bound configuration properties, then starts the
 * embedded LDAP server from command-line options once the context is ready. Log4j basic
 * configuration is applied after the bean is built, and the LDAP server is torn down at shutdown
 * if it is still running.
 */
package de.o33.contactdirectory.server;

import de.o33.contactdirectory.server.configuration.ApplicationProperties;
import de.o33.contactdirectory.server.ldap.EmbeddedLdapServer;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.log4j.BasicConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
@EnableConfigurationProperties(ApplicationProperties.class)
public class Application implements ApplicationRunner {

    private final static Logger logger = LoggerFactory.getLogger(Application.class);

    @Autowired
    private EmbeddedLdapServer embeddedLdapServer;

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }

    /**
     * Sets up a basic log4j configuration.
     */
    @PostConstruct
    public void init() throws Exception {
        BasicConfigurator.configure();
    }

    @PreDestroy
    public void shutdown() throws Exception {
        // The running check means destroy is called only when the server reports itself running.
        if (embeddedLdapServer.isRunning()) {
            embeddedLdapServer.destroy();
        }
    }

    /**
     * Callback used to run the bean.
     *
     * @param args incoming application arguments
     * @throws Exception on error
     */
    public void run(ApplicationArguments args) throws Exception {
        // Each option must be passed as --name=value; if it is absent, getOptionValues returns
        // null and get(0) throws. For a repeated option, only the first value is used.
        String path = args.getOptionValues("application.ldap.path").get(0);
        // A non-numeric port or folder value makes Integer.valueOf throw NumberFormatException,
        // which aborts startup.
        Integer port = Integer.valueOf(args.getOptionValues("application.ldap.port").get(0));
        String password = args.getOptionValues("application.ldap.password").get(0);
        Integer folder = Integer.valueOf(args.getOptionValues("application.ldap.folder").get(0));
        embeddedLdapServer.init(port, password, path, folder);
    }
}
