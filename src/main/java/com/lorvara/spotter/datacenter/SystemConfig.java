/*
 * Holds server-sent settings (fade time, host, image host and systemURID), each read from its JSON
 * key by the base class.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;

public class SystemConfig extends JsonModel {
    @JsonKey(name = "fadetime")
    int fadeTime;

    @JsonKey(name = "host")
    String host;
    @JsonKey(name = "imghost")
    String imageHost;

    @JsonKey(name = "systemURID")
    String systemUrid;

    public int getFadeTime() {
        return fadeTime;
    }

    public String getHost() {
        return host;
    }

    public String getImageHost() {
        return imageHost;
    }

    public String getSystemUrid() {
        return systemUrid;
    }
}
