/*
 * Checks the three ways getInstance fails on bad settings files, then that the shipped pair loads.
 */
package net.solbevio.tomcat.racf.service;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/**
 * getInstance keeps the first instance it builds, so the failures come before the one that succeeds.
 */
public class RacfLDAPServiceSettingsTest {
    @Test
    public void getInstanceThrowsOnMissingOrEmptySettingsThenLoadsTheShippedOnes() throws Exception {
        // A settings file that cannot be found fails with the connectivity-file message.
        assertThat(assertThrows(Exception.class, () -> RacfLDAPService.getInstance("missing.properties", "securityMapping.properties")).getMessage(),
                containsString("Could not find/read ldap connectivity property file"));
        // An ldap file that is found but empty gets past the read and fails later inside the
        // constructor.
        assertThat(assertThrows(Exception.class, () -> RacfLDAPService.getInstance("empty.properties", "securityMapping.properties")).getMessage(),
                containsString("Exception occured in the RacfLDAPService constructor"));
        // Valid ldap settings with an empty mapping file fail on the mapping read instead.
        assertThat(assertThrows(Exception.class, () -> RacfLDAPService.getInstance("ldap.properties", "empty.properties")).getMessage(),
                containsString("Could not find/read security mapping Properties file"));
        assertNotNull(RacfLDAPService.getInstance("ldap.properties", "securityMapping.properties"));
    }
}
