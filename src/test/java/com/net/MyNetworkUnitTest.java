/*
 * Runs MyNetworkUnit against a fresh AccountServerStub in each test, after setUp has registered
 * "amy" with password "pw1". The results live in static fields of MyNetworkUnit and DataManager,
 * so assertions read those after each call. The error codes checked are 90004 for a bad login or
 * old password, 90008 for an email that does not match, 90007 for storage access without
 * membership, and the stub's ERR_NAME_TAKEN and ERR_UNPAID.
 */
package com.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;

import com.lorvivan.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MyNetworkUnitTest {
    AccountServerStub server;

    @Before
    public void setUp() throws Exception {
        // Each test starts its own stub and tearDown stops it, so accounts never carry over
        // between tests.
        server = AccountServerStub.start();
        assertEquals(1, new MyNetworkUnit().register("amy", "pw1", "小美", "amy@example.com"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registerThenLogin() {
        // Registering already fills sessionId and the name, so the login must issue a session
        // different from this one.
        String firstSession = MyNetworkUnit.sessionId;
        assertEquals("amy", DataManager.name);
        assertEquals(1, new MyNetworkUnit().login("amy", "pw1"));
        assertNotNull(MyNetworkUnit.sessionId);
        assertNotEquals(firstSession, MyNetworkUnit.sessionId);
        assertEquals("小美", DataManager.nick_name);
        assertEquals("amy@example.com", DataManager.email);
        // A new account has no membership and a validity of 0.
        assertEquals(0, DataManager.vip);
        assertEquals(0L, DataManager.vip_vaild);
        // A second registration of the same name is refused, whatever the other fields are.
        assertEquals(AccountServerStub.ERR_NAME_TAKEN, new MyNetworkUnit().register("amy", "x", "y", "z@example.com"));
    }

    @Test
    public void wrongPasswordRefused() {
        // A wrong password and an unknown name get the same code.
        assertEquals(90004, new MyNetworkUnit().login("amy", "bad"));
        assertEquals(90004, new MyNetworkUnit().login("nobody", "pw1"));
    }

    @Test
    public void changePassword() {
        // The old password is checked before the change; afterwards only the new one logs in.
        assertEquals(90004, new MyNetworkUnit().changePwd("amy", "bad", "pw2"));
        assertEquals(1, new MyNetworkUnit().changePwd("amy", "pw1", "pw2"));
        assertEquals(90004, new MyNetworkUnit().login("amy", "pw1"));
        assertEquals(1, new MyNetworkUnit().login("amy", "pw2"));
    }

    @Test
    public void findPasswordAndAccount() {
        // Only the account's own email works, and on success the password is placed in
        // DataManager.pwd.
        assertEquals(90008, new MyNetworkUnit().findPwd("amy", "other@example.com"));
        assertEquals(1, new MyNetworkUnit().findPwd("amy", "amy@example.com"));
        assertEquals("pw1", DataManager.pwd);
        assertEquals(90008, new MyNetworkUnit().findAccount("other@example.com"));
        assertEquals(1, new MyNetworkUnit().findAccount("amy@example.com"));
        assertEquals("amy@example.com", DataManager.account_emial);
    }

    @Test
    public void payIsRefused() {
        // Both payment calls are refused and membership stays 0.
        assertEquals(AccountServerStub.ERR_UNPAID, new MyNetworkUnit().payVip("12"));
        assertEquals(AccountServerStub.ERR_UNPAID, new MyNetworkUnit().chekTradeOrder("order1"));
        assertEquals(0, DataManager.vip);
    }

    @Test
    public void ossOnlyForMembers() {
        // Refused while amy is not a member; after setMember the keys come from the stub and vip
        // becomes 1.
        assertEquals(90007, new MyNetworkUnit().getOss());
        server.setMember("amy", true);
        assertEquals(1, new MyNetworkUnit().getOss());
        assertEquals(AccountServerStub.ossKey, DataManager.ky);
        assertEquals(AccountServerStub.ossSecret, DataManager.sk);
        assertEquals(1, DataManager.vip);
    }
}
