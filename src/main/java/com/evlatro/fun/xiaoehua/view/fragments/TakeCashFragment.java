/*
 * Drives the cash-borrowing home screen. The presenter made in onCreate is asked for account data
 * keyed by the stored customer id. handleData then stores the verification flags, limits, notices,
 * banner entries and service contacts, builds the row of amount tiers, and calls certifyDone to
 * choose which of five state panels is visible. The verification flags are also written to shared
 * preferences, so onHiddenChanged can redraw the panels without a request. The slider, the tier
 * labels and mMoney are kept in step, and confirmBorrow passes mMoney on. The page reloads on
 * pull-to-refresh, on a successful return from the confirm screen and on the after-pay broadcast.
 */
package com.evlatro.fun.xiaoehua.view.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.application.FunApp;
import com.evlatro.fun.xiaoehua.base.BaseFragment;
import com.evlatro.fun.xiaoehua.custom.IOSDialog;
import com.evlatro.fun.xiaoehua.custom.LoadingDialog;
import com.evlatro.fun.xiaoehua.listeners.AfterPayListener;
import com.evlatro.fun.xiaoehua.model.data.TakeCashBean;
import com.evlatro.fun.xiaoehua.presenters.TakeCashPresenterImpl;
import com.evlatro.fun.xiaoehua.presenters.interfaces.ITakeCashPresenter;
import com.evlatro.fun.xiaoehua.receivers.AfterPayReceiver;
import com.evlatro.fun.xiaoehua.utils.PermissionUtils;
import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;
import com.evlatro.fun.xiaoehua.utils.ToolUtils;
import com.evlatro.fun.xiaoehua.utils.UIHelper;
import com.evlatro.fun.xiaoehua.view.activities.BorrowDetailActivity;
import com.evlatro.fun.xiaoehua.view.activities.ConfirmBorrowActivity;
import com.evlatro.fun.xiaoehua.view.activities.MineMessageActivity;
import com.evlatro.fun.xiaoehua.view.interfaces.ITakeCashView;
import com.evlatro.fun.xiaoehua.web.WebActivity;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class TakeCashFragment extends BaseFragment implements ITakeCashView, EasyPermissions.PermissionCallbacks {
    /**
     * Created in onCreate, before onCreateView runs, so the first initData call made while
     * building the view already has a presenter to call.
     */
    private ITakeCashPresenter mPresenter;
    /**
     * Both permissions are requested together before confirmBorrow can run; the request code used
     * is PermissionUtils.SMS_CALL_CODE.
     */
    private String[] phonePerms = {Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG};

    private ImageView mImgWechat;
    private TextView mNoticeTitle, mSystemTitle, mSystemTime, mPersonTitle, mPersonTime;
    private LinearLayout mPriceGroup, layoutWaitCertify, layoutMoneyState, layoutNoMoneyState;
    private RelativeLayout layoutApplyMoney, layoutLoan;
    private TextView mTextMaxApply, mInfoTitle, mAccountMoney, mTxtNotice, mTxtNameLoan,
            mTxtDetailLoan, mTxtAmountLoan;
    private SeekBar mSeekBar;
    private Button mBtnApply;
    private ImageView mImgOne, mImgTwo, mImgThree, mImgFour, mImgLoan;
    private SwipeRefreshLayout mRefreshLayout;
    private Banner mBanner;
    OnTakeCashListener takeCashListener;
    private View mView;
    private Dialog dialog;

    /**
     * The four verification flags are set from server data in handleData and from shared
     * preferences in onHiddenChanged; certifyDone needs all four true to leave the step panel.
     */
    private boolean mIsIdentityVerify;
    private boolean mIsContactVerify;
    private boolean mIsMobSupplierVerify;
    private boolean mIsZhimaVerify;
    /**
     * Set only by certifyDone; when true, the details button shows a notice and hands control to
     * mListener instead of opening a borrow record.
     */
    private boolean isNeedCertify;
    private String mBorrowAmount, mRefund, mBorrowLimit;
    /**
     * Null means the server sent no previous borrow; certifyDone then picks between the apply,
     * no-money and loan panels instead of the status panel.
     */
    private TakeCashBean.DataBean.UserInfoBean.LastBorrowBean mLastBorrowBean;

    /**
     * Holds one label per tier in choiceLimit order, so a list index, a tier index and a slider
     * step all refer to the same tier.
     */
    private List<TextView> priceViews = new ArrayList<>();
    /**
     * Amount sent as the Money extra. It starts as the formatted limit, delPriceGroup lowers it to
     * the trimmed text of the highest affordable tier, and a slider drag or label tap replaces it
     * with the untrimmed tier text.
     */
    private String mMoney;
    /**
     * Taken from the first config entry only, whatever the number of entries.
     */
    private String mPeriod;

    /**
     * True when the server sent an empty tier list; certifyDone then treats the user like one with
     * a zero limit.
     */
    private boolean isNullChoiceLimit = false;

    /**
     * The three banner lists are parallel, with index i of each coming from server banner i. They
     * are cleared and refilled together, so a banner click position indexes all three.
     */
    private List<String> mBannerUrlList = new ArrayList<>();
    private List<String> mBannerLinkList = new ArrayList<>();
    private List<String> mBannerTitleList = new ArrayList<>();
    /**
     * Request code for ConfirmBorrowActivity; onActivityResult reloads only when this code comes
     * back with RESULT_OK.
     */
    private final int APPLY_SUCCESS = 18;

    /**
     * Index of the highest tier not above the limit. It caps slider snapping and which labels are
     * clickable, and it keeps its previous value when no tier fits.
     */
    private int maxItem = 1;
    /**
     * Read once in initView with default "1"; "0" hides the matching third-party step, and
     * delCertifyStep compares both flags to "1".
     */
    private String mIsShowZhiMa, mIsShowYunYingShang;
    private AfterPayReceiver afterPayReceiver;
    /**
     * Set in delPriceGroup; false only when the limit is below the lowest tier, and then the apply
     * button shows a toast and stops.
     */
    private boolean isCanApply = true;

    // 云借款
    private boolean mIsShowCashLoan;
    /**
     * Page address opened by the loan button; it is set only when handleData receives a cash loan
     * entry.
     */
    private String mH5CashLoan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creating the presenter here rather than in onCreateView keeps one presenter for the
        // whole fragment, even when the view is rebuilt.
        mPresenter = new TakeCashPresenterImpl(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_take_cash, container, false);
        // initView must run before initData, because handleData writes into the views that
        // initView looks up.
        initView();
        initData();
        initBroadcast();
        return mView;
    }

    @Override
    public void initView() {
        // 状态栏
        View mStatusBar = mView.findViewById(R.id.view_state_bar);
        // Sizes the spacer view to the status bar height, so content starts below the bar.
        mStatusBar.getLayoutParams().height = getStatusBarHeight();

        mImgWechat = mView.findViewById(R.id.img_wechat);
        mImgWechat.setOnClickListener(this);
        ImageView mImgService = mView.findViewById(R.id.img_service);
        mImgService.setOnClickListener(this);
        ImageView mImgGoods = mView.findViewById(R.id.img_goods);
        mImgGoods.setOnClickListener(this);
        mNoticeTitle = mView.findViewById(R.id.txt_notice_top);
        mNoticeTitle.setOnClickListener(this);
        mSystemTitle = mView.findViewById(R.id.txt_system_title);
        mSystemTime = mView.findViewById(R.id.txt_system_time);
        mPersonTitle = mView.findViewById(R.id.txt_person_title);
        mPersonTime = mView.findViewById(R.id.txt_person_time);
        RelativeLayout messageLayout = mView.findViewById(R.id.message_layout);
        messageLayout.setOnClickListener(this);

        // 状态布局
        layoutWaitCertify = mView.findViewById(R.id.layout_wait_certify);
        mImgOne = mView.findViewById(R.id.img_step_one);
        mImgTwo = mView.findViewById(R.id.img_step_two);
        mImgThree = mView.findViewById(R.id.img_step_three);
        mImgFour = mView.findViewById(R.id.img_step_four);
        View viewTwo = mView.findViewById(R.id.line_two);
        View viewThree = mView.findViewById(R.id.line_three);
        mIsShowZhiMa = SharedPreferencesUtils.getString("IsShowZhiMaFen", "1");
        mIsShowYunYingShang = SharedPreferencesUtils.getString("IsShowYunYingShang", "1");
        // Both flags "0" leaves only steps one and two visible; exactly one "0" hides only the
        // fourth icon and its line. For example, ZhiMa "1" with YunYingShang "0" shows three
        // steps.
        if (mIsShowZhiMa.equals("0") && mIsShowYunYingShang.equals("0")) {
            viewTwo.setVisibility(View.GONE);
            mImgThree.setVisibility(View.GONE);
            viewThree.setVisibility(View.GONE);
            mImgFour.setVisibility(View.GONE);
        } else if (mIsShowZhiMa.equals("0") || mIsShowYunYingShang.equals("0")) {
            viewThree.setVisibility(View.GONE);
            mImgFour.setVisibility(View.GONE);
        }

        Button btnCertify = mView.findViewById(R.id.btn_apply_certify);
        btnCertify.setOnClickListener(this);
        TextView mTxtZhiMa = mView.findViewById(R.id.txt_ali_certify);
        // Default "0" matches no case, so the label keeps the text from the layout.
        String authType = SharedPreferencesUtils.getString("ZmfAuthType", "0");
        switch (authType) {
            case "1":
                mTxtZhiMa.setText("芝麻分认证");
                break;
            case "2":
                mTxtZhiMa.setText("支付宝认证");
                break;
            case "3":
                mTxtZhiMa.setText("淘宝认证");
                break;
        }

        layoutMoneyState = mView.findViewById(R.id.layout_money_state);
        mInfoTitle = mView.findViewById(R.id.txt_money_info_title);
        mAccountMoney = mView.findViewById(R.id.txt_account_money);
        mBtnApply = mView.findViewById(R.id.btn_apply);
        mBtnApply.setOnClickListener(this);
        mTxtNotice = mView.findViewById(R.id.txt_notice);
        layoutNoMoneyState = mView.findViewById(R.id.layout_no_money_state);
        layoutApplyMoney = mView.findViewById(R.id.layout_ready_state);
        mTextMaxApply = mView.findViewById(R.id.take_cash_ready_max);
        mSeekBar = mView.findViewById(R.id.seek);
        mPriceGroup = mView.findViewById(R.id.price_layout);
        Button imgApply = mView.findViewById(R.id.img_apply);
        imgApply.setOnClickListener(this);

        // 云借款
        layoutLoan = mView.findViewById(R.id.layout_loan);
        mImgLoan = mView.findViewById(R.id.img_loan);
        mTxtNameLoan = mView.findViewById(R.id.txt_name_loan);
        mTxtDetailLoan = mView.findViewById(R.id.txt_detail_loan);
        mTxtAmountLoan = mView.findViewById(R.id.txt_amount_loan);
        Button btnApplyLoan = mView.findViewById(R.id.btn_apply_loan);
        btnApplyLoan.setOnClickListener(this);

        // 刷新控件
        mRefreshLayout = mView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads through the presenter; closeLoading later stops the spinner.
                initData();
            }
        });

        // banner
        mBanner = mView.findViewById(R.id.banner);
    }

    private void initBanner() {
        // With no server banners a single bundled image is shown; the link list is then empty, so
        // clicks only notify the listener.
        if (mBannerUrlList != null && mBannerUrlList.size() > 0) {
            mBanner.setImages(mBannerUrlList);
        } else {
            // 设置默认图片
            List<Integer> imgList = new ArrayList<>();
            imgList.add(R.mipmap.banner_one);
            mBanner.setImages(imgList);
        }
        // Each handleData call reconfigures and restarts the banner, which advances every 3000 ms
        // with autoplay on.
        mBanner.setBannerStyle(1)
                .setImageLoader(new MyLoader())
                .setBannerAnimation(Transformer.Default)
                .setDelayTime(3 * 1000)
                .isAutoPlay(true)
                .setIndicatorGravity(6)
                .setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        // The shopping callback fires on every banner click, before and regardless
                        // of whether a link exists.
                        takeCashListener.shopping();
                        if (mBannerLinkList != null && mBannerLinkList.size() > 0) {
                            // The position is used directly as an index into the parallel link and
                            // title lists filled in handleData.
                            String link = mBannerLinkList.get(position);
                            String title = mBannerTitleList.get(position);
                            // An empty or null link opens nothing, so a banner without a target
                            // only triggers the callback above.
                            if (!TextUtils.isEmpty(link)) {
                                Intent intent = new Intent(mContext, WebActivity.class);
                                intent.putExtra("url", link);
                                intent.putExtra("title", title);
                                startActivity(intent);
                            }
                        }
                    }
                })
                .start();
    }

    // 认证完成
    private void certifyDone() {
        // All four flags must be true even when the IsShow settings hide the third-party steps.
        // Then a previous borrow shows its status, and otherwise the limit and the tier list
        // decide between the apply panel and the no-money or loan panel. Any false flag shows the
        // step panel.
        if (mIsContactVerify && mIsIdentityVerify && mIsMobSupplierVerify && mIsZhimaVerify) { // 成功
            isNeedCertify = false;
            if (mLastBorrowBean != null) {
                layoutMoneyState.setVisibility(View.VISIBLE);
                layoutLoan.setVisibility(View.GONE);
                layoutWaitCertify.setVisibility(View.GONE);
                layoutNoMoneyState.setVisibility(View.GONE);
                layoutApplyMoney.setVisibility(View.GONE);
                mTxtNotice.setVisibility(View.VISIBLE);
                mBtnApply.setText(getString(R.string.take_cash_find_detail));
                // Status 4 shows mRefund with the expire time; statuses 1, 2 and 6 show
                // mBorrowAmount with the borrow time. Any other status keeps the panel visible
                // with the earlier texts and only shows a toast.
                switch (mLastBorrowBean.getStatus()) {
                    case 1:
                        mAccountMoney.setText(mBorrowAmount);
                        mInfoTitle.setText(getString(R.string.take_cash_money_wait_check));
                        mTxtNotice.setText(getString(R.string.apply_time, mLastBorrowBean.getBorrowTime()));
                        break;
                    case 2:
                        mAccountMoney.setText(mBorrowAmount);
                        mInfoTitle.setText(getString(R.string.take_cash_money_wait_pull));
                        mTxtNotice.setText(getString(R.string.apply_time, mLastBorrowBean.getBorrowTime()));
                        break;
                    case 4:
                        mAccountMoney.setText(mRefund);
                        mInfoTitle.setText(getString(R.string.take_cash_money_wait_pay_back));
                        mTxtNotice.setText(getString(R.string.expire_time, mLastBorrowBean.getExpireTime()));
                        break;
                    case 6:
                        mAccountMoney.setText(mBorrowAmount);
                        mInfoTitle.setText(getString(R.string.take_cash_money_wait_get));
                        mTxtNotice.setText(getString(R.string.apply_time, mLastBorrowBean.getBorrowTime()));
                        break;
                    default:
                        makeToast(getString(R.string.pls_change_state));
                        break;
                }
            } else {
                // Since && binds tighter than ||, this reads as (limit text non-empty and parsing
                // to exactly 0) or no tiers. For example, "0.00" gives true, and "500.00" with
                // tiers present gives the apply panel. A null limit stops at TextUtils.isEmpty.
                if (!TextUtils.isEmpty(mBorrowLimit) && mBorrowLimit != null && Double.valueOf(mBorrowLimit) == 0 || isNullChoiceLimit) {
                    // The server's isShowCashLoan flag turns the empty state into the loan offer
                    // panel.
                    if (mIsShowCashLoan) { // 显示云借款
                        layoutLoan.setVisibility(View.VISIBLE);
                        layoutWaitCertify.setVisibility(View.GONE);
                        layoutMoneyState.setVisibility(View.GONE);
                        layoutNoMoneyState.setVisibility(View.GONE);
                        layoutApplyMoney.setVisibility(View.GONE);
                    } else { // 不显示云借款
                        layoutNoMoneyState.setVisibility(View.VISIBLE);
                        layoutLoan.setVisibility(View.GONE);
                        layoutWaitCertify.setVisibility(View.GONE);
                        layoutMoneyState.setVisibility(View.GONE);
                        layoutApplyMoney.setVisibility(View.GONE);
                    }
                } else {
                    layoutApplyMoney.setVisibility(View.VISIBLE);
                    layoutMoneyState.setVisibility(View.GONE);
                    layoutLoan.setVisibility(View.GONE);
                    layoutWaitCertify.setVisibility(View.GONE);
                    layoutNoMoneyState.setVisibility(View.GONE);
                }
            }
        } else {
            layoutWaitCertify.setVisibility(View.VISIBLE);
            layoutMoneyState.setVisibility(View.GONE);
            layoutLoan.setVisibility(View.GONE);
            layoutNoMoneyState.setVisibility(View.GONE);
            layoutApplyMoney.setVisibility(View.GONE);
            isNeedCertify = true;
            // Updates the step icons so the first unfinished step stands out.
            delCertifyStep();
        }
    }

    /**
     * Marks the first unfinished step. Identity is checked first, then contacts, and step three
     * counts as done if either shown third-party check passed. For example, identity and contacts
     * done with ZhiMa verified and IsShowZhiMa "1" gives three checked icons and a white fourth.
     */
    private void delCertifyStep() {
        if (!mIsIdentityVerify) { // 身份证
            mImgOne.setImageResource(R.mipmap.step_one_white);
            mImgTwo.setImageResource(R.mipmap.step_two_blue);
        } else {
            if (!mIsContactVerify) { // 通讯录
                mImgOne.setImageResource(R.mipmap.take_cash_right);
                mImgTwo.setImageResource(R.mipmap.step_two_white);
            } else {
                mImgOne.setImageResource(R.mipmap.take_cash_right);
                mImgTwo.setImageResource(R.mipmap.take_cash_right);
                if ((mIsZhimaVerify && mIsShowZhiMa.equals("1")) || (mIsMobSupplierVerify && mIsShowYunYingShang.equals("1"))) {
                    mImgThree.setImageResource(R.mipmap.take_cash_right);
                    mImgFour.setImageResource(R.mipmap.step_four_white);
                } else {
                    mImgThree.setImageResource(R.mipmap.step_three_white);
                    mImgFour.setImageResource(R.mipmap.step_four_blue);
                }
            }
        }
    }

    private void initData() {
        // The request map is rebuilt on every reload, so a customer id stored since the last call
        // is picked up.
        mPresenter.getInfo(mContext, getMap());
    }

    private Map<String, Object> getMap() {
        Map<String, Object> params = new HashMap<>();
        // Falls back to "10000" when no customer id is stored.
        params.put("CustomerId", SharedPreferencesUtils.getString("CustomerId", "10000"));
        return params;
    }

    @Override
    public void showLoading() {
        LoadingDialog.getInstance(getActivity()).showLoadDialog(getString(R.string.empty));
    }

    @Override
    public void closeLoading() {
        LoadingDialog.closeLoadDialog();
        // The refresh spinner is stopped only if a pull started it, after a 1000 ms delay on a
        // Handler bound to the calling thread's looper.
        if (mRefreshLayout.isRefreshing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        }
    }

    @Override
    public void failNet() {

    }

    @Override
    public void onClick(View v) {
        // Most cases return early on a fast repeat click through UIHelper.isFastClick; the certify
        // button has no such guard.
        switch (v.getId()) {
            case R.id.img_wechat: // 公众号
                if (UIHelper.isFastClick())
                    return;
                takeCashListener.showCode();
                break;
            case R.id.img_service: // 在线客服
                if (UIHelper.isFastClick())
                    return;
                createServiceMenu();
                break;
            case R.id.img_goods: // 购物
                if (UIHelper.isFastClick())
                    return;
                takeCashListener.shopping();
                break;
            case R.id.btn_apply: // 认证通过去查看详情
                if (UIHelper.isFastClick())
                    return;
                // isNeedCertify reflects the last certifyDone call, which may have come from
                // stored flags in onHiddenChanged.
                if (isNeedCertify) {
                    makeToast(resToString(R.string.take_cash_notice_inspect));
                    mListener.doEvent();
                } else {
                    // Without a previous borrow the details button does nothing.
                    if (mLastBorrowBean != null) {
                        Intent detailIntent = new Intent(mContext, BorrowDetailActivity.class);
                        detailIntent.putExtra("borrowNo", mLastBorrowBean.getBorrowNo());
                        startActivity(detailIntent);
                    }
                }
                break;
            case R.id.btn_apply_certify: // 认证未通过去认证
                makeToast(resToString(R.string.take_cash_notice_inspect));
                mListener.doEvent();
                break;
            case R.id.img_apply: // 申请借款
                if (UIHelper.isFastClick())
                    return;
                if (!isCanApply) {
                    makeToast("您最大可借金额不在可取范围之内，请联系客服");
                    return;
                }
                // confirmBorrow runs from the granted listener here, and again from
                // onPermissionsGranted when the request code is SMS_CALL_CODE.
                PermissionUtils.requestPermission(getActivity(), phonePerms,
                        new PermissionUtils.PermissionListener() {
                            @Override
                            public void handleWithPermission() {
                                confirmBorrow();
                            }
                        }, new PermissionUtils.NoPermissionListener() {
                            @Override
                            public void handleWithNoPermission() {
                                makeToast(resToString(R.string.need_sms_permission));
                            }
                        }, resToString(R.string.need_sms_permission), PermissionUtils.SMS_CALL_CODE);
                break;
            // The top notice text and the message area open the same message screen.
            case R.id.txt_notice_top:
            case R.id.message_layout:
                if (UIHelper.isFastClick())
                    return;
                Intent messageIntent = new Intent(mContext, MineMessageActivity.class);
                startActivity(messageIntent);
                break;
            case R.id.btn_apply_loan: // 云借款
                if (UIHelper.isFastClick())
                    return;
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", mH5CashLoan);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match; any other result leaves the page as it
        // is.
        if (resultCode == Activity.RESULT_OK && requestCode == APPLY_SUCCESS) {
            initData();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the SMS and call log request leads on to the borrow screen; other codes are
        // ignored.
        if (requestCode == PermissionUtils.SMS_CALL_CODE) {
            confirmBorrow();
        }
    }

    /**
     * Sends the chosen amount, the first config period and the limit. The screen is started for a
     * result, so a RESULT_OK return with APPLY_SUCCESS reloads this page.
     */
    private void confirmBorrow() {
        Intent mIntent = new Intent();
        mIntent.setClass(mContext, ConfirmBorrowActivity.class);
        mIntent.putExtra("Money", mMoney);
        mIntent.putExtra("Period", mPeriod);
        mIntent.putExtra("maxMoney", mBorrowLimit);
        startActivityForResult(mIntent, APPLY_SUCCESS);
    }

    /**
     * Glide loads whatever the banner holds: URL strings from the server, or the Integer resource
     * id of the default image.
     */
    private class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    }

    /**
     * Registered on mContext whenever the view is created, in place of the last view's receiver,
     * and unregistered in onDestroy. Every broadcast with this action reloads the page.
     */
    private void initBroadcast() { // 还款成功广播
        if (afterPayReceiver != null) {
            mContext.unregisterReceiver(afterPayReceiver);
        }
        afterPayReceiver = new AfterPayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.broadcast.afterPay");
        afterPayReceiver.setListener(new AfterPayListener() {
            @Override
            public void onReceive() {
                // Uses the same reload path as pull-to-refresh.
                initData();
            }
        });
        mContext.registerReceiver(afterPayReceiver, intentFilter);
    }

    // 在线客服
    private void createServiceMenu() {
        // 填充对话框的布局
        final View view = LayoutInflater.from(mContext).inflate(R.layout.take_cash_service_dialog,
                null);
        // 点击对话框，消失
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the dialog's root view dismisses the menu when it is showing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // 初始化控件
        view.findViewById(R.id.service_tel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number comes from the value stored in preferences by handleData; the call is
                // placed only if the user confirms in the second dialog.
                IOSDialog.show(mContext, SharedPreferencesUtils.getString("service_tel", ""), "呼叫", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.serviceTel(mContext);
                    }
                });
                // The field holds the full-screen menu, so the menu closes while the confirmation
                // dialog stays open.
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.service_online).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default "0", or any other value, matches no case, so the button only closes
                // the menu.
                switch (SharedPreferencesUtils.getString("ChatType", "0")) {
                    case "1": // QQ 客服
                        UIHelper.serviceQQ(mContext);
                        break;
                    case "2": // 微信号
                        IOSDialog.show(mContext, "微信号：" + SharedPreferencesUtils.getString("service_wechat_num", ""), "复制", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIHelper.serviceWeChat(mContext);
                            }
                        });
                        break;
                }
                dialog.dismiss();
            }
        });
        // 定义Dialog布局和参数
        dialog = new Dialog(mContext, R.style.CustomDialog);  //全屏
        // 获取Dialog的窗体
        Window dialogWindow = dialog.getWindow();
        // The window is sized to the full display so the transparent menu covers the screen; the
        // display size is read in pixels.
        WindowManager m = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (dialogWindow != null && m != null) {
            // 设置我们自己的布局
            dialogWindow.setContentView(view);
            // 对话框动画效果
            dialogWindow.setWindowAnimations(0);
            // 设置显示位置
            dialogWindow.setGravity(Gravity.NO_GRAVITY);
            // 获取屏幕的高度和宽度，并设置Dialog大小，铺满屏幕
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            p.height = d.getHeight();
            p.width = d.getWidth();
            dialogWindow.setAttributes(p);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void handleData(TakeCashBean takeCashBean) {
        // The order matters: mMoney is set before delPriceGroup reads it, and certifyDone runs
        // last because it reads isNullChoiceLimit and mBorrowAmount set above.
        TakeCashBean.DataBean data = takeCashBean.getData();
        TakeCashBean.DataBean.UserInfoBean userInfo = data.getUserInfo();

        // 认证
        mIsContactVerify = userInfo.isIsContactVerify();
        mIsIdentityVerify = userInfo.isIsIdentityVerify();

        mIsMobSupplierVerify = userInfo.isIsMobSupplierVerify();
        mIsZhimaVerify = userInfo.isIsZhimaVerify();
        // Stored so onHiddenChanged can rebuild the panels from these flags without a request.
        SharedPreferencesUtils.commitBoolean("IsContactVerify", mIsContactVerify);
        SharedPreferencesUtils.commitBoolean("IsIdentityVerify", mIsIdentityVerify);
        SharedPreferencesUtils.commitBoolean("IsMobSupplierVerify", mIsMobSupplierVerify);
        SharedPreferencesUtils.commitBoolean("IsZhimaVerify", mIsZhimaVerify);

        // 可借金额
        mBorrowLimit = ToolUtils.toDouble2f(userInfo.getBorrowLimit());
        mRefund = ToolUtils.toDouble2f(userInfo.getRefund());
        List<TakeCashBean.DataBean.UserInfoBean.ConfigBean> configList = userInfo.getConfig();
        mPeriod = configList.get(0).getLoanPeriod();
        mMoney = ToolUtils.toDouble2f(userInfo.getBorrowLimit());

        mLastBorrowBean = userInfo.getLastBorrow();
        if (mLastBorrowBean != null) {
            mBorrowAmount = mLastBorrowBean.getBorrowAmount();
        }

        // 系统公告
        TakeCashBean.DataBean.SystemNotificationBean systemNotification = data.getSystemNotification();
        if (systemNotification != null) {
            mSystemTitle.setText(systemNotification.getTitle());
            mSystemTime.setText(systemNotification.getCreateTime());
        }

        // 个人公告
        TakeCashBean.DataBean.CustNotificationBean custNotification = data.getCustNotification();
        // The personal notice title is shown twice: in the top notice bar and in the message area.
        if (custNotification != null) {
            mNoticeTitle.setText(custNotification.getTitle());
            mPersonTitle.setText(custNotification.getTitle());
            mPersonTime.setText(custNotification.getCreateTime());
        }

        // 云借款
        mIsShowCashLoan = data.isIsShowCashLoan();
        TakeCashBean.DataBean.CashLoanBean cashLoanBean = data.getCashLoan();
        // When no loan entry is sent, the previous texts, image and URL stay in place.
        if (cashLoanBean != null) {
            mH5CashLoan = cashLoanBean.getH5_Url();
            Glide.with(mContext).load(cashLoanBean.getImg_Url()).into(mImgLoan);
            mTxtNameLoan.setText(cashLoanBean.getName());
            mTxtDetailLoan.setText(cashLoanBean.getRemark());
            mTxtAmountLoan.setText(cashLoanBean.getAmount());
        }

        // 客服
        SharedPreferencesUtils.commitString("service_tel", data.getCustomerServiceTel());
        SharedPreferencesUtils.commitString("service_qq", data.getCustomerServiceQQ());
        SharedPreferencesUtils.commitString("service_wechat_num", data.getWeiXinAccount());
        String weiXinUrl = data.getWeiXinUrl();
        SharedPreferencesUtils.commitString("service_wechat_url", weiXinUrl);

        // A null or empty WeChat URL hides the icon.
        if (TextUtils.isEmpty(weiXinUrl)) {
            mImgWechat.setVisibility(View.GONE);
        } else {
            mImgWechat.setVisibility(View.VISIBLE);
        }

        // Banner
        if (mBannerUrlList != null && mBannerUrlList.size() > 0) {
            // Lists are cleared in place rather than replaced, then refilled in server order.
            mBannerUrlList.clear();
        }
        if (mBannerLinkList != null && mBannerLinkList.size() > 0) {
            mBannerLinkList.clear();
        }
        if (mBannerTitleList != null && mBannerTitleList.size() > 0) {
            mBannerTitleList.clear();
        }
        List<TakeCashBean.DataBean.BannerListBean> bannerList = data.getBannerList();
        int bannerSize = bannerList.size();
        for (int i = 0; i < bannerSize; i++) {
            mBannerUrlList.add(bannerList.get(i).getUrl());
            mBannerLinkList.add(bannerList.get(i).getLink());
            mBannerTitleList.add(bannerList.get(i).getTitle());
        }
        // Rebuilt after the lists are refilled, so banner positions match the new entries.
        initBanner();

        // 拉动条
        delPriceGroup(data.getChoiceLimit());

        // 处理认证
        certifyDone();
    }

    /**
     * Tiers are treated as ascending. Example: tiers 500.00, 1000.00, 1500.00 and 2000.00 with
     * mMoney "1200.00" go 2000 and 1500 too high, then 1000 fits, so mMoney is "1000" and maxItem
     * is 1. Four labels are built, itemProcess is 33, the slider sits at 33 and label 1 is
     * highlighted.
     */
    private void delPriceGroup(final List<String> choiceLimit) {
        final int limitSize = choiceLimit.size();
        if (limitSize <= 0) {
            // Returns before touching any view, so labels and slider listeners from a previous
            // load stay in place.
            isNullChoiceLimit = true;
            return;
        } else {
            isNullChoiceLimit = false;
        }
        // If no tier is at or below mMoney, the loop ends without a match and mMoney and maxItem
        // keep their earlier values.
        for (int i = limitSize - 1; i >= 0; i--) {
            String limit = choiceLimit.get(i);
            if (Double.valueOf(mMoney) >= Double.valueOf(limit)) {
                mMoney = doubleToInt(limit);
                maxItem = i;
                break;
            }
        }

        //初始化拉动条数字组
        priceViews.clear();
        mPriceGroup.removeAllViews();
        TextView mPrice;
        // Each label but the last is followed by an empty view with weight 1, which spreads the
        // labels evenly across the row.
        for (int i = 0; i < limitSize - 1; i++) {
            mPrice = new TextView(mContext);
            mPrice.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // doubleToInt drops the last three characters, turning "1000.00" into "1000".
            mPrice.setText(doubleToInt(choiceLimit.get(i)));
            mPrice.setTextSize(12);
            mPrice.setTextColor(Color.parseColor("#f5f6f7"));

            mPriceGroup.addView(mPrice);
            priceViews.add(mPrice);
            View view = new View(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            view.setLayoutParams(params);
            mPriceGroup.addView(view);
        }
        mPrice = new TextView(mContext);
        mPrice.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mPrice.setText(doubleToInt(choiceLimit.get(limitSize - 1)));
        mPrice.setTextSize(12);
        mPrice.setTextColor(Color.parseColor("#f5f6f7"));
        mPriceGroup.addView(mPrice);
        priceViews.add(mPrice);

        mTextMaxApply.setText(mMoney);
        // The slider is disabled for a single tier or when the limit is below the lowest tier.
        // isCanApply is false only in the second case.
        if (limitSize <= 1 || Double.valueOf(mMoney) < Double.valueOf(choiceLimit.get(0))) {// 只有一档或低于最小额度时禁用拉动条
            // Progress is reset to 0, and no seek or label listeners are added in this branch.
            mSeekBar.setEnabled(false);
            mSeekBar.setProgress(0);
            isCanApply = Double.valueOf(mMoney) >= Double.valueOf(choiceLimit.get(0));
        } else {
            isCanApply = true;
            mSeekBar.setEnabled(true);
            // Integer division: 4 tiers give 33, so the top tier sits at 99 rather than 100; 3
            // tiers give 50.
            final int itemProcess = 100 / (limitSize - 1);
            mSeekBar.setProgress(maxItem * itemProcess);
            mPrice = priceViews.get(maxItem);
            mPrice.setTextColor(Color.parseColor("#ffbe1a"));
            mPrice.setTextSize(14);
            setPriceClick(itemProcess, choiceLimit);
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean
                        fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Snaps to the nearest step. With itemProcess 33, progress 80 gives 80/33 = 2
                    // with remainder 14, not above 16, so item 2; progress 90 has remainder 24, so
                    // item 3.
                    int item = seekBar.getProgress() / itemProcess;
                    if (seekBar.getProgress() % itemProcess > itemProcess / 2)
                        item++;
                    // A drag past the limit snaps back to maxItem and shows the largest amount
                    // allowed.
                    if (item > maxItem) {
                        item = maxItem;
                        makeToast("您本次最多可借金额为："+choiceLimit.get(maxItem)+"元");
                    }
                    seekBar.setProgress(itemProcess * item);
                    // mMoney keeps the raw tier text, while the displayed amount is trimmed.
                    mMoney = choiceLimit.get(item);
                    mTextMaxApply.setText(doubleToInt(mMoney));
                    TextView mPrice;
                    final int size = priceViews.size();
                    for (int i = 0; i < size; i++) {
                        mPrice = priceViews.get(i);
                        mPrice.setTextColor(Color.parseColor("#f5f6f7"));
                        mPrice.setTextSize(12);
                    }
                    mPrice = priceViews.get(item);
                    mPrice.setTextColor(Color.parseColor("#ffbe1a"));
                    mPrice.setTextSize(14);
                }
            });
        }
    }

    /**
     * Only labels 0 to maxItem get listeners, so tiers above the limit ignore taps. A tap restyles
     * every label, highlights its own, moves the slider and sets mMoney to the raw tier text.
     */
    private void setPriceClick(final int itemProcess, final List<String> list) {
        final int size = priceViews.size();
        for (int i = 0; i <= maxItem; i++) {
            final int item = i;
            priceViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView mPrice;
                    for (int j = 0; j < size; j++) {
                        mPrice = priceViews.get(j);
                        mPrice.setTextColor(Color.parseColor("#f5f6f7"));
                        mPrice.setTextSize(12);
                    }
                    mPrice = priceViews.get(item);
                    mPrice.setTextColor(Color.parseColor("#ffbe1a"));
                    mPrice.setTextSize(14);
                    mSeekBar.setProgress(itemProcess * item);
                    mTextMaxApply.setText(doubleToInt(list.get(item)));
                    mMoney = list.get(item);
                }
            });
        }
    }

    /**
     * Expects text ending in a point and two decimals, as in "500.00" to "500".
     */
    private String doubleToInt(String s) {
        return s.substring(0, s.length() - 3);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销广播
        mContext.unregisterReceiver(afterPayReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Becoming hidden changes nothing; only becoming visible redraws.
        if (hidden) {
            return;
        } else {
            // Reloads the flags that handleData stored in preferences.
            mIsContactVerify = SharedPreferencesUtils.getBoolean("IsContactVerify", false);
            mIsIdentityVerify = SharedPreferencesUtils.getBoolean("IsIdentityVerify", false);

            mIsMobSupplierVerify = SharedPreferencesUtils.getBoolean("IsMobSupplierVerify",
                    false);
            mIsZhimaVerify = SharedPreferencesUtils.getBoolean("IsZhimaVerify", false);

            // 认证后初始化数据和界面
            if (FunApp.isCertifyChange()) {
                // When FunApp reports a change, the page does a full reload and clears the flag;
                // otherwise it only redraws the panels from stored flags and the last loaded data.
                initData();
                FunApp.setCertifyChange(false);
            } else {
                certifyDone();
            }
        }
    }

    // 对外接口
    public void setTakeCashListener(OnTakeCashListener takeCashListener) {
        // Banner clicks and the WeChat and shopping icons call this listener directly, so it needs
        // to be set before the page is used.
        this.takeCashListener = takeCashListener;
    }

    /**
     * Callbacks the host uses to go to shopping and to show the WeChat account code.
     */
    public interface OnTakeCashListener {
        void shopping(); // 逛街

        void showCode(); // 关注微信公众号
    }
}
