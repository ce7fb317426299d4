// Stand-in for the P2P tunnel SDK (the SDK cannot be had): it has no P2P network, so no tunnel ever opens.
package com.ozvision.api;

import android.content.Context;

public class OsnTunnelApi {

    public OsnTunnelApi(Context context) {
    }

    public String getAPIVersion() {
        return "stand-in";
    }

    public OsnStatus createTunnel(String deviceId, int servicePort, int localPort, OsnTunnelInfo info) {
        info.deviceId = deviceId;
        info.servicePort = servicePort;
        info.localPort = localPort;
        info.tunnelStatus = OsnStatus.OSN_ERR_NOT_CONNECTED;
        return info.tunnelStatus;
    }

    public OsnStatus destroyTunnel(OsnTunnelInfo info) {
        if (info == null)
            return OsnStatus.OSN_ERR_NOT_CONNECTED;
        info.tunnelStatus = OsnStatus.OSN_ERR_NOT_CONNECTED;
        return OsnStatus.OSN_OK;
    }

    public OsnStatus shutdown() {
        return OsnStatus.OSN_OK;
    }
}
