/*
 * Builds the configuration request from the config URL plus the labeled query fields.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class ConfigRequest extends ApiRequest {
    @LabeledField(name = "server")
    String server;

    public void setServer(String server) {
        this.server = server;
    }

    /**
     * Any server value other than exactly "alpha", null included, counts as production.
     */
    public boolean isProduction() {
        return !"alpha".equals(server);
    }

    @Override
    public String getUrl() {
        // Uses the config URL setting, not RemoteServer's API host.
        return RemoteServer.getInstance().getConfigUrl() + "?" + getQueryString();
    }
}
