package com.weldario.mark.common.base;

import android.os.Message;
import android.view.View;

/**
 * Base of a page's controller. The activity is set before the subclass's field initializers run;
 * the constructor then calls initView, initData and initEventListener in that order.
 */
public abstract class BaseController implements View.OnClickListener {

    /** Set only when built from a BaseActivity. */
    protected BaseActivity currAct;

    /** Always set: the activity the controller was built from. */
    protected BaseFragmentActivity currFragAct;

    public BaseController(BaseActivity act) {
        this(act, act);
    }

    public BaseController(BaseFragmentActivity act) {
        this(null, act);
    }

    private BaseController(BaseActivity act, BaseFragmentActivity fragAct) {
        currAct = act;
        currFragAct = fragAct;
        initView();
        initData();
        initEventListener();
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEventListener();

    /**
     * Posts a message to the activity's main handler, which hands it to processMainHandleMessage.
     */
    public void sendMainHandlerMessage(int what, Object obj) {
        currFragAct.getMainHandler().obtainMessage(what, obj).sendToTarget();
    }

    public void processMainHandleMessage(Message msg) {
    }

    public void onViewClick(View view) {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
