/*
 * Publishes the contacts of one folder from the SQL contact table as entries of an in-memory LDAP
 * directory. init must run first, because refresh relies on the server, path and folder it sets.
 * refresh then runs again one minute after each previous run ends and rebuilds the whole directory
 * each time.
 */
package de.o33.contactdirectory.server.ldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.OperationType;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class EmbeddedLdapServer {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    private InMemoryDirectoryServer server;
    private String path;
    private Integer folder;

    public void init(Integer port, String password, String path, Integer folder) throws LDAPException {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(path);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", port));
        // Clients log in as cn=admin under the base path with the given password, for example
        // cn=admin,dc=test.
        config.addAdditionalBindCredentials("cn=admin," + path, password);
        // Searches are refused on connections that have not bound.
        config.setAuthenticationRequiredOperationTypes(OperationType.SEARCH);
        // A null schema turns off schema checks, so the bare base entry, which has no objectClass,
        // can be added.
        config.setSchema(null);
        this.path = path;
        this.folder = folder;
        server = new InMemoryDirectoryServer(config);
        // Loading before listening means the first client already sees the data.
        refresh();
        server.startListening();
    }

    @Scheduled(fixedDelay = 60000, initialDelay = 60000)
    public void refresh() throws LDAPException {
        // Each row becomes one entry named by its id, so id 7 under dc=test gives uid=7,dc=test.
        List<Entry> entries = jdbcTemplate.query("SELECT id, name, phone FROM contact WHERE folder = ?",
                (row, i) -> new Entry("uid=" + row.getInt("id") + "," + path,
                        new Attribute("objectClass", "inetOrgPerson"),
                        new Attribute("cn", row.getString("name")),
                        new Attribute("telephoneNumber", row.getString("phone"))), folder);
        // The base entry goes first, because each child needs its parent to exist when it is
        // added.
        entries.add(0, new Entry(path));
        // Clearing before adding replaces the contents, so rows deleted from the table drop out of
        // the directory.
        server.clear();
        server.addEntries(entries);
    }

    public boolean isRunning() {
        return server != null && server.getListenPort() != -1;
    }

    public void destroy() {
        // Passing true also closes connections that are still open.
        server.shutDown(true);
    }
}
