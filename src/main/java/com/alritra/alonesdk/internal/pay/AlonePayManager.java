package com.alritra.alonesdk.internal.pay;

import android.text.TextUtils;

import com.alritra.alonesdk.internal.data.info.ConsumeInfo;
import com.alritra.alonesdk.internal.data.server.Result;
import com.alritra.alonesdk.internal.login.AloneLoginReqManager;
import com.alritra.alonesdk.pay.PayReq;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;

import java.util.HashMap;

import rx.Observable;

public class AlonePayManager {

    public static AlonePayManager get() {
        return CREATOR.INS;
    }

    private static final class CREATOR {
        private static final AlonePayManager INS = new AlonePayManager();
    }

    /**
     * Pays through the bridge that the request's payType names.
     */
    public Observable<PayResult> payNew(PayReq req) {
        return ThirdSDKManager.get().pay(req);
    }

    /**
     * Asks the server to hand over a paid order of the product that was not consumed yet.
     */
    public Observable<Result<ConsumeInfo>> consume(PayReq req) {
        HashMap<String, String> params = AloneLoginReqManager.get().userParams();
        if (!TextUtils.isEmpty(req.userId)) {
            params.put("userId", req.userId);
        }
        params.put("prodId", req.prodId);
        params.put("cpOrderId", req.cpOrderId != null ? req.cpOrderId : "");
        return AloneLoginReqManager.get().request("open/v5/pay/consume", params, ConsumeInfo.class);
    }
}
