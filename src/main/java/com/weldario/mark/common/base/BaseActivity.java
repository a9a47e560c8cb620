package com.weldario.mark.common.base;

/**
 * Base of the activities whose controllers read currAct; it shares the controller list and main
 * handler of BaseFragmentActivity.
 */
public class BaseActivity extends BaseFragmentActivity {
}
