/*
 * Runs the launch screen: it fades in a splash image, fetches startup data, may show an
 * open-screen ad, then starts the login or main screen and finishes the activity. Leaving the
 * splash needs two triggers, the end of the fade and a call to fetchSplashAD. Whichever comes
 * second sends VIP users straight to pageSkip and everyone else to loadSplashAd. Ad errors,
 * timeouts, a missing ad view, a skip or the countdown ending all call pageSkip. addData reports
 * the notebook list and a version check through the main handler, and pageSkip forwards only what
 * has arrived by then.
 */
package com.weldario.app.diary.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.weldario.app.diary.R;
import com.weldario.app.diary.activity.SplashActivity;
import com.jalmelio.orex.t.TtManager;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.Storage;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.entity.VersionInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.manager.ApplicationResourceManager;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 启动页广告
 * 
 */
public class SplashController extends BaseController {

	/**
	 * Message codes that addData posts to the main handler. processMainHandleMessage keeps the
	 * notebook list for 291 and the version for 293; 292 has no case, so mVersion stays null.
	 */
	private static final int GET_NOTEBOOKLIST_OK = 291;
	private static final int NO_NEW_VERSION = 292;
	private static final int HAVE_NEW_VERSION = 293;

	// 开屏广告加载超时时间
	private static final int AD_TIME_OUT = 5000;

	/**
	 * animEnd and isOpenPermission form a handshake: the fade end sets the first flag and
	 * fetchSplashAD sets the second, and whichever side runs later sees the other's flag and runs
	 * the branch. Example: if fetchSplashAD runs at 500 ms it only sets isOpenPermission, and the
	 * fade end at 1600 ms then runs the branch.
	 */
	private boolean animEnd = false;

	private VersionInfo mVersion = null;

	private Bitmap splash_bg_bitmap = null;
	private ArrayList<BaseDataInfo> list = new ArrayList<BaseDataInfo>();
	private boolean isOpenPermission = false;
	/**
	 * Set in onStop and never cleared, so after the first stop, every onResume that finds an ad
	 * view in the container leaves the splash.
	 */
	private boolean mForceGoMain;

	/**
	 * 穿山甲开屏广告相关
	 */
	private TTAdNative mTTAdNative; // 穿山甲sdk广告实例
	private boolean mIsExpress = false; // 穿山甲sdk广告是否使用模板渲染

	/**
	 * Field initializers run after super(act) returns, so this reads currFragAct as
	 * BaseController's constructor left it, before the constructor body below uses activity.
	 */
	private SplashActivity activity = (SplashActivity) currFragAct;

	public SplashController(BaseFragmentActivity act) {
		super(act);
		mTTAdNative = TtManager.get().createAdNative(activity);
		activity.boot_pic.setVisibility(View.VISIBLE);
		doAnimation(act);
	}

	private void addData() {
		AsyncTaskUtils.execute(new Runnable() {

			@Override
			public void run() {
				ApplicationResourceManager.getInstance().loadDefaultResource();
				VersionInfo info = null;
				try {
					info = NetManager.checkVersion();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// An IOException leaves info null, and a reply without a url is treated the same
				// way; both report NO_NEW_VERSION and no version is stored.
				sendMainHandlerMessage(info != null && info.url != null ? HAVE_NEW_VERSION : NO_NEW_VERSION, info);
			}
		});
		NotebookManager.asyncGetNotebookListNew("", new ICallBack() {

			@Override
			public void onSuccess(Object... obj) {
				// obj[0] is taken to be the ArrayList that processMainHandleMessage casts. A
				// failure posts nothing, so pageSkip then sends no list.
				sendMainHandlerMessage(GET_NOTEBOOKLIST_OK, obj[0]);
			}

			@Override
			public void onFailed(Object... obj) {
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Back from a page the shown ad opened: the splash is left at once.
		if (mForceGoMain && activity.container.getChildCount() > 0) {
			pageSkip();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		mForceGoMain = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycles the decoded splash image at most once; the guard turns a failed decode or a
		// repeated call into a no-op.
		if (splash_bg_bitmap != null && !splash_bg_bitmap.isRecycled()) {
			splash_bg_bitmap.recycle();
			splash_bg_bitmap = null;
			System.gc();
		}
		activity.boot_pic = null;
	}

	private void doAnimation(BaseFragmentActivity fa) {
		// A missing asset only logs the exception: boot_pic then shows no image, but the fade and
		// the flag handshake still run.
		InputStream is = null;
		try {
			is = fa.getAssets().open("img/img_splash_bg.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (is != null) {
			splash_bg_bitmap = BitmapFactory.decodeStream(is);
			activity.boot_pic.setImageBitmap(splash_bg_bitmap);
		}
		if (null != is) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		View ll_splash_container = fa.findViewById(R.id.ll_splash_container);
		// Fades the container from 30% to full opacity over 1600 ms; fillAfter keeps it opaque
		// once the fade ends.
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(1600);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animEnd = true;
				if (isOpenPermission) {
					UserInfo i = UserManager.getInstance().getUserInfo();
					if (i != null && i.isVip == 1) {
						pageSkip();
					} else {
						loadSplashAd();
					}
					// Cleared so the branch runs only once from this side; a later fetchSplashAD
					// then finds animEnd false and only sets its own flag.
					animEnd = false;
				}
			}
		});
		ll_splash_container.startAnimation(animation);
	}

	private boolean isFirstStart() {
		return !CommUtils.getVersion().equals(CommUtils.getPreference("newMarkVersion"));
	}

	@Override
	public void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
		case GET_NOTEBOOKLIST_OK:
			list.addAll((ArrayList<BaseDataInfo>) msg.obj);
			break;

		case HAVE_NEW_VERSION:
			mVersion = (VersionInfo) msg.obj;
			break;
		}
	}

	private void pageSkip() {
		// Routing order: no user or an empty userid goes to login; a user for whom isDidUser holds
		// goes to the main action; otherwise it goes to login only if isNeedUpdateUserInfo, and to
		// main if not.
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		Intent intent = new Intent();
		intent.setPackage(activity.getPackageName());
		try {
			if (userInfo == null || userInfo.userid == null || userInfo.userid.equals("")) {
				intent.setClass(activity, LoginRegisterActivity.class);
				intent.putExtra("normal", true);
			} else if (UserManager.getInstance().isDidUser()) {
				intent.setAction("com.weldario.app.diary.MAIN");
			} else {
				boolean isNeedUpdateUserInfo = UserManager.isNeedUpdateUserInfo();
				if (isNeedUpdateUserInfo) {
					MobclickAgent.onEvent(CommUtils.getContext(), "帐户被踢出升级");
					intent.setClass(activity, LoginRegisterActivity.class);
					intent.putExtra("normal", true);
				} else {
					intent.setAction("com.weldario.app.diary.MAIN");
				}
			}
			// With zero notebooks, neither the intent extra nor Storage.list is set.
			if ((list != null) && (list.size() > 0)) {
				intent.putExtra("notebookList", list);
				Storage.list = list;
			}
			if (mVersion != null) {
				intent.putExtra("newVersionUrl", mVersion.url);
				intent.putExtra("versionInfo", mVersion.info);
			}
		} catch (Exception e) {
			e.printStackTrace();
			intent.setClass(activity, LoginRegisterActivity.class);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
		}
		activity.startActivity(intent);
		NightModeToggle.getState();
		activity.finish();
		System.gc();
	}

	/**
	 * 拉取开屏广告
	 * 
	 * @param container
	 * @param skipContainer
	 * @param appId
	 * @param posId
	 * @param fetchDelay
	 */
	public void fetchSplashAD(ViewGroup container, View skipContainer, String appId, String posId, int fetchDelay) {
		// Set before addData and the check below. If the fade has already ended, this call runs
		// the branch itself and clears the flag.
		isOpenPermission = true;
		UserManager.getInstance().getToken(null);
		DataManager.updateDataForNewVersion();
		addData();
		if (animEnd) {
			UserInfo i = UserManager.getInstance().getUserInfo();
			if (i != null && i.isVip == 1) {
				pageSkip();
			} else {
				loadSplashAd();
			}
			isOpenPermission = false;
		}
	}

	private void loadSplashAd() {
		// 创建开屏广告请求参数AdSlot
		AdSlot adSlot;
		// Both kinds request a 1080x1920 ad for the position id from YinjiApplication; mIsExpress
		// only chooses express sizing or image sizing.
		if (mIsExpress) {
			// 模板广告需要传入期望广告view的宽、高
			adSlot = new AdSlot.Builder().setCodeId(YinjiApplication.getADSplashPosID()).setExpressViewAcceptedSize(1080, 1920).build();
		} else {
			adSlot = new AdSlot.Builder().setCodeId(YinjiApplication.getADSplashPosID()).setImageAcceptedSize(1080, 1920).build();
		}

		// 请求广告，对请求回调的广告作渲染处理
		mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
			// A load error, or the 5000 ms AD_TIME_OUT passed as the last argument running out,
			// ends the splash without an ad.
			@Override
			public void onError(int code, String message) {
				CommLog.e(String.valueOf(message));
				pageSkip();

			}

			@Override
			public void onTimeout() {
				CommLog.e("开屏广告加载超时");
				pageSkip();
			}

			@Override
			public void onSplashAdLoad(TTSplashAd ad) {
				CommLog.e("开屏广告请求成功");
				if (ad == null) {
					return;
				}
				// 获取SplashView
				View view = ad.getSplashView();
				// The ad view is shown only while the container exists and the activity is not
				// finishing; otherwise the splash ends at once.
				if (view != null && activity.container != null && !activity.isFinishing()) {
					activity.container.removeAllViews();
					// 把SplashView添加到ViewGroup中
					activity.container.addView(view);
				} else {
					pageSkip();
				}

				// 设置SplashView的交互监听器
				ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
					@Override
					public void onAdClicked(View view, int type) {
						CommLog.e("开屏广告点击");
					}

					@Override
					public void onAdShow(View view, int type) {
						CommLog.e("开屏广告展示");
					}

					// Skipping and the ad countdown ending both leave through pageSkip; clicks and
					// shows are only logged.
					@Override
					public void onAdSkip() {
						CommLog.e("开屏广告跳过");
						pageSkip();
					}

					@Override
					public void onAdTimeOver() {
						CommLog.e("开屏广告倒计时结束");
						pageSkip();
					}
				});
				// 下载类广告
				if (ad.getInteractionType() == 4) {
					ad.setDownloadListener(new TTAppDownloadListener() {
						boolean hasShow = false;

						@Override
						public void onIdle() {

						}

						@Override
						public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
							if (!hasShow) {
								hasShow = true;
							}
						}

						@Override
						public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

						}

						@Override
						public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

						}

						@Override
						public void onInstalled(String fileName, String appName) {

						}

						@Override
						public void onDownloadFinished(long totalBytes, String fileName, String appName) {

						}
					});
				}
			}
		}, AD_TIME_OUT);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initEventListener() {

	}

	@Override
	protected void initView() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onViewClick(View view) {
	}
}
