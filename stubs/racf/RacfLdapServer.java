/*
 * Stand-in for the RACF LDAP server on z/OS, which is not to be had here: UnboundID's in-memory
 * directory server, base DN cn=racf, schema checking off, loaded with stubs/racf.ldif and
 * listening on localhost at the port that ldap.properties names. It serves plain LDAP binds and
 * searches; the project's own JNDI calls do the work over the wire.
 */
package racf;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.util.Properties;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

public class RacfLdapServer {
    public static InMemoryDirectoryServer start() throws Exception {
        Properties ldap = new Properties();
        try (InputStream in = RacfLdapServer.class.getClassLoader().getResourceAsStream("ldap.properties")) {
            ldap.load(in);
        }
        int port = URI.create(ldap.getProperty("java.naming.provider.url")).getPort();
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("cn=racf");
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("racf", InetAddress.getLoopbackAddress(), port, null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.importFromLDIF(true, "stubs/racf.ldif");
        server.startListening();
        return server;
    }

    public static void main(String[] args) throws Exception {
        InMemoryDirectoryServer server = start();
        System.out.println("RACF LDAP stand-in listening on localhost:" + server.getListenPort() + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }
}
