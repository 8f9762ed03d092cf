/*
 * Screen where a newly registered user sets a nickname, gender and an optional head portrait
 * before continuing. The picture comes from the camera or the album, is passed through
 * ClipPictureActivity for cropping, and the crop result fills iconPath and imagePath. Pressing
 * complete sends the nickname and gender to the modify-info endpoint. On success, if a cropped
 * icon exists, it chains two uploads: first the icon as "users.logo", then the larger image as
 * "users.photo". After that it stores the returned URLs on the locally saved user, logs in again
 * and opens SubGameRecommendAty.
 */
package com.selnomex.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.makeramen.RoundedImageView;
import com.zendarel.yiyue.R;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.SmallFileResponse;
import com.selnomex.bean.UserInfoResponse;
import com.selnomex.constant.Globals;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.picture.ClipPictureActivity;
import com.selnomex.pojo.UserInfo;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.LogTools;
import com.selnomex.util.OnSelectedDialogBtnListener;
import com.selnomex.widget.ConfirmDialog;
import com.selnomex.widget.MyEditText;
import com.selnomex.widget.NavigationBar;
import com.velnerix.dynamicload.internal.WXIntent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FillPersonalInfoAty extends BaseLoadingAty implements OnSelectedDialogBtnListener {

    private static final String TAG = "FillPersonalInfoAty";

    public static final String PASSWORD = "password";
    public static final String PHONE = "phone";
    public static final String CODE = "code";
    public static final String SESSTIONID = "sesstionid";
    public static final String NICKNAME = "nickname";

    private String strTelNo;
    private String strVeriCode;
    private String strPwd;
    private String mNickName = "";
    /**
     * Gender code sent to the server: 1 when the man button is checked, 2 for the other button,
     * and 1 if the user never touches the selector.
     */
    private int mGender = 1;

    /**
     * Local paths of the cropped small icon and the larger image from the crop result; an empty
     * iconPath makes registration skip every upload.
     */
    private String iconPath;
    private String imagePath;
    private Activity mContext;
    private RoundedImageView head_portrait;
    private RadioGroup genderSelector;
    private TextView txt_hint;
    private MyEditText nickName;
    private Button completeBtn;
    private UserInfo uInfo;
    private NavigationBar mNavigationBar;
    /**
     * Counts consecutive null responses from modify-info; see loadDataSuccess for how it limits
     * retries.
     */
    private int sum = 0;
    ConfirmDialog dialog;


    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        mContext = that;
        return getLayoutInflater().inflate(R.layout.activity_fill_personal_info_aty, null);
    }

    @Override
    public void initView() {
        setTitle(getString(R.string._fill_personal_info_title));
        mNavigationBar = getNavigationBar();
        // The back arrow is hidden, so this screen can only be left through the complete button.
        mNavigationBar.getLeftView().setVisibility(View.GONE);
        head_portrait = (RoundedImageView) findViewById(R.id.fill_head_portrait);
        head_portrait.setImageResource(R.drawable.ic_default_head);
        head_portrait.setOnClickListener(this);
        genderSelector = (RadioGroup) findViewById(R.id.rg_gender);
        genderSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int i) {
                List<Object> list = new ArrayList<>();
                list.add(group);
                list.add(Integer.valueOf(i));
                MobileDispatcher.monitorListener(list, "com/selnomex/ui/FillPersonalInfoAty$1", "onCheckedChanged",
                        "onCheckedChanged(Landroid/widget/RadioGroup;I)V");
                // Any checked id other than R.id.man maps to 2, so a layout with a third option
                // would also send 2.
                mGender = i == R.id.man ? 1 : 2;
            }
        });
        completeBtn = (Button) findViewById(R.id.btn_complete);
        completeBtn.setOnClickListener(this);
        nickName = (MyEditText) findViewById(R.id.fill_nikename);
        nickName.setMaxLength(20);
        // The complete button and the minimum of 4 are handed to the edit text, which uses them to
        // enable the button by nickname length.
        nickName.setLengthLimitEnableView(completeBtn, 4);
        txt_hint = (TextView) findViewById(R.id.txt_hint);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tapping the portrait opens a three-choice dialog; the choice comes back through the
            // onSelectedDialogBtnNo callbacks below.
            case R.id.fill_head_portrait:
                CommonUnity.showDialog(mContext, getResources().getString(R.string._account_photograph), getResources().getString(R.string._account_album)
                        , getResources().getString(R.string._account_cancel), this);
                break;
            case R.id.btn_complete:
                doFillPersonInfo();
                break;
        }
    }
    
    /**
     * Shows the loading view and sends the modify-info request; the loading view stays up through
     * the later photo uploads and is hidden only on error paths or when the activity finishes.
     */
    private void doFillPersonInfo(){
        setLoadingView();
        mNickName = nickName.getText().toString();
        HttpManager.loadData(
                "get",
                String.format(Url.HOSTNAME + "users/%s/modify-info", UserCenter.user().user_id),
                HttpManager.getFillPersonInfoParams(mNickName,mGender,UserCenter.user().ut),
                new RegisterListener(),
                UserInfoResponse.class
                );
    }

    /**
     * Handles the modify-info response and decides whether the upload chain runs before the screen
     * completes.
     */
    private final class RegisterListener implements OnRequestListener {

        @Override
        public void loadDataSuccess(Object t) {
            hideLoadingView();
            final UserInfoResponse uir = (UserInfoResponse) t;
            if (uir != null) {
                if (uir.isSuccess()) {
                    // The stored user is read here so that onUploadFinished can later put the logo
                    // and photo URLs on it.
                    uInfo = UserCenter.getUserInfoFromSD();
                    if (!TextUtils.isEmpty(iconPath)) {
                        uploadPhoto("users.logo", iconPath, imagePath);
                    } else {
                        onRegisterSuccessed();
                    }
                } else {
                    // A rejected request shows a red hint line: a tip icon drawn over a
                    // placeholder word, then the server's errmsg.
                    Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),
                            R.drawable.fill_personal_info_tip_icon);
                    ImageSpan imgSpan = new ImageSpan(
                            FillPersonalInfoAty.this, bmp);
                    SpannableString spanString = new SpannableString("icon");
                    // The span covers characters 0 to 4, exactly the four letters of "icon", so
                    // the placeholder text is fully replaced by the bitmap.
                    spanString.setSpan(imgSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    txt_hint.setText(spanString);
                    txt_hint.setTextColor(getResources().getColor(R.color.red));
                    // Two non-breaking spaces separate the icon from the message, so the line
                    // cannot wrap between them.
                    txt_hint.append("\u00a0\u00a0");
                    txt_hint.append(uir.errmsg);
                }
            } else {
                // A null response only shows a toast for the first three attempts, while sum goes
                // 0, 1, 2. On the fourth, sum is 3, so the counter resets, a report dialog opens
                // and the activity closes.
                if(sum < 3){
                    showToast(R.string._person_info_upload_failure);
                    sum ++;
                }else {
                    sum = 0;
                    doReport(R.string._person_info_upload_failure);
                    FillPersonalInfoAty.this.finish();
                }
            }
        }

        @Override
        public void loadDataError(Throwable t) {
            hideLoadingView();
            showToast(R.string._person_info_upload_failure);
        }
    }

    /**
     * Common exit for both paths, with and without a photo: it reports RESULT_OK to the caller,
     * opens the recommendation screen and finishes.
     */
    private void onRegisterSuccessed() {
        setResult(RESULT_OK);
        showToast(R.string._person_info_upload_success);
        WXIntent intent = new WXIntent(SelnomexApplication.getLocaPackageName(),SubGameRecommendAty.class);
        startPluginActivity(intent);
        finish();
    }

    @Override
    public void initData() {

    }

    /**
     * Handles three request codes in order: camera or album picks start a crop, and the crop
     * result updates the preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String picPath = null;
        if (resultCode == RESULT_OK) {
            if (requestCode == Globals.REQUEST_CODE_SELECT_PICTURE_BY_CAMERA) {
                //照相返回
                picPath = Globals.LARGER_HEADPORTRAIT_PAHT;
                // The camera wrote its picture to the same fixed path given as EXTRA_OUTPUT in
                // selectPictureFromCamera, so the file is read from there rather than from data.
                cropImage(mContext, picPath, 256, 256);
            } else if (requestCode == Globals.REQUEST_CODE_SELECT_PICTURE_BY_ALBUM) {
                //相册返回
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri.toString().startsWith("file")) {
                        picPath = uri.getPath();
                        cropImage(mContext, picPath, 256, 256);
                    } else {
                        ContentResolver localContentResolver = that
                                .getContentResolver();
                        Cursor localCursor = localContentResolver.query(uri,
                                null, null, null, null);
                        if (localCursor != null) {
                            localCursor.moveToFirst();
                            picPath = localCursor.getString(localCursor
                                    .getColumnIndex("_data"));
                            localCursor.close();
                            cropImage(mContext, picPath, 256, 256);
                        }
                    }
                }
            } else if (requestCode == Globals.REQUEST_CODE_CROP_IMAGE) {
                // Both fields are assigned before the emptiness check. An incomplete crop result
                // therefore still replaces earlier values, even though the preview is left
                // unchanged.
                imagePath = data.getStringExtra("image-path");
                iconPath = data.getStringExtra("icon-path");

                if (TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(iconPath)) {
                    return;
                }
                // Only the small icon is decoded for the preview; the larger image is used just
                // for the second upload.
                Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
                head_portrait.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * The first button of the portrait dialog, whose first label in onClick is the photograph
     * string, opens the camera.
     */
    @Override
    public void onSelectedDialogBtnNo1() {
        selectPictureFromCamera();
    }

    @Override
    public void onSelectedDialogBtnNo2() {
        selectPictureFromAlbum();
    }

    @Override
    public void onSelectedDialogBtnNo3() {

    }

    /**
     * Camera capture needs mounted external storage, because the output file lives at
     * Globals.LARGER_HEADPORTRAIT_PAHT.
     */
    private void selectPictureFromCamera() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            CommonUnity.getToast(mContext, getString(R.string._account_no_sdcard), -1).show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File out = new File(Globals.LARGER_HEADPORTRAIT_PAHT);
        Uri uri = Uri.fromFile(out);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // startActivityForResult throws when no app can handle the capture intent; that case is
        // turned into a no-camera toast.
        try {
            that.startActivityForResult(intent,
                    Globals.REQUEST_CODE_SELECT_PICTURE_BY_CAMERA);
        } catch (Exception e) {
            LogTools.e(TAG, e.toString());
            CommonUnity.getToast(mContext, getString(R.string._account_no_camera), -1).show();
        }
    }

    /**
     * Starts the crop screen with the source path, an aspect of 3 to 2 and the requested output
     * size (256 by 256 from every caller). The result returns as REQUEST_CODE_CROP_IMAGE.
     */
    private void cropImage(Activity instance, String imagePath, int outputX,
                           int outputY) {
        WXIntent intent = new WXIntent(getPackageName(),
                ClipPictureActivity.class);
        intent.putExtra("image-path", imagePath);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 2);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        startPluginActivityForResult(intent, Globals.REQUEST_CODE_CROP_IMAGE);
    }

    private void selectPictureFromAlbum() {
        try {
            Intent localIntent = new Intent("android.intent.action.PICK");
            localIntent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            that.startActivityForResult(localIntent,
                    Globals.REQUEST_CODE_SELECT_PICTURE_BY_ALBUM);
        } catch (Exception e) {
            LogTools.e(TAG, e.toString());
            CommonUnity.getToast(mContext, getString(R.string._account_no_available_album), -1).show();
        }

    }

    /**
     * Drives the two-step upload. The type echoed by the server chooses the step, and the tag
     * carries state between the steps. In the logo step the tag is the larger image path and the
     * next upload is started with the logo URL as its tag. In the photo step the tag is that logo
     * URL, so both URLs are available together.
     */
    private void onUploadFinished(String type, String url, Object tag) {
        if ("users.logo".equals(type)) {
            String imagePath = (String) tag;
            if (imagePath != null) {
                uploadPhoto("users.photo", imagePath, url);
            } else {
                onRegisterSuccessed();
            }
        } else if ("users.photo".equals(type)) {
            String logoUrl = (String) tag;
            if (logoUrl != null) {
                String photoUrl = url;
                uInfo.logo = logoUrl;
                uInfo.photo = photoUrl;
                // The user holding both URLs is passed back to UserCenter.Login, so the stored
                // user keeps the new logo and photo.
                UserCenter.Login(this, uInfo);
                CommonUnity.getToast(mContext, getString(R.string._account_icon_upload_success), -1).show();
                head_portrait.setAsyncCacheImage(logoUrl, R.drawable.ic_default_head);
                onRegisterSuccessed();
            }
        }
    }

    /**
     * Builds a multipart upload of the file at path under the given type. It returns false only
     * when the file parameter cannot be added; otherwise it returns true at once, before the
     * response arrives.
     */
    private boolean uploadPhoto(String type, String path,
                                final Object tag) {
        OkParams params = new OkParams();
        params.put("ut", UserCenter.user().ut);
        params.put("target_id", UserCenter.user().user_id);
        params.put("type", type);

        LogTools.i(TAG, "target_id=" + UserCenter.user().user_id + ", type=" + type);

        try {
            File file = new File(path);
            params.put("file", file);
        } catch (Throwable t) {
            return false;
        }

        HttpManager.loadData(
                "post",
                Url.HOSTNAME + "upload/upload-small-file",
                params,
                new OnRequestListener() {

                    @Override
                    public void loadDataSuccess(Object t) {
                        SmallFileResponse ir = (SmallFileResponse) t;
                        if (ir != null) {
                            if (ir.status == 0) {
                                // Success hands the server's type and url, together with the
                                // caller's tag, to onUploadFinished, which starts the next step or
                                // completes the screen.
                                onUploadFinished(ir.data.type, ir.data.url, tag);
                            } else {
                                // On a failed upload the loading view is hidden and a toast shown,
                                // but the screen stays open with registration already saved.
                                hideLoadingView();
                                CommonUnity.getToast(mContext, getString(R.string._account_icon_upload_failure), -1).show();
                            }
                        } else {
                            hideLoadingView();
                            CommonUnity.getToast(mContext, getString(R.string._account_icon_upload_failure), -1).show();
                        }
                    }

                    @Override
                    public void loadDataError(Throwable t) {
                        hideLoadingView();
                        CommonUnity.getToast(mContext, getString(R.string._account_icon_upload_failure), -1).show();
                    }
                },
                SmallFileResponse.class
        );
        return true;
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Four or more characters enable the button. Below that, the hint is reset to its
            // normal color and text, which also clears any red error left by a rejected request.
            if(nickName.getText().toString().length()>=4){
                completeBtn.setEnabled(true);
            }else{
                txt_hint.setTextColor(getResources().getColor(R.color.main_color_dark_level2));
                txt_hint.setText(mContext.getString(R.string._fill_personal_info_hint));
                completeBtn.setEnabled(false);

            }
            mNickName = nickName.getText().toString();
        }

    };
    /**
     * Reuses one ConfirmDialog built on the base context. The window type is a system alert, which
     * is not attached to this activity, because the caller finishes the activity right after
     * showing it.
     */
    private void doReport(int id) {
        if(dialog == null){
            dialog = new ConfirmDialog(getBaseContext());
        }
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // An empty negative label and a click listener that does nothing leave a plain
        // acknowledgement dialog with only an OK button.
        dialog.setMessage(getString(id))
                .setNegativeButton("")
                .setPositiveButton(R.string._clip_picture_ok);
        dialog.setOnClickListener(new ConfirmDialog.OnClickListener() {

            @Override
            public void onClick(ConfirmDialog noticeDialog, int button) {
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
