/*
 * Runs a phone-number sign-in screen: the user asks for a verification code, then signs in with
 * the number and that code. Both requests go through LoginActivityService, which reports back
 * through Finished. Finished turns each result into a Message for handler, so replies and view
 * changes are handled on the thread that created the activity. A Timer also posts a message every
 * second to count down the code button, using the shared minute, second, timer and timerTask
 * fields. loadingDialog is created by the login click and cancelled by the handler when a login
 * reply or failure arrives.
 */
package com.quameto.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quameto.local.Constant;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.quameto.utils.LoadingDialog;
import com.welretia.activity.common.ServiceListener;
import com.welretia.activity.service.LoginActivityService;
import com.welretia.function.FUtils;
import com.welretia.http.service.HttpReturnData;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity implements View.OnClickListener, ServiceListener {

    /**
     * Code-request button; it is disabled while the countdown runs and also serves as the
     * countdown label.
     */
    private TextView tv_get_yanZhengMa = null;
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Countdown state, changed only by the handler's case 0 and reset by a code-request click to 0
     * minutes and 60 seconds.
     */
    private int minute = 0;
    private int second = 60;
    /**
     * Created on each login click and cancelled by the handler; it stays null until the first
     * login click.
     */
    private Dialog loadingDialog = null;

    /**
     * Receives both service results from Finished and timer ticks. Timer runs its task on its own
     * thread, so sending ticks through this Handler keeps the TextView updates on the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 10://获取验证码

                    // Code-request reply: a toast shows when RT is not "1" or the body is missing.
                    // A successful reply changes nothing here, because the countdown already
                    // started at the click.
                    HttpReturnData returnDataYZM = (HttpReturnData) msg.obj;
                    if (returnDataYZM != null) {
                        JSONObject jsonObj = returnDataYZM.Data;
                        System.out.println("获取验证码：" + jsonObj);
                        if (jsonObj != null) {
                            try {
                                // getString throws JSONException when RT is absent; that case is
                                // written to the local error table and not shown to the user.
                                String rt = jsonObj.getString("RT");
                                if (!"1".equals(rt)) {
                                    Toast.makeText(getApplicationContext(), "获取失败！", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                new ErrorMsgDataBaseCase().insertErrorTable(getApplicationContext(),
                                        "LoginActivity/handler/case10", e + "");
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "获取失败！", Toast.LENGTH_LONG).show();
                        }
                    }

                // Case 10 ends without a break, so its message also reaches this block. With what
                // 10 it matches neither test below unless LoginActivityService.ReturnCodeLogin
                // equals 10, and it then reaches the break.
                case 1:
                case 11://登录
                    if (msg.what == LoginActivityService.ReturnCodeLogin) {
                        HttpReturnData returnData = (HttpReturnData) msg.obj;
                        if (returnData != null) {
                            JSONObject jsonObj = returnData.Data;
                            if (jsonObj != null) {
                                try {
                                    // RT and RS must both be present even on success, or getString
                                    // throws and the catch only closes the dialog. optString
                                    // returns "" when M13 is missing.
                                    String rt = jsonObj.getString("RT");
                                    String rs = jsonObj.getString("RS");
                                    String name = jsonObj.optString("M13");
                                    // RT "1" is success and "0" shows the server's RS text; any
                                    // other RT only closes the dialog.
                                    if ("1".equals(rt)) {
                                        System.out.println("登录信息：" + returnData.Data.toString());
                                        Toast.makeText(getApplicationContext(), "登录成功！", Toast.LENGTH_LONG).show();
                                        //跳转页面
                                        if (!"".equals(name)) {
                                            StartMyPage();
                                        } else {//进入司机信息录入界面
                                            Intent intent = new Intent();
                                            intent.setClass(LoginActivity.this, SettingDriverInfoActivity.class);
                                            startActivity(intent);
                                            LoginActivity.this.finish();
                                        }
                                    } else if ("0".equals(rt)) {
                                        Toast.makeText(getApplicationContext(), rs, Toast.LENGTH_LONG).show();
                                    }
                                    loadingDialog.cancel();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    loadingDialog.cancel();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "登录失败！", Toast.LENGTH_LONG).show();
                                loadingDialog.cancel();
                            }
                        }
                    } else if (msg.what == 1) {
                        // Finished sets what 1 for every failed request, so this branch handles
                        // failures of both the code and the login request; msg.obj is whatever the
                        // service passed, logged as text.
                        Object p_Parameter = msg.obj;
                        System.out.println("登录错误：" + p_Parameter.toString());
                        // A failed code request also arrives here, before any login made the dialog.
                        if (loadingDialog != null) {
                            loadingDialog.cancel();
                        }
                        new ErrorMsgDataBaseCase().insertErrorTable(getApplicationContext(),
                                "LoginActivity/handler/case11", p_Parameter.toString());
                    }
                    break;
                // One tick per second from the timer. Example: a click sets 0:60, and the first
                // tick, which runs at once, shows 59. The 60th tick shows 0, and the 61st restores
                // the label, makes it clickable and stops the timer, about 60 seconds after the
                // click.
                case 0://跟新倒计时的值
                    if (minute == 0) {
                        if (second == 0) {
                            tv_get_yanZhengMa.setText("获取验证码");
                            tv_get_yanZhengMa.setClickable(true);
                            // Cancelling the Timer drops its scheduled task and ends its thread. A
                            // cancelled Timer cannot schedule again, so both fields are cleared
                            // and the next click builds fresh ones.
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            if (timerTask != null) {
                                timerTask = null;
                            }
                        } else {
                            second--;
                            if (second < 10) {
                                tv_get_yanZhengMa.setText(second + " 秒");
                            } else {
                                tv_get_yanZhengMa.setText(second + " 秒");
                            }
                        }
                    } else {
                        // With minutes left, a zero second count borrows a minute, so 1:00 becomes
                        // 0:59. The label shows only the seconds in every branch.
                        if (second == 0) {
                            second = 59;
                            minute--;
                            if (minute < 10) {
                                tv_get_yanZhengMa.setText(second + " 秒");
                            } else {
                                tv_get_yanZhengMa.setText(second + " 秒");
                            }
                        } else {
                            second--;
                            if (second < 10) {
                                if (minute < 10) {
                                    tv_get_yanZhengMa.setText(second + " 秒");
                                } else {
                                    tv_get_yanZhengMa.setText(second + " 秒");
                                }
                            } else {
                                if (minute < 10) {
                                    tv_get_yanZhengMa.setText(second + " 秒");
                                } else {
                                    tv_get_yanZhengMa.setText(second + " 秒");
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because a window feature cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.activity_login);
        // If a view is missing, the resulting exception is recorded in the local error table, and
        // the views after it get no click listener.
        try {
            tv_get_yanZhengMa = (TextView) findViewById(R.id.tv_get_yanZhengMa);
            TextView tv_login = (TextView) findViewById(R.id.tv_login);
            LinearLayout btn_login_back = (LinearLayout) findViewById(R.id.ll_login_back);
            tv_get_yanZhengMa.setOnClickListener(this);
            tv_login.setOnClickListener(this);
            btn_login_back.setOnClickListener(this);
        } catch (Exception e) {
            new ErrorMsgDataBaseCase()
                    .insertErrorTable(getApplicationContext(), "LoginActivity/onCreate", e + "");
        }
    }

    @Override
    public void onClick(View v) {
        // Looked up on every click; the phone field is read by both the code and the login branch.
        EditText edt_phone_number = (EditText) findViewById(R.id.edt_phone_number);
        switch (v.getId()) {
            case R.id.ll_login_back:
                finish();
                break;
            case R.id.tv_get_yanZhengMa://获取验证码
                String phoneNumber = edt_phone_number.getText().toString();
                // A number is accepted only when it is exactly 11 characters long; empty input
                // gets its own prompt.
                if ("".equals(phoneNumber)) {
                    Toast.makeText(getApplicationContext(), "请输入您的手机号！", Toast.LENGTH_LONG).show();
                } else if (phoneNumber.length() != 11) {
                    Toast.makeText(getApplicationContext(), "手机号码位数不正确！", Toast.LENGTH_LONG).show();
                } else {
                    // Without a connection nothing is sent and the countdown does not start.
                    boolean isNetWork = FUtils.IsNetWorkConnected(LoginActivity.this);
                    if (isNetWork) {
                        LoginActivityService service = new LoginActivityService();
                        service.GetYanZhengMaFunction(this, Constant.ConstSoftVersion,
                                "https://wx.cargo.example/api/Weixin/Api/loadbefore",
                                Constant.IsOffLine, Constant.ConstFolderPath, phoneNumber);
                        // The button is disabled first so that a second tap cannot start another
                        // request and Timer during this countdown. The countdown starts without
                        // waiting for the reply.
                        tv_get_yanZhengMa.setClickable(false);
                        minute = 0;
                        second = 60;
                        tv_get_yanZhengMa.setText(second + " 秒");
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = 0;
                                handler.sendMessage(msg);
                            }
                        };
                        timer = new Timer();
                        // Delay 0 and period 1000 ms: the first tick comes at once, then one per
                        // second.
                        timer.schedule(timerTask, 0, 1000);
                    } else {
                        Toast.makeText(LoginActivity.this, "没有网络连接！", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.tv_login://登录
                String phoneNumber1 = edt_phone_number.getText().toString();
                EditText edt_yanZhengMa = (EditText) findViewById(R.id.edt_yanZhengMa);
                String yanZhengMa = edt_yanZhengMa.getText().toString();//验证码
                if ("".equals(phoneNumber1)) {
                    Toast.makeText(getApplicationContext(), "请输入手机号！", Toast.LENGTH_LONG).show();
                } else if (phoneNumber1.length() != 11) {
                    Toast.makeText(getApplicationContext(), "手机号位数不正确！", Toast.LENGTH_LONG).show();
                } else if (yanZhengMa.length() == 0) {
                    Toast.makeText(getApplicationContext(), "请输入验证码！", Toast.LENGTH_LONG).show();
                } else {
                    boolean isNetWork = FUtils.IsNetWorkConnected(LoginActivity.this);
                    if (isNetWork) {
                        // The dialog is created before the request so that the handler has one to
                        // cancel when the reply arrives.
                        loadingDialog = LoadingDialog.createLoadingDialog(this, "正在登录...");
                        LoginActivityService service = new LoginActivityService();
                        service.LoginFunction(this, Constant.ConstSoftVersion, Constant.ConstDataBaseFile,
                                "https://wx.cargo.example/api/Weixin/Api/loadbefore",
                                Constant.IsOffLine, Constant.ConstFolderPath, phoneNumber1, yanZhengMa);
                    } else {
                        Toast.makeText(LoginActivity.this, "没有网络连接！", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * 相关网络请求成功或者失败后的返回函数
     */
    public void Finished(int p_nID, Object p_Parameter, boolean p_bReturnFlag) {
        // A false flag replaces the request id with 1, so the handler's failure branch receives
        // every failed request whichever it was. On success the id selects the handler case.
        Message msg = new Message();
        if (p_bReturnFlag == false) {
            msg.what = 1;
        } else {
            msg.what = p_nID;
        }
        msg.obj = p_Parameter;
        handler.sendMessage(msg);
    }

    /**
     * 登录成功，跳转首页
     */
    private void StartMyPage() {
        // The empty Bundle adds no extras; finishing afterwards removes the login screen from the
        // back stack.
        Intent intent = new Intent();
        intent.setClass(this, HomePageActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivity(intent);
        LoginActivity.this.finish();
    }

}
