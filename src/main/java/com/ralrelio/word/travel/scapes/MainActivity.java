/*
 * Hosts the Unity player and bridges it to the account, payment and analytics SDKs. Unity calls
 * the public methods such as Pay, Login, getIdentity, GAReport and FirebaseLog. Those methods
 * start asynchronous SDK requests, and the callbacks report results back through
 * UnityPlayer.UnitySendMessage to the "PayManager" and "Platform" game objects. Lifecycle
 * callbacks go to the superclass first and then to the SDK activity injector. onCreate keeps the
 * saved Bundle in temp so that InitAloneSDK can pass it to the injector later. The login callbacks
 * share identityInfo and loginInfo. The facebook bind path needs an earlier login, such as a guest
 * login, to have set loginInfo.
 */
package com.ralrelio.word.travel.scapes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.barton.log.builder.ParamsBuilder;
import com.dream.adbox.Adbox;
import com.dream.platform.Platform;
import com.dream.platform.UnityCallAgent;
import com.google.gson.Gson;
import com.alritra.alonesdk.AloneConfig;
import com.alritra.alonesdk.AloneSdk;
import com.alritra.alonesdk.Callback;
import com.alritra.alonesdk.Response;
import com.alritra.alonesdk.internal.data.info.LoginInfo;
import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.login.IdentityInfo;
import com.alritra.alonesdk.pay.PayReq;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class MainActivity extends com.unity3d.player.UnityPlayerActivity implements UnityCallAgent {


    /**
     * Set by getIdentity and firstLogin on success, then reused by the checkIdentity, bindSns and
     * loginByIdentity calls later in the same chain.
     */
    IdentityInfo identityInfo;
    /**
     * Replaced after each successful login. The bind branch of firstLogin reads its userId and
     * stops early while it is still null.
     */
    LoginInfo loginInfo;

    /**
     * Holds the Bundle from onCreate until InitAloneSDK hands it to the SDK injector. It is null
     * on a fresh start.
     */
    Bundle temp;


    /**
     * Overlay added by showSplash and removed and cleared by hideSplash.
     */
    private ImageView logoView = null;

    boolean isLoaded = false;

    protected void onCreate(Bundle savedInstanceState) {

        Platform plat = new Platform(this,this);

        super.onCreate(savedInstanceState);

        Adbox adbox = new Adbox();

        // mUnityPlayer is created by the superclass onCreate, so the splash can only be added
        // after that call.
        showSplash();

        // 保存状态，供 InitAloneSDK 初始化 SDK 时使用
        temp = savedInstanceState;
    }



    /**
     * Copies each top-level key of the JSON object into the builder as a string, then tracks the
     * result under action. getString turns non-string values into text, so {"level":3} becomes
     * level="3". Malformed JSON or a failing track is only logged, and Unity gets no result.
     */
    public void GAReport(String action,String json)
    {
        ParamsBuilder builder = ParamsBuilder.newInstance();
        try
        {



            JSONObject root = new JSONObject(json);

            Iterator<String> iterator = root.keys();
            //遍历jsonObject数据，添加到builder
            while (iterator.hasNext())
            {
                String key = iterator.next();
                String value = root.getString(key);
                Log.i("","GA add params :"+key+":"+value);
                builder.append(key,value);
            }

             // Reached only after every key has been copied, so an exception on any key skips the
             // whole event.
             Adbox.galogsdk.track(action, builder);
            Log.i("","GA track :"+action);

        }
        catch (Exception e)
        {
            Log.e("","GA track failed :"+action, e);
        }

    }
    /**
     * This override and the ones after it call the superclass first and then forward the same
     * event to the SDK activity injector.
     */
    protected void onResume() {
        super.onResume();

        AloneSdk.getActInjector().onResume(this);
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        AloneSdk.getActInjector().onResult(this, requestCode, resultCode, intent);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Makes later getIntent calls return this newest intent instead of the launch intent.
        setIntent(intent);

        AloneSdk.getActInjector().onNewIntent(this, intent);
    }

    protected void onRestart() {
        super.onRestart();

        AloneSdk.getActInjector().onRestart(this);
    }

    protected void onPause() {
        super.onPause();

        AloneSdk.getActInjector().onPause(this);
    }

    protected void onStop() {
        super.onStop();

        AloneSdk.getActInjector().onStop(this);
    }

    protected void onDestroy() {
        super.onDestroy();

        AloneSdk.getActInjector().onDestroy(this);
    }

    public void onBackPressed() {
        super.onBackPressed();

        AloneSdk.getActInjector().onBackPressed(this);
    }

    /**
     * The strings go into the request unchanged, with no extras. The outcome arrives
     * asynchronously at PayManager.OnPayCallback as one prefix digit followed by text.
     */
    public void Pay(String prodPrice,
                    String prodCount,
                    String prodId,
                    String prodName,
                    String userId,
                    String gameId,
                    String payType,
                    String cpOrderId) {
        PayReq payReq = PayReq.newBuilder()
                .withCpOrderId(cpOrderId)
                .withPrice(prodPrice)
                .withProdCount(prodCount)
                .withProdId(prodId)
                .withProductName(prodName)
                .withUserId(userId)
                .withGameId(gameId)
                .withPayType(payType)
                .withExtras(null)
                .build();

        AloneSdk.getAloneApi().pay(payReq, new Callback<String>() {
            @Override
            public void call(int returnCode, Response<String> resp) {
                // Each (returnCode, resp.code) pair maps to a prefix: (0,23) sends "1"+data;
                // (2,25) sends "2"+msg; (1,35), (1,36) and (1,38) send "3", "4" and "5"+msg; any
                // other pair sends "6"+msg. For example, returnCode 1 with code 36 and msg "x"
                // sends "4x", so Unity must split off the first character.
                if (returnCode == 0
                        && resp.code == 23) {
                    UnityPlayer.UnitySendMessage("PayManager", "OnPayCallback", "1"+resp.data);
                } else if (returnCode == 2
                        && resp.code == 25) {
                    UnityPlayer.UnitySendMessage("PayManager", "OnPayCallback", "2"+resp.msg);
                } else if (returnCode == 1
                        && resp.code == 35) {
                    UnityPlayer.UnitySendMessage("PayManager", "OnPayCallback", "3"+resp.msg);
                } else if (returnCode == 1
                        && resp.code == 36) {
                    UnityPlayer.UnitySendMessage("PayManager", "OnPayCallback", "4"+resp.msg);
                } else if (returnCode == 1
                        && resp.code == 38) {
                    UnityPlayer.UnitySendMessage("PayManager", "OnPayCallback", "5"+resp.msg);
                } else {
                    UnityPlayer.UnitySendMessage("PayManager", "OnPayCallback", "6"+resp.msg);
                }
            }
        });
    }

    /**
     * Fills the shared SDK config, then starts the injector with the Bundle saved in onCreate. It
     * must therefore be called after onCreate, and every setter runs before the injector's
     * onCreate call.
     */
    public void InitAloneSDK(String serverId,String debugEnable) {

        AloneConfig aloneConfig = AloneSdk.getConfigs();
        aloneConfig.setAppId("YOUR_APP_ID");
        aloneConfig.setClientId("YOUR_CLIENT_ID");
        //设置服务器环境
        aloneConfig.setServer(serverId);
        // The check is case-sensitive: only the exact string "true" enables logging, and "True"
        // disables it.
        aloneConfig.setLogEnable(debugEnable.equals("true"));

        aloneConfig.setBiLogEnable(true);
        aloneConfig.setBiLogServer("https://bilog.example/");


        AloneSdk.getActInjector().onCreate(this, temp);
    }

    /**
     * Asks for an identity with no extras and does not log in. On returnCode 0 with code 3, it
     * stores the identity and sends its toString to onGetIdentitySuccess; any other result sends
     * msg to onGetIdentityFailed.
     */
    public void getIdentity(String snsType) {
        AloneSdk.getAloneApi().getIdentity(snsType, null, new Callback<IdentityInfo>() {
            @Override
            public void call(int i, Response<IdentityInfo> response) {
                if (i == 0
                        && response.code == 3) {
                    // 获取成功
                    identityInfo = response.data;
                    UnityPlayer.UnitySendMessage("Platform", "onGetIdentitySuccess", identityInfo.toString());
                } else {
                    //获取失败
                    UnityPlayer.UnitySendMessage("Platform","onGetIdentityFailed",response.msg);
                }
            }
        });
    }


    /**
     * Wraps the event as
     * {"action":"ACTION_SEND_LOG","logData":{"eventName":action,"eventParams":<parsed json>}} and
     * sends it through thirdExtend under "firebasepush". json must be a JSON object; otherwise the
     * exception is logged and nothing is sent.
     */
    public void FirebaseLog(String action,String json)
    {
        try{
            JSONObject root = new JSONObject();
            root.put("action", "ACTION_SEND_LOG");
            JSONObject data = new JSONObject();
            data.put("eventName", action);
            data.put("eventParams", new JSONObject(json));
            root.put("logData", data);
            AloneSdk.getAloneApi().thirdExtend("firebasepush",root.toString());
        }
        catch (Exception e)
        {
            Log.e("","Firebase log failed :"+action, e);
        }
    }

    /**
     * Forwards to logoutAccount with no callback, so Unity gets no result.
     */
    public void LogOutSocail(String snsType)
    {
        AloneSdk.getAloneApi().logoutAccount(snsType);
    }

    /**
     * Tries the cached token first. It falls back to firstLogin when the cache lookup returns
     * anything other than (0,11), when the cached data cannot be parsed, when the cached loginType
     * differs from snsType, or when the token login fails.
     */
    public void Login(final String snsType) {
        // 获取本地已存储的账户信息
        AloneSdk.getAloneApi().getLoginData(true, new Callback<String>() {
            @Override
            public void call(int code, Response<String> res) {
                if (code == 0
                        && res.code == 11) {
                    // 获取本地缓存成功，去掉首尾字符后解析
                    String data = res.data;
                    // For a cached value such as "[{"loginType":"tyGuest","Token":"t"}]", the two
                    // substrings leave only the inner object for parsing.
                    String strJson      = data.substring(1);
                    String strJsonResult = strJson.substring(0, (strJson.length()-1));

                    TokenInfo tokenInfo = null;
                    try {
                        JSONObject jtoken = new JSONObject(strJsonResult);
                        String  type = jtoken.getString("loginType");
                        String  token = jtoken.getString("Token");


                        // The token is reused only when the cached loginType equals snsType
                        // exactly. Otherwise the method returns right after firstLogin, so no
                        // token login is attempted.
                        if(snsType.equals(type))
                            tokenInfo  = new TokenInfo(token,type,false);
                        else
                        {
                            firstLogin(snsType);
                            return;
                        }

                    } catch (Exception e)
                    {
                        // tokenInfo stays null on this path, so the null check below returns after
                        // firstLogin has been started.
                        firstLogin(snsType);
                    }

                    if(tokenInfo==null)
                        return;

                    // 使用缓存的token登录
                    AloneSdk.getAloneApi().loginByToken(tokenInfo, new Callback<LoginInfo>() {
                        @Override
                        public void call(int code, final Response<LoginInfo> resp) {

                            // On failure, Unity first gets onLoginFailed and then firstLogin
                            // starts, so a later onLoginSuccess can follow the failure.
                            if (code == 0
                                    && resp.code == 0) {

                                loginInfo = resp.data;


                                OnLogin();

                                UnityPlayer.UnitySendMessage("Platform", "onLoginSuccess",new Gson().toJson(loginInfo));

                            } else {

                                UnityPlayer.UnitySendMessage("Platform","onLoginFailed",resp.msg);
                                firstLogin(snsType);

                            }
                        }
                    });

                } else {

                    // 无本地缓存账号数据
                    firstLogin(snsType);

                }
            }
        });
    }


    /**
     * Requests the identity with an extra asking for "user_friends". For "tyGuest" it logs in
     * directly. For "facebook" it checks whether the identity is already bound and either logs in
     * or binds it to the current account first. For any other snsType, a successful identity is
     * stored and no message is sent. Failures on the facebook path and identity failures get a
     * "socail" prefix; a guest login failure does not.
     */
    private void firstLogin(final String snsType)
    {

        HashMap<String, String> extras =new HashMap<>();
        extras.put("fb_extra_permissions", "user_friends");

        AloneSdk.getAloneApi().getIdentity(snsType, extras, new Callback<IdentityInfo>() {
            @Override
            public void call(int i, Response<IdentityInfo> response) {
                if (i == 0
                        && response.code == 3) {
                    // 获取成功
                    identityInfo = response.data;

                    if(snsType.equals("tyGuest"))
                    {
                        // 游客登录
                        AloneSdk.getAloneApi().loginByIdentity(identityInfo, new Callback<LoginInfo>() {
                            @Override
                            public void call(int i, Response<LoginInfo> response) {
                                if (i == 0
                                        && response.code == 0) {
                                    loginInfo = response.data;

                                    OnLogin();

                                    UnityPlayer.UnitySendMessage("Platform", "onLoginSuccess",new Gson().toJson(loginInfo));

                                } else {
                                    // 登录失败
                                    UnityPlayer.UnitySendMessage("Platform", "onLoginFailed", response.msg);
                                }
                            }
                        });
                    }
                    else if(snsType.equals("facebook"))
                    {
                        // 校验第三方账户目前是否已绑定账户
                        AloneSdk.getAloneApi().checkIdentity(identityInfo, new Callback<Boolean>() {
                            @Override
                            public void call(int code, Response<Boolean> res) {

                                // Success here is returnCode 0 with code 5. When data is true, the
                                // identity is already bound and the login goes ahead directly.
                                if (code == 0
                                        && res.code == 5) {
                                    // 校验结果获取成功
                                    if (res.data) {
                                        AloneSdk.getAloneApi().loginByIdentity(identityInfo, new Callback<LoginInfo>() {
                                            @Override
                                            public void call(int i, Response<LoginInfo> response) {
                                                if (i == 0
                                                        && response.code == 0) {
                                                    loginInfo = response.data;
                                                    OnLogin();

                                                    UnityPlayer.UnitySendMessage("Platform", "onLoginSuccess",new Gson().toJson(loginInfo));

                                                } else {
                                                    // 登录失败
                                                    UnityPlayer.UnitySendMessage("Platform", "onLoginFailed","socail"+ response.msg);
                                                }
                                            }
                                        });
                                    } else {
                                        // Binding needs the userId of an account that is already
                                        // logged in during this process, such as an earlier guest
                                        // login.
                                        if(loginInfo==null) // 避免只有第三方登录没绑
                                        {
                                            UnityPlayer.UnitySendMessage("Platform", "onLoginFailed", "socail no Guest login");
                                            return;
                                        }

                                        // 绑定当前第三方登录账号
                                        AloneSdk.getAloneApi().bindSns(loginInfo.userId, identityInfo, new Callback<LoginInfo>() {
                                            @Override
                                            public void call(int i, Response<LoginInfo> response) {
                                                // After a bind result of (0,17), the same identity
                                                // logs in, and loginInfo is replaced with the new
                                                // login's data.
                                                if (i == 0
                                                        && response.code == 17) {
                                                    // 绑定成功后登录
                                                    AloneSdk.getAloneApi().loginByIdentity(identityInfo, new Callback<LoginInfo>() {
                                                        @Override
                                                        public void call(int i, Response<LoginInfo> response) {
                                                            if (i == 0
                                                                    && response.code == 0) {
                                                                loginInfo = response.data;
                                                                OnLogin();

                                                                UnityPlayer.UnitySendMessage("Platform", "onLoginSuccess", new Gson().toJson(loginInfo));

                                                            } else {
                                                                // 登录失败
                                                                UnityPlayer.UnitySendMessage("Platform", "onLoginFailed", "socail"+response.msg);
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    // 绑定失败
                                                    UnityPlayer.UnitySendMessage("Platform", "onLoginFailed", "socail"+response.msg);
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // 校验失败
                                    UnityPlayer.UnitySendMessage("Platform", "onLoginFailed", "socail"+res.msg);
                                }
                            }
                        });
                    }
                } else {
                    //获取失败
                    UnityPlayer.UnitySendMessage("Platform", "onLoginFailed", "socail"+response.msg);
                }
            }
        });
    }


    /**
     * Empty hook. Each successful login calls it before onLoginSuccess is sent.
     */
    public void OnLogin()
    {
    }

    /**
     * Only prints the call to standard output and forwards nothing to Unity. For example,
     * ("foo","bar") prints "Call Unity Method: foo(bar)", and a null data prints "foo()".
     */
    public void callUnityMethod(String methodName, String data) {

        if(data!=null){

            System.out.println("Call Unity Method: " + methodName + "(" + data + ")");

        }else {

            System.out.println("Call Unity Method: " + methodName + "()");

        }

    }








    /**
     * Decodes assets/splash.jpg as ARGB_8888 and lays it center-cropped over the Unity view until
     * hideSplash runs. If the asset cannot be opened, the exception is only logged, and logoView
     * stays null.
     */
    private void showSplash()
    {

      try {
          Bitmap image = null;

          InputStream inputStream = getAssets().open("splash.jpg");
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inPreferredConfig = Bitmap.Config.ARGB_8888;
          image = BitmapFactory.decodeStream(inputStream, null, options);
          inputStream.close();
         logoView = new ImageView(this);
          logoView.setImageBitmap(image);
          logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
          mUnityPlayer.addView(logoView);
      }
      catch (Exception e)
      {
          Log.v("Dream","Exception while load splash");
      }

    }

    /**
     * View changes must happen on the UI thread, so the removal is posted with runOnUiThread. A
     * caller on another thread returns before the removal runs.
     */
    public void hideSplash()
    {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mUnityPlayer.removeView(logoView);
                logoView = null;
            }
        });
    }


    /**
     * Draws foreground centered onto background, changing background in place. With a 1080x1920
     * background and a 200x100 foreground, the offset is ((1080-200)/2, (1920-100)/2) = (440,
     * 910). A foreground larger than the background gets negative offsets.
     */
    private void combineBitmap(Bitmap background, Bitmap foreground) {
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        int fgWidth = foreground.getWidth();
        int fgHeight = foreground.getHeight();
        Canvas cs = new Canvas(background);
        cs.drawBitmap(background, 0, 0, null);//画入背景图片
        cs.drawBitmap(foreground, (bgWidth - fgWidth) / 2, (bgHeight - fgHeight) / 2, null);//画入前景图片
        cs.save();
        cs.restore();

    }
}
