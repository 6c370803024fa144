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
        assertFalse(((User) send(45, register, false)).isError());

        LoginRequest login = new LoginRequest();
        login.setAccount("ann");
        login.setPassword(FormatUtil.md5Hex("secret".getBytes()));
        User user = (User) send(42, login, true);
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
        User refused = (User) send(42, wrong, true);
        assertTrue(refused.isError());
        assertFalse(refused.getErrorMessage().isEmpty());
    }
}
