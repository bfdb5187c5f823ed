// Stand-in for the GA log SDK's com.barton.log.logapi.IGASDK (the tracker the game reports events to).
package com.barton.log.logapi;

import com.barton.log.builder.ParamsBuilder;

public interface IGASDK {

    void setUserId(String userId);

    void track(String eventName, ParamsBuilder params);
}
