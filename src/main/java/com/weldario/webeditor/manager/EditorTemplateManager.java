/*
 * Runs a WebView note editor. It loads an HTML template from the theme folder, uses Jsoup to add
 * shared scripts, styles and fonts, and hands the page to DiaryWriteViewer. It talks to the page's
 * editor script outward with loadUrl("javascript:...") calls and inward through
 * @JavascriptInterface bridge objects. A bottom area below the editor switches between the format,
 * record, template, emoji and keyboard states. Each toolbar button holds tag 1 while active and
 * null otherwise, and view_bottom takes the stored keyboard height when shown and 0 when
 * collapsed. A template switch is a round trip: the page is asked for its HTML, which arrives
 * through the getHtmlChangeTemplate bridge into mHtml, then loadWriteTemplate reloads and
 * onPageFinished feeds mHtml into cj_editor.init. registerToolbar must run before any panel is
 * shown or setTemplateList is called, because it inflates every panel and stores the template
 * layout.
 */
package com.weldario.webeditor.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.mark.common.entity.TemplateInfo;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.plugin.PluginManager;
import com.weldario.mark.common.plugin.PluginResource;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.Const;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.VoiceBean;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.TemplateManager;
import com.weldario.mark.pluginlib.PluginSpeech;
import com.weldario.mark.pluginlib.PluginSpeechListener;
import com.weldario.multiphoto.ImageItem;
import com.weldario.multiphoto.PhotoMutiSelectActivity;
import com.weldario.webeditor.R;
import com.weldario.webeditor.activity.ThemeMarkSelectActivity;
import com.weldario.webeditor.adapter.ColorGridViewAdapter;
import com.weldario.webeditor.adapter.EmojGridViewAdapter;
import com.weldario.webeditor.adapter.EmojGridViewPlusAdapter;
import com.weldario.webeditor.adapter.FontGridViewAdapter;
import com.weldario.webeditor.adapter.SizeGridViewAdapter;
import com.weldario.webeditor.adapter.ThemeEditGridViewAdapter;
import com.weldario.webeditor.adapter.ViewPagerAdapter;
import com.weldario.webeditor.compoment.DownLoadFont;
import com.weldario.webeditor.toolbar.HorizontalYJToolbar;
import com.weldario.webeditor.toolbar.ToolbarListener;
import com.weldario.webeditor.utils.EditorConst;
import com.weldario.webeditor.utils.EditorUtils;
import com.weldario.webeditor.utils.SoftKeyBoardListener;
import com.weldario.webeditor.utils.SoftKeyboardState;
import com.weldario.webeditor.view.DiaryWriteViewer;
import com.weldario.webeditor.view.MyDialog;
import com.weldario.webeditor.view.WaterWaveView;
import com.weldario.webeditor.view.WaveView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 编辑器模板管理者
 */
public class EditorTemplateManager implements ToolbarListener.YjToolbarListener {
    /**
     * Preference key for the last measured soft-keyboard height. initKeyBoardHeight reads it at
     * start-up and the keyboard listener rewrites it, so a panel can take the keyboard's height
     * before the keyboard has opened in this session.
     */
    public static final String BOARDKEYHEIGHT = "BoardKeyHeight";
    /**
     * Request code that onActivityResult checks in its RESULT_OK branch for the single-image path.
     * That path resolves a content Uri to a file, copies the file and starts a crop.
     */
    private static int SELECT_IMAGE = 100311;
    /**
     * Public request code used when starting ThemeMarkSelectActivity. onActivityResult tests it
     * only in its non-RESULT_OK branch, so that activity's result code decides whether the theme
     * change is applied.
     */
    public static int GET_THEME_NAME = 100312;

    /**
     * Reused buffer of copied image paths. onActivityResult clears it and refills it for each
     * picker result before handing it to htmlManager, so its content only holds until the next
     * result.
     */
    private ArrayList<String> mediaList = new ArrayList<>();
    /*webView使用js常用路径*/
    private String jqueryScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/jquery-1.11.3.min.js\"></script>\n"
            + "<script>var img_btn_delete = \"file://" + ResourceManager.WEB_DELETE_PATH + "\";"
            + "var img_btn_cut = \"file://" + ResourceManager.WEB_CUT_PATH + "\";"
            + "var img_play_audio =\"file://" + ResourceManager.WEB_PLAY_AUDIO_PATH + "\";"
            + "</script>\n";
    /**
     * Along with jqueryScript above and fontTypeface below, this is prepended to the template body
     * in initloadUrl. The script block also sets the globals img_btn_delete, img_btn_cut and
     * img_play_audio to local icon file URLs for the page scripts.
     */
    private String jqueryCss = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file://" + ResourceManager.WEB_THEME_CSS_PATH + "\">\n";
    /**
     * Declares the font families def, young, kai and xingkai from .ttf files under
     * ResourceManager.FONT_PATH. These names must match the fontList built in initBottomData,
     * because a font click passes the list entry straight to htmlManager.setFontTypeface and also
     * builds the download-check path from it.
     */
    private String fontTypeface =
            "<style type=\"text/css\">\n"
                    + "@font-face {font-family: \"def\";"
                    + "src:url(\"file://" + ResourceManager.FONT_PATH + "/def.ttf\") format('truetype');}\n"
                    + "@font-face {font-family: \"young\";"
                    + "src:url(\"file://" + ResourceManager.FONT_PATH + "/young.ttf\") format('truetype');}\n"
                    + "@font-face {font-family: \"kai\";"
                    + "src:url(\"file://" + ResourceManager.FONT_PATH + "/kai.ttf\") format('truetype');}\n"
                    + "@font-face {font-family: \"xingkai\";"
                    + "src:url(\"file://" + ResourceManager.FONT_PATH + "/xingkai.ttf\") format('truetype');}\n"
                    + "</style>\n";

    /**
     * 当前模板的js目录
     */
    public String jsBasePath = "";
    /**
     * The editor core script, appended after the template content in initloadUrl so it runs once
     * the markup exists. themeScript and jsEditPagePath follow it, and loadWriteTemplate rebuilds
     * both for each template.
     */
    private String newEditerScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/new_editer_5_2_3.js\"></script>\n";
    /**
     * loadWriteTemplate sets this to a script tag for theme.js in the base theme folder, so it
     * changes only when the base theme changes.
     */
    public String themeScript = "";
    /**
     * 各模板自身的js获取编辑框数据或设置编辑框数据
     */
    public String jsEditPagePath = "";

    /**
     * When true, onPageFinished stamps a date through setTime on every page load, including
     * reloads caused by template switches.
     */
    private boolean isNew = true;
    /**
     * Editor content carried across template reloads. GetHtml stores the page's HTML here, and
     * onPageFinished passes it through CommUtils.formatThemeHtml into cj_editor.init. setHtml lets
     * the host seed it before the first load.
     */
    private String mHtml = "";

    /**
     * Current font family name. "def" means the template default, so onPageFinished reapplies a
     * font after a reload only when this holds another name.
     */
    public String typeFaceName = "def";
    /**
     * Editor size level from 1 to 7 chosen on the size wheel, and 0 until one is picked.
     * initSizeData reads it to choose the wheel's starting position.
     */
    private int fontSize = 0;
    /**
     * Limits the resetHtml call in onPageFinished to the first page load.
     */
    private boolean isFirst = true;

    /**
     * Base theme folder name. Together with mThemeName it selects THEME_PATH/<base>/<template>/.
     * CropPic also reads both names to resolve relative image sources.
     */
    public String mBaseThemeName = "";
    public String mThemeName = "";
    /**
     * Tap position inside an image, in percent, set by SelectPic or CropPic. For example, xPer
     * "0.35" becomes 35. It is passed to htmlManager.cropPic when the chosen image returns in
     * onActivityResult.
     */
    private int mX = 0;
    private int mY = 0;

    /**
     * Folder of the loaded template, ending in a separator. initloadUrl reads index.html from it
     * and uses it as the WebView base URL, so relative paths inside the template resolve against
     * it.
     */
    private String baseTemplatePath;
    /**
     * Jsoup document of the template's index.html, rebuilt on each initloadUrl. It is set to null
     * first, so a parse failure loads nothing rather than the previous template.
     */
    private Document loadDoc;

    private View layout_record;
    private TextView tv_record_tip;
    private View layout_emoj;
    private View layout_emoji_normal;
    private View layout_emoji_specific;
    private View layout_template;
    private View layout_size_and_color;
    private View layout_font_size_and_color;
    private View layout_font_algin;

    private LinearLayout ll_font_size_and_algin;
    private LinearLayout ll_emoji_layout;

    private ImageButton rb_template;
    private ImageButton rb_image;
    private ImageButton rb_board;
    private ImageButton rb_record;
    private ImageButton rb_emoj;
    private ImageButton rb_size_color;

    /**
     * keyBoardIsOpen mirrors the last keyboard event. bottomIsShow is true while view_bottom has
     * the keyboard height and false while it is collapsed to 0.
     */
    public boolean keyBoardIsOpen;
    public boolean bottomIsShow;
    private boolean editIsFocus;
    /**
     * Set by the WebView focus listener. The panel toggles read it to decide whether closing a
     * panel reopens the keyboard (focused) or collapses the bottom area (not focused).
     */
    private boolean webIsFocus;

    private DiaryWriteViewer diary_view;
    private LinearLayout toolbar_container;
    private LinearLayout view_bottom;
    private Activity mActivity;

    private LayoutInflater mInflater;

    private TypedValue typedValue;
    private ImageView icon_small;
    private ImageView icon_normal;
    private ImageView icon_big;
    private ImageView rb_left;
    private ImageView rb_center;
    private ImageView rb_right;
    private ImageView spacing_normal;
    private ImageView spacing_aa;
    private ImageView spacing_a_a;
    private ImageView iv_change_template;

    private HorizontalYJToolbar horizontalYJToolbar;
    private FontGridViewAdapter fontGridViewAdapter;

    private HtmlManager htmlManager;

    private ArrayList<TemplateInfo> templateList;

    /**
     * Feature keys in the same order as the toolbar's children. showOrHideToolbar hides child i
     * when the page config lacks configArr[i], so reordering either side changes which button is
     * hidden.
     */
    private String[] configArr = {"voice", "font", "pic", "template", "emoj"};

    /**
     * Selected emoji tab: 0 is the paged text emoji, and 1 and 2 are the two image grids. Tabs 1
     * and 2 share one adapter, and its click handler reads this value to pick emojiListOne or
     * emojiListTwo.
     */
    private int currentPage = 0;
    ArrayList<Integer> emojiListTwo;
    ArrayList<Integer> emojiListOne;
    private EmojGridViewPlusAdapter emojAdapter;

    private List<View> views;
    private ViewPager vp;
    private ViewPagerAdapter vpAdapter;
    /**
     * Height in pixels that showBottom gives view_bottom. It stays 0 until a height is stored or
     * measured, so a panel shown before then gets no height.
     */
    private int keyBoardHeight;

    private WaterWaveView waterview;
    private ArrayList<String> emojLists;
    private PluginSpeech pluginSpeech;

    /*翻页页数*/
    private int pageCount;
    // 当前页的页码值
    private int currentIndex;
    /*页码小圆点*/
    private ImageView[] dots;

    /**
     * App skin value from setThemeValue, sent as the "theme" extra when opening
     * ThemeMarkSelectActivity.
     */
    private int mSysCurrentTheme = 0; // 使用APP皮肤主题
    /**
     * True from the start of a font download until its completion callback runs. While it is true,
     * every font click only shows a wait toast.
     */
    private boolean isDowning = false; // 是否正在下载字体
    /**
     * Recording gate. onError sets it to false for code 10118, and a timer sets it back to true
     * 1000 ms later. While it is false, ACTION_DOWN on the mic returns false and starts nothing.
     */
    private boolean isDismiss = true;
    private TextView textCountView;

    // 切换主题的时候, 默认显示的那条选中的字体大小.
    private int sizeSelectPosition = 2100;
    /**
     * 底色选中颜色
     */
    private int colorSelectPosition = 1400;
    /**
     * 行数
     */
    private int lineCount = 4;
    /**
     * 列数
     */
    private int columnCount = 6;
    /*每页显示的数量*/
    private int pageSize = lineCount * columnCount;

    /**
     * Output .wav path for the current recording, named after the time in ms when listening
     * starts. The touch listener, listen and the recognizer callbacks all share it, and the
     * callbacks insert a voice icon pointing at it.
     */
    private String voicePathName; // 语音文件路径名
    private MediaPlayer mediaPlayer;

    private Vibrator vibrator;

    /**
     * @param activity 环境
     */
    public EditorTemplateManager(Activity activity,
                                 LinearLayout view_bottom,
                                 DiaryWriteViewer dwv_diary_view,
                                 LinearLayout toolbar_container,
                                 long createTime,
                                 final Boolean isNew,
                                 final String ImagePathString,
                                 ImageView iv_change_template,
                                 final TextView tv_note_save) {
        // Registers nine bridge objects under the names the page script calls: selectPic,
        // changePic, cropPic, playAudio, stopAudio, getHtmlChangeTemplate, GetHtmlPageData,
        // getConfig and HideBottom. It also creates htmlManager for outgoing calls, restores the
        // keyboard height, and installs the keyboard, audio, page-load and focus listeners. No
        // template is loaded here, so loadWriteTemplate must follow. registerToolbar should run
        // before the first page finishes, because onPageFinished uses fontGridViewAdapter when a
        // non-default font is set.
        this.mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
        this.isNew = isNew;
        vibrator = (Vibrator) mActivity.getSystemService(Activity.VIBRATOR_SERVICE);
        mediaPlayer = new MediaPlayer();
        /*底部弹出框布局*/
        this.view_bottom = view_bottom;
        /*内容输入框*/
        this.diary_view = dwv_diary_view;
        // 更换模板的图标
        this.iv_change_template = iv_change_template;
        /*添加js交互 选择图片*/
        diary_view.addJavascriptInterface(new SelectPic(), "selectPic");
        diary_view.addJavascriptInterface(new ChangePic(), "changePic");
        diary_view.addJavascriptInterface(new CropPic(), "cropPic");
        diary_view.addJavascriptInterface(new PlayAudio(), "playAudio");
        diary_view.addJavascriptInterface(new StopAudio(), "stopAudio");
        diary_view.addJavascriptInterface(new GetHtml(), "getHtmlChangeTemplate");
        diary_view.addJavascriptInterface(new CountPageData(), "GetHtmlPageData");
        diary_view.addJavascriptInterface(new GetConfig(), "getConfig");
        diary_view.addJavascriptInterface(new HideBottom(), "HideBottom");
        /*js交互方法*/
        htmlManager = new HtmlManager(diary_view);

        /*控制底部弹出框*/
        this.toolbar_container = toolbar_container;
        /*初始化键盘高度 底部弹出框显示用*/
        initKeyBoardHeight();
        /*监听键盘的状态*/
        initKeyBoardListener();
        /*音频播放监听*/
        initAudioListener();

        // Runs after every template load, including reloads after a template switch. For
        // PictureStoryOne with image paths, setInitList must reach the page before cj_editor.init.
        // init receives the escaped mHtml, which is how the content survives a reload.
        diary_view.setWebViewClientListener(new DiaryWriteViewer.WebViewClientListener() {
            @Override
            public void onPageFinished() {
                if (mHtml != null) {
                    String html = CommUtils.formatThemeHtml(mHtml);
                    // 这里只用作第一次进入如果是 图文一体那种模板才走.
                    if ("PictureStoryOne".equals(mThemeName) && ImagePathString != null) {
                        diary_view.loadUrl("javascript:cj_editor.setInitList('" + ImagePathString + "');");
                    }
                    diary_view.loadUrl("javascript:cj_editor.init('" + html + "','android')");
                }
                // For a new note the date is createTime when positive, otherwise the current time
                // in ms. For example, createTime 0 stamps System.currentTimeMillis().
                if (isNew) {
                    if (createTime > 0) {
                        setTime(createTime);
                    } else {
                        setTime(System.currentTimeMillis());
                    }
                }
                if (isFirst) {
                    resetHtml();
                    isFirst = false;
                }
                // Each load starts with the template's default font, so a chosen non-default font
                // is reapplied here and the grid highlight is synced to it.
                if (typeFaceName != null && !typeFaceName.isEmpty() && !typeFaceName.equals("def")) {
                    htmlManager.setFontTypeface(typeFaceName);
                    fontGridViewAdapter.setSelectPosition(typeFaceName);
                }
                // The save control is shown only after a page has finished loading.
                if (tv_note_save != null) {
                    tv_note_save.setVisibility(View.VISIBLE);
                }
            }
        });
        diary_view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    webIsFocus = true;
                } else {
                    webIsFocus = false;
                }
            }
        });
    }

    /**
     * Passes the time in ms as a bare number literal to cj_editor.setDate. It only works once the
     * page script has loaded, which is why onPageFinished calls it.
     */
    public void setTime(long time) {
        diary_view.loadUrl("javascript:cj_editor.setDate(" + time + ")");
    }

    /**
     * 模板初始化
     */
    private void initLoadTemplate() {

    }

    private void resetHtml() {
    }

    /**
     * When a voice note plays to its end, the page is notified through htmlManager.completionPlay.
     * Pausing through StopAudio does not fire this completion callback.
     */
    private void initAudioListener() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                htmlManager.completionPlay();
            }
        });
    }

    /**
     * Only stores the name. The font takes effect at the next onPageFinished, which applies it
     * when it is not "def".
     */
    public void setTypeFace(String name) {
        typeFaceName = name;

    }

    /**
     * 从插件里获取语音
     */
    public void setPluginSpeech(PluginSpeech pluginSpeech) {
        // Without a plugin, listen does nothing and ACTION_UP skips stopListening, so pressing the
        // mic button only vibrates.
        this.pluginSpeech = pluginSpeech;
    }

    /**
     * 聚焦Editor
     */
    private void focusEditor() {
        // Asks the page's zss_editor object to focus the editing area.
        diary_view.loadUrl("javascript:zss_editor.focusEditor()");
    }

    /**
     * 选择图片
     */
    private void selectImage() {
        // Called from SelectPic after mX and mY are set. For PictureStoryOne the picker allows
        // several images. The result returns under PICK_MORE_PICTURE, where one image is cropped
        // and several are inserted together.
        Intent intent = new Intent(mActivity, PhotoMutiSelectActivity.class);
        if ("PictureStoryOne".equals(mThemeName)) {
            intent.putExtra("moreSelect", true);
        }
        mActivity.startActivityForResult(intent, EditorConst.MediaAction.PICK_MORE_PICTURE.requestCode());
    }

    /**
     * Example: config "voice,pic" keeps children 0 and 2 and hides 1, 3 and 4. Matching uses
     * contains, so a key found anywhere in the string counts. This method never makes a hidden
     * child visible again. A null or empty config hides the whole toolbar container.
     */
    private void showOrHideToolbar(String config) {
        if (config != null && !config.isEmpty()) {
            toolbar_container.setVisibility(View.VISIBLE);
            for (int i = 0; i < this.configArr.length; i++) {
                if (!config.contains(this.configArr[i])) {
                    horizontalYJToolbar.getChildAt(i).setVisibility(View.GONE);
                }
            }
        } else {
            toolbar_container.setVisibility(View.GONE);
        }

    }

    /**
     * 获取Html
     */
    public void getHtmlForEditor() {
        // Requests the page HTML with only the 'sync' argument. getHTMLAndroid adds 'change',
        // which is the variant used for template switches.
        diary_view.loadUrl("javascript:cj_editor.getHTML('sync')");
    }

    /**
     * Seeds mHtml so the next onPageFinished fills the page with it. A null value skips
     * cj_editor.init entirely.
     */
    public void setHtml(String html) {
        mHtml = html;
    }

    /**
     * 初始化键盘高度
     */
    private void initKeyBoardHeight() {
        // A stored value of 0 or less is ignored, so keyBoardHeight keeps its default until the
        // listener measures the keyboard.
        int h = CommUtils.getPreferenceInt(BOARDKEYHEIGHT);
        if (h > 0) {
            keyBoardHeight = h;
        }
    }

    /**
     * 监听键盘的状态
     */
    private void initKeyBoardListener() {
        // Only positive measured heights are kept and saved for later sessions. On open, API
        // levels above 19 ask the page for its toolbar config, which comes back through GetConfig.
        // The open branch then reserves bottom space and marks rb_board active. rb_board is looked
        // up lazily because this event can fire before the user has tapped the button.
        SoftKeyBoardListener.setListener(mActivity, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void initKeyboardHeight(int keyboardHeight) {
                if (keyboardHeight > 0) {
                    keyBoardHeight = keyboardHeight;
                    CommUtils.savePreference(BOARDKEYHEIGHT, keyboardHeight);
                }
            }

            @Override
            public void keyBoardState(SoftKeyboardState softKeyboardState) {
                if (softKeyboardState == SoftKeyboardState.STATE_OPEN) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        CommLog.e("web", "手机版本大于");
                        getConfig();
                    }
                    keyBoardIsOpen = true;
                    showBottom();
                    if (rb_board == null) {
                        rb_board = (ImageButton) mActivity.findViewById(R.id.iv_edit_board_select);
                    }
                    hideOthersSaveKeyboard(rb_board);
                    rb_board.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.btn_keyboard_activation));
                    rb_board.setTag(1);
                } else if (softKeyboardState == SoftKeyboardState.STATE_HIDE) {
                    // When the keyboard hides, the toolbar goes away only if no panel holds the
                    // bottom area. If a panel replaced the keyboard, hideOthers has already
                    // cleared rb_board's tag, so the bottom is collapsed only when the keyboard
                    // itself was the active state.
                    if (!bottomIsShow) {
                        toolbar_container.setVisibility(View.GONE);
                    }
                    keyBoardIsOpen = false;
                    if (rb_board == null) {
                        rb_board = (ImageButton) mActivity.findViewById(R.id.iv_edit_board_select);
                    }
                    if (rb_board.getTag() != null) {
                        hideBottom();
                        toolbar_container.setVisibility(View.GONE);
                    }
                    rb_board.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.btn_keyboard_unactivated));
                    rb_board.setTag(null);
                }
            }
        });
    }

    /**
     * The answer arrives asynchronously through the GetConfig bridge, which hands it to
     * showOrHideToolbar on the UI thread.
     */
    private void getConfig() {
        diary_view.loadUrl("javascript:cj_editor.getEditorConfig()");
    }

    /**
     * 加载模板
     */
    public void loadWriteTemplate(String baseTheme, String templateName) {
        // Paths come from the two names. For example, base "DiaryTheme" and template "T1" give
        // THEME_PATH/DiaryTheme/T1/, editPage.js in its js folder, and theme.js in
        // THEME_PATH/DiaryTheme. Loading waits 120 ms on a background thread and is then posted to
        // the UI thread, so callers on a bridge thread such as GetHtml can use it. A missing
        // index.html finishes the activity.
        this.mBaseThemeName = baseTheme;
        this.mThemeName = templateName;
        // 获得模板的路径
        this.baseTemplatePath = ResourceManager.THEME_PATH + File.separator + baseTheme + File.separator + templateName + File.separator;
        jsBasePath = baseTemplatePath + "js";

        this.jsEditPagePath = "<script src=\"file://" + jsBasePath + "/editPage.js\"></script>\n";
        this.themeScript = "<script src=\"file://" + ResourceManager.THEME_PATH + File.separator + baseTheme + "/theme.js\"></script>\n";
        // 获取模板首页
        final File file = new File(baseTemplatePath + "index.html");
        if (file.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(120);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 文件存在的情况，可以正确访问模板
                            initloadUrl(file);
                        }
                    });
                }
            }).start();
        } else {
            // 出错，关闭页面
            CommLog.e("tem", "加载error");
            mActivity.finish();
        }
    }

    /**
     * 设置图片DislplayOption
     */
    public void setOption(DisplayImageOptions displayImageOptions) {
        // Assigns a static field of HtmlManager, so the options apply to every HtmlManager
        // instance, not only this editor's.
        HtmlManager.displayImageOptions = displayImageOptions;
    }

    /**
     * 加载URL
     *
     * @param file 文件
     */
    private void initloadUrl(File file) {

        // On IOException loadDoc stays null and nothing is loaded. In the image pass, imgs with
        // audiosrc get class play_audio, and those that also have onclick get the local play icon
        // as src and lose onclick. For other images whose src file exists, only the bounds are
        // decoded, so no pixels are allocated. If width or height is under 50 px they get class
        // imgT: 40x300 does, 60x60 does not.
        try {
            loadDoc = null;
            loadDoc = Jsoup.parse(file, "UTF-8", "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (loadDoc != null) {
            Element body = loadDoc.body();
            Elements elements = body.getElementsByTag("img");
            for (Element element : elements) {
                String audioSrc = element.attr("audiosrc");
                if (!audioSrc.isEmpty()) {
                    element.attr("class", "play_audio");
                    String onClick = element.attr("onclick");
                    if (!onClick.isEmpty()) {
                        element.attr("src", "file://" + ResourceManager.WEB_PLAY_AUDIO_PATH);
                        element.removeAttr("onclick");
                    }
                } else {
                    String img = element.attr("src").replace("file://", "");
                    File png_file = new File(img);
                    if (png_file.exists()) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(img, options);
                            if (options.outWidth < 50 || options.outHeight < 50) {
                                element.attr("class", "imgT");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Each prepend inserts at the start of the body, so the body begins with fontTypeface,
            // jqueryCss and then jqueryScript before the template content. Appends keep call
            // order, ending with newEditerScript, themeScript and jsEditPagePath. jQuery and the
            // icon globals therefore exist before the editor scripts run.
            loadDoc.body().prepend(jqueryScript);
            loadDoc.body().prepend(jqueryCss);
            loadDoc.body().prepend(fontTypeface);
            loadDoc.body().append(newEditerScript);
            loadDoc.body().append(themeScript);
            loadDoc.body().append(jsEditPagePath);
            /*关键代码，清空之前产生的缓存*/
            diary_view.clearCache(true);
            diary_view.clearHistory();
            // The document is serialized with the injected tags. Using the template folder as the
            // base URL lets the template's relative links load from disk.
            diary_view.loadDataWithBaseURL("file://" + baseTemplatePath, loadDoc.toString(), "text/html", "utf-8", null);
        }
    }

    /**
     * 展示内容及相应样式布局所有可见布局
     */
    @Override
    public void showSelectSizeAndColor(int id) {
        if (rb_size_color == null) {
            rb_size_color = (ImageButton) mActivity.findViewById(id);
        }

        // A null tag means the panel is closed. hideOthers closes the keyboard and empties
        // view_bottom first, which must come before showLayout, because any later hideLayout call
        // would remove the new panel again. A second tap closes this panel through
        // hideOthersSaveKeyboard, since it is not rb_board. It then reopens the keyboard if the
        // WebView has focus, or otherwise collapses the bottom.
        if (rb_size_color.getTag() == null) {
            hideOthers(rb_size_color);
            showLayout(rb_size_color, layout_size_and_color, R.mipmap.btn_format_activation);
        } else {
            hideOthersSaveKeyboard(rb_board);
            if (webIsFocus) {
                EditorUtils.showKeyBoard(diary_view);
            } else {
                hideBottom();
            }
        }
    }

    /**
     * 展示语音布局并开启录音
     */
    @Override
    public void showSelectRecord(int id) {
        // Same toggle as the format panel, applied to the record panel. Recording itself starts
        // only from the mic's touch listener inside layout_record, not from this tap.
        if (rb_record == null) {
            rb_record = (ImageButton) mActivity.findViewById(id);
        }
        if (rb_record.getTag() == null) {
            hideOthers(rb_record);
            showLayout(rb_record, layout_record, R.mipmap.btn_tape_activation);
        } else {
            hideOthersSaveKeyboard(rb_board);
            if (webIsFocus) {
                EditorUtils.showKeyBoard(diary_view);
            } else {
                hideBottom();
            }
        }
    }

    /**
     * 插入图片
     */
    @Override
    public void showSelectPic(int id) {
        // Collapses only when a panel is open without the keyboard; with the keyboard open, the
        // picker launches over it. The result returns under PICK_PICTURE and is handled in
        // onActivityResult's branch for result code 1004.
        if (!keyBoardIsOpen && bottomIsShow) {
            hideAllLayout();
        }
        // 启动图片选择器
        Intent intent = new Intent(mActivity, PhotoMutiSelectActivity.class);
        mActivity.startActivityForResult(intent, EditorConst.MediaAction.PICK_PICTURE.requestCode());
    }

    /**
     * Returns true when the result was handled, so the host can skip its own handling. Every
     * RESULT_OK result returns true. The non-OK results handled are the 1004 picker results,
     * GET_THEME_NAME, and RESULT_CANCELED, which calls htmlManager.copyExit.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // 得到图片的全路径
                    Uri uri = data.getData();
                    if (uri == null) {
                        return false;
                    }
                    // For a media-store Uri the "_data" column holds the file path. When the query
                    // returns no cursor, the Uri's own path is used instead.
                    String[] proj = new String[]{"_data"};
                    Cursor cursor = mActivity.getContentResolver().query(uri, proj, null, null, null);
                    String picPath = "";
                    if (cursor == null) {
                        picPath = uri.getPath();
                    } else {
                        // 将光标移至开头 ，这个很重要，不小心很容易引起越界
                        cursor.moveToFirst();
                        int column_index = cursor.getColumnIndex(proj[0]);
                        // 最后根据索引值获取图片路径
                        picPath = cursor.getString(column_index);
                    }
                    // The picture is copied into GlobalFileAccessor's fileDir as <current ms>.png
                    // before cropping, so the crop works on a copy.
                    long copyPicTime = System.currentTimeMillis();
                    String copyPicSrc = GlobalFileAccessor.getInstance().fileDir + File.separator + copyPicTime + ".png";
                    File copy_pic = new File(copyPicSrc);
                    if (!copy_pic.exists()) {
                        try {
                            copy_pic.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    FileUtils.fileChannelCopy(new File(picPath), copy_pic);
                    if (cursor != null) {
                        cursor.close();
                    }
                    htmlManager.cropPic(mActivity, copyPicSrc, mX, mY, "cut");
                }
            } else if (requestCode == 10013 && data != null) {
                String newPath = data.getStringExtra("image-dest-file");
                htmlManager.addPic(newPath);
            } else if (requestCode == 1003 && data != null) {
                String oldPath = data.getStringExtra("image-source-file");
                String newPath = data.getStringExtra("image-dest-file");
                oldPath = "file://" + oldPath;
                newPath = "file://" + newPath;
                diary_view.loadUrl("javascript:zss_editor.img_tool_reload('" + oldPath + "','" + newPath + "')");
            }
            return true;
        } else {
            if (resultCode == 1004 && data != null) { // 处理多选图片合成
                if (requestCode == EditorConst.MediaAction.PICK_PICTURE.requestCode()) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    if (mediaList != null) {
                        mediaList.clear();
                        String filePath;
                        String tempFilePath;
                        String fileSuffix;
                        // Each file is copied to fileDir under the current ms plus the original
                        // suffix taken from the last '.'. For example, /a/photo.JPG becomes
                        // fileDir/<ms>.JPG. GIFs are copied byte for byte with fileChannelCopy,
                        // and other images go through copyFileToFile.
                        for (ImageItem imageItem : images) {
                            filePath = imageItem.path;
                            long fileTime = System.currentTimeMillis();
                            fileSuffix = filePath.substring(filePath.lastIndexOf("."));
                            tempFilePath = GlobalFileAccessor.getInstance().fileDir + File.separator + fileTime + fileSuffix;
                            if (filePath.substring(filePath.lastIndexOf(".") + 1).equalsIgnoreCase("gif")) {
                                EditorUtils.fileChannelCopy(new File(filePath), new File(tempFilePath));
                            } else {
                                EditorUtils.copyFileToFile(mActivity, new File(filePath), new File(tempFilePath));
                            }
                            mediaList.add(tempFilePath);
                        }
                        htmlManager.addMediaList(mediaList);
                        resetHtml();
                        return true;
                    }
                } else if (requestCode == EditorConst.MediaAction.PICK_MORE_PICTURE.requestCode()) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    // 由于是单张或者多张 需要进行判断操作
                    if (mediaList != null) {
                        mediaList.clear();
                        String filePath;
                        String tempFilePath;
                        String fileSuffix;
                        for (ImageItem imageItem : images) {
                            filePath = imageItem.path;
                            long fileTime = System.currentTimeMillis();
                            fileSuffix = filePath.substring(filePath.lastIndexOf("."));
                            tempFilePath = GlobalFileAccessor.getInstance().fileDir + File.separator + fileTime + fileSuffix;
                            if (filePath.substring(filePath.lastIndexOf(".") + 1).equalsIgnoreCase("gif")) {
                                EditorUtils.fileChannelCopy(new File(filePath), new File(tempFilePath));
                            } else {
                                EditorUtils.copyFileToFile(mActivity, new File(filePath), new File(tempFilePath));
                            }
                            mediaList.add(tempFilePath);
                        }
                        if (mediaList.size() == 1) {
                            htmlManager.cropPic(mActivity, mediaList.get(0), mX, mY, "cut");
                            return true;
                        }
                        String paths = "";
                        for (String mediaPath : mediaList) {
                            paths += "file://" + mediaPath + ",";
                        }
                        htmlManager.addMorePic(paths);
                        return true;
                    }
                }
            }
            // Null extras keep the current names. The template grid is rebuilt from the locally
            // stored templates of the base theme, then getHTMLAndroid starts the round trip that
            // reloads the editor with its content in the new template.
            if (requestCode == GET_THEME_NAME && data != null) {// 通过读取返回的模板名字 重新更改编辑器变量 和模板样式
                String baseTheme = data.getStringExtra("mBaseTheme");
                String themeName = data.getStringExtra("mThemeName");
                if (baseTheme != null) {
                    this.mBaseThemeName = baseTheme;
                }
                if (themeName != null) {
                    this.mThemeName = themeName;
                }
                // 设置模板数据 不更新本地数据
                ArrayList<TemplateInfo> list = TemplateManager.getAllNativeThemeTemplates(mBaseThemeName);
                if (list != null && list != null) {
                    initTemplateData(layout_template, list);
                } else {
                    CommUtils.showToast(mActivity.getResources().getString(R.string.template_no_user));
                }
                // 获取html 而且变换模版
                getHTMLAndroid();
                return true;
            } else if (resultCode == Activity.RESULT_CANCELED) {
                htmlManager.copyExit();
                return true;
            }
            return false;
        }
    }

    /**
     * With a null tag, other panels are closed. If the WebView has focus the keyboard is shown,
     * and the keyboard listener later sets the tag and sizes the bottom; otherwise everything
     * collapses. With the tag set, a focused editor hides the keyboard and collapses the bottom.
     */
    @Override
    public void showBoardKey(int id) {
        if (rb_board == null) {
            rb_board = (ImageButton) mActivity.findViewById(id);
        }
        if (rb_board.getTag() == null) {
            hideOthers(rb_board);
            if (webIsFocus) {
                EditorUtils.showKeyBoard(diary_view);
            } else {
                hideAllLayout();
            }
        } else {
            if (webIsFocus) {
                EditorUtils.hideKeyBoard(diary_view);
                hideBottom();
            } else {
                hideAllLayout();
            }
        }
    }

    /**
     * 显示选择模板
     */
    @Override
    public void showSelectTemplate(int id) {
        // Same toggle pattern for the template panel. The grid inside layout_template is filled by
        // setTemplateList or by a theme result in onActivityResult.
        if (rb_template == null) {
            rb_template = (ImageButton) mActivity.findViewById(id);
        }
        if (rb_template.getTag() == null) {
            hideOthers(rb_template);
            showLayout(rb_template, layout_template, R.mipmap.btn_defoult_activated);
        } else {
            hideOthersSaveKeyboard(rb_board);
            if (webIsFocus) {
                EditorUtils.showKeyBoard(diary_view);
            } else {
                hideBottom();
            }
        }
    }

    /**
     * 显示表情框
     */
    @Override
    public void showSelectEmoj(int id) {
        // Same toggle pattern for the emoji panel. layout_emoj is inflated once, so reopening the
        // panel shows the tab that was last selected.
        if (rb_emoj == null) {
            rb_emoj = (ImageButton) mActivity.findViewById(id);
        }
        if (rb_emoj.getTag() == null) {
            hideOthers(rb_emoj);
            showLayout(rb_emoj, layout_emoj, R.mipmap.btn_emoji_activated);
        } else {
            hideOthersSaveKeyboard(rb_board);
            if (webIsFocus) {
                EditorUtils.showKeyBoard(diary_view);
            } else {
                hideBottom();
            }
        }
    }

    /**
     * 隐藏所有布局 同时更改bottom状态
     */
    public void hideAllLayout() {
        // Collapses view_bottom and resets every button created so far to its inactive icon and a
        // null tag. Buttons never tapped are still null and are skipped. The HideBottom bridge
        // calls this, as do the paths that leave for the picker or the theme selection.
        hideBottom();
        if (rb_size_color != null) {
            hideLayout(rb_size_color, R.mipmap.btn_format_unactivated);
        }
        if (rb_record != null) {
            hideLayout(rb_record, R.mipmap.btn_tape_unactivated);
        }
        if (rb_template != null) {
            hideLayout(rb_template, R.mipmap.btn_defoult_unactivated);
        }
        if (rb_emoj != null) {
            hideLayout(rb_emoj, R.mipmap.btn_emoji_unactivated);
        }
        if (rb_board != null) {
            hideLayout(rb_board, R.mipmap.btn_keyboard_unactivated);
        }
    }

    /**
     * 隐藏除当前被点击按钮以外的布局 同时隐藏除点击布局外视图
     *
     * @param button 参数
     */
    private void hideOthers(ImageButton button) {
        // Closes the keyboard first when it is open, then deactivates every other known button.
        // Each hideLayout empties view_bottom, so the container is empty afterwards whenever any
        // other button has been created.
        if (keyBoardIsOpen) {
            EditorUtils.hideKeyBoard(diary_view);
        }
        if (rb_size_color != null && rb_size_color != button) {
            hideLayout(rb_size_color, R.mipmap.btn_format_unactivated);
        }
        if (rb_record != null && rb_record != button) {
            hideLayout(rb_record, R.mipmap.btn_tape_unactivated);
        }
        if (rb_template != null && rb_template != button) {
            hideLayout(rb_template, R.mipmap.btn_defoult_unactivated);
        }
        if (rb_emoj != null && rb_emoj != button) {
            hideLayout(rb_emoj, R.mipmap.btn_emoji_unactivated);
        }
        if (rb_board != null && rb_board != button) {
            hideLayout(rb_board, R.mipmap.btn_keyboard_unactivated);
        }
    }

    /**
     * Same as hideOthers but leaves the keyboard alone. Callers pass rb_board, so every panel
     * button is deactivated and the keyboard button keeps its state.
     */
    private void hideOthersSaveKeyboard(ImageButton button) {
        if (rb_size_color != null && rb_size_color != button) {
            hideLayout(rb_size_color, R.mipmap.btn_format_unactivated);
        }
        if (rb_record != null && rb_record != button) {
            hideLayout(rb_record, R.mipmap.btn_tape_unactivated);
        }
        if (rb_template != null && rb_template != button) {
            hideLayout(rb_template, R.mipmap.btn_defoult_unactivated);
        }
        if (rb_emoj != null && rb_emoj != button) {
            hideLayout(rb_emoj, R.mipmap.btn_emoji_unactivated);
        }
        if (rb_board != null && rb_board != button) {
            hideLayout(rb_board, R.mipmap.btn_keyboard_unactivated);
        }
    }

    /**
     * 隐藏布局
     */
    private void hideLayout(ImageButton button, int normol) {
        // Empties the whole container, not just this button's view. showLayout depends on this,
        // because adding a View that still has a parent throws IllegalStateException.
        button.setImageDrawable(mActivity.getResources().getDrawable(normol));
        view_bottom.removeAllViews();
        button.setTag(null);
    }

    /**
     * 显示布局
     *
     * @param button 按钮
     */
    private void showLayout(ImageButton button, View addView, int pressed) {
        // Expands the bottom only when it is collapsed. Tag 1 marks the button active for the
        // toggle methods and the keyboard listener.
        button.setImageDrawable(mActivity.getResources().getDrawable(pressed));
        view_bottom.addView(addView);
        if (!bottomIsShow) {
            showBottom();
        }
        button.setTag(1);
    }

    /**
     * 影藏底部的布局
     */
    private void hideBottom() {
        // A height of 0 keeps view_bottom in the layout but gives it no space. The change-template
        // icon comes back only when the base theme is "DiaryTheme".
        bottomIsShow = false;
        if ("DiaryTheme".equals(mBaseThemeName)) {
            iv_change_template.setVisibility(View.VISIBLE);
        }
        view_bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * 展示布局
     */
    private void showBottom() {
        // Uses the stored keyboard height, so a panel takes the same area the keyboard would. The
        // change-template icon is always hidden while the bottom is shown.
        bottomIsShow = true;
        iv_change_template.setVisibility(View.GONE);
        view_bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyBoardHeight));
    }

    /**
     * 设置模板列表
     */
    public void setTemplateList(ArrayList<TemplateInfo> list) {
        // Requires registerToolbar first, because layout_template is stored there. The list must
        // be non-null, since initTemplateData reads its size.
        templateList = list;
        initTemplateData(layout_template, list);
    }

    /**
     * Toolbar 注册监听 初始化底部数据
     */
    public void registerToolbar(ToolbarListener toolbar, HorizontalYJToolbar horizontalYJToolbar, View layout_template) {
        // Makes this object the toolbar's listener, stores the template layout, and builds every
        // panel. Call it before showing panels, before setTemplateList, and before the first page
        // finishes when a non-default font is set.
        this.horizontalYJToolbar = horizontalYJToolbar;
        toolbar.setToolbarListener(this);
        this.layout_template = layout_template;
        initBottomData();
    }

    /**
     * 分别初始化底部数据 事件
     */
    private void initBottomData() {
        // Each panel is inflated once, and the same View objects are then added to and removed
        // from view_bottom. The size-and-color panel opens on the font size and color content, and
        // cb_5 swaps it to alignment. The emoji panel opens on the text emoji tab.
        layout_size_and_color = mInflater.inflate(R.layout.layout_size_color, null);
        /*字号字号全和字号滑动按钮*/
        layout_font_size_and_color = mInflater.inflate(R.layout.layout_font_size_and_color, null);
        /*对齐、字间距和行距*/
        layout_font_algin = mInflater.inflate(R.layout.layout_font_algin, null);

        ll_font_size_and_algin = (LinearLayout) layout_size_and_color.findViewById(R.id.ll_font_size_and_algin);

        changeFontLayout(layout_font_size_and_color);

        CheckBox cb_01 = (CheckBox) layout_size_and_color.findViewById(R.id.cb_1);
        CheckBox cb_02 = (CheckBox) layout_size_and_color.findViewById(R.id.cb_2);
        CheckBox cb_03 = (CheckBox) layout_size_and_color.findViewById(R.id.cb_3);
        CheckBox cb_04 = (CheckBox) layout_size_and_color.findViewById(R.id.cb_4);
        CheckBox cb_05 = (CheckBox) layout_size_and_color.findViewById(R.id.cb_5);
        ImageView iv_editor_settings = (ImageView) layout_size_and_color.findViewById(R.id.iv_editor_settings);
        iv_editor_settings.setVisibility(View.GONE);
        rb_left = (ImageView) layout_font_algin.findViewById(R.id.rb_left);
        rb_center = (ImageView) layout_font_algin.findViewById(R.id.rb_center);
        rb_right = (ImageView) layout_font_algin.findViewById(R.id.rb_right);

        spacing_normal = (ImageView) layout_font_algin.findViewById(R.id.spacing_normal);
        spacing_aa = (ImageView) layout_font_algin.findViewById(R.id.spacing_aa);
        spacing_a_a = (ImageView) layout_font_algin.findViewById(R.id.spacing_a_a);

        icon_small = (ImageView) layout_font_algin.findViewById(R.id.icon_small);
        icon_normal = (ImageView) layout_font_algin.findViewById(R.id.icon_normal);
        icon_big = (ImageView) layout_font_algin.findViewById(R.id.icon_big);

        ArrayList<String> fontList = new ArrayList<>();
        fontList.add("def");
        fontList.add("young");
        fontList.add("kai");
        fontList.add("xingkai");
        initFontData(layout_font_size_and_color, fontList);

        setListener(cb_01, cb_02, cb_03, cb_04, cb_05, iv_editor_settings);

        // Resolves the theme's selected-item background. The alignment, spacing and line-height
        // listeners use its resourceId to mark the chosen option.
        typedValue = new TypedValue();
        mActivity.getTheme().resolveAttribute(R.attr.web_editor_panel_item_sel, typedValue, true);

        setAlignListener();
        setSpacingListener();
        setVerticalListener();

        initSizeData();
        initColorData();

        layout_record = mInflater.inflate(R.layout.layout_record, null);

        ImageView iv_record = (ImageView) layout_record.findViewById(R.id.iv_record);
        tv_record_tip = (TextView) layout_record.findViewById(R.id.tv_record_tip);

        waterview = (WaterWaveView) layout_record.findViewById(R.id.waterview);


        iv_record.setOnTouchListener(new MyMicOnTouchListener());
        layout_emoj = mInflater.inflate(R.layout.layout_emoj, null);
        layout_emoji_normal = mInflater.inflate(R.layout.layout_emoji_normal, null);
        layout_emoji_specific = mInflater.inflate(R.layout.layout_emoji_specific, null);
        ll_emoji_layout = (LinearLayout) layout_emoj.findViewById(R.id.ll_emoji_layout);
        TextView emoj_one = (TextView) layout_emoj.findViewById(R.id.emoj_one);
        emoj_one.setText(EditorUtils.newString(128515));
        ImageView emoj_two = (ImageView) layout_emoj.findViewById(R.id.emoj_two);
        ImageView emoj_three = (ImageView) layout_emoj.findViewById(R.id.emoj_three);

        addEmojiLayout(layout_emoji_normal);
        initEmojDataOne();
        initEmojDataTwo();
        initEmojImg();
        setEmojListener(emoj_one, emoj_two, emoj_three);
        initEmoj();
    }

    //创建数据源
    private void initEmojDataOne() {
        // Builds the first image emoji list from an EditorConst array. A grid item's position
        // indexes this list directly in initEmojImg.
        emojiListOne = EditorUtils.getEmojItemListPlus(EditorConst.MYEMOJ_VALUES_ONE);
    }

    private void initEmojDataTwo() {
        emojiListTwo = EditorUtils.getEmojItemListPlus(EditorConst.MYEMOJ_VALUES_two);
    }

    /**
     * One GridView and one adapter serve tabs 1 and 2; emoj_two and emoj_three swap its data with
     * setEmoji. A click reads currentPage: 1 picks emojiListOne and any other value picks
     * emojiListTwo. Tab 0 never shows this grid.
     */
    private void initEmojImg() {
        GridView gridView = (GridView) layout_emoji_specific.findViewById(R.id.gv_emoj);
        emojAdapter = new EmojGridViewPlusAdapter(mActivity, emojiListOne);
        gridView.setAdapter(emojAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (currentPage == 1) {
                    htmlManager.addEmoj(mActivity, emojiListOne.get(position));

                } else {
                    htmlManager.addEmoj(mActivity, emojiListTwo.get(position));

                }
                resetHtml();
            }
        });
    }

    /**
     * 设置表情监听事件
     */
    private void setEmojListener(TextView emoj_one, ImageView emoj_two, ImageView emoj_three) {
        // Each tab sets currentPage before swapping the content, which keeps the shared click
        // handler in initEmojImg reading the right list.
        emoj_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage = 0;
                addEmojiLayout(layout_emoji_normal);

            }
        });
        emoj_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage = 1;
                addEmojiLayout(layout_emoji_specific);
                emojAdapter.setEmoji(emojiListOne);

            }
        });
        emoj_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage = 2;
                addEmojiLayout(layout_emoji_specific);
                emojAdapter.setEmoji(emojiListTwo);

            }
        });
    }

    /**
     * removeAllViews runs before addView because a View can have only one parent, and these swaps
     * reuse the same inflated layouts.
     */
    private void changeFontLayout(View v) {
        ll_font_size_and_algin.removeAllViews();
        ll_font_size_and_algin.addView(v);
    }

    /**
     * Same swap for the emoji area. Both the normal and the specific layout stay inflated, so
     * switching tabs keeps each one's scroll and page state.
     */
    private void addEmojiLayout(View v) {
        ll_emoji_layout.removeAllViews();
        ll_emoji_layout.addView(v);
    }

    /**
     * 设置对齐方式
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setAlignListener() {
        // The three options act as a radio group: the chosen one gets the themed highlight and the
        // others lose their background. The highlight changes only on click and is not read back
        // from the page. @TargetApi covers setBackground, which needs API 16.
        rb_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommLog.e("setAlignListener", "left");
                rb_left.setBackground(mActivity.getResources().getDrawable(typedValue.resourceId));
                rb_center.setBackground(null);
                rb_right.setBackground(null);
                htmlManager.setLeft();
            }
        });
        rb_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommLog.e("setAlignListener", "rb_center");
                rb_left.setBackground(null);
                rb_center.setBackground(mActivity.getResources().getDrawable(typedValue.resourceId));
                rb_right.setBackground(null);
                htmlManager.setCenter();
            }
        });
        rb_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommLog.e("setAlignListener", "rb_right");
                rb_left.setBackground(null);
                rb_center.setBackground(null);
                rb_right.setBackground(mActivity.getResources().getDrawable(typedValue.resourceId));
                htmlManager.setRight();
            }
        });
    }

    /**
     * 设置字间距
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setSpacingListener() {
        // Letter spacing per option: spacing_normal sends "0.05rem", spacing_aa sends "normal",
        // and spacing_a_a sends "0.3rem", with the same one-of-three highlighting as alignment.
        spacing_normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommLog.e("setSpacingListener", "spacing normal");
                spacing_normal.setBackground(mActivity.getResources().getDrawable(typedValue.resourceId));
                spacing_aa.setBackground(null);
                spacing_a_a.setBackground(null);
                htmlManager.setLetterSpacing("0.05rem");
            }
        });
        spacing_aa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommLog.e("setSpacingListener", "spacing aa");
                spacing_aa.setBackground(mActivity.getResources().getDrawable(typedValue.resourceId));
                spacing_normal.setBackground(null);
                spacing_a_a.setBackground(null);
                htmlManager.setLetterSpacing("normal");
            }
        });
        spacing_a_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommLog.e("setSpacingListener", "spacing a_a");
                spacing_aa.setBackground(null);
                spacing_normal.setBackground(null);
                spacing_a_a.setBackground(mActivity.getResources().getDrawable(typedValue.resourceId));
                htmlManager.setLetterSpacing("0.3rem");
            }
        });
    }

    /**
     * 设置行距
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setVerticalListener() {
        // Line height per option: icon_small sends "100%", icon_normal sends "normal", and
        // icon_big sends "240%".
        icon_small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommLog.e("setVerticalListener", "icon_small");
                icon_small.setBackground(mActivity.getResources().getDrawable(typedValue.resourceId));
                icon_normal.setBackground(null);
                icon_big.setBackground(null);
                htmlManager.setLineHeight("100%");
            }
        });
        icon_normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommLog.e("setVerticalListener", "icon_normal");
                icon_normal.setBackground(mActivity.getResources().getDrawable(typedValue.resourceId));
                icon_small.setBackground(null);
                icon_big.setBackground(null);
                htmlManager.setLineHeight("normal");
            }
        });
        icon_big.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommLog.e("setVerticalListener", "icon_big");
                icon_normal.setBackground(null);
                icon_small.setBackground(null);
                icon_big.setBackground(mActivity.getResources().getDrawable(typedValue.resourceId));
                htmlManager.setLineHeight("240%");
            }
        });
    }

    /**
     * A click checks FONT_PATH/<name>.ttf. "def" never needs a file, and a zero-length file counts
     * as missing, so it opens the download dialog again. The grid highlight moves before the
     * dialog opens, and the dialog moves it back on cancel. While isDowning is set, every click
     * only shows a toast.
     */
    private void initFontData(View view, final ArrayList<String> list) {
        final GridView grid = (GridView) view.findViewById(R.id.grid_font);
        fontGridViewAdapter = new FontGridViewAdapter(mActivity, list);
        grid.setAdapter(fontGridViewAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String fontName = list.get(position);
                String path = ResourceManager.FONT_PATH + File.separator + fontName + ".ttf";
                File file = new File(path);
                if (isDowning) {
                    Toast.makeText(mActivity, "当前正在下载,请稍后...", Toast.LENGTH_SHORT).show();
                } else {
                    if ((file.exists() && file.length() > 0) || fontName.equals("def")) {
                        // 文件存在
                        fontGridViewAdapter.setSelectPosition(fontName);
                        htmlManager.setFontTypeface(fontName);
                        typeFaceName = fontName;
                    } else {
                        // 弹出下载对话框
                        fontGridViewAdapter.setSelectPosition(fontName);
                        showDownloadFontDialog(view, fontName);
                    }
                }
            }
        });
    }

    /**
     * Progress is shown in the wave view of the grid item that was tapped. Cancel and no network
     * both restore the highlight to typeFaceName. On yes, isDowning is set before the download
     * begins and the dialog closes at once while the download continues; the completion callback
     * applies the font and clears the flag.
     */
    private void showDownloadFontDialog(View net_view, final String fontName) {

        final WaveView wave_view_font = (WaveView) net_view.findViewById(R.id.wave_view_font);
        final MyDialog myDialog = new MyDialog(mActivity);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.showDialog(R.layout.dialog_test, 0, 0);
        TextView no = (TextView) myDialog.findViewById(R.id.on);
        TextView yes = (TextView) myDialog.findViewById(R.id.yes);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontGridViewAdapter.setSelectPosition(typeFaceName);
                myDialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommUtils.hasInternet()) {
                    Toast.makeText(mActivity, "当前无网络", Toast.LENGTH_SHORT).show();
                    fontGridViewAdapter.setSelectPosition(typeFaceName);
                    myDialog.dismiss();
                } else {
                    isDowning = true;
                    wave_view_font.setVisibility(View.VISIBLE);
                    DownLoadFont downLoadFont = new DownLoadFont(mActivity, fontName, wave_view_font);
                    downLoadFont.downloadFont(new DownLoadFont.OnDownloadCompleteListener() {

                        @Override
                        public void onDownloadComplete() {
                            // 下载监听
                            isDowning = false;
                            wave_view_font.setVisibility(View.GONE);
                            fontGridViewAdapter.setSelectPosition(fontName);
                            htmlManager.setFontTypeface(fontName);
                            typeFaceName = fontName;
                        }
                    });
                    myDialog.dismiss();
                }
            }
        });
    }

    /**
     * cb_1 to cb_4 call bold, italic, underline and strikethrough on every change, whether the box
     * is checked or unchecked. cb_5 swaps the lower part of the panel between size and color and
     * alignment.
     */
    private void setListener(CheckBox cb_01, CheckBox cb_02, CheckBox cb_03, CheckBox cb_04, CheckBox cb_05, ImageView iv_editor_settings) {
        cb_01.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                htmlManager.setBold();
            }
        });
        cb_02.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                htmlManager.setItalic();
            }
        });
        cb_03.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                htmlManager.setUnderline();
            }
        });
        cb_04.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                htmlManager.setStrikeThrough();
            }
        });
        cb_05.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    changeFontLayout(layout_font_algin);
                } else {
                    changeFontLayout(layout_font_size_and_color);
                }
            }
        });
    }

    /**
     * The wheel starts at position 2100 plus fontSize-1, or at 2103 when no size was chosen. For
     * example, fontSize 0 gives 2103 and fontSize 5 gives 2104. A clicked position is reduced
     * modulo the list size, so with 7 sizes 2103 % 7 = 3. Sizes map to levels 10→1, 12→2, 14→3,
     * 16→4, 18→5, 22→6 and 26→7, and any other size gives 0.
     */
    private void initSizeData() {

        final Gallery wheel_font_size = (Gallery) layout_size_and_color.findViewById(R.id.gl_wheel_size);
        final ArrayList<Integer> sizeList = EditorUtils.getValuesFormSize();

        final SizeGridViewAdapter sizeGridViewAdapter = new SizeGridViewAdapter(mActivity, sizeList);
        wheel_font_size.setAdapter(sizeGridViewAdapter);
        wheel_font_size.setSpacing(0);// 设置间距
        // 初始化字体当前选中的位置
        if (fontSize > 0) {
            int index = fontSize - 1;
            sizeSelectPosition = sizeSelectPosition + index;
        } else {
            sizeSelectPosition = sizeSelectPosition + 3;
        }

        wheel_font_size.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sizeGridViewAdapter.setCilckedPosition(position);
                int size = sizeList.get(position % sizeList.size());
                int h = 0;
                if (size == 10) {
                    h = 1;
                } else if (size == 12) {
                    h = 2;
                } else if (size == 14) {
                    h = 3;
                } else if (size == 16) {
                    h = 4;
                } else if (size == 18) {
                    h = 5;
                } else if (size == 22) {
                    h = 6;
                } else if (size == 26) {
                    h = 7;
                }
                htmlManager.setSize(h);
                fontSize = h;
            }
        });

        wheel_font_size.setCallbackDuringFling(false);
        wheel_font_size.setSelection(sizeSelectPosition);
        sizeGridViewAdapter.setCilckedPosition(sizeSelectPosition);// 选中一个item

    }

    /**
     * The list holds color resource ids, resolved through getColor on click. The wheel starts at
     * position 1400, and clicks index the list with position % size, so with 10 colors position
     * 1400 means index 0.
     */
    private void initColorData() {
        final Gallery wheel_font_color = (Gallery) layout_size_and_color.findViewById(R.id.gl_wheel_color);
        final ArrayList<Integer> colorList = EditorUtils.getValuesFormColor();

        final ColorGridViewAdapter colorGridViewAdapter = new ColorGridViewAdapter(mActivity, colorList);
        wheel_font_color.setAdapter(colorGridViewAdapter);
        wheel_font_color.setSpacing(0);// 设置间距
        wheel_font_color.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                colorGridViewAdapter.setCilckedPosition(position);
                int color = mActivity.getResources().getColor(colorList.get(position % colorList.size()));
                setInitColor(color);
            }
        });

        wheel_font_color.setCallbackDuringFling(false);
        wheel_font_color.setSelection(colorSelectPosition);
        colorGridViewAdapter.setCilckedPosition(colorSelectPosition);// 选中一个item
    }

    /**
     * 设置初始颜色值
     *
     * @param color 参数
     */
    private void setInitColor(int color) {
        // Keeps the low 24 bits and pads them to six hex digits. For example, 0xFF00FF80 becomes
        // 0x00FF80, then 0x100FF80 is "100ff80", and dropping the leading 1 gives "00ff80", sent
        // as "#00ff80". Alpha is discarded.
        String c = Integer.toHexString(0x1000000 + (color & 0xFFFFFF)).substring(1);
        if (c.length() < 6) {
            c = "000000";
        }
        c = "#" + c;
        htmlManager.setColor(c);
    }

    /**
     * 初始化表情
     */
    private void initEmoj() {
        // The order matters: views must exist before initPageCount fills them and sets the
        // adapter, and initGridDots sizes its array from views.size().
        initViewPagerViews();
        initPageCount();
        initGridDots();
    }

    //创建页面
    private void initViewPagerViews() {

        // Creates the empty page list. Selecting a page moves the dot indicator through
        // setCurrentDot.
        views = new ArrayList<>();
        vp = (ViewPager) layout_emoji_normal.findViewById(R.id.viewpager);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            /* 滑动事件的监听 */
            @Override
            public void onPageSelected(int index) {
                setCurrentDot(index);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * 初始化页数
     */
    private void initPageCount() {

        // pageSize is 4 rows × 6 columns = 24. For example, 50 emoji give 50 / 24 = 2 full pages
        // plus a remainder of 2, so 3 pages; 48 emoji give exactly 2. An empty list gives 0 pages.
        emojLists = EditorUtils.getEmojItemList(EditorConst.MYEMOJ_VALUES);
        // 计算一共多少屏
        int pageCount = (emojLists.size() / pageSize);
        if (emojLists.size() % pageSize > 0) {
            pageCount = pageCount + 1;
        }
        this.pageCount = pageCount;

        initPageData();
        /*设置适配器*/
        vpAdapter = new ViewPagerAdapter(views, mActivity);
        vp.setAdapter(vpAdapter);
    }

    /**
     * 计算每页显示的数据，并将其显示到页面上
     */
    private void initPageData() {
        // Builds one GridView per page with its own sublist. A tap inserts the emoji at that
        // position of the page's list as text. Columns follow columnCount, so changing it also
        // requires changing pageSize to keep pages full.
        for (int i = 0; i < pageCount; i++) {
            final List<String> emojlist = getData(i);
            GridView view = new GridView(mActivity);
            EmojGridViewAdapter emojGridViewAdapter = new EmojGridViewAdapter(mActivity, emojlist);
            view.setAdapter(emojGridViewAdapter);
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    htmlManager.insertText(emojlist.get(position));
                    resetHtml();
                }
            });

            // 设置参数
            view.setNumColumns(columnCount);// 设置每行的列数
            view.setBackgroundColor(Color.WHITE);// 设置背景色
            view.setHorizontalSpacing(1);// 横向间距
            view.setVerticalSpacing(25);// 纵向间距
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);// 设置伸展模式
            view.setCacheColorHint(Color.TRANSPARENT);// 设置缓存颜色的提示。
            view.setPadding(5, 65, 5, 0);// 元素padding
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));// 设置选择行时的图片
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            // 添加到视图列表中
            views.add(view);
        }
    }

    //返回页面中的数据用于Adapter
    private List<String> getData(int index) {
        // For example, page 2 with 50 items covers 48 to 50, so it holds 2 emoji. The range is
        // copied into a new list, so each page keeps its own copy rather than a view of emojLists.
        int startIndex = index * pageSize;
        int endIndex = startIndex + pageSize;
        if (endIndex > emojLists.size()) {
            endIndex = emojLists.size();
        }
        List<String> list = new ArrayList<>();
        list.clear();
        list.addAll(emojLists.subList(startIndex, endIndex));
        return list;
    }

    /**
     * 设置小点
     */
    private void initGridDots() {
        /*小点容器*/
        LinearLayout ll = (LinearLayout) layout_emoj.findViewById(R.id.ll_point);
        // 设置装载小圆点图片的数组的大小
        dots = new ImageView[views.size()];
        // 分别设置小圆点的图片，并默认全部设置为圆点图标
        for (int i = 0; i < views.size(); i++) {
            // Adds one dot per page. A disabled dot marks the current page, and page 0 is marked
            // at the start.
            ImageView imageView = (ImageView) mInflater.inflate(R.layout.point_imageview, null);
            ll.addView(imageView);
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);
        }
        //默认是0页
        currentIndex = 0;
        //第一个为未激活状态
        dots[currentIndex].setEnabled(false);
    }

    // 设置当前页标所在项的图标
    private void setCurrentDot(int positon) {
        // Out-of-range or unchanged positions are ignored. For example, going from 0 to 2 disables
        // dot 2, enables dot 0, and sets currentIndex to 2.
        if (positon < 0 || positon > views.size() - 1 || currentIndex == positon) {
            return;
        }
        dots[positon].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        currentIndex = positon;
    }

    /**
     * Only stores the value. It is read when the theme selection screen is opened.
     */
    public void setThemeValue(int theme) {
        mSysCurrentTheme = theme;
    }

    /**
     * The "more" button is hidden when offline at build time, and its click checks the network
     * again. The grid is laid out as one row: width = count × (itemWidth + 25), with itemWidth =
     * 110 × density. At density 2 that is 220 px, so 5 templates need 5 × 245 = 1225 px. A click
     * only acts when CommUtils.isCheckClickTime(1000) returns true. It then takes the names from
     * the TemplateInfo and starts the HTML round trip.
     */
    private void initTemplateData(View view, final ArrayList<TemplateInfo> list) {
        // 初始化 添加更多模版监听
        final TextView iv_show_more_theme = (TextView) view.findViewById(R.id.iv_show_more_theme);
        if (!CommUtils.hasInternet()) {
            iv_show_more_theme.setVisibility(View.GONE);
        }
        iv_show_more_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommUtils.hasInternet()) {
                    CommUtils.showToast("当前无网络哦");
                } else {
                    Intent intent = new Intent(mActivity, ThemeMarkSelectActivity.class);
                    intent.putExtra("mBaseTheme", mBaseThemeName);
                    intent.putExtra("mThemeName", mThemeName);
                    intent.putExtra("theme", mSysCurrentTheme);
                    hideAllLayout();
                    mActivity.startActivityForResult(intent, GET_THEME_NAME);
                }
            }
        });
        final GridView grid = (GridView) view.findViewById(R.id.grid);
        int size = list.size();
        int length = 110;
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int itemWidth = (int) (length * density);
        int gridviewWidth = size * (itemWidth + 25);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                gridviewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        grid.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
        grid.setColumnWidth(itemWidth); // 设置列表项宽
        grid.setHorizontalSpacing(20); // 设置列表项水平间距
        grid.setStretchMode(GridView.NO_STRETCH);
        grid.setNumColumns(size); // 设置列数量=列表集合数

        final ThemeEditGridViewAdapter templateGridViewAdapter = new ThemeEditGridViewAdapter(mActivity, list);
        grid.setAdapter(templateGridViewAdapter);
        templateGridViewAdapter.setSelectPosition(mThemeName);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommUtils.isCheckClickTime(1000)) {
                    TemplateInfo templateInfo = list.get(position);
                    mBaseThemeName = templateInfo.theme_id;
                    mThemeName = templateInfo.protocol_name;
                    getHTMLAndroid();
                    templateGridViewAdapter.setSelectPosition(mThemeName);
                }
            }
        });
    }

    /**
     * 当是手机版本>19 的时候调用
     */
    class GetConfig {
        /**
         * Bridge calls arrive off the UI thread, so the toolbar change is posted to it.
         */
        @JavascriptInterface
        public void getConfig(final String config) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showOrHideToolbar(config);
                }
            });
        }
    }

    /**
     * 当点击了其他地方，需要隐藏底部布局
     */
    class HideBottom {
        /**
         * Posted to the UI thread because it changes views from a bridge call.
         */
        @JavascriptInterface
        public void hideBottom() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideAllLayout();
                }
            });
        }
    }

    /**
     * 选择图片
     */
    class SelectPic {
        /**
         * The fractions are parsed as doubles, multiplied by 100 and truncated, so "0.356" becomes
         * 35. A string that is not a number throws NumberFormatException before the picker opens.
         */
        @JavascriptInterface
        public void selectPic(String xPer, String yPer) {
            Double x = (Double.parseDouble(xPer) * 100);
            Double y = (Double.parseDouble(yPer) * 100);
            mX = x.intValue();
            mY = y.intValue();
            selectImage();
        }
    }

    /**
     * 更换图片
     */
    class ChangePic {
        @JavascriptInterface
        public void changePic(String url) {
            String path = url.replace("file://", "");
            //关键方法修改图片
            htmlManager.cropPic(mActivity, path, 0, 0, "diary");
        }
    }

    /**
     * A src starting with "file" is treated as a local path. Any other src is resolved inside the
     * current template folder, so "img/a.png" becomes THEME_PATH/<base>/<template>/img/a.png.
     */
    class CropPic {
        @JavascriptInterface
        public void cropPic(String src, String xPer, String yPer) {
            Double x = (Double.parseDouble(xPer) * 100);
            Double y = (Double.parseDouble(yPer) * 100);
            mX = x.intValue();
            mY = y.intValue();
            String path = src.startsWith("file") ? src.replace("file://", "") : ResourceManager.THEME_PATH + File.separator + mBaseThemeName + File.separator + mThemeName + File.separator + src;
            htmlManager.cropPic(mActivity, path, mX, mY, "cut");
        }
    }

    /**
     * reset puts the shared player back to idle, which setDataSource requires even after an
     * earlier file played. prepare runs synchronously, and any failure is only printed.
     */
    class PlayAudio {
        @JavascriptInterface
        public void playAudio(String src) {
            String path = src.replace("file://", "");
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pauses rather than stops. A later playAudio resets the player anyway.
     */
    class StopAudio {
        @JavascriptInterface
        public void stopAudio() {
            CommLog.e("aaa", "停止播放");
            try {
                mediaPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * A null html is ignored. Otherwise the content is kept in mHtml and the template named by the
     * current fields is loaded, so the names must be updated before the page sends its HTML.
     */
    class GetHtml {
        /**
         * 关键方法 //处理编辑器获取的HTML和模板
         */

        @JavascriptInterface
        public void getHtmlChangeTemplate(String html, String auto) {
            if (html != null) {
                mHtml = html;
                loadWriteTemplate(mBaseThemeName, mThemeName);
            }
        }
    }

    final class InJavaScriptLocalObj {

        @JavascriptInterface
        public void showSource(String html) {
            Log.e("HTML", html);
        }
    }

    /**
     * For example, "120,3,1" becomes "120字 . 3图 . 1录音". Fewer than three fields throws
     * ArrayIndexOutOfBoundsException. textCountView must have been set by newestDataCount, and the
     * text is posted to the UI thread after a 100 ms pause.
     */
    class CountPageData {

        @JavascriptInterface
        public void countAllData(String data) {
            // 字数 - 图片 - 录音
            String[] dataCount = data.split(",");
            final String display = dataCount[0] + "字 . " + dataCount[1] + "图 . " + dataCount[2] + "录音";
            AsyncTaskUtils.execute(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(100);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textCountView.setText(display);
                        }
                    });
                }
            });
        }
    }

    /**
     * 回退一步操作
     */
    public void backToLastOperate() {
        // Undo is delegated to the page's zss_editor history.
        diary_view.loadUrl("javascript:zss_editor.undo()");
    }

    /**
     * 前进一步操作
     */
    public void goToNextOperate() {
        // Redo is delegated the same way.
        diary_view.loadUrl("javascript:zss_editor.redo()");
    }

    /**
     * 触发js获取编辑框html数据
     */
    public void newestDataCount(TextView textView) {
        // Stores the TextView that CountPageData will update, then asks the page to count.
        textCountView = textView;
        diary_view.loadUrl("javascript:cj_editor.countAll()");
    }

    /**
     * android 获取 html 触发js获取编辑框html数据
     */
    public void getHTMLAndroid() {
        // First step of a template switch. The page is asked for its HTML in the 'change' mode,
        // and the reload continues in GetHtml.
        diary_view.loadUrl("javascript:cj_editor.getHTML('sync','change')");
    }

    /**
     * 录音按钮触摸监听 按下开始录音 抬起停止
     */
    private class MyMicOnTouchListener implements View.OnTouchListener {
        /**
         * On press, the button vibrates and a 250 ms timer starts; if the finger is still down
         * when it fires, a new .wav path is chosen and listening starts. Releasing cancels the
         * timer and clears flag, so a press shorter than 250 ms starts nothing. While isDismiss is
         * false, ACTION_DOWN returns false, so the rest of that gesture, including ACTION_UP, is
         * not delivered here.
         */
        boolean sdCardExist;
        Boolean flag = false;
        Timer timer;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    CommLog.e("tag", "按下了！！！！！！！！！");
                    if (isDismiss) {
                        flag = true;
                        sdCardExist = CommUtils.hasSDCard();
                        if (sdCardExist) {
                            // The vibration pattern waits 250 ms, then vibrates for 50 ms; -1
                            // means it does not repeat.
                            long[] pattern = {250, 50};
                            vibrator.vibrate(pattern, -1);
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (flag) {
                                                // 语音文件保存名称
                                                voicePathName = Const.FILE_ABSOLUTE_PATH + File.separator + System.currentTimeMillis() + ".wav";
                                                listen();
                                                flag = false;
                                            }
                                        }
                                    });
                                }
                            }, 250);
                        } else {
                            Toast.makeText(mActivity, "请插入SD卡！", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    return false;
                case MotionEvent.ACTION_UP:
                    CommLog.e("tag", "抬起了！！！！！！！！！");
                    String phoneInfo = PluginManager.getPhoneCPU();
                    waterview.setStart(false);
                    waterview.resetWave();

                    // The speech plugin is expected in the app's private "plugin_opt" directory
                    // under the CPU string plus PLUGIN_LAST_NAME. The checks only show toasts, and
                    // the stop steps below still run.
                    String apkDexPath = mActivity.getDir("plugin_opt", Context.MODE_PRIVATE)
                            .getAbsolutePath() + File.separator + phoneInfo + PluginManager.PLUGIN_LAST_NAME;
                    if (!new File(apkDexPath).exists()) {
                        CommUtils.showToast("请去设置中加载语音插件");
                    } else if (PluginResource.plugInfo == null) {
                        CommUtils.showToast("录音权限被禁止,请去设置中打开");
                    }
                    if (flag) {

                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    flag = false;
                    vibrator.cancel();
                    if (sdCardExist && pluginSpeech != null) {
                        pluginSpeech.stopListening();
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * 监听事件对象
     */
    class MyRecognizerListener implements PluginSpeechListener {
        /**
         * A new instance is made for each listen call, so the text buffer starts empty for each
         * recording.
         */
        StringBuilder sb = null;


        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            CommLog.e("abc", volume + ":音量大小");
        }

        @Override
        public void onBeginOfSpeech() {
            CommLog.e("abc", "开始说话");
        }

        @Override
        public void onEndOfSpeech() {
            CommLog.e("abc", "结束说话");
        }

        @Override
        public void onResult(String recognizerResult, boolean islast) {
            CommLog.e("onResult", "onResult");
            if (sb == null) {
                sb = new StringBuilder();
            }
            // Partial results are appended in order. On the last one, the voice icon is inserted
            // with the whole transcript and the buffer is replaced for any later session.
            sb.append(parseJson(recognizerResult));
            if (islast) {
                CommLog.e("onResult", sb.toString());
                htmlManager.insertVoiceIcon(voicePathName, sb.toString());
                tv_record_tip.setText("按住说话");
                sb = new StringBuilder();
            }
        }

        /**
         * 错误监听
         */
        @Override
        public void onError(int code) {
            CommLog.e("onError", "onError");
            // Codes not listed only take the common path below. For every code, a 1000 ms timer
            // then restores isDismiss and the prompt, and the timer cancels itself so its thread
            // ends.
            switch (code) {
                case 10118://没声音
                    isDismiss = false;
                    tv_record_tip.setText("没有听到声音哦!");
                    break;
                case 10114://网络异常
                    onErrorChangeNetStaus("网络错误，请联网后重试");
                    break;
                case 20002://网络异常
                    onErrorChangeNetStaus("网络错误，请联网后重试");
                    break;
                case 20006://语音权限
                    CommUtils.showToast("请去安全中心权限管理中打开语音权限");
                    break;
            }
            final Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    t.cancel();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isDismiss = true;
                            tv_record_tip.setText("按住说话");
                        }
                    });
                }
            }, 1000);
        }

        @Override
        public void onEvent(int code, int arg1, int arg2, Bundle arg3) {
            CommLog.d("onEvent", "onEvent");
        }
    }

    /* 插件语音解析*/
    private void listen() {
        // The wave and the "listening" prompt start only when a plugin is set. The current network
        // state is passed to the plugin with the output path.
        MyRecognizerListener mRecoListener = new MyRecognizerListener();
        if (pluginSpeech != null) {
            waterview.setStart(true);
            tv_record_tip.setText("正在倾听");
            pluginSpeech.startListening(
                    mActivity,
                    mRecoListener,
                    voicePathName,
                    CommUtils.hasInternet());
        }
    }

    /**
     * Still inserts a voice icon for voicePathName with empty text, so the note keeps a link to
     * the recording.
     */
    private void onErrorChangeNetStaus(String tip) {
        Toast.makeText(mActivity, tip, Toast.LENGTH_SHORT).show();
        tv_record_tip.setText("按住说话");
        htmlManager.insertVoiceIcon(voicePathName, "");
    }

    /**
     * 讯飞语音解析
     *
     * @param resultString 参数
     * @return 返回参数
     */
    public String parseJson(String resultString) {
        // Expects a "ws" list whose entries each hold a "cw" list, and takes the first candidate's
        // "w" from each. For example, entries with words "Hi" and "there" give "Hithere".
        Gson gson = new Gson();
        VoiceBean voiceBean = gson.fromJson(resultString, VoiceBean.class);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < voiceBean.ws.size(); i++) {
            String word = voiceBean.ws.get(i).cw.get(0).w;
            sb.append(word);
        }
        return sb.toString();
    }
}
