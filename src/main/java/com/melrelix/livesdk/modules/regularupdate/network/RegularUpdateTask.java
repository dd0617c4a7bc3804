package com.melrelix.livesdk.modules.regularupdate.network;

import com.melrelix.livesdk.commons.net.AbstractService;
import com.melrelix.livesdk.commons.net.RequestLock;

public class RegularUpdateTask extends AbstractService {
    /**
     * If the lock is already held, nothing is submitted and the caller gets no callback from this
     * call.
     */
    public void submitRequest(Object caller) {
        // submit only when the lock for this request type is obtained
        RequestLock wrapLock = RequestLock.forKey(RegularUpdateRequest.class.getName());
        if (wrapLock.tryLock()) {
            RegularUpdateRequest request = new RegularUpdateRequest(caller);
            getExecutor().submit(request);
        }
    }
}
