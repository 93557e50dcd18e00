/*
 * Hosts the home screen: a bottom bar of four tabs whose fragments are added into one container
 * when first opened, then hidden or shown. It also has an overlay that shows a service code image
 * and can save it to the gallery. On a fresh start it first asks the server for version info and
 * may show an update dialog. Only after that request succeeds or fails is the first tab attached.
 * The visible fragment's tag is saved with the instance state and used after recreation to find
 * the restored fragments, rewire their listeners and show the same one.
 */
package com.evlatro.fun.xiaoehua.view.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.base.BaseFragment;
import com.evlatro.fun.xiaoehua.base.MainActivity;
import com.evlatro.fun.xiaoehua.custom.LoadingDialog;
import com.evlatro.fun.xiaoehua.utils.ActivityCollector;
import com.evlatro.fun.xiaoehua.utils.PermissionUtils;
import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;
import com.evlatro.fun.xiaoehua.utils.UIHelper;
import com.evlatro.fun.xiaoehua.utils.UpdateManager;
import com.evlatro.fun.xiaoehua.utils.Xutils.NetCallBack;
import com.evlatro.fun.xiaoehua.utils.Xutils.RequestSever;
import com.evlatro.fun.xiaoehua.view.fragments.CertifyFragment;
import com.evlatro.fun.xiaoehua.view.fragments.MallFragment;
import com.evlatro.fun.xiaoehua.view.fragments.MineFragment;
import com.evlatro.fun.xiaoehua.view.fragments.TakeCashFragment;
import com.evlatro.fun.xiaoehua.view.interfaces.IHomeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class HomeActivity extends MainActivity implements IHomeView, EasyPermissions.PermissionCallbacks {
    /**
     * Kept so the asynchronous version callback can tell a fresh start (null) from a recreation,
     * where the fragment manager restores fragments itself and the first tab must not be added
     * again.
     */
    private Bundle mSavedInstanceState;
    private ImageView mImgCode;
    private RelativeLayout mCodeLayout;
    private UpdateManager updateManager;
    /**
     * Tab views in the index order changeTab expects: 0 cash, 1 mall, 2 supermarket (which shows
     * the certify fragment), 3 mine.
     */
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBodyView(R.layout.activity_home);
        hideTitle(true);
        fullScreen(this,false);
        // Stored before initData runs, because that request's callback reads it.
        mSavedInstanceState = savedInstanceState;
        initView();
        initData();
    }

    @Override
    public void initView() {
        TextView mTakeCash = findViewById(R.id.tab_take_cash);
        mTakeCash.setOnClickListener(this);
        TextView mMall = findViewById(R.id.tab_mall);
        mMall.setOnClickListener(this);
        // The default "2" keeps the mall tab visible and "1" hides it; any other value leaves the
        // visibility from the layout. The view stays in tabs either way, so index 1 still refers
        // to it.
        String appMode = SharedPreferencesUtils.getString("APP_MODE","2");
        switch (appMode){
            case "1":
                mMall.setVisibility(View.GONE);
                break;
            case "2":
                mMall.setVisibility(View.VISIBLE);
                break;
        }
        TextView mSupermarket = findViewById(R.id.tab_supermarket);
        mSupermarket.setOnClickListener(this);
        TextView mMine = findViewById(R.id.tab_mine);
        mMine.setOnClickListener(this);
        tabs = new TextView[]{mTakeCash, mMall, mSupermarket, mMine};
        mImgCode = findViewById(R.id.wechat_code);
        // Runs here against the field-initialised fragments; onRestoreInstanceState calls it again
        // once it has swapped in the fragments the system restored.
        initListener();
        mCodeLayout = findViewById(R.id.wechat_code_layout);
        mCodeLayout.setOnClickListener(this);
        findViewById(R.id.wechat_code_close).setOnClickListener(this);
        findViewById(R.id.wechat_code_save).setOnClickListener(this);
    }

    /**
     * Connects the cash and mine fragments to this activity; both share certifyListener, which
     * opens the certify fragment.
     */
    private void initListener() {
        mTakeCashFragment.setListener(certifyListener);
        mTakeCashFragment.setTakeCashListener(new TakeCashFragment.OnTakeCashListener() {
            @Override
            public void shopping() {
                // Goes through the normal tab click path, so the mall fragment switch and the tab
                // highlight happen exactly as for a tap on the mall tab.
                onClick(findViewById(R.id.tab_mall));
            }

            @Override
            public void showCode() {
                // The overlay is shown even when no image URL is stored; with an empty URL nothing
                // is loaded, and a later save finds no drawable and shows a toast.
                mCodeLayout.setVisibility(View.VISIBLE);
                String url = SharedPreferencesUtils.getString("service_wechat_url", "");
                if (!TextUtils.isEmpty(url)) {
                    Glide.with(mContext).load(url).into(mImgCode);
                }
            }
        });
        mMineFragment.setListener(certifyListener);
    }

    /**
     * On a fresh start the first tab is attached when this request answers, or when it fails.
     */
    private void initData() {
        String url = "https://api.example:8443/Home/GetVersionUpdateInfo";
        Map<String, Object> map = getNewVersionMap();
        getNewVersionInfo(url, map);
    }

    /**
     * 获取最新版本信息
     *
     * @param url：url
     * @param map：请求参数
     */
    private void getNewVersionInfo(String url, Map<String, Object> map) {
        RequestSever.post(url, map, new NetCallBack(mContext, new NetCallBack.IParseJsonDataCallBack() {
            @Override
            public void onSuccess(String result) {
                // Built on every successful answer, before the state is read, so onActivityResult
                // can call installApk on it after the install-permission screen returns.
                updateManager = new UpdateManager(mContext, new UpdateManager.OnNoPermissionListener() {
                    @RequiresApi(api = Build.VERSION_CODES.O)
                    @Override
                    public void requestPermission() {
                        startInstallPermissionSettingActivity();
                    }
                });
                JSONObject json = JSON.parseObject(result);
                JSONObject jsonObject = json.getJSONObject("data");
                String state = jsonObject.getString("State");
                String url = jsonObject.getString("Url");
                // The returned Url is stored under "url" whatever the state turns out to be.
                SharedPreferencesUtils.commitString("url",url);
                // State "1" does nothing; "2" shows a dialog with no listeners of its own; "3"
                // passes two listeners that both close every activity through ActivityCollector
                // and finish this one. Any other value shows no dialog.
                switch (state) {
                    case "1":
                        //1最新版本
                        break;
                    case "2":
                        //2.普通更新
                        updateManager.showNoticeDialog("更新", "最新版更新", "确定", "下次再说",
                                null, "取消", null);
                        break;
                    case "3":
                        //.强制更新
                        updateManager.showNoticeDialog("更新", "最新版更新", "确定", "取消更新",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCollector.removeAllActivity();
                                        finish();
                                    }
                                },
                                "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        ActivityCollector.removeAllActivity();
                                        finish();
                                    }
                                });
                        break;
                }
                // Only on a fresh start; after recreation onRestoreInstanceState reshows the saved
                // tab. Example: after a rotation with the mall tab visible the bundle is non-null,
                // so this is skipped and the mall fragment is shown instead.
                if (mSavedInstanceState == null) {
                    switchFragment(mTakeCashFragment, CASH_ID).commit();
                    changeTab(0);
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onFailed() {
                // Without an answer the first tab is attached all the same.
                if (mSavedInstanceState == null) {
                    switchFragment(mTakeCashFragment, CASH_ID).commit();
                    changeTab(0);
                }
            }
        }));
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        // Opens the system screen where the user can let this app install packages, which this
        // code only reaches on Android O (API 26) and later.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        // The request code routes the result back to onActivityResult. The install is retried
        // once the permission is granted.
        startActivityForResult(intent, REQUEST_CODE_UNKNOWN_APP);
    }

    /**
     * Matched in onActivityResult; results carrying any other request code are only passed to
     * super.
     */
    private final int REQUEST_CODE_UNKNOWN_APP = 88;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // installApk runs only when both the request code matches and the result is RESULT_OK; any
        // other outcome leaves the update uninstalled.
        if (requestCode == REQUEST_CODE_UNKNOWN_APP && resultCode == RESULT_OK) {
            updateManager.installApk();
        }
    }

    /**
     * 获取最新版本请求参数
     */
    private Map<String, Object> getNewVersionMap() {
        // Fixed request parameters: the platform name and a hard-coded version string, not one
        // read from the package info.
        Map<String, Object> map = new HashMap<>();
        map.put("phoneType", "android");
        map.put("version", "1.1");
        return map;
    }

    /**
     * Placeholder so the field is not null before the first switch; it is never added, so its tag
     * is null and onSaveInstanceState then saves no tag.
     */
    Fragment currentFragment = new Fragment();

    /**
     * On recreation these fields are replaced by the instances the fragment manager restored; the
     * ones created here are used on a fresh start or for a tab never opened.
     */
    TakeCashFragment mTakeCashFragment = new TakeCashFragment();
    MallFragment mMallFragment = new MallFragment();
    MineFragment mMineFragment = new MineFragment();
    CertifyFragment mCertifyFragment = new CertifyFragment();

    /**
     * Each ID is both the tag given to add() and the value saved as "fragment_id", which
     * setFragment switches on after recreation.
     */
    private final static String CASH_ID = "take_cash";

    private final static String MALL_ID = "mall";

    private final static String CERTIFY_ID = "certify";

    private final static String MINE_ID = "mine";

    /**
     * Shared by the cash and mine fragments; shows the certify fragment and highlights index 2,
     * the supermarket tab.
     */
    BaseFragment.OnEventListener certifyListener = new BaseFragment.OnEventListener() {
        @Override
        public void doEvent() {
            FragmentTransaction transaction = switchFragment(mCertifyFragment, CERTIFY_ID);
            transaction.commit();
            changeTab(2);
        }
    };

    @Override
    public void onClick(View v) {
        // Each tab case builds the transaction, commits it and then updates the highlight; the
        // index passed to changeTab must match the view's position in tabs.
        switch (v.getId()) {
            case R.id.tab_take_cash:
                FragmentTransaction transactionCash = switchFragment(mTakeCashFragment, CASH_ID);
                transactionCash.commit();
                changeTab(0);
                break;
            case R.id.tab_mall:
                FragmentTransaction transactionMall = switchFragment(mMallFragment, MALL_ID);
                transactionMall.commit();
                changeTab(1);
                break;
            case R.id.tab_supermarket:
                FragmentTransaction transactionCertify = switchFragment(mCertifyFragment, CERTIFY_ID);
                transactionCertify.commit();
                changeTab(2);
                break;
            case R.id.tab_mine:
                FragmentTransaction transaction = switchFragment(mMineFragment, MINE_ID);
                transaction.commit();
                changeTab(3);
                break;
            // Setting a listener on the overlay makes it clickable, so taps on it are consumed
            // here and do nothing instead of reaching the views beneath.
            case R.id.wechat_code_layout:

                break;
            case R.id.wechat_code_close:
                mCodeLayout.setVisibility(View.GONE);
                break;
            case R.id.wechat_code_save:
                // handleWithPermission saves the image directly; onPermissionsGranted matches the
                // same READ_PHONE_CODE, so a grant reported through EasyPermissions also leads to
                // the save.
                PermissionUtils.requestPermission(HomeActivity.this, new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,}
                        , new PermissionUtils.PermissionListener() {
                            @Override
                            public void handleWithPermission() {
                                createCodeBitmap();
                            }
                        }, resToString(R.string.need_read_phone_permission),PermissionUtils.READ_PHONE_CODE);
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // createCodeBitmap puts the code image's Bitmap in obj before sending.
            Bitmap bitmap = (Bitmap) msg.obj;
            UIHelper.saveImageToGallery(mContext, bitmap);
        }
    };

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Other request codes are ignored here.
        if (requestCode == PermissionUtils.READ_PHONE_CODE) {
            createCodeBitmap();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    private void createCodeBitmap() {
        // Null until Glide has put an image into the view, as when no URL was stored or the load
        // has not finished; the user then gets a toast and nothing is saved.
        Drawable drawable = mImgCode.getDrawable();
        if (drawable == null) {
            makeToast("加载二维码失败", Toast.LENGTH_SHORT);
            return;
        }
        Message message = new Message();
        // The Bitmap taken from the drawable is handed to the handler, which saves it on the main
        // thread.
        message.obj = ((BitmapDrawable) drawable).getBitmap();
        handler.sendMessage(message);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Null when no tab was ever shown, since the placeholder has no tag;
        // onRestoreInstanceState then skips the restore.
        String fragmentTag = currentFragment.getTag();
        outState.putString("fragment_id", fragmentTag);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        // Looked up by tag because the system recreates added fragments itself; otherwise the
        // fields would point at new, unattached instances, and a later switch would add a second
        // fragment under the same tag.
        mTakeCashFragment = (TakeCashFragment) fm.findFragmentByTag(CASH_ID);
        mMallFragment = (MallFragment) fm.findFragmentByTag(MALL_ID);
        mCertifyFragment = (CertifyFragment) fm.findFragmentByTag(CERTIFY_ID);
        mMineFragment = (MineFragment) fm.findFragmentByTag(MINE_ID);
        // A tab never opened before recreation has no restored fragment and gets a fresh one.
        if (mTakeCashFragment == null) mTakeCashFragment = new TakeCashFragment();
        if (mMallFragment == null) mMallFragment = new MallFragment();
        if (mCertifyFragment == null) mCertifyFragment = new CertifyFragment();
        if (mMineFragment == null) mMineFragment = new MineFragment();
        // Runs after the lookups so the listeners land on the restored fragments, not the
        // discarded field instances.
        initListener();
        // For example "mall" makes setFragment show mMallFragment; an absent or empty value leaves
        // the fragments as the system restored them.
        String fragId = savedInstanceState.getString("fragment_id");
        if (!TextUtils.isEmpty(fragId)) {
            setFragment(fragId);
        }

    }

    /**
     * Maps a saved tag back to its fragment and shows it through switchFragment; a tag matching no
     * case changes nothing, and unlike onClick no tab highlight is set here.
     */
    private void setFragment(String tag) {
        FragmentTransaction transaction;
        switch (tag) {
            case CASH_ID:
                transaction = switchFragment(mTakeCashFragment, tag);
                transaction.commit();
                break;
            case MALL_ID:
                transaction = switchFragment(mMallFragment, tag);
                transaction.commit();
                break;
            case CERTIFY_ID:
                transaction = switchFragment(mCertifyFragment, tag);
                transaction.commit();
                break;
            case MINE_ID:
                transaction = switchFragment(mMineFragment, tag);
                transaction.commit();
                break;
        }
    }

    /**
     * n must be 0 to 3. Selects tabs[n] and clears the rest; for example changeTab(2) selects the
     * supermarket tab and deselects indices 0, 1 and 3.
     */
    private void changeTab(int n) {
        int length = tabs.length;
        tabs[n].setSelected(true);
        for (int i = 0; i < length; i++) {
            if (i != n) {
                tabs[i].setSelected(false);
            }
        }
    }

    /**
     * Builds the transaction but leaves the commit to the caller, and each caller here commits. A
     * fragment not yet added is added to home_frame under fragId while the current one is hidden;
     * an added one is shown and the current one hidden. currentFragment is updated at once, before
     * the commit runs.
     */
    private FragmentTransaction switchFragment(Fragment targetFragment, String fragId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!targetFragment.isAdded()) {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.home_frame, targetFragment, fragId);

        } else {
            transaction.hide(currentFragment).show(targetFragment);
        }
        currentFragment = targetFragment;
        return transaction;
    }

    // 展示loading
    @Override
    public void showLoading() {
        LoadingDialog.getInstance(this).showLoadDialog(getString(R.string.empty));
    }

    // 关闭loading
    @Override
    public void closeLoading() {
        LoadingDialog.closeLoadDialog();
    }

    //对返回键进行监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // super is not called for back, so the default back handling does not run and exit() alone
        // decides whether to quit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Time of the last back press that showed the hint; starting at 0 makes the first press always
     * show it.
     */
    private long exitTime = 0;

    private void exit() {
        // Example: a press at t ms shows the hint and records t; a second press at t+1500 gives
        // 1500, not over 2000, so the activity finishes and System.exit(0) ends the process, while
        // a press at t+2500 shows the hint again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

}
