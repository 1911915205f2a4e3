import net.solbevio.tomcat.racf.service.RacfLDAPService;

/**
 * Example: prints the roles that the RACF LDAP server's groups give one user id.
 */
public class RolesExample {
    public static void main(String[] args) throws Exception {
        RacfLDAPService service = RacfLDAPService.getInstance("ldap.properties", "securityMapping.properties");
        // Needs the user id as the first argument; run without one, args[0] throws before any
        // lookup.
        System.out.println(args[0] + ": " + service.createLdapInitContext(args[0]));
    }
}
