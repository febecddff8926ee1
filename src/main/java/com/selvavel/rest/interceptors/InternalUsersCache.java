/*
 * Answers whether a user name appears in the comma-separated "c8y.internal.users" environment
 * property. contains re-reads the property lazily once the last refresh is more than a minute old.
 * The set and timestamp are static and shared by every instance, and because the timestamp starts
 * at zero, the first lookup always loads the list.
 */
package com.selvavel.rest.interceptors;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jetty.util.ConcurrentHashSet;
import org.joda.time.DateTimeConstants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;

public class InternalUsersCache {

    private static final Logger log = LoggerFactory.getLogger(InternalUsersCache.class);

    private static final String C8Y_INTERNAL_USERS_PROPERTY = "c8y.internal.users";

    @Autowired
    private Environment environment;

    private static final Set<String> internalUsers = new ConcurrentHashSet<>();

    private static long lastRefreshTimestamp = 0;

    private void fetchInternalUsers() {
        String internalUsersProperty = environment.getProperty(C8Y_INTERNAL_USERS_PROPERTY);
        if (internalUsersProperty != null) {
            String[] users = internalUsersProperty.split(",");
            HashSet<String> newSet = new HashSet<String>();
            for (String user : users) {
                newSet.add(user.trim());
            }
            // New names are added before absent ones are removed, so a name in both the old and
            // new lists stays visible during the refresh. For an old set {b, c} and the property "
            // a, b", the set becomes {b, c, a} and then {a, b}.
            internalUsers.addAll(newSet);
            Iterator<String> it = internalUsers.iterator();
            while (it.hasNext()) {
                String user = it.next();
                if (!newSet.contains(user)) {
                    it.remove();
                }
            }
        }
        // The timestamp moves even when the property is unset, which keeps the previous set for
        // another minute.
        lastRefreshTimestamp = System.currentTimeMillis();
    }

    public boolean contains(String userName) {
        if (System.currentTimeMillis() - lastRefreshTimestamp > DateTimeConstants.MILLIS_PER_MINUTE) {
            fetchInternalUsers();
        }
        return internalUsers.contains(userName);
    }

}
