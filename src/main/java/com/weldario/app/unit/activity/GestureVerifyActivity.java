package com.weldario.app.unit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weldario.app.diary.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.mark.model.manager.UserManager;

/**
 * The gesture lock: the app opens only after the stored gesture is given. A right one resets
 * the error count and closes the lock; a wrong one adds to the count. Back leaves the app
 * locked.
 */
public class GestureVerifyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gesture_verify);
        final EditText et_gesture = (EditText) findViewById(R.id.et_gesture);
        final TextView tv_gesture_tip = (TextView) findViewById(R.id.tv_gesture_tip);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_gesture.getText().toString().equals(UserManager.getGesture())) {
                    UserManager.setGestureError(0);
                    YinjiApplication.isGesture = false;
                    finish();
                } else {
                    UserManager.setGestureError(UserManager.getGestureError() + 1);
                    tv_gesture_tip.setText(R.string.gesture_wrong);
                    et_gesture.setText("");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
