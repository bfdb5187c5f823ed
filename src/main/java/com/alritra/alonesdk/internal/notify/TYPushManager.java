/*
 * Reports push outcomes to the server. It sends the logged-in user's id and token, the push id, a
 * code and a JSON payload to the push feedback endpoint. The call is fire-and-forget: the result
 * and any failure only go to SDKLog.
 */
package com.alritra.alonesdk.internal.notify;

import com.alritra.alonesdk.internal.login.AloneLoginReqManager;
import com.alritra.alonesdk.internal.data.server.Result;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Subscriber;

public class TYPushManager {

    public static TYPushManager get() {
        return CREATOR.INS;
    }

    private static final class CREATOR {
        private static final TYPushManager INS = new TYPushManager();
    }

    /**
     * Tells the server what became of the push typushid, e.g. code "602": it opened the app.
     */
    public void feedbackJson(String typushid, String code, JSONObject data) {
        HashMap<String, String> params = AloneLoginReqManager.get().userParams();
        params.put("typushid", typushid);
        params.put("code", code);
        // data must be non-null; it is sent as its JSON text in a single field.
        params.put("data", data.toString());
        // Void.class is the data type, since the answer's content is only logged.
        AloneLoginReqManager.get().request("open/v5/push/feedback", params, Void.class)
                .subscribe(new Subscriber<Result<Void>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e("push feedback failed", e);
                    }

                    @Override
                    public void onNext(Result<Void> result) {
                        SDKLog.i("push feedback " + result);
                    }
                });
    }
}
