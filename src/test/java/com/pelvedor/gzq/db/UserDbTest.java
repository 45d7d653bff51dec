/*
 * Checks that setting the current user on MyApplication persists it, so that a newly built UserDb
 * loads the same uid, token and name. It also checks that clearing the user removes both the
 * stored copy and the in-memory one.
 */
package com.pelvedor.gzq.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDbTest {

    @Test
    public void theLoggedInUserIsKeptAcrossStartsUntilLogout() {
        User user = new User();
        user.setUid(42);
        user.setToken("token-42");
        user.setName("改装车友");
        MyApplication.setCurrentUser(user);

        // what the next start loads
        User loaded = new UserDb(RuntimeEnvironment.getApplication()).loadUser();
        assertEquals(42, loaded.getUid());
        assertEquals("token-42", loaded.getToken());
        assertEquals("改装车友", loaded.getName());

        // After clearing, a fresh UserDb must find nothing stored and the application must hold no
        // user.
        MyApplication.clearCurrentUser();
        assertNull(new UserDb(RuntimeEnvironment.getApplication()).loadUser());
        assertNull(MyApplication.getCurrentUser());
    }
}
