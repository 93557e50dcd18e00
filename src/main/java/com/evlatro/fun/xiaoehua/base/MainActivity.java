/*
 * Gives every screen a shared frame and shared helpers. onCreate sets the frame layout with its
 * title bar and registers the screen in ActivityCollector, and onDestroy removes it again.
 * Subclasses add their content with addBodyView after calling super.onCreate. postForm wraps a
 * form post with the loading dialog and the server's toast, and runs a callback on success.
 * Permission results go out to the screen, its fragments and PermissionUtils.
 */
package com.evlatro.fun.xiaoehua.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.custom.LoadingDialog;
import com.evlatro.fun.xiaoehua.utils.ActivityCollector;
import com.evlatro.fun.xiaoehua.utils.PermissionUtils;
import com.evlatro.fun.xiaoehua.utils.UIHelper;
import com.evlatro.fun.xiaoehua.utils.Xutils.MyStringCallback;
import com.evlatro.fun.xiaoehua.utils.Xutils.RequestSever;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of every screen: a title bar with a back button above a body that the screen adds with
 * addBodyView. Each instance is kept in ActivityCollector while it lives.
 */
public abstract class MainActivity extends FragmentActivity implements View.OnClickListener {
    protected Context mContext;
    private View mTitleLayout;
    private TextView mTitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Sets the frame holding the title bar and body_layout; the lookups below and addBodyView
        // only work once it is in place.
        super.setContentView(R.layout.activity_main);
        mTitleLayout = findViewById(R.id.layout_title);
        mTitleText = findViewById(R.id.title_text);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Registered once the frame is ready; onDestroy removes it again.
        ActivityCollector.addActivity(this);
    }

    /**
     * Inflates the screen's own layout below the title bar.
     */
    public void addBodyView(int layoutId) {
        ViewGroup body = findViewById(R.id.body_layout);
        // attachToRoot is true, so the layout joins body_layout at once; a second call stacks a
        // second layout below the first.
        LayoutInflater.from(this).inflate(layoutId, body, true);
    }

    public void hideTitle(boolean hide) {
        mTitleLayout.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void setTitle(String title) {
        mTitleText.setText(title);
    }

    /**
     * Draws the content under a transparent status bar; darkText asks for dark status bar icons.
     */
    public void fullScreen(Activity activity, boolean darkText) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // LAYOUT_FULLSCREEN lets content draw under the status bar, and LAYOUT_STABLE keeps
            // the insets fixed; content then needs its own top space, such as getStatusBarHeight.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (darkText && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Dark icons need API 23 (M), where this flag exists; on API 21 and 22 darkText
                // has no effect.
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(flags);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Before API 21 only a translucent status bar is possible, and darkText is ignored.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The result is 0 when the platform defines no status_bar_height dimension.
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Dims the whole screen, as behind a popup; 1 restores it.
     */
    public void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // alpha runs from 0 to 1, so 0.5 dims the window to half; the caller must pass 1 once the
        // popup closes.
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    /**
     * Posts a form with the loading dialog up and shows the server's message; a code 200 answer
     * then runs onOk.
     */
    protected void postForm(String url, Map<String, Object> map, final Runnable onOk) {
        // Binding the dialog to this screen first closes any dialog left showing for another
        // screen.
        LoadingDialog.getInstance(this).showLoadDialog(getString(R.string.empty));
        RequestSever.post(url, map, new MyStringCallback<String>(mContext) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The dialog closes before parsing, so it is gone even if the answer fails to
                // parse.
                LoadingDialog.closeLoadDialog();
                JSONObject object = JSON.parseObject(result);
                // The message is toasted whatever the code, so a refusal reaches the user too.
                makeToast(object.getString("message"), Toast.LENGTH_SHORT);
                // Only code 200 runs onOk; any other code ends with the toast.
                if (object.getInteger("code") == 200) {
                    onOk.run();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On failure the dialog closes and onOk does not run.
                LoadingDialog.closeLoadDialog();
            }
        });
    }

    public String resToString(int resId) {
        return getString(resId);
    }

    public boolean isFastClick() {
        return UIHelper.isFastClick();
    }

    public void makeToast(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    /**
     * Results go to this screen and to its fragments, since fragments such as the cash tab ask
     * through their activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Copied into a new list so this activity can be appended after the fragments.
        List<Object> receivers = new ArrayList<Object>(getSupportFragmentManager().getFragments());
        receivers.add(this);
        // EasyPermissions passes the result to each receiver that implements its callbacks, so a
        // fragment that asked through this activity hears it.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, receivers.toArray());
        // PermissionUtils gets only the request code and the grant results.
        PermissionUtils.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so ActivityCollector no longer holds this finished screen.
        ActivityCollector.removeActivity(this);
    }
}
