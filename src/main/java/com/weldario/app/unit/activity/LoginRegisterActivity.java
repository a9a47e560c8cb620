package com.weldario.app.unit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.weldario.app.diary.R;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.UserManager;

/**
 * Logs in or registers with a login name and password, makes that user the current one and
 * opens the home page (the MAIN action). A failure shows the server's message.
 */
public class LoginRegisterActivity extends Activity implements View.OnClickListener {

    private EditText et_login_name;

    private EditText et_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login_register);
        et_login_name = (EditText) findViewById(R.id.et_login_name);
        et_password = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        final UserInfo user = new UserInfo();
        user.loginname = et_login_name.getText().toString();
        user.password = et_password.getText().toString();
        final boolean isRegister = view.getId() == R.id.btn_register;
        // Both calls answer on a background thread; the page goes on on the main thread.
        ICallBack callBack = new ICallBack() {
            @Override
            public void onSuccess(Object... objects) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The row the call stored for user.userid becomes the current user; a
                        // pending account update is done with this login: the old login-name
                        // store, when there is one, is imported into it. A failed import keeps
                        // the page, and the next login imports again.
                        if (UserManager.isNeedUpdateUserInfo(user)) {
                            if (!UserManager.getInstance().swapUserToUserId(user)) {
                                ToastUtil.makeText(LoginRegisterActivity.this, getString(R.string.login_import_failed));
                                return;
                            }
                        } else {
                            UserManager.getInstance().swapUser(user.userid, isRegister);
                        }
                        UserManager.getInstance().expireNeedUpdateUserInfo();
                        startActivity(new Intent("com.weldario.app.diary.MAIN").setPackage(getPackageName()));
                        finish();
                    }
                });
            }

            @Override
            public void onFailed(final Object... objects) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The server's message is in user.errorMsg; without it, the message given.
                        ToastUtil.makeText(LoginRegisterActivity.this,
                                user.errorMsg != null ? user.errorMsg : String.valueOf(objects[0]));
                    }
                });
            }
        };
        if (isRegister) {
            UserManager.registerUser(user, callBack);
        } else {
            UserManager.login(user, callBack);
        }
    }
}
