package com.weldario.app.unit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.weldario.app.diary.R;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.UserManager;

/**
 * The user's account: the account's name, or "not logged in" for the device user.
 */
public class AccountActivity extends Activity {
    /**
     * The home page's activity, set by the home page before it opens this page.
     */
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_account);
        UserInfo user = UserManager.getInstance().getUserInfo();
        TextView name = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        name.setPadding(padding, padding, padding, padding);
        name.setTextSize(18);
        if (user == null || UserManager.getInstance().isDidUser()) {
            name.setText(R.string.home_page_not_login);
        } else {
            name.setText(TextUtils.isEmpty(user.nickname) ? user.loginname : user.nickname);
        }
        setContentView(name);
    }
}
