// Plain stand-in for the ipaynow payment plugin's result receiver (billing, not rebuilt here).
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
    void onIpaynowTransResult(ResponseParams responseParams);

    void onPluginError(Throwable throwable);
}
