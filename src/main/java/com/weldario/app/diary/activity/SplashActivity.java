/*
 * Runs the launch screen. On first start the user must accept a service and privacy notice; the
 * screen then checks runtime permissions and finally asks SplashController to fetch the splash ad
 * into the container and skip view. onCreate wires the views, then reads the stored
 * SP_IS_SHOW_PRIVACY_POLICY flag to pick the first step, and accepting the notice clears that flag
 * and moves on to checkPermission. The permission step records in SP_SAVE_SHOW_PERMISSION that the
 * system prompt was shown once, so a later start with permissions still missing shows an
 * explanation dialog instead of prompting again. All three dialogs share the one commonDialog
 * field.
 */
package com.weldario.app.diary.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.diary.AppApplication;
import com.weldario.app.diary.R;
import com.weldario.app.diary.controller.SplashController;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.app.unit.util.CommonDialog;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseFragmentActivity implements View.OnClickListener {

    public ImageView boot_pic;

    public ImageView iv_logo_tag_ad;

    /**
     * Created in onCreate and added to the inherited otherControllers list; every path that ends
     * in an ad request goes through it.
     */
    private SplashController splashController;

    public ViewGroup container;

    public TextView skipView;

    /**
     * Holds whichever of the three dialogs was built last; each show method overwrites it and
     * dismissCommonDialog clears it.
     */
    private CommonDialog commonDialog;

    public ImageView logo_app_store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch into a task that already has a root just closes this instance, so the splash
        // flow and its dialogs run only when this activity is the task root.
        if (!isTaskRoot()) {// 判断当前activity是不是所在任务栈的根
            finish();
            return;
        }
        setContentView(R.layout.act_splash);
        initView();
        splashController = new SplashController(this);
        otherControllers.add(splashController);
        // initAd must run before either branch below, because the task posted by checkPermission
        // reads skipView and container.
        initAd();
        //展示协议框
        boolean isShow = CommUtils.getPreferenceBoolean("SP_IS_SHOW_PRIVACY_POLICY", true);
        // The flag defaults to true, so a fresh install shows the notice; only tapping the accept
        // button stores false.
        if (isShow) {
            showAgreeDialog(this);
        } else {
            checkPermission();
        }
    }

    private void initView() {
        boot_pic = (ImageView) findViewById(R.id.boot_pic);
        iv_logo_tag_ad = (ImageView) findViewById(R.id.iv_logo_tag_ad);
        logo_app_store = (ImageView) findViewById(R.id.logo_app_store);
    }

    private String getADAppid() {
        return AppApplication.getADAppID();
    }

    private String getPosId() {
        return AppApplication.getADSplashPosID();
    }

    public void initAd() {
        container = (ViewGroup) this.findViewById(R.id.splash_container);
        skipView = (TextView) findViewById(R.id.skip_view);
        // A missing extra counts as true, so the store logo stays visible unless a caller passes
        // need_logo as false.
        if(!getIntent().getBooleanExtra("need_logo", true)) {
            logo_app_store.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void checkPermission() {
        // Posting to skipView defers the check to a later turn of the main thread's message loop,
        // instead of running it inside onCreate or inside a dialog click handler.
        skipView.post(new Runnable() {
            @Override
            public void run() {
                // Runtime permissions exist only from Android 6.0 (M). Older versions fetch the ad
                // directly and pass 3000 as the last argument, while the granted path on newer
                // versions passes 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean isSavePermission = CommUtils.getPreferenceBoolean("SP_SAVE_SHOW_PERMISSION", false);
                    checkAndRequestPermission(isSavePermission);
                } else {
                    splashController.fetchSplashAD(container, skipView, getADAppid(), getPosId(), 3000);
                }
            }
        });
    }

    /**
     * Collects the phone-state and storage permissions that are not yet granted. With none missing
     * it fetches the ad. Otherwise isSavePermission decides between showing the explanation dialog
     * and sending the system request, and sending it is saved to preferences so the next start
     * takes the dialog path. For example, on a first run with only storage denied, the list holds
     * one entry, the flag is false, the request goes out with code 1024 and the flag is saved as
     * true.
     */
    private void checkAndRequestPermission(boolean isSavePermission) {
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (lackedPermission.size() == 0) {
            splashController.fetchSplashAD(container, skipView, getADAppid(), getPosId(), 0);
        } else {
            if (isSavePermission) {
                showNoAgreePermissionDialog(this);
            } else {
                String[] requestPermissions = new String[lackedPermission.size()];
                lackedPermission.toArray(requestPermissions);
                // 请求权限
                requestPermissions(requestPermissions, 1024);
                CommUtils.savePreference("SP_SAVE_SHOW_PERMISSION", true);
            }
        }
    }

    /**
     * Returns false at the first denied entry; an empty array counts as all granted.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //权限请求的回调
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            splashController.fetchSplashAD(container, skipView, getADAppid(), getPosId(), 0);
        } else {
            showNoAgreePermissionDialog(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start/end and the session calls are paired across onResume and onPause under the
        // same page name, SplashScreen.
        MobclickAgent.onPageStart("SplashScreen");
        MobclickAgent.onResume(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }

    /**
     * This empty override means whatever the base class does here is skipped on the splash screen.
     */
    @Override
    public void checkLinkCollection() {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        boot_pic = null;
        getMainHandler().removeCallbacksAndMessages(null);// 删除消息链表, 否则activity无法释放导致内存泄露
    }

    @Override
    public void onClick(View view) {
        onViewClick(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {// 不允许点击返回键。首页、返回按钮，都不能响应当前页面的操作
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the notice dialog with two tappable links into WebViewActivity, each page URL formed
     * from the H5_BASE_URL string plus a path. Decline dismisses it and opens showNoAgreeDialog.
     * Accept stores SP_IS_SHOW_PRIVACY_POLICY as false and continues with checkPermission.
     */
    public void showAgreeDialog(final Activity activity) {
        commonDialog = new CommonDialog(activity, R.style.ActionDialogStyle);
        commonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        commonDialog.setTouchOutside(false);
        commonDialog.setCanceled(false);//是否可以点击返回取消弹框
        commonDialog.showDialog(R.layout.dialog_agree_enter);

        TextView tvBack = (TextView) commonDialog.findViewById(R.id.tv_back);
        TextView tvOk = (TextView) commonDialog.findViewById(R.id.tv_ok);
        TextView tv_agree_content = (TextView) commonDialog.findViewById(R.id.tv_agree_content);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("请你务必审慎阅读、充分理解《服务协议》和《隐私政策》，包括但不限于:为了向你提供及时通讯、内容分享等服务，我们需要收集你的设备信息、操作日志等个人信息。你可以在设置中查看、变更、删除个人信息并管理你的授权。\n你可阅读《服务协议》和《隐私政策》了解详细信息。如你同意，请点击同意开始接受我们的服务。");

        ClickableSpan serviceSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                intent.putExtra("dataUrl", getResources().getString(R.string.H5_BASE_URL) + "useragreement/index.html");
                intent.putExtra("dataTitle", getResources().getString(R.string.title_service_terms));
                startActivity(intent);
            }

            //update the textpaint
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);// set font color
                ds.setUnderlineText(false);// remove bottom line
            }
        };

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                intent.putExtra("dataUrl", getResources().getString(R.string.H5_BASE_URL) + "htmlfile/diaryuseragreement/index.html");
                intent.putExtra("dataTitle", getResources().getString(R.string.title_privacy_policy));
                startActivity(intent);
            }

            //update the textpaint
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);// set font color
                ds.setUnderlineText(false);// remove bottom line
            }
        };
        // The offsets are fixed character positions in the text appended above: 108 to 114 and 115
        // to 121, with exclusive ends, so each span covers six characters. Any edit to that text
        // must move these offsets and the colour spans below with it.
        spannableStringBuilder.setSpan(serviceSpan, 108, 114, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(privacySpan, 115, 121, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_agree_content.setText(spannableStringBuilder);
        // The colour spans are added after the first setText, so it is the second setText below
        // that shows them together with the click spans. setMovementMethod is what lets the
        // ClickableSpans receive taps.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#00C2FB")), 108, 114, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#00C2FB")), 115, 121, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_agree_content.setMovementMethod(LinkMovementMethod.getInstance());
        tv_agree_content.setText(spannableStringBuilder);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCommonDialog();
                showNoAgreeDialog(SplashActivity.this);
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCommonDialog();
                CommUtils.savePreference("SP_IS_SHOW_PRIVACY_POLICY", false);
                checkPermission();
            }
        });
        // The dismiss listener is empty, so dismissing does nothing extra; the buttons drive the
        // next step.
        commonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Only a showing dialog is dismissed and the field cleared; a dialog that is already hidden
     * keeps its reference until a show method replaces it.
     */
    private void dismissCommonDialog() {
        if (commonDialog != null && commonDialog.isShowing()) {
            commonDialog.dismiss();
            commonDialog = null;
        }
    }

    /**
     * Shown after the notice is declined. Back finishes the activity and ok returns to the notice
     * dialog, so the user moves between the two until they accept or leave.
     */
    public void showNoAgreeDialog(final Activity activity) {
        commonDialog = new CommonDialog(activity, R.style.ActionDialogStyle);
        commonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        commonDialog.setTouchOutside(false);
        commonDialog.setCanceled(false);//是否可以点击返回取消弹框
        commonDialog.showDialog(R.layout.dialog_no_agree_tip);

        TextView tvBack = (TextView) commonDialog.findViewById(R.id.tv_back);
        TextView tvOk = (TextView) commonDialog.findViewById(R.id.tv_ok);

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCommonDialog();
                finish();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCommonDialog();
                showAgreeDialog(SplashActivity.this);
            }
        });
    }

    /**
     * Shown when a permission is missing or denied. Ok calls checkAndRequestPermission(false), so
     * the system request is sent again even though SP_SAVE_SHOW_PERMISSION is already true; back
     * finishes the activity.
     */
    public void showNoAgreePermissionDialog(final Activity activity) {
        commonDialog = new CommonDialog(activity, R.style.ActionDialogStyle);
        commonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        commonDialog.setTouchOutside(false);
        commonDialog.setCanceled(false);//是否可以点击返回取消弹框
        commonDialog.showDialog(R.layout.dialog_no_agree_permission_tip);

        TextView tvBack = (TextView) commonDialog.findViewById(R.id.tv_back);
        TextView tvOk = (TextView) commonDialog.findViewById(R.id.tv_ok);

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCommonDialog();
                finish();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCommonDialog();
                checkAndRequestPermission(false);
            }
        });
    }

}
