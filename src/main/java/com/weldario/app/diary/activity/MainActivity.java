package com.weldario.app.diary.activity;

import android.os.Bundle;
import android.view.Window;

import com.weldario.app.diary.fragment.HomeFragment;
import com.weldario.mark.common.base.BaseFragmentActivity;

/**
 * The home page (action com.weldario.app.diary.MAIN): shows HomeFragment, which has its own top
 * bar.
 */
public class MainActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new HomeFragment()).commit();
        }
    }
}
