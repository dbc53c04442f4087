/*
 * Passes device-scan results to the caller's callback and drops any address already reported in
 * the current scan. The seen addresses are cleared when the scan ends, so the next scan reports
 * them again.
 */
package com.zendatro.thermometer;

import com.zendatro.bleutil.intf.ScanDevicesCallback;

final class ScanCallbackForwarder implements ScanDevicesCallback {
    private BlueUtils blueUtils;

    ScanCallbackForwarder(BlueUtils blueUtils) {
        this.blueUtils = blueUtils;
    }

    @Override
    public final void scanEnd() {
        this.blueUtils.foundAddresses.clear();
        this.blueUtils.scanCallback.scanEnd();
    }

    @Override
    public final void result(String name, String address) {
        if (this.blueUtils.foundAddresses.contains(address)) return;

        this.blueUtils.foundAddresses.add(address);

        this.blueUtils.scanCallback.result(name, address);
    }

}
