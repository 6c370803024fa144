/*
 * Login screen offering account with password or SMS code, anonymous entry, QQ, WeChat, Weibo and
 * Facebook sign-in, and register and reset-password dialogs. Each path builds a request and sends
 * it through RequestHelper with a numeric code, with this activity as listener. Results come back
 * through the onItemEvent overloads: the one-argument form shows the waiting dialog, the
 * three-argument form handles replies, and the two-argument form reports a network error. A
 * successful login stores the credentials and broadcasts event 4286, which the handler built in
 * onCreate turns into opening MainTabActivity and finishing this screen.
 */
package com.lorvara.spotter.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.commonview.LocoEditable;
import com.lorvara.spotter.commonview.WaitingDialog;
import com.lorvara.spotter.datacenter.AnonLoginRequest;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.LoginRequest;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.SmsIdResult;
import com.lorvara.spotter.datacenter.ThirdLoginRequest;
import com.lorvara.spotter.datacenter.TokenRequest;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.SendMsgRequest;
import com.lorvara.spotter.dialog.RegisterDialog;
import com.lorvara.spotter.dialog.ResetPasswordDialog;
import com.lorvara.spotter.share.WeiboShareHelper;
import com.lorvara.spotter.wxapi.WXApiManager;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.Logger;
import com.lorvara.util.StringUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LocoStartActivity extends Activity implements ItemEventListener {

    private LocoEditable userField;
    private LocoEditable passwordField;
    private View loginButton;
    private TextView forgetPasswordView;
    private View registerButton;
    private View anonymousButton;
    View facebookButton;
    View weiboButton;
    View wechatButton;
    View qqButton;
    String TAG = "LocoStartActivity";
    ResetPasswordDialog resetPasswordDialog;
    RegisterDialog registerDialog;

    TextView phoneLoginView;
    /**
     * Countdown state for the SMS code button: the timer and task exist only while a cooldown
     * runs, and countdownSeconds is 0 when idle.
     */
    TimerTask countdownTask;
    Timer countdownTimer;
    int countdownSeconds;
    /**
     * Result of the last SMS code request, kept only when it has no error; while non-null, login()
     * also sends the typed password as the SMS code.
     */
    SmsIdResult smsCodeInfo;
    private LocoApplication application;
    private TextView policyView;
    private Handler handler;
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * closes the screen.
     */
    private long lastBackPressTime = 0;
    /**
     * Set only by the confirming back press, so onDestroy calls application.onTerminate only when
     * the user chose to exit.
     */
    private boolean exitPending = false;
    private WaitingDialog loadingDialog;

    Tencent tencent;
    IUiListener qqListener;
    SsoHandler ssoHandler;
    private CallbackManager facebookCallbackManager;

    /**
     * Intent supplied in the "invokeIntent" extra; after login its action, extras, data and type
     * are copied onto the intent that opens MainTabActivity.
     */
    Intent invokeIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ctrl_locostart);
        application = (LocoApplication) this.getApplication();
        application.initSdks();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        loadingDialog = new WaitingDialog(this);

        // Any exception thrown in either case below is caught and ignored, so a failed cast or
        // navigation leaves this screen open.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        // login succeeded
                        case 4286: {
                            // Registers the stored push token with type "xm" only when one exists;
                            // the request uses code -1 and has no listener, so its reply is not
                            // handled here.
                            String token = AppPreferences.getPushToken(LocoStartActivity.this);
                            Logger.debug("LocoStart", "LoginSuccess");

                            if (StringUtil.isNotEmpty(token)) {
                                TokenRequest tokenRequest = new TokenRequest();
                                tokenRequest.setPushType("xm");
                                tokenRequest.setToken(AppPreferences.getPushToken(LocoStartActivity.this));
                                RequestHelper.getRequest(-1, tokenRequest, null);
                            }

                            // isNewUser stays false unless the broadcast object is a Boolean.
                            boolean isNewUser = false;
                            if (msg.obj instanceof Boolean)
                                isNewUser = (Boolean) msg.obj;

                            Intent intent = new Intent(LocoStartActivity.this, MainTabActivity.class);
                            if (null != invokeIntent) {
                                intent.setAction(invokeIntent.getAction());
                                intent.putExtras(invokeIntent);
                                intent.setDataAndType(invokeIntent.getData(), invokeIntent.getType());
                            }
                            intent.putExtra("isNewUser", isNewUser);
                            startActivity(intent);

                            // The tag chooser is started after the main tab intent, so it opens
                            // over it; this screen finishes either way.
                            if (isNewUser) {
                                Intent tagChooserIntent = new Intent(LocoStartActivity.this, UserTagChooseAcitivty.class);
                                startActivity(tagChooserIntent);
                            }

                            finish();
                        }
                        break;
                        // WeChat auth response
                        case 4402: {
                            // WeChat's URL-encoded response url is passed as the sid and its auth
                            // code as the token.
                            SendAuth.Resp response = (SendAuth.Resp) msg.obj;
                            Logger.debug("WXEntry", "auth response received");

                            thirdPartyLogin("wx", FormatUtil.urlEncode(response.url), response.code);
                        }
                        break;
                    }
                } catch (Exception e) {
                }
            }
        };
        // Keyed by this.hashCode(); onDestroy unregisters with the same key.
        HandlerRegistry.register(handler, this.hashCode());

        initViews();
        bindListeners();

        invokeIntent = getIntent().getParcelableExtra("invokeIntent");
    }

    protected void initViews() {
        loginButton = findViewById(R.id.xbtnlogin);
        registerButton = findViewById(R.id.xbtnRegister);
        phoneLoginView = (TextView) findViewById(R.id.tv_phone_code_login);
        anonymousButton = findViewById(R.id.itv_anonymous);
        qqButton = findViewById(R.id.itv_qq);
        facebookButton = findViewById(R.id.itv_facebook);
        wechatButton = findViewById(R.id.itv_mm);
        weiboButton = findViewById(R.id.itv_weibo);

        userField = (LocoEditable) findViewById(R.id.xetuser);
        userField.getEditText().setHint(getString(R.string.hintuser));
        // Both fields cap input at 20 characters.
        userField.getEditText().setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});

        passwordField = (LocoEditable) findViewById(R.id.xetpwd);
        passwordField.getEditText().setHint("输入密码或手机验证码");
        passwordField.getEditText().setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
        passwordField.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.getEditText().setImeOptions(EditorInfo.IME_ACTION_GO);
        // The keyboard's Go action clicks the login button, so submitting from the password field
        // follows the same path as tapping it.
        passwordField.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_GO == actionId)
                    loginButton.performClick();

                return false;
            }
        });

        forgetPasswordView = (TextView) findViewById(R.id.xforgetpwd);
        forgetPasswordView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetPasswordView.getPaint().setAntiAlias(true);

        // A remembered account is prefilled and focus moves to the password field; a null or empty
        // value leaves both fields as they are.
        String loginedUser = AppPreferences.getAccount(this);
        if (null != loginedUser && !loginedUser.equals("")) {
            userField.getEditText().setText(loginedUser);
            passwordField.requestFocus();
        }

        // The policy line is built as policy0, a clickable policy1 opening the bundled terms page,
        // policy2, then a clickable policy3 opening the bundled privacy page, both links
        // underlined and dark-coloured.
        policyView = (TextView) findViewById(R.id.xtvPolicy);
        policyView.setText(getString(R.string.policy0));
        String p1String = getString(R.string.policy1);
        SpannableString p1 = new SpannableString(p1String);
        p1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LocoStartActivity.this, TBSWebViewActivity.class);
                intent.putExtra("title", getString(R.string.policy1));
                intent.putExtra("uri", "file:///android_asset/termsofservice.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        }, 0, p1String.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        p1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark)), 0, p1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        policyView.append(p1);
        policyView.append(getString(R.string.policy2));

        String p3String = getString(R.string.policy3);
        SpannableString p3 = new SpannableString(p3String);
        p3.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LocoStartActivity.this, TBSWebViewActivity.class);
                intent.putExtra("title", getString(R.string.policy3));
                intent.putExtra("uri", "file:///android_asset/privacypolicy.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        }, 0, p3String.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        p3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark)), 0, p3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        policyView.append(p3);

        // LinkMovementMethod is what lets the ClickableSpans receive taps; the transparent
        // highlight stops the tapped span from being tinted.
        policyView.setHighlightColor(Color.TRANSPARENT);
        policyView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void bindListeners() {
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResetPasswordDialog();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        //use phone for login
        phoneLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps during a running cooldown are ignored.
                if (countdownSeconds > 0) {
                    return;
                }
                String phone = userField.getText();
                // Empty input gets the no-phone toast, and non-empty input failing isPhoneNumber
                // gets the fixed message about domestic numbers.
                if (StringUtil.isNotEmpty(phone) && StringUtil.isPhoneNumber(phone)) {
                    SendMsgRequest request = new SendMsgRequest();
                    request.setPhone(phone);
                    request.setType("login");
                    // Sent with code 48 and the cooldown starts at once without waiting for the
                    // reply; an error reply in onItemEvent ends the cooldown early.
                    RequestHelper.getRequest(48, request, LocoStartActivity.this);

                    // With a first run at delay 0 and a 1000 ms period, the first tick drops 60 to
                    // 59 immediately, so the label shows 59s down to 1s and resets at about 59
                    // seconds.
                    countdownSeconds = 60;
                    countdownTimer = new Timer();
                    countdownTask = new TimerTask() {
                        @Override
                        public void run() {
                            // Decremented on the timer thread; the label is updated through
                            // userField.post so the view is touched on the main thread.
                            countdownSeconds--;

                            userField.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (countdownSeconds > 0) {
                                        phoneLoginView.setText(countdownSeconds + "s");
                                    } else {
                                        // At zero, both the timer and the task are cancelled and
                                        // cleared, which re-enables the button through the
                                        // countdownSeconds check.
                                        if (null != countdownTimer) {
                                            countdownTimer.cancel();
                                            countdownTimer.purge();
                                            countdownTimer = null;
                                        }

                                        if (null != countdownTask) {
                                            countdownTask.cancel();
                                            countdownTask = null;
                                        }
                                        phoneLoginView.setText(R.string.requestcode);
                                    }
                                }
                            });
                        }
                    };

                    countdownTimer.schedule(countdownTask, 0, 1000);
                } else if (!StringUtil.isNotEmpty(phone)) {
                    HandlerRegistry.showToast(view.getContext(), getString(R.string.alert_noPhone));
                } else {
                    HandlerRegistry.showToast(view.getContext(), "目前只支持国内手机号");
                }

            }
        });

        // Accepts a JSONObject or any result whose toString parses as JSON, and drops results that
        // do not parse. A missing openid or access_token becomes an empty string, which
        // thirdPartyLogin then refuses to send.
        qqListener = new IUiListener() {
            @Override
            public void onComplete(Object loginResult) {
                Logger.debug(TAG, "QQ, onComplete");

                JSONObject jsonObj;

                if (loginResult instanceof JSONObject)
                    jsonObj = (JSONObject) loginResult;
                else {
                    try {
                        jsonObj = new JSONObject(loginResult.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return;
                    }
                }

                thirdPartyLogin("qq", jsonObj.optString("openid"), jsonObj.optString("access_token"));
            }

            @Override
            public void onError(UiError uiError) {
                Logger.debug(TAG, "QQ, onError, uiError=" + uiError);
            }

            @Override
            public void onCancel() {
                Logger.debug(TAG, "QQ, onCancel");
            }
        };
        qqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Tencent instance is created once with the QQ app id; login starts only when
                // its session is not already valid, so a tap with a valid session does nothing.
                if (null == tencent) {
                    tencent = Tencent.createInstance(getString(R.string.qq_app_id), getApplicationContext());
                }

                if (null != tencent && !tencent.isSessionValid())
                    tencent.login(LocoStartActivity.this, "get_simple_userinfo", qqListener);
            }
        });

        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is received here; a SendAuth.Resp reaching the handler as event 4402
                // continues the login.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "spotter";

                WXApiManager.getInstance(getApplicationContext()).sendRequest(req);
            }
        });

        weiboButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new SsoHandler is made on each tap and kept in a field so onActivityResult can
                // pass it the authorization result. A token that is not session-valid only toasts
                // "failed".
                ssoHandler = new SsoHandler(LocoStartActivity.this, WeiboShareHelper.createAuthInfo(LocoStartActivity.this));
                ssoHandler.authorize(new WeiboAuthListener() {
                    @Override
                    public void onComplete(Bundle values) {
                        Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);

                        if (accessToken.isSessionValid()) {
                            thirdPartyLogin("wb", accessToken.getUid(), accessToken.getToken());
                        } else {
                            HandlerRegistry.showToast(LocoStartActivity.this, "failed");
                        }
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        Logger.debug(TAG, "onWeiboException, " + e);
                    }

                    @Override
                    public void onCancel() {
                        Logger.debug(TAG, "Weibo, onCancel");
                    }
                });
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The Facebook SDK and callback manager are set up on the first tap only; the
                    // same manager receives activity results in onActivityResult.
                    if (null == facebookCallbackManager) {
                        FacebookSdk.sdkInitialize(getApplicationContext());
                        facebookCallbackManager = CallbackManager.Factory.create();
                    }
                    
                    LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Logger.debug(TAG, "FB, onSuccess, loginResult=" + loginResult);

                            // Login proceeds only when both the result and its access token are
                            // present; cancel and error do nothing.
                            if (null != loginResult && loginResult.getAccessToken() != null) {
                                AccessToken accessToken = loginResult.getAccessToken();
                                thirdPartyLogin("fb", accessToken.getUserId(), accessToken.getToken());
                            }
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException error) {
                        }
                    });
                    LoginManager.getInstance().logInWithReadPermissions(LocoStartActivity.this, Arrays.asList("public_profile", "user_friends"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        anonymousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                anonymousLogin();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegisterDialog();
            }
        });
    }

    /**
     * Sends the account login with code 42 after checking that the account and then the password
     * are non-empty, each failure showing its own toast.
     */
    public void login() {
        String account = userField.getText();
        String password = passwordField.getText();
        if (account.equals("")) {
            HandlerRegistry.showToast(this, getString(R.string.alert_noaccount));
        } else if (password.equals("")) {
            HandlerRegistry.showToast(this, "请输入密码或验证码");
        } else {
            LoginRequest request = new LoginRequest();
            request.setAccount(account);
            // The field is always sent as the MD5 hex of its bytes. When an SMS code was obtained,
            // the raw text also goes as the SMS code with its id, so one field serves as either
            // password or code.
            request.setPassword(FormatUtil.md5Hex(password.getBytes()));

            if (null != smsCodeInfo) {
                request.setSmsCode(password);
                request.setSmsId(smsCodeInfo.getSmsId());
            }

            RequestHelper.postRequest(42, request, LocoStartActivity.this);
        }
    }

    public void anonymousLogin() {
        RequestHelper.getRequest(43, new AnonLoginRequest(), LocoStartActivity.this);
    }

    /**
     * Builds a third-party login of type qq, wx, wb or fb and sends it with code 44 only when both
     * sid and token are non-empty; otherwise nothing is sent and no message is shown.
     */
    public void thirdPartyLogin(String sType, String sid, String token) {
        Logger.debug(TAG, "thirdlogin, stype=" + sType + ", sid=" + sid);

        ThirdLoginRequest request = new ThirdLoginRequest();
        request.setType(sType);
        request.setSid(sid);
        request.setToken(token);

        if (StringUtil.isNotEmpty(sid) && StringUtil.isNotEmpty(token))
            RequestHelper.getRequest(44, request, LocoStartActivity.this);
    }

    /**
     * Outside taps do not close the dialog, and this activity is passed as its listener.
     */
    private void showResetPasswordDialog() {
        resetPasswordDialog = new ResetPasswordDialog(this);
        resetPasswordDialog.setCanceledOnTouchOutside(false);
        resetPasswordDialog.show();
        resetPasswordDialog.setListener(this);
    }

    private void showRegisterDialog() {
        registerDialog = new RegisterDialog(this);
        registerDialog.setCanceledOnTouchOutside(false);
        registerDialog.show();
        registerDialog.setListener(this);
    }

    @Override
    public void onItemEvent(int code) {
        if (loadingDialog != null)
            loadingDialog.show();
    }

    @Override
    public void onItemEvent(int code, Object item, Object args) {
        if (loadingDialog != null)
            loadingDialog.dismiss();

        boolean isNewUser = false;

        switch (code) {
            // register
            case 45:
                isNewUser = true;
            // login, anonymous login, third-party login
            case 42:
            case 44:
            case 43: {
                User user = (User) item;
                if (!user.isError()) {
                    AppPreferences.setToken(this, user.getToken());
                    AppPreferences.setUserId(this, user.getUserId());

                    // Account type 1 is stored for anonymous login and 2 for third-party login,
                    // where the server decides isNewUser; 0 is stored for password login and
                    // registration.
                    if (code == 43) {
                        AppPreferences.setAccountType(this, 1);
                    } else if (code == 44){
                        isNewUser = user.isNewUser();
                        AppPreferences.setAccountType(this, 2);
                    } else {
                        AppPreferences.setAccountType(this, 0);
                    }

                    // An empty session id leaves any previously stored one in place.
                    if (StringUtil.isNotEmpty(user.getSessionId())) {
                        AppPreferences.setSessionId(this, user.getSessionId());
                    }

                    RemoteServer.getInstance().buildCommonParams();

                    // Handled by case 4286 of the handler built in onCreate, with isNewUser as the
                    // message object.
                    HandlerRegistry.broadcast(4286, isNewUser);
                }else {
                    // Error 1 means the account exists when registering and loginerr1 otherwise.
                    // For registration, 2 means too frequent, 3, 4 and 5 mean a bad code, then the
                    // server message if any, else regerr2. Other login errors get loginerr.
                    if (1 == user.getErrorCode() ) {
                        if (code == 45) {
                            HandlerRegistry.showToast(this, getString(R.string.regerr_exists));
                        }else {
                            HandlerRegistry.showToast(this, getString(R.string.loginerr1));
                        }
                    } else {
                        if (code == 45) {
                            if(2 == user.getErrorCode()) {
                                HandlerRegistry.showToast(application, getString(R.string.regerr_frequently));
                            } else if(3 == user.getErrorCode() || 4 == user.getErrorCode() || 5 == user.getErrorCode()) {
                                HandlerRegistry.showToast(application, getString(R.string.codeerror));
                            } else if(StringUtil.isNotEmpty(user.getErrorMessage())) {
                                HandlerRegistry.showToast(application, user.getErrorMessage());
                            }else{
                                HandlerRegistry.showToast(application, getString(R.string.regerr2));
                            }
                        }
                        else {
                            HandlerRegistry.showToast(this, getString(R.string.loginerr));
                        }
                    }
                }
            }
            break;
            // password reset
            case 46: {
                JsonModel result = (JsonModel) item;
                // Success toasts and closes the reset dialog. Errors 2 and 3 show the code error,
                // 4 shows the password error, and others show the server message.
                if (!result.isError()) {
                    HandlerRegistry.showToast(this, getString(R.string.pwdreset_success));

                    if (null != resetPasswordDialog)
                        resetPasswordDialog.dismiss();
                } else {
                    if (2 == result.getErrorCode() || 3 == result.getErrorCode())
                        HandlerRegistry.showToast(application, getString(R.string.codeerror));
                    else if(4 == result.getErrorCode()) {
                        HandlerRegistry.showToast(application, getString(R.string.passworderror));
                    } else {
                        HandlerRegistry.showToast(this, result.getErrorMessage());
                    }
                }
            }
            break;
            // SMS code request
            case 48: {
                // The result is kept for login() only without an error. An error is toasted and
                // ends the cooldown, so a new code can be requested.
                smsCodeInfo = (SmsIdResult) item;

                if (smsCodeInfo.isError()) {
                    HandlerRegistry.showToast(this, smsCodeInfo.getErrorMessage());
                    smsCodeInfo = null;
                    if (null != countdownTimer) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    countdownTask = null;
                    countdownSeconds = 0;
                    phoneLoginView.setText(R.string.requestcode);
                }
            }
            break;
        }
    }

    @Override
    public void onItemEvent(int code, Object item) {
        if (loadingDialog != null)
            loadingDialog.dismiss();

        HandlerRegistry.showToast(this, getString(R.string.neterror));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult, requestCode="
                + requestCode + ", resultCode=" + resultCode + ", data=" + data);

        // QQ login request code
        if (11101 == requestCode) {
            // QQ results go to the QQ listener, and all other results go to the Facebook manager
            // once it exists.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        } else {
            if (null != facebookCallbackManager)
                facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // A Weibo handler, once created, is handed every result, including the QQ one.
        if (null != ssoHandler) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // For example, a press at 0 s shows the toast, a press at 1.5 s exits, and a press at 2.5
        // s would only show the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(application, getString(R.string.exit_words), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            exitPending = true;
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the handler registered in onCreate, so later login broadcasts no longer reach
        // this finished screen.
        HandlerRegistry.unregister(this.hashCode());

        if (exitPending)
            application.onTerminate();

        if (null != registerDialog)
            registerDialog.dismiss();

        if (null != resetPasswordDialog)
            resetPasswordDialog.dismiss();

        // Stops a running SMS countdown so the timer thread does not keep posting to views of a
        // destroyed screen.
        if (null != countdownTimer) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        System.gc();
    }

}
