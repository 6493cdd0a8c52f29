/*
 * Starts the application with LDAP settings for base dc=test, port 10390 and folder 901. The test
 * seeds contacts in two folders and reloads the directory. It then checks that a bound admin sees
 * only the folder 901 contact and that a wrong password is rejected. Finally it checks that the
 * connection, left unbound after that failure, cannot search.
 */
package de.o33.contactdirectory.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchScope;
import de.o33.contactdirectory.server.ldap.EmbeddedLdapServer;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(args = {"--application.ldap.path=dc=test", "--application.ldap.port=10390",
        "--application.ldap.password=secret", "--application.ldap.folder=901"})
class ApplicationTest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private EmbeddedLdapServer embeddedLdapServer;

    @Test
    void publishesTheFolderToBoundClientsOnly() throws Exception {
        // Removes rows left by earlier runs, so exactly one contact matches.
        jdbcTemplate.update("DELETE FROM contact WHERE folder > 900");
        // Bob sits in folder 902 and must not appear in the directory.
        jdbcTemplate.update("INSERT INTO contact (folder, name, phone) VALUES (901, 'Ann', '100'), (902, 'Bob', '200')");
        // Called directly instead of waiting a minute for the scheduled reload.
        embeddedLdapServer.refresh();
        LDAPConnection connection = new LDAPConnection("localhost", 10390, "cn=admin,dc=test", "secret");
        // searchForEntry fails when more than one entry matches
        assertEquals("100", connection.searchForEntry("dc=test", SearchScope.SUB, "(cn=*)").getAttributeValue("telephoneNumber"));
        assertThrows(LDAPException.class, () -> connection.bind("cn=admin,dc=test", "wrong"));
        // The failed bind left this connection unauthenticated, so the search is refused.
        assertThrows(LDAPException.class, () -> connection.search("dc=test", SearchScope.SUB, "(cn=*)"));
    }
}
