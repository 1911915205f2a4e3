/*
 * Starts the in-memory directory once, then checks the roles or error messages the shared service
 * returns per user.
 */
package net.solbevio.tomcat.racf.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

import racf.RacfLdapServer;

/**
 * Looks up roles over the wire from the RACF LDAP stand-in, with the shipped settings.
 */
public class RacfLDAPServiceTest {
    private static RacfLDAPService service;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // The server must listen before any lookup; its handle is dropped, so it runs until the
        // JVM exits.
        RacfLdapServer.start();
        service = RacfLDAPService.getInstance("ldap.properties", "securityMapping.properties");
    }

    @Test
    public void userWithTwoGroupsGetsEveryRoleThatListsOneOfThem() throws Exception {
        // Comparing as sets ignores role order and any duplicates in the returned list.
        assertEquals(new HashSet<>(Arrays.asList("admin", "operator", "clerk")), new HashSet<>(service.createLdapInitContext("ALICE")));
    }

    @Test
    public void unknownUserOrUserWithoutGroupsThrows() {
        assertEquals("Naming Exception occured", assertThrows(Exception.class, () -> service.createLdapInitContext("NOBODY")).getMessage());
        // A known user without groups fails later, with a different message.
        assertTrue(assertThrows(Exception.class, () -> service.createLdapInitContext("CAROL")).getMessage()
                .startsWith("Exception occured in createLdapInitContext"));
    }
}
