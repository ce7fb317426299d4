// Stand-in for the P2P tunnel SDK's result codes (the SDK cannot be had).
package com.ozvision.api;

public enum OsnStatus {
    OSN_OK,
    OSN_OK_P2P,
    OSN_OK_RALAYED,
    OSN_ERR_NOT_CONNECTED
}
