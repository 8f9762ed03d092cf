/*
 * Shows the payment-method screen for an order and starts the payment flow the user picks.
 * onCreate reads the order (PayRequest) and the pre-payment answer (PayAskResponse) from the
 * intent and turns them into a handful of flags: pass id present, balance sufficient, password set
 * and required, special order, valid phone. refreshView reads those flags to choose which methods
 * are visible and which is preselected. Click handlers change payType, and the pay button
 * dispatches on it. onNewIntent is called when the activity is brought back by later screens; it
 * updates the same flags and calls refreshView again.
 */
package com.cmcc.migupaysdk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.cmcc.migupaysdk.PayManager;
import com.cmcc.migupaysdk.bean.PayAskResponse;
import com.cmcc.migupaysdk.bean.PayRequest;
import com.cmcc.migupaysdk.bean.PayResult;
import com.cmcc.migupaysdk.callback.ConfirmDialogListener;
import com.cmcc.migupaysdk.pay.AlipayPay;
import com.cmcc.migupaysdk.pay.CmPay;
import com.cmcc.migupaysdk.pay.MiguMoneyPay;
import com.cmcc.migupaysdk.pay.PhonePay;
import com.cmcc.migupaysdk.pay.WechatPay;
import com.cmcc.migupaysdk.widget.ConfirmDialog3;
import com.cmcc.migupaysdk.widget.PasswordVerifyDialog;
import com.cmcc.migupaysdk.widget.PayPopupDialog;
import com.cmcc.util.AccountPrefs;
import com.cmcc.util.AmountFormatter;
import com.cmcc.util.BalanceLoader;
import com.cmcc.util.CipherUtil;
import com.cmcc.util.KeyProvider;
import com.cmcc.util.ResourceUtil;
import com.cmcc.util.SignUtil;
import com.jungly.gridpasswordview.GridPasswordView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** 
 * 
 * 支付方式窗口
 */
public class PayTypeActivity extends BaseActivity
{
    static final String TAG = PayTypeActivity.class.getSimpleName();
    Context context = this;
    private TextView goodsNameText, paySumText, miguMoneySumText, miguMoneyNumText, miguMoneyAvailableText, forgetPasswordText, miguMoneyDescText;
    TextView passwordStatusText;
    private Button chargeMiguButton;
    private ImageView alipayIcon, miguMoneyIcon, phoneIcon, showDialogIcon;
    ImageView cmPayIcon;
    ImageView wechatPayIcon;
    private TextView titleText;
    private LinearLayout alipayLayout, cmPayLayout, wechatPayLayout, miguMoneyPayLayout, phonePayLayout, otherPayTypesLayout,
            passwordLayout, miguMoneyAccountDescLayout, miguMoneyUserLayout, miguMoneyUserUnvaliableLayout;
    private FrameLayout miguMoneyDetailLayout;
    /**
     * Migu-money balance the user may spend. It is parsed from the ask response in onCreate, or
     * replaced by a BalanceLoader result after a top-up. It stays null when the response carried
     * no pass id.
     */
    private Long canUseCount;
    /**
     * hasEnoughMiguMoney means canUseCount >= toUseCount. hasPassId gates every migu-money UI
     * element. isSpecialOrder is set for idEXT "6". isPhoneValid is set only when the account name
     * came from the phone number and matched the pattern.
     */
    private boolean hasEnoughMiguMoney, hasPassId, isSpecialOrder, isPhoneValid;
    /**
     * Selected method, one of "alipay", "cmpay", "wechatpay", "migumoney", "phone". An empty
     * string makes the pay button show a toast instead of paying.
     */
    String payType = "";
    private ProgressDialog progressDialog;
    GridPasswordView passwordInput;
    /**
     * Derived from isPasswdExsit, or from the "setresult" extra. When true, migu-money pay goes
     * straight to MiguMoneyPay with the signed password. When false, the user is first offered to
     * set a password.
     */
    boolean setResultRequired;
    /**
     * Controls whether the password grid is shown once a password exists. It defaults to true when
     * the response or the extra gives no value.
     */
    private boolean passwordRequired;
    /**
     * Result of the last PasswordVerifyDialog check. showMiguMoneyPay uses it to enable or disable
     * the pay button.
     */
    boolean passwordComplete;
    /**
     * Decrypted pass id; it stays null if decryption throws. It is handed to password
     * verification, balance queries, forgot-password screens and the top-up screen.
     */
    String passId;
    private String accountName;
    String password;
    PayRequest payRequestParams;
    PayAskResponse payAskResponseParams;
    Button goToPayButton;
    /**
     * -1 when the starting intent has no "entrance_type"; onCreate only handles 4, 3 and 2.
     */
    private int entranceType = -1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "activity_paytype"));
        
        // With any other entrance type, every flag keeps its default false. refreshView then takes
        // the no-pass-id branch and preselects AlipayPay.
        entranceType = getIntent().getIntExtra("entrance_type", -1);
        if (entranceType == 4)
        {
            // 获取传入进来的参数
            Bundle bundle = getIntent().getExtras();
            payRequestParams = (PayRequest) (bundle.get("payRequestParams"));
            payAskResponseParams = (PayAskResponse) (bundle.get("payAskResponseParams"));
            
            if (payAskResponseParams != null)
            {
                // 如果PassId不为空，则表示可以使用咪咕币，就需要支付界面需要显示咪咕币的额度信息
                if (payAskResponseParams.getPassid() != null)
                {
                    // A non-null pass id is the only thing that switches the migu-money UI on.
                    // Every field below is filled only in this branch.
                    hasPassId = true;
                    // 判断是否已经设置过支付密码
                    if (payAskResponseParams.getIsPasswdExsit() != null)
                    {
                        // Only the exact string "true" counts. Null, "false" or any other text all
                        // give false.
                        setResultRequired = "true".equals(payAskResponseParams.getIsPasswdExsit()) ? true : false;
                    }
                    else
                    {
                        setResultRequired = false;
                    }
                    // 判断是否需要支付密码作为支付方式的选择
                    if (payAskResponseParams.getIsPasswdRequired() != null)
                    {
                        // Same string test, but the null case defaults to requiring the password.
                        passwordRequired = "true".equals(payAskResponseParams.getIsPasswdRequired()) ? true : false;
                    }
                    else
                    {
                        passwordRequired = true;
                    }
                    // Both counts are parsed as longs. For example, canUseCount "300" and
                    // toUseCount "250" give hasEnoughMiguMoney true, while "200" against "250"
                    // gives false.
                    canUseCount = Long.parseLong(payAskResponseParams.getCanUseCount());
                    hasEnoughMiguMoney = canUseCount >= Long.parseLong(payAskResponseParams.getToUseCount()) ? true : false;
                    
                    try
                    {
                        // On failure the exception is logged and passId stays null; setup
                        // continues.
                        passId = CipherUtil.decrypt(payAskResponseParams.getPassid(), KeyProvider.getKey());
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, e.getLocalizedMessage(), e);
                    }
                    
                    // idEXT 为 6 的产品只能使用咪咕币支付
                    if (payRequestParams.getIdEXT() != null && "6".equals(payRequestParams.getIdEXT()))
                    {
                        isSpecialOrder = true;
                    }
                    else
                    {
                        isSpecialOrder = false;
                    }
                    
                    // The first non-null of nickname, email or phone number picks the stored
                    // account type (4, 3 or 1) and the account name. showMiguMoneyPay later reads
                    // the type back to choose a forgot-password screen.
                    if (payAskResponseParams.getNickname() != null)
                    {
                        AccountPrefs.saveAccountType(context, 4);
                        accountName = payAskResponseParams.getNickname();
                    }
                    else if (payAskResponseParams.getEmail() != null)
                    {
                        AccountPrefs.saveAccountType(context, 3);
                        accountName = payAskResponseParams.getEmail();
                    }
                    else if (payAskResponseParams.getPhoneNo() != null)
                    {
                        AccountPrefs.saveAccountType(context, 1);
                        accountName = payAskResponseParams.getPhoneNo();
                        String phone = accountName;
                        // Accepts 11-digit numbers whose first three digits are in the listed
                        // prefixes. For example, "13812345678" matches, while "12812345678" does
                        // not, and a number with a leading "+86" fails the anchored match.
                        isPhoneValid = phone != null ? Pattern.compile(
                                "^(13[456789]|15[012789]|18[23478]|147|178)[0-9]{8}").matcher(phone).matches() : false;
                    }
                    AccountPrefs.saveAccountName(context, accountName);
                }
                else
                {
                    hasPassId = false;
                }
            }
        }
        else if (entranceType == 3)
        {
            // Entrance 3 takes both flags directly from intent booleans and never sets hasPassId.
            // The screen therefore renders the non-migu layout.
            setResultRequired = getIntent().getBooleanExtra("setresult", false);
            passwordRequired = getIntent().getBooleanExtra("paytype", true);
        }
        else if (entranceType == 2)
        {
            setResultRequired = getIntent().getBooleanExtra("setresult", false);
        }

        // Every view is looked up by resource name through ResourceUtil rather than by generated R
        // ids. The names must exist in the host's resources, or these calls will not find the
        // views.
        titleText = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
        goodsNameText = (TextView) findViewById(ResourceUtil.getId(context, "tv_goods_name"));
        paySumText = (TextView) findViewById(ResourceUtil.getId(context, "tv_pay_sum"));
        miguMoneySumText = (TextView) findViewById(ResourceUtil.getId(context, "tv_pay_migumoney_sum"));
        miguMoneyNumText = (TextView) findViewById(ResourceUtil.getId(context, "tv_pay_migumoney_num"));
        miguMoneyAvailableText = (TextView) findViewById(ResourceUtil.getId(context, "tv_pay_migumoney_available"));
        forgetPasswordText = (TextView) findViewById(ResourceUtil.getId(context, "tv_forget_password"));
        passwordStatusText = (TextView) findViewById(ResourceUtil.getId(context, "tv_password_status"));
        miguMoneyDescText = (TextView) findViewById(ResourceUtil.getId(context, "tv_pay_migu_money_desc"));
        passwordInput = (GridPasswordView) findViewById(ResourceUtil.getId(context, "gv_password_input"));
        alipayLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_alipay"));
        cmPayLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_cmccpay"));
        wechatPayLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_wechatpay"));
        miguMoneyPayLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_migu_money_pay"));
        phonePayLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_phonepay"));
        otherPayTypesLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_other_paytypes"));
        passwordLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_password"));
        miguMoneyAccountDescLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_migu_money_account_desc"));
        miguMoneyUserLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_migu_money_user"));
        miguMoneyUserUnvaliableLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_nomiguuser_hide"));
        miguMoneyDetailLayout = (FrameLayout) findViewById(ResourceUtil.getId(context, "fl_migu_money_detail"));
        alipayIcon = (ImageView) findViewById(ResourceUtil.getId(context, "bt_alipay"));
        cmPayIcon = (ImageView) findViewById(ResourceUtil.getId(context, "bt_cmpay"));
        wechatPayIcon = (ImageView) findViewById(ResourceUtil.getId(context, "bt_wechatpay"));
        miguMoneyIcon = (ImageView) findViewById(ResourceUtil.getId(context, "iv_migu_money"));
        phoneIcon = (ImageView) findViewById(ResourceUtil.getId(context, "iv_phone"));
        showDialogIcon = (ImageView) findViewById(ResourceUtil.getId(context, "iv_show_dialog"));
        chargeMiguButton = (Button) findViewById(ResourceUtil.getId(context, "btn_migu_money_pay"));
        goToPayButton = (Button) findViewById(ResourceUtil.getId(context, "bt_goToPay"));
        
        // refreshView runs before any listener is attached. Its preselection only sets icons and
        // payType; it does not depend on click handlers.
        this.refreshView();
        
        miguMoneyPayLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each click handler first passes the view and a class/method descriptor string to
                // MobileDispatcher.monitorListener, then does its own work.
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/PayTypeActivity$9", "onClick",
                        "onClick(Landroid/view/View;)V");
                showMiguMoneyPay();
            }
        });
        
        phonePayLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/PayTypeActivity$10", "onClick",
                        "onClick(Landroid/view/View;)V");
                selectPhonePay();
            }
        });
        
        alipayLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/PayTypeActivity$11", "onClick",
                        "onClick(Landroid/view/View;)V");
                selectAlipay();
            }
        });
        
        cmPayLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/PayTypeActivity$12", "onClick",
                        "onClick(Landroid/view/View;)V");
                // Clearing first keeps at most one icon selected and hides the migu-money detail.
                // It also re-enables the pay button, which migu-money selection may have disabled.
                resetPaySelection();
                payType = "cmpay";
                cmPayIcon.setSelected(true);
            }
        });
        
        wechatPayLayout.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/PayTypeActivity$13", "onClick",
                        "onClick(Landroid/view/View;)V");
                resetPaySelection();
                payType = "wechatpay";
                wechatPayIcon.setSelected(true);
            }
        });
        
        showDialogIcon.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/PayTypeActivity$14", "onClick",
                        "onClick(Landroid/view/View;)V");
                // The popup is pinned top-start to the icon's screen x and 120 pixels above its
                // screen y. For example, an icon at (40, 900) opens the dialog at (40, 780).
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                PayPopupDialog payPopupDialog = new PayPopupDialog(context);
                Window window = payPopupDialog.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                window.setBackgroundDrawableResource(android.R.color.transparent); // 设置窗口背景色
                window.setGravity(Gravity.TOP | Gravity.START);
                
                layoutParams.x = location[0];
                layoutParams.y = location[1] -120;
                
                window.setAttributes(layoutParams);
                payPopupDialog.show(); // 显示对话框
            }
        });
        
        ImageView backImage = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
        backImage.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/PayTypeActivity$15", "onClick",
                        "onClick(Landroid/view/View;)V");
                PayTypeActivity.this.showExitDialog();
            }
        });
        
        
        // The first callback receives the entered password and triggers a verification against
        // passId. The second callback marks the password incomplete and restores the neutral hint.
        passwordInput.a(new GridPasswordView.a()
        {
            
            @Override
            public void a(String psw)
            {
                password = psw;
                // The verification result arrives asynchronously. Until then, passwordComplete
                // keeps its previous value and the button keeps its previous state.
                new PasswordVerifyDialog(context, passId, password).verify(new PasswordVerifyDialog.CallbackListener()
                {
                    @Override
                    public void onResult(boolean isSuccess)
                    {
                        passwordComplete = isSuccess;
                        goToPayButton.setEnabled(passwordComplete);
                        if (isSuccess)
                        {
                            passwordStatusText.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            passwordStatusText.setVisibility(View.VISIBLE);
                            passwordStatusText.setTextColor(getResources().getColor(ResourceUtil.getColorId(context, "migu_red")));
                            passwordStatusText.setText(ResourceUtil.getStringId(context, "payactivity_password_check_failure"));
                        }
                    }
                });
            }
            
            @Override
            public void a()
            {
                // Disabling here keeps a partial or edited password from being submitted with an
                // earlier successful verification.
                passwordComplete = false;
                goToPayButton.setEnabled(passwordComplete);
                passwordStatusText.setVisibility(View.VISIBLE);
                passwordStatusText.setTextColor(getResources().getColor(ResourceUtil.getColorId(context, "main_text_color")));
                passwordStatusText.setText(ResourceUtil.getStringId(context, "payactivity_password_hint"));
            }
        });
        
        goToPayButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                List<Object> list = new ArrayList<>();
                list.add(arg0);
                MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/PayTypeActivity$3", "onClick",
                        "onClick(Landroid/view/View;)V");
                // Dispatches only on payType. The three external methods receive the activity,
                // while MiguMoneyPay and PhonePay receive the context field, which points to the
                // same activity.
                if (!payType.isEmpty())
                {
                    // 支付宝
                    if ("alipay".equals(payType))
                    {
                        new AlipayPay(PayTypeActivity.this, payRequestParams, payAskResponseParams).startPay();
                    }
                    // 和包支付
                    else if ("cmpay".equals(payType))
                    {
                        new CmPay(PayTypeActivity.this, payRequestParams, payAskResponseParams).startPay();
                    }
                    // 微信支付
                    else if ("wechatpay".equals(payType))
                    {
                        new WechatPay(PayTypeActivity.this, payRequestParams, payAskResponseParams).startPay();
                    }
                    // 咪咕币支付
                    else if ("migumoney".equals(payType))
                    {
                        // With a password already set, the value from passwordInput.a() is signed
                        // with SignUtil and handed to MiguMoneyPay. Without one, a confirm dialog
                        // offers to open SetPasswordActivity instead of paying.
                        if (setResultRequired)
                        {
                            new MiguMoneyPay(context, payRequestParams, payAskResponseParams, SignUtil.sign(passwordInput.a())).pay();
                        }
                        else
                        {
                            ConfirmDialog3 confirmDialog = new ConfirmDialog3(context, new ConfirmDialogListener()
                            {
                                
                                @Override
                                public void onButtonClick(int flag)
                                {
                                    if (flag == 1)
                                    {
                                        Intent intent = new Intent(context, SetPasswordActivity.class);
                                        intent.putExtra("entrance_type", 3);
                                        // 判断是否需要显示密码支付
                                        Long limitAmount = payAskResponseParams.getLimitPayAmount().isEmpty() ? -1 : Long
                                                .parseLong(payAskResponseParams.getLimitPayAmount());
                                        // An empty limit string becomes -1, which means no limit,
                                        // so paytype is false. For example, limit "500" and total
                                        // price "1000" give paytype true, while limit "2000" gives
                                        // false.
                                        if (limitAmount != -1 && limitAmount < Long.parseLong(payRequestParams.getTotalPrice()))
                                        {
                                            intent.putExtra("paytype", true);
                                        }
                                        else
                                        {
                                            intent.putExtra("paytype", false);
                                        }
                                        intent.putExtra("setresult", false);
                                        startActivity(intent);
                                    }
                                }
                            });
                            // The dialog is shown before its texts are set, so its views exist
                            // when the setters run. showExitDialog uses the same order.
                            confirmDialog.show();
                            confirmDialog.setConfirmText(ResourceUtil.getStringId(context, "payactivity_buttontext_setpassword"));
                            confirmDialog.setCancelText(ResourceUtil.getStringId(context, "migusdk_confrim_exit_cancle"));
                            confirmDialog.setTitleUp(ResourceUtil.getStringId(context, "migusdk_password_unset_title_up"));
                            confirmDialog.setTitleDown(ResourceUtil.getStringId(context, "migusdk_password_unset_title_down"));
                        }
                    }
                    // 手机支付
                    else if ("phone".equals(payType))
                    {
                        new PhonePay(context, payRequestParams, payAskResponseParams).pay();
                    }
                }
                else
                {
                    // 未选中支付方式
                    Toast.makeText(PayTypeActivity.this, PayTypeActivity.this.getString(ResourceUtil.getStringId(context, "app_choose_payment_method")), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Later screens bring this activity back with a new entrance_type. Types 3, 2 and 6 change
        // password state; type 5 reports a top-up. Every branch ends by redrawing through
        // refreshView.
        if(intent!=null)
        {
            int type = intent.getIntExtra("entrance_type", -1);
            if(type == 3)
            {
                // An int "limitamount" below the total price forces the password. For example,
                // limitamount 500 with total "1000" sets passwordRequired true. A missing
                // limitamount (-1) or one of 1000 or more falls back to the "paytype" extra,
                // default true.
                setResultRequired = intent.getBooleanExtra("setresult", false);
                // 判断是否需要显示密码支付
                if (intent.getIntExtra("limitamount", -1) != -1 && intent.getIntExtra("limitamount", -1) < Integer.valueOf(payRequestParams.getTotalPrice()))
                {
                    passwordRequired = true;
                }
                else
                {
                    passwordRequired = intent.getBooleanExtra("paytype", true);
                }
                this.refreshView();
            }
            else if(type == 2)
            {
                // Types 2 and 6 also pass an empty string to passwordInput.a and put back the
                // neutral hint before redrawing. Type 6 leaves setResultRequired unchanged.
                setResultRequired = intent.getBooleanExtra("setresult", false);
                passwordInput.a("");
                passwordStatusText.setTextColor(getResources().getColor(ResourceUtil.getColorId(context, "main_text_color")));
                passwordStatusText.setText(ResourceUtil.getStringId(context, "payactivity_password_hint"));
                this.refreshView();
            }
            else if(type == 6)
            {
                // 刷新界面时，清空密码输入框，并重置提示
                passwordInput.a("");
                passwordStatusText.setTextColor(getResources().getColor(ResourceUtil.getColorId(context, "main_text_color")));
                passwordStatusText.setText(ResourceUtil.getStringId(context, "payactivity_password_hint"));
                this.refreshView();
            }
            // 充值返回结果
            else if(type == 5)
            {
                // After a top-up the balance is queried again. The top-up amount is kept only as a
                // fallback for a failed query.
                final long chargeMiguNum = intent.getLongExtra("chargeMiguNum", 0); 
                BalanceLoader loader = new BalanceLoader(context, passId);
                loader.queryBalance(new BalanceLoader.BalanceListener()
                {
                    @Override
                    public void onSuccess(Long balance, Long marketingBalance, Long totalBalance, Long canUseBalance)
                    {
                        // Marketing orders ("1") count only the marketing balance. All other
                        // orders use the plain balance; totalBalance and canUseBalance are
                        // ignored.
                        if ("1".equals(payRequestParams.getIsMarketing()))
                        {
                            canUseCount = marketingBalance;
                        }
                        else
                        {
                            canUseCount = balance;
                        }
                        hasEnoughMiguMoney = canUseCount >= Long.parseLong(payAskResponseParams.getToUseCount());
                        PayTypeActivity.this.refreshView();
                    }
                    @Override
                    public void onFailure()
                    {
                        // On a failed query the balance is estimated locally. For example, 200
                        // plus a top-up of 100 gives 300, which is enough for a toUseCount of 250.
                        canUseCount += chargeMiguNum;
                        hasEnoughMiguMoney = canUseCount >= Long.parseLong(payAskResponseParams.getToUseCount());
                        PayTypeActivity.this.refreshView();
                    }
                });
            }
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // The progress dialog is dismissed first so the exit confirmation is not hidden behind it.
        this.dismissProgress();
        this.showExitDialog();
    }
    
    /**
     * Asks the user to confirm leaving. On confirm (flag 1), a cancellation result is built and
     * sent through PayManager before the activity finishes; any other flag leaves the screen open.
     */
    final void showExitDialog()
    {
        ConfirmDialog3 confirmDialog = new ConfirmDialog3(context, new ConfirmDialogListener()
        {
            @Override
            public void onButtonClick(int flag)
            {
                if (flag == 1)
                {
                    // The result carries order result "2" and code "6001", plus the order and
                    // transaction ids. It also carries the bizEXT and total price, all copied from
                    // the request and response this screen received.
                    PayResult payResult = new PayResult();
                    payResult.setOrderId(payAskResponseParams.getOrderId());
                    payResult.setTransactionID(payRequestParams.getTransactionId());
                    payResult.setOrderResult("2");
                    payResult.setCode("6001");
                    payResult.setMessage("用户中途取消");
                    payResult.setBizEXT(payRequestParams.getBizEXT());
                    payResult.setTotalPrice(payRequestParams.getTotalPrice());
                    // otherPrice is filled with the total price as well.
                    payResult.setOtherPrice(payRequestParams.getTotalPrice());
                    PayManager.getInstance();
                    // The result is sent before finish so it goes out while the activity context
                    // is still valid.
                    PayManager.sendPayResult(context, payResult);
                    finish();
                }
            }
        });
        confirmDialog.show();
        confirmDialog.setConfirmText(ResourceUtil.getStringId(context, "migusdk_dialog_confirm"));
        confirmDialog.setCancelText(ResourceUtil.getStringId(context, "migusdk_dialog_cancel"));
        confirmDialog.setTitleUp(ResourceUtil.getStringId(context, "migusdk_dialog_title_pay_up"));
        confirmDialog.setTitleDown(ResourceUtil.getStringId(context, "migusdk_dialog_title_pay_down"));
    }
    
    @Override
    protected void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);
        // Only the request is put in the bundle under "params". The ask response and all flags are
        // not saved.
        state.putSerializable("params", payRequestParams);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // Dismissing on pause keeps the progress dialog from outliving the visible activity.
        this.dismissProgress();
    }
    
    /**
     * Safe to call repeatedly: the dialog reference is cleared after dismissal, so a second call
     * does nothing.
     */
    public final void dismissProgress()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    /**
     * Rebuilds the screen from the current flags. Every run resets the selection and then
     * preselects exactly one method: migu money, phone or AlipayPay. It also decides which method
     * rows are visible.
     */
    private void refreshView()
    {
        titleText.setText(ResourceUtil.getStringId(context, "payactivity_title_name"));
        goodsNameText.setText(payRequestParams.getProducatInfo());
        // The price string is in hundredths. For example, totalPrice "12345" gives total 123.45,
        // so paySumText shows "123.45" and miguMoneySumText shows "（12,345", multiplied back to
        // the raw count.
        double total = Double.parseDouble(payRequestParams.getTotalPrice())/100;
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
        paySumText.setText(decimalFormat.format(total));
        decimalFormat = new DecimalFormat("#,###");
        miguMoneySumText.setText("（" + decimalFormat.format(total * 100));
        
        // Resetting first means a reselection after onNewIntent starts from a clean state.
        // showMiguMoneyPay then decides the button's enabled state.
        this.resetPaySelection();
        // Priority with a pass id: a special order is migu money only; then enough balance selects
        // migu money; then a valid phone with phone pay needed selects phone; otherwise AlipayPay
        // is selected.
        if (hasPassId)
        {
            // 显示可用的咪咕币余额
            miguMoneyAvailableText.setText(AmountFormatter.format(canUseCount));
            // 特殊产品不显示其他支付方式
            if (isSpecialOrder)
            {
                showMiguMoneyPay();
                // 8 is View.GONE and 0 is View.VISIBLE; the raw values are used throughout this
                // class.
                otherPayTypesLayout.setVisibility(8);
                phonePayLayout.setVisibility(8);
            }
            else
            {
                // 余额足够
                if (hasEnoughMiguMoney)
                {
                    showMiguMoneyPay();
                }
                else
                {
                    // 手机号可用且需要手机支付
                    if (isPhoneValid && "true".equals(payRequestParams.getIsPhonePayNeeded()))
                    {
                        // The phone row is shown only in this branch. The enough-balance path
                        // relies on showMiguMoneyPay to set the phone row's visibility.
                        phonePayLayout.setVisibility(0);
                        selectPhonePay();
                    }
                    else
                    {
                        phonePayLayout.setVisibility(8);
                        selectAlipay();
                    }
                }
            }
        }
        else
        {
            // Without a pass id, every migu-money element and the phone row are hidden, whatever
            // the other flags hold.
            phonePayLayout.setVisibility(8);
            miguMoneySumText.setVisibility(8);
            miguMoneyNumText.setVisibility(8);
            miguMoneyUserLayout.setVisibility(8);
            miguMoneyUserUnvaliableLayout.setVisibility(8);
            selectAlipay();
        }

    }
    
    /**
     * Selects migu money and lays out its detail area from hasEnoughMiguMoney, setResultRequired
     * and passwordRequired. The clicked row and refreshView both route here.
     */
    final void showMiguMoneyPay()
    {
        resetPaySelection();
        miguMoneyUserLayout.setVisibility(0);
        payType = "migumoney";
        miguMoneyIcon.setSelected(true);
        // This must follow resetPaySelection, which enables the button. Otherwise an unverified
        // password could be submitted; the branches below may enable it again.
        goToPayButton.setEnabled(passwordComplete);
        miguMoneyDetailLayout.setVisibility(View.VISIBLE);
        if (hasEnoughMiguMoney)
        {
            // Four outcomes: password set and required shows the password grid; password set but
            // not required enables pay directly. Password not set hides the details and lets the
            // pay click open the set-password dialog. Too little balance shows the top-up prompt.
            if (setResultRequired)
            {
                miguMoneyAccountDescLayout.setVisibility(8);
                if (passwordRequired)
                {
                    passwordLayout.setVisibility(View.VISIBLE);
                    forgetPasswordText.setVisibility(View.VISIBLE);
                    // Account type 1 (phone) resets the password through
                    // ForgetPasswordStepOneActivity with the phone number. Type 3 (email) goes to
                    // PasswordByUserCenter. Any other type hides the link. Each call replaces the
                    // previous listener.
                    if (AccountPrefs.getAccountType(context) == 1)
                    {
                        forgetPasswordText.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                List<Object> list = new ArrayList<>();
                                list.add(v);
                                MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/PayTypeActivity$5",
                                        "onClick", "onClick(Landroid/view/View;)V");
                                Intent intent = new Intent(context, ForgetPasswordStepOneActivity.class);
                                intent.putExtra("entrance_type", 1);
                                intent.putExtra("passId", passId);
                                intent.putExtra("phoneNo", accountName);
                                startActivity(intent);
                            }
                        });
                    }
                    else if (AccountPrefs.getAccountType(context) == 3)
                    {
                        forgetPasswordText.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                List<Object> list = new ArrayList<>();
                                list.add(v);
                                MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/PayTypeActivity$6",
                                        "onClick", "onClick(Landroid/view/View;)V");
                                Intent intent = new Intent(context, PasswordByUserCenter.class);
                                intent.putExtra("isSetPassword", false);
                                intent.putExtra("passId", passId);
                                startActivity(intent);
                            }
                        });
                    }
                    else
                    {
                        forgetPasswordText.setVisibility(View.INVISIBLE);
                    }
                }
                else
                {
                    // No password is needed, so the pay button is enabled regardless of
                    // passwordComplete.
                    goToPayButton.setEnabled(true);
                    passwordLayout.setVisibility(View.GONE);
                    miguMoneyAccountDescLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                // The detail area is hidden and pay enabled. The click handler then shows the
                // set-password dialog, because setResultRequired is false.
                miguMoneyDetailLayout.setVisibility(View.GONE);
                goToPayButton.setEnabled(true);
            }
        }
        else
        {
            // The password grid is hidden and the top-up prompt shown instead. The pay button
            // stays tied to passwordComplete.
            passwordLayout.setVisibility(8);
            miguMoneyAccountDescLayout.setVisibility(0);
            miguMoneyDescText.setText(ResourceUtil.getStringId(context, "payactivity_migu_money_unenough"));
            chargeMiguButton.setText(ResourceUtil.getStringId(context, "charge_migu_money"));
            chargeMiguButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    List<Object> list = new ArrayList<>();
                    list.add(v);
                    MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/PayTypeActivity$7", "onClick",
                            "onClick(Landroid/view/View;)V");
                    Intent intent = new Intent(context, ChargeMiguMoneyActivity.class);
                    intent.putExtra("entrance_type", 1);
                    // The top-up screen gets totalCount and canUseCount as first parsed from the
                    // ask response, not the canUseCount field that onNewIntent may have updated.
                    intent.putExtra("miguTotal", Long.parseLong(payAskResponseParams.getTotalCount()));
                    intent.putExtra("miguDonate", Long.parseLong(payAskResponseParams.getCanUseCount()));
                    intent.putExtra("passId", passId);
                    startActivity(intent);
                }
            });
            
        }
        // This visibility check runs after every branch above. Selecting migu money therefore also
        // re-evaluates the phone row, keeping it hidden for special orders.
        if (isPhoneValid && !isSpecialOrder && "true".equals(payRequestParams.getIsPhonePayNeeded()))
        {
            phonePayLayout.setVisibility(0);
        }
        else
        {
            phonePayLayout.setVisibility(8);
        }
    }
    
    /**
     * Clears all five method icons, hides the migu-money detail and enables the pay button.
     * Callers set their own selection and payType afterwards.
     */
    final void resetPaySelection()
    {
        alipayIcon.setSelected(false);
        cmPayIcon.setSelected(false);
        wechatPayIcon.setSelected(false);
        phoneIcon.setSelected(false);
        miguMoneyIcon.setSelected(false);
        miguMoneyDetailLayout.setVisibility(View.GONE);
        // Leaving the button enabled here is why showMiguMoneyPay must set its enabled state again
        // after calling this method.
        goToPayButton.setEnabled(true);
    }
    
    /**
     * Only changes the selection; whether the phone row is visible is decided in refreshView and
     * showMiguMoneyPay.
     */
    final void selectPhonePay()
    {
        resetPaySelection();
        payType = "phone";
        phoneIcon.setSelected(true);
    }
    
    /**
     * This is the fallback preselection in refreshView whenever migu money and phone pay are not
     * chosen.
     */
    final void selectAlipay()
    {
        resetPaySelection();
        payType = "alipay";
        alipayIcon.setSelected(true);
    }
    
}
