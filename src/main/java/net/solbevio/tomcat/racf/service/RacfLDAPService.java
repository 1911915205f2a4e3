/*
 * Maps a RACF user ID to application roles through LDAP. The first getInstance call runs the
 * private constructor, which loads the connection properties from the classpath, decrypts the
 * stored credential in place and loads the role-to-group mapping. Later calls return that same
 * instance. createLdapInitContext binds with the stored connection properties, reads the user's
 * racfconnectgroupname values and reduces each to a group name. getUserRoleList then grants every
 * mapped role whose group list shares at least one name with the user's groups.
 */
package net.solbevio.tomcat.racf.service;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.Rdn;

import net.solbevio.tomcat.crypt.utils.FWCipher;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class RacfLDAPService {
    /**
     * Connection environment passed unchanged to InitialLdapContext. After construction, its
     * credential entry holds the decrypted password.
     */
    private Properties ldapConnProp = null;
    private final static Log log = LogFactory.getLog(RacfLDAPService.class);
	/**
	 * Role name to whitespace-separated RACF group names. After construction it always holds at
	 * least one entry.
	 */
	private Properties userRoleLdapMappings=null;
    private static RacfLDAPService racfService = null;
    private RacfLDAPService(String ldapFileName,String securityMappingFileName) throws Exception {
	    URL myUrl = getClass().getClassLoader().getResource(ldapFileName);
        try {
	        ldapConnProp= new Properties();
        	if (myUrl == null) {
        	    log.error("Could not read ldap connectivity property file");
        		throw new Exception("Could not find/read ldap connectivity property file");
        	}
	        try (InputStream in = myUrl.openStream()) {
		        ldapConnProp.load(in);
	        }
	        log.debug("ldap conn properties="+ldapConnProp);
	        String password = ldapConnProp
					.getProperty(Context.SECURITY_CREDENTIALS);
			String decryptPassword = new FWCipher()
					.decrypt(password);
			// Replaces the encrypted value, so the context binds with the plain password.
			ldapConnProp.setProperty(Context.SECURITY_CREDENTIALS, decryptPassword);
			// Stores the same decrypted value under a second key.
			ldapConnProp.setProperty("bindCredential", decryptPassword);
			myUrl = getClass().getClassLoader().getResource(securityMappingFileName);
			userRoleLdapMappings= new Properties();
			if (myUrl != null) {
				try (InputStream in = myUrl.openStream()) {
					userRoleLdapMappings.load(in);
				}
				log.debug("group role properties="+userRoleLdapMappings);
			}
			// A missing mapping file leaves the Properties empty, so it fails here just like an
			// empty file.
			if (userRoleLdapMappings==null||userRoleLdapMappings.isEmpty()){
		    	log.error("FATAL: RACFLDAPServiceLoginModule: createLdapInitContext :Couldn't load the groups");
		    	throw new Exception("Could not find/read security mapping Properties file");
		    }
		}
        catch (Exception e){
        	// Each failure in this block is rethrown with the original's text in the message, but
        	// without it as a cause.
        	throw new Exception("Exception occured in the RacfLDAPService constructor"+e.toString());
        }
    }
    /**
     * Returns role names, not a context. The context is opened and closed within this call.
     */
    public List<String> createLdapInitContext(String userId) throws Exception {
	    SearchControls controls = new SearchControls();
		// Object scope, so only the user's own entry is read, not its subtree.
		controls.setSearchScope(SearchControls.OBJECT_SCOPE);
		InitialLdapContext ctx = null;
		List<String> racfGroups = new ArrayList<String>();
		try {
			ctx = new InitialLdapContext(ldapConnProp, null);
			NamingEnumeration<SearchResult> answer = null;
			if (ctx != null) {
			    log.debug("Namespace: " + ctx.getNameInNamespace());
			}
			String principalDNSuffix = ldapConnProp.getProperty("principalDNSuffix");
			// Escaping keeps characters such as commas in the ID from adding RDNs. For ID "ABC",
			// this yields "racfid=ABC,profiletype=user," followed by the suffix. A null ID becomes
			// the text "null".
			String userDN = "racfid=" + Rdn.escapeValue(String.valueOf(userId)) + ",profiletype=user," + principalDNSuffix;
			    answer = ctx.search(userDN, "objectclass=*", controls);
					while (answer.hasMore()) {
						SearchResult sr = answer.next();
						Attributes attrs = sr.getAttributes();
						Attribute roles = attrs.get("racfconnectgroupname");
						for (int r = 0; r < roles.size(); r++) {
							racfGroups.add(getRACFGroupName(roles.get(r).toString()));
						}
					}
				log.debug("racfGroups for user "+userId+": "+Arrays.toString(racfGroups.toArray()));
				return getUserRoleList(racfGroups);
		} catch (NamingException e) {
			log.error("Naming Exception occured" + e.toString());
			throw new Exception("Naming Exception occured");
		}
		catch (Exception e) {
			log.error("Exception occured in createLdapInitContext" + e.toString());
			throw new Exception("Exception occured in createLdapInitContext" + e.toString());
		} finally {
			// An exception thrown while closing replaces the return value or any exception already
			// in flight.
			try {
				if (ctx != null) {
					ctx.close();
				}
			} catch (Exception e) {
				log.error("Could not close ldap connection" + e.toString());
				throw new Exception("Exception occured dring close of ldap connection" + e.toString());
			}
		}
	}
    /**
     * Each role appears at most once. The list order follows HashSet iteration, not the mapping
     * file.
     */
    private List<String> getUserRoleList(List<String> systemRacfGroups) {
		Set<String> userRoles=new HashSet<String>();
		for (Iterator<Map.Entry<Object, Object>> it = userRoleLdapMappings
				.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Object, Object> entry = it.next();
			String userRole=entry.getKey().toString();
			String userGroupsStr=entry.getValue().toString();
			log.debug("entry.getKey().toString() " + userRole);
			log.debug("entry.getValue().toString() " + userGroupsStr);
			List<String> userGroupList = getUserGroupsList(userGroupsStr);
			log.debug("userGroupsList: "+userGroupList);
			// For example, the mapping admin=GRPA GRPB and user groups [GRPB] share GRPB, so admin
			// is granted.
			if(!Collections.disjoint(systemRacfGroups, userGroupList))
			{
				userRoles.add(userRole);
			}
		}	
		List<String> userRolesList=new ArrayList<String>(userRoles);
		log.debug(userRolesList.toString());
		return userRolesList;
	}

    private List<String> getUserGroupsList(String userGroups) {
		List<String> userGroupsList = new ArrayList<String>();
		if (userGroups != null)
			userGroupsList = Arrays.asList(userGroups.split("\\s+"));
			return userGroupsList;

	}

    // Returns the value paired with the RACFID key in a "key=value,key=value" attribute string
    private String getRACFGroupName(String racfAttr) {
		// Splits on both '=' and ',' and reads tokens as key/value pairs. For example,
		// "RACFID=GRPA,PROFILETYPE=GROUP" returns "GRPA" from the first pair.
		StringTokenizer st = new StringTokenizer(racfAttr, "=,");
		while (st.hasMoreTokens()) {
			String key = st.nextToken();
			String val = st.nextToken();
			if ("RACFID".equalsIgnoreCase(key)) {
				return val.trim();
			}
		}
		// Reached when no RACFID key is present. The caller then adds null to the group list.
		return null;
	}
    
    /**
     * Synchronized, so concurrent first calls build one instance; later calls ignore the file
     * name arguments.
     */
    public static synchronized RacfLDAPService getInstance(String ldapConnPropFileName,String securityMappingFileName) throws Exception {
        // Only the first successful call builds the instance. If the constructor throws, the field
        // stays null and the next call tries again.
        if (racfService == null) {
    		log.debug("ldap file name:"+ldapConnPropFileName);
    		log.debug("security mapping file name:"+securityMappingFileName);
            racfService = new RacfLDAPService(ldapConnPropFileName,securityMappingFileName);
        }
        
        return racfService;
    }
}
