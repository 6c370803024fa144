package com.lorvara.spotter.datacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.ServerTestBase;
import com.lorvara.util.FormatUtil;

import java.util.Map;

import org.junit.Test;

public class AccountRequestsTest extends ServerTestBase {

    private User send(int code, ApiRequest request) throws InterruptedException {
        Reply reply = new Reply();
        RequestHelper.getRequest(code, request, reply);
        return delivered(code, reply);
    }

    /** As LocoStartActivity sends the login: the password hash goes in the form body. */
    private User post(int code, ApiRequest request) throws InterruptedException {
        Reply reply = new Reply();
        RequestHelper.postRequest(code, request, reply);
        return delivered(code, reply);
    }

    private User delivered(int code, Reply reply) throws InterruptedException {
        waitFor(reply);
        assertEquals(Integer.valueOf(code), reply.code);
        return (User) reply.item;
    }

    @Test
    public void configReplyIsStored() throws Exception {
        assertTrue(context instanceof LocoApplication);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("host", "http://unset.invalid").remove("imghost").commit();
        Reply reply = new Reply();
        RequestHelper.getRequest(1, new ConfigRequest(), reply);
        waitFor(reply);
        SystemConfig config = (SystemConfig) reply.item;
        AppPreferences.saveSystemConfig(context, config);
        assertEquals(base, AppPreferences.getHost(context));
        assertEquals(base, PreferenceManager.getDefaultSharedPreferences(context).getString("imghost", ""));
        assertFalse(config.getSystemUrid().isEmpty());
    }

    @Test
    public void registeredAccountLogsInAndSignsLaterRequests() throws Exception {
        RegisterRequest register = new RegisterRequest();
        register.setType(1);
        register.setUsername("ann");
        register.setPassword(FormatUtil.md5Hex("secret".getBytes()));
        register.setEmail("ann@example.org");
        assertFalse(send(45, register).isError());

        LoginRequest login = new LoginRequest();
        login.setAccount("ann");
        login.setPassword(FormatUtil.md5Hex("secret".getBytes()));
        User user = post(42, login);
        assertFalse(user.getErrorMessage(), user.isError());
        AppPreferences.setToken(context, user.getLoginId());
        AppPreferences.setUserId(context, user.getUrid());
        RemoteServer.getInstance().buildCommonParams();
        Map<String, String> params = RemoteServer.getInstance().getCommonParams();
        assertEquals(user.getUrid(), params.get("urid"));
        assertEquals(user.getLoginId(), params.get("login_id"));
        assertTrue(AppPreferences.isLoggedIn(context));

        LoginRequest wrong = new LoginRequest();
        wrong.setAccount("ann");
        wrong.setPassword(FormatUtil.md5Hex("guess".getBytes()));
        User refused = post(42, wrong);
        assertTrue(refused.isError());
        assertFalse(refused.getErrorMessage().isEmpty());
    }
}
