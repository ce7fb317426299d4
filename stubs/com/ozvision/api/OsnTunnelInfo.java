// Stand-in for the P2P tunnel SDK's tunnel description (the SDK cannot be had).
package com.ozvision.api;

public class OsnTunnelInfo {
    OsnStatus tunnelStatus = OsnStatus.OSN_ERR_NOT_CONNECTED;
    int localPort;
    String deviceId;
    int servicePort;

    public OsnStatus gettunnelStatus() {
        return tunnelStatus;
    }

    public int getlocalPort() {
        return localPort;
    }

    public String getdeviceId() {
        return deviceId;
    }

    public int getservicePort() {
        return servicePort;
    }
}
