package com.weldario.app.diary.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.diary.R;
import com.weldario.app.diary.adapter.MyFragmentPagerAdapter;
import com.weldario.app.diary.view.springindicator.SpringIndicator;
import com.weldario.app.diary.view.springindicator.viewpager.ScrollerViewPager;
import com.weldario.app.note.activity.CalendarListViewActivity;
import com.weldario.app.note.activity.InfoTagActivity;
import com.weldario.app.note.activity.SearchActivity;
import com.weldario.app.note.activity.WallPagerActivity;
import com.weldario.app.note.activity.WebTemplateEditActivity;
import com.weldario.app.note.compoment.LoadThemeHelper;
import com.weldario.app.note.compoment.MainSyncTopAnimator;
import com.weldario.app.note.compoment.MainTopNoticeAnimator;
import com.weldario.app.note.fragment.MainFragment;
import com.weldario.app.note.fragment.MemoFragment;
import com.weldario.app.note.fragment.ShortCutFragment;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.AccountActivity;
import com.weldario.app.unit.activity.GestureVerifyActivity;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.app.unit.compoment.DoPullDataReceiver;
import com.weldario.app.unit.compoment.DoSyncDataReceiver;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.ShortcutHelper;
import com.weldario.app.unit.connection.DataCheckConnectionNote;
import com.weldario.app.unit.util.ValidatorUtil;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.HintManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.PushManager;
import com.weldario.mark.model.manager.TemplateManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.DataService;
import com.weldario.multiphoto.GlideImageLoader;
import com.weldario.multiphoto.imageview.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 登陆成功后的主页
 */
public class HomeFragment extends MainFragment implements View.OnClickListener, View.OnLongClickListener {
    private RelativeLayout main_user;//用户
    public TextView tv_tag_name;//标签名
    public ImageView multiple_actions;//快捷方式
    private TextView tv_main_sync_tip;//仅主页提示消息
    private ImageView iv_main_sync;//同步按钮
    private ImageView iv_main_bottle;//漂流瓶
    private ImageView iv_main_calendar;//日历
    private ImageView iv_main_search;//搜索
    private ImageView iv_main_tag;//标签
    private CircleImageView iv_user_head;//用户头像
    private ImageView iv_feedback_red_point;// 反馈通知红点
    private ImageView iv_notice_red_point;//通知+评星 消息
    private BubbleReceiver mBubbleReceiver;
    private SpringIndicator springIndicator;
    private ImageView iv_collect_guide;
    private NoticeAnimalReceiver noticeAnimalReceiver;
    private ScrollerViewPager viewPager;//ViewPager
    private MemoFragment memoFragment;
    private ShortCutFragment shortCutFragment;
    private DoPullDataReceiver doPullDataReceiver;
    private DoSyncDataReceiver doSyncDataReceiver;
    public static DataCheckConnectionNote dataConnection;//数据服务
    private MainTopNoticeAnimator mainTopNoticeAnimator;//推送通知
    private MainSyncTopAnimator mainSyncTopAnimator;//同步倒计时
    private RelativeLayout rl_editing_top;
    private TextView tv_editing_done, tv_chang_bg;//完成
    private BaseFragmentActivity mainAct;
    private MaterialDialog shortcutDialog;
    private BitmapDrawable bitmapDrawable;
    private RelativeLayout frag_main_bg;
    private MyFragmentPagerAdapter fragmentAdapter;
    private LoadThemeHelper loadThemeHelper;
    /**
     * 当前界面可见状态码
     */
    static final int PAGE_ON_RESUME = 1014;
    private String currentPage = "";
    private ArrayList<Fragment> mTabContents = new ArrayList<>();
    private static final int CREATE_SHORTCUT = 10113;//快捷方式
    public static final int REQ_CODE_ADD = 10234;//日记编辑
    private static final int GET_SYNC_COUNT_SUCCESS = 10115;//获取未同步条数
    private static final int GET_FEEDBACK_COUNT_SUCCESS = 10116;//获取反馈未读条数
    private static final int GET_NOTICE_COUNT_SUCCESS = 10117;//获取通知未读条数
    private static final int REFRESH_OK = 1047;
    /**
     * 是否切换页面
     */
    private boolean isShowPageChangeIcon = true;
    public boolean isNotebookMoving = false;
    private View view_main_theme_bg;
    private Animation operatingAnim;
    private Animation animationIn;
    private Animation animationOut;
    public static final int MIN_CLICK_DELAY_TIME = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainAct = (BaseFragmentActivity) getActivity();
        loadThemeHelper = new LoadThemeHelper(mainAct);
        // The static connection is replaced on every onCreate. BIND_AUTO_CREATE starts DataService
        // if it is not running, and the binder only arrives later.
        dataConnection = new DataCheckConnectionNote(UserManager.getInstance().getUserInfo(), this);
        Intent dataService = new Intent(mainAct, DataService.class);
        mainAct.bindService(dataService, dataConnection, Context.BIND_AUTO_CREATE);
        mBubbleReceiver = new BubbleReceiver();
        // This receiver is registered on the activity for the fragment's whole life and
        // unregistered in onDestroy.
        mainAct.registerReceiver(mBubbleReceiver, new IntentFilter(
                "com.weldario.app.SHOW_MIAN_BUBBLE"));
        registerNoticeReceiver();
        updateVip();
    }

    /**
     * 更新VIP
     */
    private void updateVip() {
        // Offline, the VIP refresh is skipped. Both callbacks are empty, so success and failure
        // look the same here.
        if (!CommUtils.hasInternet()) {
            return;
        }
        UserManager.getUserInfo(UserManager.getInstance().getUserInfo(), new ICallBack() {

            @Override
            public void onSuccess(Object... objects) {

            }

            @Override
            public void onFailed(Object... objects) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme is set before inflating so that the layout's theme attributes resolve to the
        // current day or night theme.
        getActivity().setTheme(NightModeToggle.getCurrentSystemTheme());
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters here: initView must run before initDatas, which needs the pager and
        // indicator. initDatas must run before initListener, which needs memoFragment and
        // shortCutFragment.
        super.onViewCreated(view, savedInstanceState);
        // 加载同步旋转动画
        operatingAnim = AnimationUtils.loadAnimation(mainAct, R.anim.anim_ration_sycn);
        operatingAnim.setInterpolator(new LinearInterpolator());
        initView(view);
        initDatas();
        initListener();
        // 数据同步时间提示..
        mainSyncTopAnimator = new MainSyncTopAnimator(mainAct);
        mainTopNoticeAnimator = new MainTopNoticeAnimator(mainAct);
        initAnim();
        setBackground();
        // 绑定推送
        YinjiApplication.bindPush();
    }

    private void initAnim() {
        animationIn = new AlphaAnimation(0, 1);
        animationIn.setDuration(300);
        animationIn.setFillAfter(true);

        animationOut = new AlphaAnimation(1, 0);
        animationOut.setDuration(300);
        animationOut.setFillAfter(true);
    }

    //初始化View
    private void initView(View view) {
        tv_main_sync_tip = (TextView) view.findViewById(R.id.tv_main_sync_tip);
        main_user = (RelativeLayout) view.findViewById(R.id.main_user);
        iv_user_head = (CircleImageView) view.findViewById(R.id.iv_user_head);
        tv_tag_name = (TextView) view.findViewById(R.id.tv_user_name);
        iv_main_tag = (ImageView) view.findViewById(R.id.iv_main_tag);
        iv_main_calendar = (ImageView) view.findViewById(R.id.iv_main_calendar);
        iv_main_search = (ImageView) view.findViewById(R.id.iv_main_search);
        iv_main_bottle = (ImageView) view.findViewById(R.id.iv_main_bottle);
        multiple_actions = (ImageView) view.findViewById(R.id.multiple_actions);
        iv_main_sync = (ImageView) view.findViewById(R.id.iv_main_sync);
        iv_feedback_red_point = (ImageView) view.findViewById(R.id.iv_feedback_red_point);
        iv_notice_red_point = (ImageView) view.findViewById(R.id.iv_notice_red_point);
        viewPager = (ScrollerViewPager) view.findViewById(R.id.view_pager);
        iv_collect_guide = (ImageView) view.findViewById(R.id.iv_collect_guide);
        springIndicator = (SpringIndicator) view.findViewById(R.id.indicator);
        rl_editing_top = (RelativeLayout) view.findViewById(R.id.rl_editing_top);
        tv_editing_done = (TextView) view.findViewById(R.id.tv_editing_done);
        tv_chang_bg = (TextView) view.findViewById(R.id.tv_chang_bg);
        frag_main_bg = (RelativeLayout) view.findViewById(R.id.frag_main_bg);
        view_main_theme_bg = view.findViewById(R.id.view_main_theme_bg);
        showIcon();
    }

    //初始化数据
    private void initDatas() {
        // Clearing avoids duplicate tabs when the view is created again. The list always starts
        // with the memo page alone, and getShortCutData adds the shortcut page on resume.
        if (mTabContents.size() != 0) {
            mTabContents.clear();
        }
        memoFragment = new MemoFragment();
        shortCutFragment = new ShortCutFragment();
        memoFragment.setFragment(this);
        shortCutFragment.setFragment(this);
        mTabContents.add(memoFragment);
        fragmentAdapter = new MyFragmentPagerAdapter(this, getChildFragmentManager());
        viewPager.setAdapter(fragmentAdapter);
        fragmentAdapter.setFragment(mTabContents);
        viewPager.fixScrollSpeed();
        // A limit of 2 keeps both pages alive, so switching does not rebuild a fragment.
        viewPager.setOffscreenPageLimit(2);//保证在切页的时候不卡顿
        springIndicator.setOnPageChangeListener(new MyOnPageChangeListener());
        springIndicator.setViewPager(viewPager);
    }

    /**
     * 启动同步动画
     */
    private void startAnim() {
        // Clearing first makes a repeated start restart the rotation instead of stacking
        // animations.
        iv_main_sync.clearAnimation();
        iv_main_sync.startAnimation(operatingAnim);
        mainSyncTopAnimator.startTimeDown();
    }

    /**
     * 关闭同步动画
     */
    private void stopAnim() {
        iv_main_sync.clearAnimation();
        // Stopping also hides the sync icon. Only startAnim's caller makes it visible again.
        iv_main_sync.setVisibility(View.GONE);
        mainSyncTopAnimator.closeTimeDown();
    }

    private void stopAnimOnUiThread() {
        mainAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopAnim();
            }
        });
    }

    //初始点击事件
    private void initListener() {
        iv_main_calendar.setOnClickListener(this);
        iv_main_search.setOnClickListener(this);
        iv_main_bottle.setOnClickListener(this);
        iv_main_tag.setOnClickListener(this);
        main_user.setOnClickListener(this);
        multiple_actions.setOnClickListener(this);
        view_main_theme_bg.setOnClickListener(this);
        memoFragment.setOnRefreshListener(new MemoFragment.OnRefreshListener() {
            @Override
            public void onRefreshStart() {
                initRefreshListener();
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If the service has not connected yet, dataBinder is null. The
                            // resulting exception is caught and printed, and the spinner stops.
                            dataConnection.dataBinder.doPullAndSyncData(UserManager.getInstance().getUserInfo().userid);
                        } catch (Exception e) {
                            e.printStackTrace();
                            stopAnimOnUiThread();
                        }
                    }
                });
            }

        });
        shortCutFragment.setOnRefreshListener(new ShortCutFragment.OnRefreshListener() {
            @Override
            public void onRefreshShortCut() {
                initRefreshListener();
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dataConnection.dataBinder.doPullAndSyncData(UserManager.getInstance().getUserInfo().userid);
                        } catch (Exception e) {
                            e.printStackTrace();
                            stopAnimOnUiThread();
                        }
                    }
                });
            }
        });
        // The empty listener makes the editing bar consume taps, so they do not reach views
        // underneath.
        rl_editing_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tv_editing_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMoveDone();
            }
        });
        tv_chang_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMainBg();
            }
        });
        multiple_actions.setOnLongClickListener(this);
        loadThemeHelper.setOnLoadThemeCompleteListener(new LoadThemeHelper.OnLoadThemeCompleteListener() {
            @Override
            public void onLoadThemeSuccess(String baseThemeName, String themeName) {
                loadThemeSuccess(baseThemeName, themeName);
            }
        });

    }

    /**
     * 选择主界面背景 壁纸
     */
    private void selectMainBg() {
        Intent intent = new Intent(mainAct, WallPagerActivity.class);
        mainAct.startActivity(intent);
    }

    //编辑完成
    @Override
    public void setMoveDone() {
        // The fragment at the pager's current position decides which adapter is reset. Only the
        // matching type is touched.
        Fragment currentFragment = fragmentAdapter.getItem(viewPager.getCurrentItem());
        setEditingTopUI(false);
        if (currentFragment instanceof MemoFragment) {
            MemoFragment currentMemoFragment = (MemoFragment) currentFragment;
            if (currentMemoFragment.mAdapter != null) {
                currentMemoFragment.initData();
                //刷新adapter将UI恢复
                currentMemoFragment.mAdapter.setToggleChangeUI(true);
                currentMemoFragment.mAdapter.initFakeAddItemDataInfo();
                currentMemoFragment.mAdapter.notifyDataSetChanged();
            }
        }
        if (currentFragment instanceof ShortCutFragment) {
            ShortCutFragment shortcutFragment = (ShortCutFragment) currentFragment;
            if (shortcutFragment.mainShortCutAdapter != null) {
                shortcutFragment.mainShortCutAdapter.isDragMode = false;
                shortcutFragment.mainShortCutAdapter.notifyDataSetChanged();
            }
        }
    }

    //刷新事件
    private void initRefreshListener() {
        // This may be called from background threads, for example doData, so the view work is
        // always posted to the UI thread.
        mainAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshListener();
            }
        });
    }

    /**
     * This checks login only, not connectivity: the user counts as logged in when user info exists
     * and its userid is not the device id, which marks a local, unregistered user. Callers check
     * CommUtils.hasInternet() separately.
     */
    private boolean isLoggedIn() {
        return !(UserManager.getInstance().getUserInfo() == null
                || UserManager.getInstance().getUserInfo().userid
                .equals(CommUtils
                        .getDeviceId()));
    }

    /**
     * The spinner and sync icon appear only for a logged-in user with network access. The pull and
     * sync receivers are created once and then reused on later refreshes.
     */
    private void refreshListener() {
        if (isLoggedIn()) {
            if (CommUtils.hasInternet()) {
                startAnim();
                if (isLoggedIn()) {
                    iv_main_sync.setVisibility(View.VISIBLE);
                }
            }
        }
        if (doPullDataReceiver == null) {
            doPullDataReceiver = new DoPullDataReceiver(mainAct);
        }
        doPullDataReceiver
                .doPullData(new DoPullDataReceiver.OnPullCompleteListener() {
                    @Override
                    public void onPullFinished() {
                    }

                    @Override
                    public void onPullNotify() {
                        AsyncTaskUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                // This runs on a background thread, so onRefreshMemoListener is
                                // called off the UI thread here.
                                if (memoFragment != null) {
                                    CommLog.e("Mainfragment", "发送刷新了,更新笔记的监听事件-----------------------");
                                    memoFragment.onRefreshMemoListener();
                                }
                                sendMainHandlerMessage(REFRESH_OK, null);
                            }
                        });
                    }

                    @Override
                    public void onPullFailed() {
                        stopAnim();
                    }
                });
        if (doSyncDataReceiver == null) {
            doSyncDataReceiver = new DoSyncDataReceiver(mainAct);
        }
        doSyncDataReceiver.doSyncData(new DoSyncDataReceiver.OnSyncCompleteListener() {

            @Override
            public void onSyncOK() {
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // onSyncOK work is hopped to a background thread and then back to the UI
                        // thread for view changes. The REFRESH_OK message is sent from the
                        // background thread through the main handler.
                        mainAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (CommUtils.hasInternet()) {
                                    // If the pull receiver is still downloading, the spinner keeps
                                    // running and a "waiting" toast is shown instead of the
                                    // success toast.
                                    if (doPullDataReceiver.isDownloading) {
                                        ToastUtil.makeText(mainAct, mainAct.getResources().getString(R.string.home_page_syncing_waiting));
                                    } else {
                                        stopAnim(); // 停止动画.
                                        ToastUtil.makeText(mainAct, mainAct.getResources().getString(R.string.home_page_sync_success));
                                    }
                                } else {
                                    stopAnim();
                                }
                            }
                        });
                        sendMainHandlerMessage(REFRESH_OK, null);
                    }
                });
            }

            @Override
            public void onSyncFailed() {
                stopAnim(); // 停止动画.
            }
        });

    }

    public void setBubble() {
        // The guide bubble is shown at most once. The preference is cleared as soon as it appears,
        // not when it is dismissed.
        if (CommUtils.getPreferenceBoolean("notebookBubble_v2", true)) {
            iv_collect_guide.setVisibility(View.VISIBLE);
            CommUtils.savePreference("notebookBubble_v2", false);
            iv_collect_guide.setOnClickListener(new View.OnClickListener() {
                private int count = 0;

                @Override
                public void onClick(View v) {
                    // Only the first tap hides the guide. Later taps just increase the counter.
                    if (count == 0) {
                        iv_collect_guide.setVisibility(View.GONE);
                    }
                    count++;
                }
            });
        }
    }

    public void setMainBgImage(String path) {
        // The previous background bitmap is recycled before the new one is decoded, so two
        // full-size wallpapers are not held at once.
        if (bitmapDrawable != null && !bitmapDrawable.getBitmap().isRecycled()) {
            bitmapDrawable.getBitmap().recycle();
            bitmapDrawable = null;
        }
        // A file that can't be decoded leaves no background and no drawable.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        bitmapDrawable = bitmap == null ? null : new BitmapDrawable(bitmap);
        frag_main_bg.setBackground(bitmapDrawable);
    }

    //接收其他界面传过来的Message
    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            // A resume does everything REFRESH_OK does, plus checkData, which logs the user into
            // the data service and may start an automatic pull.
            case PAGE_ON_RESUME://刷新界面
                checkNoteSync();//获取未同步条数
                checkFeedBackCount();//获取反馈未读数
                displayNotice();// 获取消息
                checkData();
                break;
            case REFRESH_OK:
                checkNoteSync();//获取未同步条数
                checkFeedBackCount();//获取反馈未读数
                displayNotice();
                break;
            case CREATE_SHORTCUT://接收到创建快捷图标
                ThemeInfo themeInfo = (ThemeInfo) msg.obj;
                String letter_paper = null;
                int shortcut_name = R.string.shortcut_name_add_theme_diary;
                // Only the "DiaryOne" paper gets its own shortcut name. Any other theme keeps the
                // generic name and a null letter_paper.
                if (themeInfo.letter_paper.equals("DiaryOne")) {
                    letter_paper = "shortcut_theme_diary";
                    shortcut_name = R.string.shortcut_name_add_theme_diary_diary;
                }
                showShortcutDialog(shortcut_name, "com.weldario.app.EDITTHEME", R.mipmap.launcher_diary, true, themeInfo, R.string.shortcut_theme_add_content, letter_paper);
                break;
            case GET_SYNC_COUNT_SUCCESS://显示未同步条数
                showNoteSyncCount((Integer) msg.obj);
                break;
            case GET_FEEDBACK_COUNT_SUCCESS://显示反馈未读数
                disPlayFeedBackCount((Integer) msg.obj);
                break;
            case GET_NOTICE_COUNT_SUCCESS://显示通知消息
                // msg.obj is the Integer total posted by displayNotice. Any positive value shows
                // the red point.
                int noticeCount = (Integer) msg.obj;
                if (noticeCount > 0) {
                    iv_notice_red_point.setVisibility(View.VISIBLE);
                } else {
                    iv_notice_red_point.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void checkData() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        //基础校验
        if (userInfo == null) {
            return;
        }
        //启动数据服务
        try {
            // dataBinder stays null until the service connection from onCreate is established, so
            // an early resume skips the login. Any exception from the binder is ignored here.
            if (dataConnection != null && dataConnection.dataBinder != null) {
                dataConnection.dataBinder.userLogin(userInfo.userid, userInfo.password);
            }
        } catch (Exception e) {

        }
        if (CommUtils.hasInternet() && (UserManager.getInstance().getUserInfo() != null)) {
            doData(dataConnection);
        }
    }

    @Override
    public void doData(ServiceConnection dataCheckConnection) {
        // doData returns without work when there is no connection, no binder yet, or a connection
        // of a different type.
        if (dataCheckConnection == null) {
            return;
        }
        if (dataConnection.dataBinder == null) {
            return;
        }
        try {
            if (!(dataCheckConnection instanceof DataCheckConnectionNote)) {
                return;
            }

        } catch (NullPointerException e) {
            return;
        }
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UserInfo userInfo = UserManager.getInstance().getUserInfo();
                    if (userInfo == null) {
                        return;
                    }
                    // Sync is started only when the service reports more than zero items waiting
                    // to be pulled. The spinner is started first, through the UI thread, because
                    // this runs on a background thread.
                    if (((DataCheckConnectionNote) dataCheckConnection).dataBinder
                            .checkPullDataNum(userInfo.userid) > 0) {
                        initRefreshListener();
                        ((DataCheckConnectionNote) dataCheckConnection).dataBinder
                                .doAutoPullAndSyncData(userInfo.userid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取未同步的条数
     */
    private void checkNoteSync() {
        AsyncTaskUtils.execute(new Runnable() {

            @Override
            public void run() {
                // The count is read on a background thread and handed back through the main
                // handler, which updates the views.
                int unSyncCount = UserManager.getInstance().getUnSyncCount();
                sendMainHandlerMessage(GET_SYNC_COUNT_SUCCESS, unSyncCount);
            }
        });

    }

    /**
     * 设置未同步条数提示
     *
     * @param unSyncCount
     */
    private void showNoteSyncCount(int unSyncCount) {
        // The tip text has three variants: not logged in, logged in and online, and logged in and
        // offline. Each is shown only when the unsynced count is above zero; otherwise the tip is
        // hidden.
        if (!isLoggedIn()) {
            // A user who is not logged in cannot sync, so any running spinner is stopped.
            stopAnim();
            tv_main_sync_tip.setText(mainAct.getResources().getString(R.string.home_page_not_login));
            if (unSyncCount > 0) {
                tv_main_sync_tip.setVisibility(View.VISIBLE);
                tv_main_sync_tip.setText(mainAct.getResources().getString(R.string.home_page_not_login_and_not_sync, unSyncCount));
            } else {
                tv_main_sync_tip.setVisibility(View.GONE);
            }
        } else {
            if (CommUtils.hasInternet()) {
                if (unSyncCount > 0) {
                    tv_main_sync_tip.setVisibility(View.VISIBLE);
                    tv_main_sync_tip.setText(mainAct.getResources().getString(R.string.home_page_not_sync_and_pull, unSyncCount));
                } else {
                    tv_main_sync_tip.setVisibility(View.GONE);
                }
            } else {
                if (unSyncCount > 0) {
                    tv_main_sync_tip.setVisibility(View.VISIBLE);
                    tv_main_sync_tip.setText(mainAct.getResources().getString(R.string.home_page_not_net_and_not_sync, unSyncCount));
                } else {
                    tv_main_sync_tip.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 检查未读反馈数
     */
    private void checkFeedBackCount() {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Like checkNoteSync, the read happens off the UI thread and the result returns as
                // a message.
                int unreads = HintManager.getFeedBackUnreadCount();
                sendMainHandlerMessage(GET_FEEDBACK_COUNT_SUCCESS, unreads);
            }

        });
    }

    /**
     * 更新未读通知&评星数
     */
    private void displayNotice() {
        PushManager.asyncGetAllUnreadCount(new ICallBack() {
            @Override
            public void onSuccess(Object... objects) {
                // Key "1" holds the star-rating count and key "2" holds the notice count. A
                // missing or empty entry counts as "0". For example, {"1":"3","2":"2"} gives a
                // total of 5 and {"2":"4"} gives 4. A non-numeric value makes parseInt throw
                // NumberFormatException.
                HashMap<String, String> map = (HashMap<String, String>) objects[0];
                String countStar = map.get("1");
                String countNotice = map.get("2");
                countStar = TextUtils.isEmpty(countStar) ? "0" : countStar;
                countNotice = TextUtils.isEmpty(countNotice) ? "0" : countNotice;
                int total = Integer.parseInt(countNotice) + Integer.parseInt(countStar);
                sendMainHandlerMessage(GET_NOTICE_COUNT_SUCCESS, total);
            }

            @Override
            public void onFailed(Object... objects) {
            }
        });
    }

    /**
     * 未读反馈数显示到UI
     *
     * @param unreads
     */
    private void disPlayFeedBackCount(int unreads) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (unreads > 0) {
            iv_feedback_red_point.setVisibility(View.VISIBLE);
        } else {
            iv_feedback_red_point.setVisibility(View.GONE);
        }
        if (userInfo == null || userInfo.userid.equals(CommUtils.getDeviceId())) {
            iv_user_head.setImageResource(R.mipmap.pic_faces_normal);
        } else {
            ProfileInfo profileInfo = ProfileManager.getProfile(userInfo.userid);
            if (profileInfo.headImg != null) {
                if (new File(profileInfo.headImg).isFile()) {
                    GlideImageLoader.displayImage("file://" + profileInfo.headImg, iv_user_head);
                } else if (ValidatorUtil.isUrl(profileInfo.headImg)) {
                    GlideImageLoader.displayImage(profileInfo.headImg, iv_user_head);
                } else {
                    iv_user_head.setImageResource(R.mipmap.pic_faces_normal);
                }
            } else {
                iv_user_head.setImageResource(R.mipmap.pic_faces_normal);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 设置主界面
        if (YinjiApplication.should_change_background) {
            setBackground();
            YinjiApplication.should_change_background = false;
        }
        getShortCutData();
        // Without a user, the login screen is opened and the host activity is finished. Otherwise
        // a PAGE_ON_RESUME message refreshes the counts.
        if (UserManager.getInstance().getUserInfo() == null) {
            Intent intent = new Intent(mainAct, LoginRegisterActivity.class);
            intent.putExtra("NoHaveDed", false);
            mainAct.startActivity(intent);
            mainAct.finish();
        } else {
            sendMainHandlerMessage(PAGE_ON_RESUME, null);
        }
        // The gesture lock is checked only on the first resume after isFirstIn was set, not on
        // every return to this screen.
        if (YinjiApplication.isFirstIn) {
            YinjiApplication.isFirstIn = false;
            checkGesture();
        }
    }

    /**
     * 检测快捷方式是否显示
     */
    private void getShortCutData() {
        ArrayList<NoteDataInfo> shortcutList = NoteManager.getShortcutList();
        String current_page = CommUtils.getPreference("current_page", "short");
        // Tab layout rule: index 0 is the shortcut page and index 1 the memo page when both exist,
        // otherwise the memo page alone sits at 0. A non-empty shortcut list with one tab rebuilds
        // the list as two tabs and restores the page saved under "current_page", which defaults to
        // "short".
        if ((shortcutList.size() > 0) && (1 == mTabContents.size())) {
            mTabContents.clear();
            mTabContents.add(shortCutFragment);
            mTabContents.add(memoFragment);
            fragmentAdapter.setFragment(mTabContents);
            springIndicator.resetViewPager(viewPager);
            hideIcon();
            if (current_page.equals("short")) {
                viewPager.setCurrentItem(0);
            } else if (current_page.equals("diary")) {
                viewPager.setCurrentItem(1);
            }
        }
        // The last shortcut was removed while two tabs were showing, so the list falls back to the
        // memo page alone at index 0 and the toolbar icons come back.
        if ((0 == shortcutList.size()) && (2 == mTabContents.size())) {
            mTabContents.clear();
            mTabContents.add(memoFragment);
            fragmentAdapter.setFragment(mTabContents);
            springIndicator.resetViewPager(viewPager);
            showIcon();
            viewPager.setCurrentItem(0);
        }
        if ((0 == shortcutList.size()) && (1 == mTabContents.size())) {
            showIcon();
            viewPager.setCurrentItem(0);
        }
        // The spring indicator is only meaningful with two pages; with a single tab it stays
        // INVISIBLE so it keeps its layout space.
        if (1 == mTabContents.size()) {
            springIndicator.setVisibility(View.INVISIBLE);
        } else {
            springIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void showIcon() {
        iv_main_tag.setVisibility(View.VISIBLE);
        iv_main_calendar.setVisibility(View.VISIBLE);
        iv_main_search.setVisibility(View.VISIBLE);
        iv_main_bottle.setVisibility(View.VISIBLE);
    }

    private void hideIcon() {
        iv_main_tag.setVisibility(View.GONE);
        iv_main_calendar.setVisibility(View.GONE);
        iv_main_search.setVisibility(View.GONE);
        iv_main_bottle.setVisibility(View.GONE);
    }

    @Override
    public void clearFragment() {
        setEditingTopUI(false);
        getShortCutData();
    }

    /**
     * 设置主页背景皮肤
     */
    private void setBackground() {
        FileInfo fileInfo = UserManager.getInstance().getBackground();
        if (fileInfo != null) {
            setMainBgImage(fileInfo.getPathFilename());
        } else {
            setAssetsBgImage();
        }
    }

    private void setAssetsBgImage() {
        InputStream inputStream = null;
        try {
            // 获取默认壁纸
            inputStream = mainAct.getAssets().open("background/background_default.jpg");
            if (inputStream != null) {
                // The same bitmapDrawable field is used as for a user wallpaper, so the recycling
                // in setMainBgImage and onDestroy also covers the default image.
                bitmapDrawable = new BitmapDrawable(BitmapFactory.decodeStream(inputStream));
                frag_main_bg.setBackground(bitmapDrawable);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The stream is closed after decoding whether or not decoding succeeded.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void checkGesture() {
        String gesture = UserManager.getGesture();
        // A null or empty stored gesture means no lock is set, so no verification screen is
        // opened.
        if (gesture != null && !gesture.equals("")) {
            CommLog.e("MainActivity", "前端跳转了");
            Intent intent = new Intent(mainAct, GestureVerifyActivity.class);
            YinjiApplication.isGesture = true;
            mainAct.startActivity(intent);

        }
    }

    // 主界面的监听事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_main_bottle:
                // isCheckClickTime debounces quick repeated taps. The calendar button has no such
                // check.
                if (!CommUtils.isCheckClickTime()) {
                    return;
                }
                MobclickAgent.onEvent(mainAct, "点击漂流瓶按钮");
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                // A local, unregistered user gets a login prompt instead of the bottle page.
                if ((userInfo == null) || (userInfo.userid.equals(CommUtils.getDeviceId()))) {
                    ToastUtil.makeText(mainAct, R.string.used_it_after_login);
                    return;
                }
                if (!CommUtils.hasInternet()) {
                    ToastUtil.makeText(mainAct, R.string.used_it_after_have_net);
                } else {
                    Intent add_scoop = new Intent(mainAct, WebViewActivity.class);
                    add_scoop.putExtra("dataUrl", "http://www.app.example/bottle_share/index.php");
                    add_scoop.putExtra("dataTitle", getResources().getString(R.string.title_scoop_bottle));
                    add_scoop.setPackage(mainAct.getPackageName());
                    startActivity(add_scoop);
                    mainAct.overridePendingTransition(R.anim.alpha_in,
                            R.anim.alpha_out);
                }
                break;
            case R.id.iv_main_search:
                if (!CommUtils.isCheckClickTime()) {
                    return;
                }
                MobclickAgent.onEvent(mainAct, "点击搜索按钮");
                startActivity(new Intent(mainAct, SearchActivity.class));
                mainAct.overridePendingTransition(R.anim.alpha_in,
                        R.anim.alpha_out);
                break;
            case R.id.iv_main_calendar:
                MobclickAgent.onEvent(mainAct, "点击日历按钮");
                Intent showCalendars = new Intent(mainAct, CalendarListViewActivity.class);
                // The "from" extra is set only for "diary" or "collect". For any other page it is
                // left out.
                if ("diary".equals(currentPage)) {
                    showCalendars.putExtra("from", "diary");
                } else if ("collect".equals(currentPage)) {
                    showCalendars.putExtra("from", "collect");
                }
                startActivity(showCalendars);
                mainAct.overridePendingTransition(R.anim.alpha_in,
                        R.anim.alpha_out);
                break;
            case R.id.iv_main_tag:
                if (!CommUtils.isCheckClickTime()) {
                    return;
                }
                MobclickAgent.onEvent(mainAct, "点击标签按钮");
                Intent intent = new Intent(mainAct, InfoTagActivity.class);
                intent.putExtra("data_category", "1001");
                intent.putExtra("tag_click_intent_action", "com.weldario.app.NOTELIST");
                startActivity(intent);
                mainAct.overridePendingTransition(R.anim.alpha_in,
                        R.anim.alpha_out);

                break;
            case R.id.main_user:
                if (!CommUtils.isCheckClickTime()) {
                    return;
                }
                MobclickAgent.onEvent(mainAct, "点击会员LOGO");
                // AccountActivity reads the activity from this static field, so it must be set
                // before the start.
                AccountActivity.activity = mainAct;
                mainTopNoticeAnimator.showTopTip(false);
                Intent accountInfo = new Intent(mainAct, AccountActivity.class);
                startActivity(accountInfo);
                mainAct.overridePendingTransition(R.anim.anim_left_to_right_show, R.anim.anim_not_change);
                break;
            case R.id.multiple_actions:
                if (!CommUtils.isCheckClickTime()) {
                    return;
                }
                HashMap<String, String> editNote = new HashMap<String, String>();
                editNote.put("type", "首页");
                MobclickAgent.onEvent(mainAct, "点击浮纽记事", editNote);
                loadThemeHelper.goToEditTheme("DiaryTheme", "DiaryOne");
                break;
            default:
                break;
        }
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver();
    }

    // 记得要做一些回收，否则可能会爆出bug
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The background bitmap is recycled on destroy so its memory is released with the view.
        if (bitmapDrawable != null && !bitmapDrawable.getBitmap().isRecycled()) {
            bitmapDrawable.getBitmap().recycle();
            bitmapDrawable = null;
        }
        // Unbinding comes before stopping location. Any exception here finishes the host activity.
        try {
            if (dataConnection != null) {
                mainAct.unbindService(dataConnection);
                if (dataConnection.dataBinder != null) {
                    dataConnection.dataBinder.stopLocation();// 停止定位
                }
            }
        } catch (Exception e) {
            mainAct.finish();
        }
        if (mBubbleReceiver != null) {
            try {
                mainAct.unregisterReceiver(mBubbleReceiver);
            } catch (Exception e) {
                mainAct.finish();
                mBubbleReceiver = null;
            }
        }
        unregisterReceiver();
        unRegisterNoticeReceiver();
    }

    /**
     * Called from both onStop and onDestroy. Each receiver's registered flag stops a second
     * unregister, which would throw IllegalArgumentException. stopAnim is posted because views
     * must change on the UI thread.
     */
    private void unregisterReceiver() {
        mainAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopAnim();
            }
        });
        if (DoPullDataReceiver.receiver != null
                && DoPullDataReceiver.receiver.getRegisteFlag()) {
            try {
                mainAct.unregisterReceiver(DoPullDataReceiver.receiver);
                DoPullDataReceiver.receiver.setRegisteFlag(false);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return;
            }
            CommLog.e("注销了DoPullDataReceiver");
        }
        if (DoSyncDataReceiver.receiver != null
                && DoSyncDataReceiver.receiver.getRegisteFlag()) {
            try {
                mainAct.unregisterReceiver(DoSyncDataReceiver.receiver);
                DoSyncDataReceiver.receiver.setRegisteFlag(false);
            } catch (IllegalArgumentException e) {
                DoSyncDataReceiver.receiver.setRegisteFlag(false);
                e.printStackTrace();
                return;
            }
            CommLog.e("注销了DoSyncDataReceiver");
        }
    }

    // 实现自己的接收器
    public class BubbleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The bubble appears only when the broadcast has notebook=true and the diary page is
            // showing.
            Boolean iscollect = intent.getBooleanExtra("notebook", false);
            if (iscollect && currentPage.equals("diary")) {
                setBubble();
            }
        }
    }

    // ViewPager页面切换事件
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // While notebooks are being moved, this flag is false, so page changes neither rewrite
            // the title nor overwrite the saved "current_page" preference.
            if (isShowPageChangeIcon) {
                if (fragmentAdapter.getCount() > 1) {
                    if (position == 0) {
                        tv_tag_name.setText(mainAct.getResources().getString(R.string.diary_home_page_top_shot));
                        multiple_actions.setVisibility(View.VISIBLE);
                        hideIcon();
                        currentPage = "short";
                    } else if (position == 1) {
                        tv_tag_name.setText(mainAct.getResources().getString(R.string.diary_home_page_top_name));
                        multiple_actions.setVisibility(View.VISIBLE);
                        showIcon();
                        currentPage = "diary";
                    }
                } else {
                    if (position == 0) {
                        tv_tag_name.setText(mainAct.getResources().getString(R.string.diary_home_page_top_name));
                        multiple_actions.setVisibility(View.VISIBLE);
                        currentPage = "diary";
                    }
                }
                // The saved value ("short" or "diary") is what getShortCutData reads on the next
                // resume to pick the start page.
                CommUtils.savePreference("current_page", currentPage);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    protected void setEditingTopUI(Boolean isEditingState) {
        super.setEditingTopUI(isEditingState);
        // Editing mode hides the sync tip, shows the editing bar, stops page swiping and
        // pull-to-refresh on both pages, and hides the floating button. Leaving it reverses each
        // step and reloads the unsynced count.
        if (isEditingState) {
            if (tv_main_sync_tip.getVisibility() == View.VISIBLE) {
                tv_main_sync_tip.setVisibility(View.GONE);
            }
            rl_editing_top.setVisibility(View.VISIBLE);
            viewPager.setCanScroll(false);
            isShowPageChangeIcon = false;
            isNotebookMoving = true;
            multiple_actions.setVisibility(View.GONE);
            if (null != memoFragment && memoFragment.swipeRefreshLayout != null) {
                memoFragment.swipeRefreshLayout.setEnabled(false);
            }
            if (null != shortCutFragment && shortCutFragment.swipeRefreshLayout != null) {
                shortCutFragment.swipeRefreshLayout.setEnabled(false);
            }
        } else {
            rl_editing_top.setVisibility(View.GONE);
            viewPager.setCanScroll(true);
            isShowPageChangeIcon = true;
            isNotebookMoving = false;
            multiple_actions.setVisibility(View.VISIBLE);
            // Scrolling is enabled again before the current item is set, so the pager stays on the
            // page shown during editing.
            viewPager.setCurrentItem(viewPager.getCurrentItem());
            if (null != memoFragment && memoFragment.swipeRefreshLayout != null) {
                memoFragment.swipeRefreshLayout.setEnabled(true);
            }
            if (null != shortCutFragment && shortCutFragment.swipeRefreshLayout != null) {
                shortCutFragment.swipeRefreshLayout.setEnabled(true);
            }
            checkNoteSync();//获取未同步条数
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.multiple_actions:
                // The analytics event is logged before the theme lookup, whether or not a matching
                // theme is found.
                HashMap<String, String> shortcut = new HashMap<>();
                shortcut.put("type", "笔记");
                MobclickAgent.onEvent(getActivity(), "创建快捷方式", shortcut);
                themeShortcut("DiaryOne");

                break;
        }
        return true;
    }

    /**
     * shortcut dialog
     */
    private void showShortcutDialog(int shortcutName, String action, int icon, final boolean isTheme, final ThemeInfo themeInfo, int shortcutContent, final String letter_paper) {
        Resources res = getActivity().getResources();
        ShortcutHelper.add2OppoWhiteList(getActivity(), 5211314);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(res.getString(R.string.shortcut_add_to_desktop))
                .content(res.getString(shortcutContent))
                .positiveText(R.string.ok)
                .positiveColor(ContextCompat.getColor(mainAct, R.color.light_blue))
                .negativeText(R.string.cancel)
                .negativeColor(ContextCompat.getColor(mainAct, R.color.light_grey_white))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        // The legacy launcher broadcast installs the shortcut. The inner intent
                        // carries the action the shortcut launches, plus the theme extras when a
                        // theme is given.
                        Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                        shortcutintent.putExtra("android.intent.extra.shortcut.NAME", res.getString(shortcutName));
                        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                                Intent.ShortcutIconResource.fromContext(getActivity(), icon));
                        shortcutintent.putExtra("duplicate", false); // 表示已经存在的快捷方式，不允许再创建
                        Intent main = new Intent();
                        main.setPackage(getActivity().getPackageName());
                        main.setAction(action);
                        main.putExtra("init", true);
                        // The theme extras match those sent by loadThemeSuccess, so a shortcut
                        // opens the editor the same way the floating button does.
                        if (isTheme && themeInfo != null) {
                            // 传入编辑器id(theme_id) 和主题id(letter_paper)
                            main.putExtra("isNew", true);
                            main.putExtra("baseThemeName", themeInfo.theme_id);
                            main.putExtra("themeName", themeInfo.letter_paper);
                            main.putExtra("editorNewAddForNotebookList", "");
                            main.putExtra("tagName", "");
                            main.putExtra("isStory", true);
                        }
                        shortcutintent.putExtra("android.intent.extra.shortcut.INTENT", main);
                        mainAct.sendBroadcast(shortcutintent);
                        Log.d("shortcut_create", "SHORTCUT_CREATED_SUCCESS, IS_THEME:" + isTheme);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
        shortcutDialog = builder.build();
        shortcutDialog.show();
    }

    /**
     * The editor is opened as a new note with empty notebook and tag extras. The explicit package
     * keeps the intent inside this app.
     */
    private void loadThemeSuccess(String baseThemeName, String themeName) {
        Intent openTemplate = new Intent(mainAct, WebTemplateEditActivity.class);
        openTemplate.putExtra("isNew", true);
        openTemplate.putExtra("baseThemeName", baseThemeName);
        openTemplate.putExtra("themeName", themeName);
        openTemplate.putExtra("editorNewAddForNotebookList", "");
        openTemplate.putExtra("tagName", "");
        openTemplate.setPackage(mainAct.getPackageName());
        startActivity(openTemplate);
    }

    private void themeShortcut(final String letter_paper) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<ThemeInfo> themeList = TemplateManager.getThemeList(getContext());
                if (themeList != null && themeList.size() > 0) {
                    // Every theme whose letter_paper matches posts its own CREATE_SHORTCUT
                    // message, so each match opens a separate dialog. No match means no dialog.
                    for (ThemeInfo themeInfo : themeList) {
                        if (themeInfo.letter_paper.equals(letter_paper)) {
                            sendMainHandlerMessage(CREATE_SHORTCUT, themeInfo);
                        }
                    }
                }
            }
        });
    }

    /**
     * This receiver is registered in onCreate and removed in unRegisterNoticeReceiver from
     * onDestroy.
     */
    private void registerNoticeReceiver() {
        noticeAnimalReceiver = new NoticeAnimalReceiver();
        IntentFilter intentFilter = new IntentFilter("com.weldario.mark.diary.animal_notice");
        mainAct.registerReceiver(noticeAnimalReceiver, intentFilter);
    }

    public void unRegisterNoticeReceiver() {
        if (noticeAnimalReceiver != null) {
            try {
                mainAct.unregisterReceiver(noticeAnimalReceiver);
                mBubbleReceiver = null;
            } catch (Exception e) {
                mBubbleReceiver = null;
            }
        }
    }

    public class NoticeAnimalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            // Only broadcasts with type "notice" show the red point and top tip. Other types are
            // ignored.
            if ("notice".equals(type)) {
                if (mainTopNoticeAnimator != null) {
                    mainTopNoticeAnimator.showRedPoint(iv_notice_red_point);
                    mainTopNoticeAnimator.showTopTip(true);
                }
            }
        }

    }

}
