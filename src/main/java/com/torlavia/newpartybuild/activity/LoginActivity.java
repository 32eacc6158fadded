/*
 * Handles sign-in. It prefills the form from stored preferences, asks for storage, phone and
 * camera permissions, and then either goes straight to MainActivity when auto-login is stored or
 * posts the form to the login endpoint. The chosen tenant is carried as the tag of tvTenantCode
 * ("bjsf" or "bjls"); initView sets it, the code1/code2 picks in click change it, and login reads
 * it. A successful reply is written to SPUtils by saveLoginInfo and saveInfo, and the stored
 * IS_AUTO_LOGIN, USER_CODE and PASSWORD values are what initView and initData read on the next
 * launch. Both routes into MainActivity forward the incoming jsData extra.
 */
package com.torlavia.newpartybuild.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.CrashUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.torlavia.newpartybuild.R;
import com.torlavia.newpartybuild.base.BaseActivity;
import com.torlavia.newpartybuild.base.Constant;
import com.torlavia.newpartybuild.net.NetUrl;
import com.torlavia.newpartybuild.net.callback.StringDialogCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.android.tpush.XGPushManager;

import java.util.Date;
import java.util.List;

public class LoginActivity extends BaseActivity{

    @BindView(R.id.et_username)
    EditText tvUsername;

    @BindView(R.id.et_password)
    EditText tvPassword;

    @BindView(R.id.tenant_code)
    TextView tvTenantCode;
    @BindView(R.id.codeLl)
    LinearLayout codeLl;
    @BindView(R.id.code1)
    TextView code1;
    @BindView(R.id.code2)
    TextView code2;

    @BindView(R.id.choose)
    ImageView choose;

    /**
     * login fills these from the form and initData also sets the first two; requestHttp and
     * saveLoginInfo then reuse them, so they hold the last values read.
     */
    private String username,password,tenantCode;
    /**
     * Passed through unchanged to MainActivity on either route, and added only when non-empty.
     */
    private String jsData;
    /**
     * When this equals "reLogin", initData skips auto-login and the form stays on screen.
     */
    private String flag;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        // The stored USER_CODE and PASSWORD shown here are also what initData checks before
        // auto-login.
        tvUsername.setText(SPUtils.getInstance().getString("USER_CODE"));
        tvPassword.setText(SPUtils.getInstance().getString("PASSWORD"));
        // A missing key defaults to "bjsf", and any other unknown value also falls back to the
        // "bjsf" entry, so the tag always holds one of the two codes.
        String tenantCodeSave = SPUtils.getInstance().getString("TENANT_CODE","bjsf");
        if ("bjsf".equals(tenantCodeSave)){
            tvTenantCode.setTag("bjsf");
            tvTenantCode.setText("京司智慧党建");
        }else if ("bjls".equals(tenantCodeSave)){
            tvTenantCode.setTag("bjls");
            tvTenantCode.setText("北京律师党建");
        }else {
            tvTenantCode.setTag("bjsf");
            tvTenantCode.setText("京司智慧党建");
        }
        jsData = getIntent().getStringExtra("jsData");
        flag = getIntent().getStringExtra("flag");
        // The rationale listener calls again(true), so the request is repeated whenever a
        // rationale would be shown.
        PermissionUtils.permission(PermissionConstants.STORAGE,PermissionConstants.PHONE,PermissionConstants.CAMERA)
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(UtilsTransActivity activity, ShouldRequest shouldRequest) {
                        shouldRequest.again(true);
                    }
                }).callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        // Crash logging starts only once external-storage write access is actually
                        // held; otherwise the grant callback does nothing.
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        CrashUtils.init();
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        // A denial only shows a warning and does not block the login form.
                        ToastUtils.showLong("权限拒绝会导致程序异常");
                    }
                }).request();
    }

    @Override
    protected void initData() {
        boolean isAutoLogin = SPUtils.getInstance().getBoolean("IS_AUTO_LOGIN");
        // Auto-login makes no network call. It needs the stored flag, no "reLogin" flag and
        // non-empty prefilled fields. For example, with IS_AUTO_LOGIN true, flag null and fields
        // "a"/"b", MainActivity opens with isUpdate true and this activity finishes.
        if (isAutoLogin && !"reLogin".equals(flag)) {
            username = tvUsername.getText().toString();
            password = tvPassword.getText().toString();
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                // Empty stored credentials leave the form on screen for a manual login.
                return;
            }
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("isUpdate", true);
            if (!TextUtils.isEmpty(jsData)) {
                intent.putExtra("jsData", jsData);
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * One handler serves the login button, the dropdown toggle and the two tenant choices; the
     * generated binding routes the clicks here.
     */
    @OnClick({R.id.tv_login,R.id.choose,R.id.code1,R.id.code2})
    public void click(View view){
        switch (view.getId()){
            case R.id.tv_login:
                login();
                break;
            case R.id.choose:{
                // The arrow image follows the open or closed state of the tenant list.
                if (codeLl.getVisibility() == View.VISIBLE){
                    choose.setImageResource(R.drawable.drop_down);
                    codeLl.setVisibility(View.GONE);
                }else {
                    choose.setImageResource(R.drawable.drop_up);
                    codeLl.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.code1:{
                choose.setImageResource(R.drawable.drop_down);
                codeLl.setVisibility(View.GONE);
                tvTenantCode.setText(code1.getText());
                tvTenantCode.setTag("bjsf");
                // Picking a tenant clears both fields, so prefilled credentials are not sent under
                // the new tenant code.
                tvUsername.setText("");
                tvPassword.setText("");
                break;
            }
            case R.id.code2:{
                choose.setImageResource(R.drawable.drop_down);
                codeLl.setVisibility(View.GONE);
                tvTenantCode.setText(code2.getText());
                tvTenantCode.setTag("bjls");
                tvUsername.setText("");
                tvPassword.setText("");
                break;
            }
            default:break;
        }

    }

    private void login(){
        username = tvUsername.getText().toString();
        password = tvPassword.getText().toString();
        // The code sent is the view's tag, not its displayed text.
        tenantCode = (String) tvTenantCode.getTag();
        // The username is checked first, so only the first empty field is reported.
        if (TextUtils.isEmpty(username)) {
            ToastUtils.showShort(R.string.input_username);
            return;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(R.string.hint_meeting_pwd);
            return;
        }
        requestHttp();
    }

    private void requestHttp() {
        // Logs the request start time in milliseconds under the "net_time_s" tag.
        Log.i("net_time_s",""+new Date().getTime());
        // The request is tagged with this activity so onDestroy can cancel it through cancelTag.
        OkGo.<String>post(NetUrl.LOGIN)
                .tag(this)
                .params("userCode",username)
                .params("tenantCode",tenantCode)
                .params("passWord",password)
                .params("client","android")
                .execute(new StringDialogCallback(this){
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = JSONObject.parseObject(response.body());
                            // Status 1000 means success. getInteger returns an Integer, so a reply
                            // without "status", or a body that fails to parse, throws and ends in
                            // the login_error toast in the catch block.
                            if(1000 == jsonObject.getInteger("status")){
                                // Binds the push account to the typed username before the session
                                // is stored.
                                XGPushManager.bindAccount(LoginActivity.this, username);
                                JSONObject data = jsonObject.getJSONObject("data");
                                // The session is stored before MainActivity is started.
                                saveLoginInfo(data);
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                intent.putExtra("isUpdate", true);
                                if (!TextUtils.isEmpty(jsData)) {
                                    intent.putExtra("jsData", jsData);
                                }
                                startActivity(intent);
                                finish();
                            }else{
                                // Any other status shows the server's own message.
                                ToastUtils.showShort(jsonObject.getString("message"));
                            }
                        }catch (Exception e){
                            ToastUtils.showShort(R.string.login_error);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // HTTP 502 gets the maintenance message; every other error gets the
                        // generic retry message.
                        if(response.code() == 502){
                            ToastUtils.showShort("服务器维护中...");
                        }else{
                            ToastUtils.showShort("网络请求失败，请稍后重试");
                        }
                    }
                });
    }

    /**
     * Stores the form-side values (tenant display text, tenant code, typed password and username)
     * and then the server fields through saveInfo.
     */
    private void saveLoginInfo(JSONObject data) {
        SPUtils.getInstance().put("TENANT_CODE_NAME",tvTenantCode.getText().toString());
        SPUtils.getInstance().put("TENANT_CODE",tenantCode);
        SPUtils.getInstance().put("PASSWORD", password);
        SPUtils.getInstance().put("LOGIN_NAME", username);
        saveInfo(data);
    }

    /**
     * Writes each reply field under a fixed key and sets IS_AUTO_LOGIN to true, which turns on
     * initData's shortcut next time. The isAdmin comparison unboxes an Integer, so a reply without
     * isAdmin throws here. When called from onSuccess, that exception is caught there. A missing
     * messageCount is stored as 0.
     */
    public static void saveInfo(JSONObject data) {
        SPUtils.getInstance().put("USER_CODE", data.getString("userCode"));
        SPUtils.getInstance().put("USER_ID", data.getString("userId"));
        SPUtils.getInstance().put("USER_NAME", data.getString("userName"));
        SPUtils.getInstance().put("USER_PHONE", data.getString("phone"));
        SPUtils.getInstance().put("ORG_ID", data.getString("orgId"));
        SPUtils.getInstance().put("COMPANY_ID", data.getString("companyId"));
        SPUtils.getInstance().put("STATE", data.getString("state"));
        SPUtils.getInstance().put("IS_AUTO_LOGIN", true);
        SPUtils.getInstance().put("IS_ADMIN", data.getInteger("isAdmin") == 1);
        SPUtils.getInstance().put("AGO_ID", data.getString("agoId"));
        SPUtils.getInstance().put("djSessionId", data.getString("djSessionId"));
        SPUtils.getInstance().put("START_ATTACHMENT_ID", data.getString("startAttachmentId"));
        SPUtils.getInstance().put("TITLE_NAME", data.getString("titleName"));
        SPUtils.getInstance().put("messageCount",data.getIntValue("messageCount"));
        // A missing splashPic reads as false; when it is true, the splash download into BASE_PATH
        // + "splash/" is started.
        boolean splashPic = data.getBooleanValue("splashPic");
        SPUtils.getInstance().put("SPLASH_PIC", splashPic);
        if (splashPic) {
            WelcomeActivity.downloadSplashFile(Constant.BASE_PATH+"splash/");
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels in-flight requests tagged with this activity, so their callbacks do not run
        // after it is destroyed.
        OkGo.getInstance().cancelTag(this);
    }
}
