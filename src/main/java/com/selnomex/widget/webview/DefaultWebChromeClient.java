/*
 * Bridges a WebView's browser-side events to the app. Title and progress go to an optional
 * OnWebLoadingListener, and JavaScript alert and confirm calls are shown as non-cancelable
 * ConfirmDialogs. File-input requests from the page open a photograph/album/cancel choice. Both
 * the legacy single-Uri and the array-based chooser requests go through openFileInput, which
 * stores the page's callback in a public field and starts a camera or content-picker activity
 * under mRequestCodeFilePicker. Whatever handles that activity result has to deliver a value
 * through the stored callback, and cancelFileUpload delivers null whenever the request is
 * abandoned. Only the Activity constructor enables file choosing; the listener can be set through
 * either its own constructor or setOnWebLoadingListener.
 */
package com.selnomex.widget.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zendarel.yiyue.R;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.LogTools;
import com.selnomex.util.OnSelectedDialogBtnListener;
import com.selnomex.widget.ConfirmDialog;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * WebChromeClient
 */
public class DefaultWebChromeClient extends WebChromeClient {

    /**
     * Default request code for the chooser and camera activities; mRequestCodeFilePicker starts
     * from it and is the value actually passed to startActivityForResult.
     */
    public static final int REQUEST_CODE_FILE_PICKER 	= 51426;
    /**
     * Fallback returned by getLanguageIso3 when the default locale has no three-letter language
     * code.
     */
    protected static final String LANGUAGE_DEFAULT_ISO3 	= "eng";
    /**
     * Charset decodeBase64 uses to turn the decoded bytes into text.
     */
    protected static final String CHARSET_DEFAULT 			= "UTF-8";
 
    /**
     * Optional; title and progress events are dropped while it is null.
     */
    protected OnWebLoadingListener listener;
    /**
     * MIME filter for the album picker intent; the default limits it to images, and subclasses can
     * change it.
     */
    protected String mUploadableFileTypes 	= "image/*";
    /**
     * Pending callback from the single-Uri openFileChooser path. openFileInput sets this and
     * mFileUploadCallbackSecond together, and the shown callers always pass null for one of them,
     * so at most one is pending at a time.
     */
    public ValueCallback<Uri> mFileUploadCallbackFirst;
    /**
     * Pending callback from onShowFileChooser, which takes an array of Uris or null.
     */
    public ValueCallback<Uri[]> mFileUploadCallbackSecond;
 
    /**
     * Request code the started activities report back with; the activity's result handling has to
     * match on this value to find the pending callback.
     */
    protected int mRequestCodeFilePicker	= REQUEST_CODE_FILE_PICKER;
    /**
     * Three-letter language code compared in getFileUploadPromptLabel; when it is null or matches
     * no branch, the prompt is the English default.
     */
    protected String mLanguageIso3;
    
    /**
     * Needed to show the choice dialog and start activities; the listener-only constructor leaves
     * it null, which makes openFileInput answer every request with null at once.
     */
    private Activity activity;
    
    public DefaultWebChromeClient(Activity act) {
    	activity = act;
    }
    
    public DefaultWebChromeClient(OnWebLoadingListener lis) {
    	this.setOnWebLoadingListener(lis);
	}

    /**
     * 注册监听
     */
	public void setOnWebLoadingListener(OnWebLoadingListener lis) {
		this.listener = lis;
	}

    /**
     * This and onProgressChanged forward to the listener when one is registered and do nothing
     * otherwise.
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (listener != null) {
        	listener.onReceivedTitle(view, title);
        }
    }

    @Override
	public void onProgressChanged(WebView view, int newProgress) {
        if (listener != null) {
        	listener.onProgressChanged(view, newProgress);
        }
	}

	/**
	 * Returning true tells WebView the app shows the dialog itself, and the page's confirm() waits
	 * until result is settled. In the button handler index 1 confirms, index -1 cancels, and any
	 * other index leaves result pending.
	 */
	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			final JsResult result) {
		ConfirmDialog noticeDialog = new ConfirmDialog(view.getContext())
				.setMessage(message)
				.setPositiveButton(view.getContext().getString(android.R.string.ok))
				.setNegativeButton(view.getContext().getString(android.R.string.cancel))
				.setOnClickListener(new ConfirmDialog.OnClickListener() {

					@Override
					public void onClick(ConfirmDialog noticeDialog, int buttonIndex) {
						switch (buttonIndex) {
						case -1:
							if (result != null) {
								result.cancel();
							}
							break;

						case 1:
							if (result != null) {
								result.confirm();
							}
							break;
						default:
							break;
						}
					}
				});
		noticeDialog.setCancelable(false);
		noticeDialog.show();
		return true;
	}

	/**
	 * Same handling as onJsConfirm but with only an OK label; index 1 confirms so the page's
	 * alert() returns, and index -1 does nothing to result.
	 */
	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			final JsResult result) {
		ConfirmDialog noticeDialog = new ConfirmDialog(view.getContext())
				.setMessage(message)
				.setPositiveButton(view.getContext().getString(android.R.string.ok))
				.setNegativeButton("")
				.setOnClickListener(new ConfirmDialog.OnClickListener() {
					@Override
					public void onClick(ConfirmDialog noticeDialog, int buttonIndex) {
						switch (buttonIndex) {
						case -1:
							break;

						case 1:
							if (result != null) {
								result.confirm();
							}
							break;
						default:
							break;
						}
					}
				});
		noticeDialog.setCancelable(false);
		noticeDialog.show();
		return true;
	}

    /**
     * Legacy single-Uri entry points; the accept type and capture hints are passed down but
     * ignored, because the last overload forwards only the callback.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, null);
    }
    
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openFileChooser(uploadMsg, acceptType, null);
    }
    
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture){
        openFileInput(uploadFile, null);
    }
    
    /**
     * The params are ignored, so accepted types come from mUploadableFileTypes. Returning true
     * claims the request, which commits this client to giving filePathCallback a value later,
     * either a result or null.
     */
    @Override
    public boolean onShowFileChooser( WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        openFileInput(null, filePathCallback);
        return true;
    }
    
    /**
     * Any callback still pending gets null before it is replaced, so an earlier page request is
     * not left waiting forever. Without an activity no chooser can be shown, and the page gets
     * null at once.
     */
    @SuppressLint("NewApi")
	protected void openFileInput(final ValueCallback<Uri> fileUploadCallbackFirst, final ValueCallback<Uri[]> fileUploadCallbackSecond){
        cancelFileUpload();
        mFileUploadCallbackFirst = fileUploadCallbackFirst;
        mFileUploadCallbackSecond = fileUploadCallbackSecond;
        if (activity == null) {
            cancelFileUpload();
            return;
        }

        // Three-button choice: No1 is the photograph (camera) option, No2 the album picker, No3
        // cancel. The camera and album paths start an activity and leave the callback pending for
        // its result; cancel and the camera failure paths call cancelFileUpload.
        CommonUnity.showDialog(
        		activity, 
        		activity.getResources().getString(R.string._account_photograph), 
        		activity.getResources().getString(R.string._account_album), 
        		activity.getResources().getString(R.string._account_cancel),
        		new OnSelectedDialogBtnListener() {
						
					@Override
					public void onSelectedDialogBtnNo3() {
						cancelFileUpload();
					}
					
					@Override
					public void onSelectedDialogBtnNo2() {
						// ACTION_GET_CONTENT with CATEGORY_OPENABLE limits results to content that
						// can be opened as a stream; wrapping it in a chooser titled by
						// getFileUploadPromptLabel lets the user pick which app supplies it.
						Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		                i.addCategory(Intent.CATEGORY_OPENABLE);
		                i.setType(mUploadableFileTypes);
		                if (activity != null) {
			                activity.startActivityForResult(
			                        Intent.createChooser(i, getFileUploadPromptLabel()),
			                        mRequestCodeFilePicker);
		                }
					}
					
					@Override
					public void onSelectedDialogBtnNo1() {
						// Without mounted external storage the camera path gives up: a toast, then
						// null to the page so its request does not stay open.
						if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							CommonUnity.getToast(activity, activity.getString(R.string._account_no_sdcard), -1).show();
							cancelFileUpload();
				            return;
				        }
						
                        // Any failure to start the camera, such as no app handling
                        // ACTION_IMAGE_CAPTURE, is logged, the callback gets null and the user
                        // sees a no-camera toast.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(Intent.EXTRA_TITLE, getFileUploadPromptLabel());
                        try{
                            activity.startActivityForResult(intent,mRequestCodeFilePicker);
                        }catch(Exception e){
                        	LogTools.e("web", e.toString());
                        	cancelFileUpload();
                            CommonUnity.getToast(activity, activity.getString(R.string._account_no_camera), -1).show();
                        }
					}
				});
    }
 
    /**
     * Sends null to each pending callback and clears its field, so each callback is answered once;
     * a second call finds both fields null and does nothing. A null value tells WebView the
     * chooser closed with no file.
     */
    private void cancelFileUpload() {
        if (mFileUploadCallbackFirst != null) {
            mFileUploadCallbackFirst.onReceiveValue(null);
            mFileUploadCallbackFirst = null;
        }
        if (mFileUploadCallbackSecond != null) {
            mFileUploadCallbackSecond.onReceiveValue(null);
            mFileUploadCallbackSecond = null;
        }
    }

    /**
     * Lower-cases with Locale.US so the result does not depend on the device's case rules; a
     * German default locale yields "deu". getISO3Language throws MissingResourceException when the
     * locale has no three-letter code, and that case returns "eng".
     */
    protected static String getLanguageIso3() {
        String iso3;
        try {
            iso3 = Locale.getDefault().getISO3Language().toLowerCase(Locale.US);
        }
        catch (MissingResourceException mre) {
            iso3 = LANGUAGE_DEFAULT_ISO3;
        }
        return iso3;
    }
    
    /**
     * Title for the album chooser and the camera intent. The first branch whose code equals
     * mLanguageIso3 returns its Base64 text decoded as UTF-8; an unmatched code returns "Choose a
     * file".
     */
    protected String getFileUploadPromptLabel() {
        try {
            if (mLanguageIso3.equals("zho"))
                return decodeBase64("6YCJ5oup5LiA5Liq5paH5Lu2");

            else if (mLanguageIso3.equals("spa"))
                return decodeBase64("RWxpamEgdW4gYXJjaGl2bw==");

            else if (mLanguageIso3.equals("hin"))
                return decodeBase64("4KSP4KSVIOCkq+CkvOCkvuCkh+CksiDgpJrgpYHgpKjgpYfgpII=");

            else if (mLanguageIso3.equals("ben"))
                return decodeBase64("4KaP4KaV4Kaf4Ka/IOCmq+CmvuCmh+CmsiDgpqjgpr/gprDgp43gpqzgpr7gpprgpqg=");

            else if (mLanguageIso3.equals("ara"))
                return decodeBase64("2KfYrtiq2YrYp9ixINmF2YTZgSDZiNin2K3Yrw==");

            else if (mLanguageIso3.equals("por"))
                return decodeBase64("RXNjb2xoYSB1bSBhcnF1aXZv");

            else if (mLanguageIso3.equals("rus"))
                return decodeBase64("0JLRi9Cx0LXRgNC40YLQtSDQvtC00LjQvSDRhNCw0LnQuw==");

            else if (mLanguageIso3.equals("jpn"))
                return decodeBase64("MeODleOCoeOCpOODq+OCkumBuOaKnuOBl+OBpuOBj+OBoOOBleOBhA==");

            else if (mLanguageIso3.equals("pan"))
                return decodeBase64("4KiH4Kmx4KiVIOCoq+CovuCoh+CosiDgqJrgqYHgqKPgqYs=");

            else if (mLanguageIso3.equals("deu"))
                return decodeBase64("V8OkaGxlIGVpbmUgRGF0ZWk=");

            else if (mLanguageIso3.equals("jav"))
                return decodeBase64("UGlsaWggc2lqaSBiZXJrYXM=");

            else if (mLanguageIso3.equals("msa"))
                return decodeBase64("UGlsaWggc2F0dSBmYWls");

            else if (mLanguageIso3.equals("tel"))
                return decodeBase64("4LCS4LCVIOCwq+CxhuCxluCwsuCxjeCwqOCxgSDgsI7gsILgsJrgsYHgsJXgsYvgsILgsKHgsL8=");

            else if (mLanguageIso3.equals("vie"))
                return decodeBase64("Q2jhu41uIG3hu5l0IHThuq1wIHRpbg==");

            else if (mLanguageIso3.equals("kor"))
                return decodeBase64("7ZWY64KY7J2YIO2MjOydvOydhCDshKDtg50=");

            else if (mLanguageIso3.equals("fra"))
                return decodeBase64("Q2hvaXNpc3NleiB1biBmaWNoaWVy");

            else if (mLanguageIso3.equals("mar"))
                return decodeBase64("4KSr4KS+4KSH4KSyIOCkqOCkv+CkteCkoeCkvg==");

            else if (mLanguageIso3.equals("tam"))
                return decodeBase64("4K6S4K6w4K+BIOCuleCvh+CuvuCuquCvjeCuquCviCDgrqTgr4fgrrDgr43grrXgr4E=");

            else if (mLanguageIso3.equals("urd"))
                return decodeBase64("2KfbjNqpINmB2KfYptmEINmF24zauiDYs9uSINin2YbYqtiu2KfYqCDaqdix24zaug==");

            else if (mLanguageIso3.equals("fas"))
                return decodeBase64("2LHYpyDYp9mG2KrYrtin2Kgg2qnZhtuM2K8g24zaqSDZgdin24zZhA==");

            else if (mLanguageIso3.equals("tur"))
                return decodeBase64("QmlyIGRvc3lhIHNlw6dpbg==");

            else if (mLanguageIso3.equals("ita"))
                return decodeBase64("U2NlZ2xpIHVuIGZpbGU=");

            else if (mLanguageIso3.equals("tha"))
                return decodeBase64("4LmA4Lil4Li34Lit4LiB4LmE4Lif4Lil4LmM4Lir4LiZ4Li24LmI4LiH");

            else if (mLanguageIso3.equals("guj"))
                return decodeBase64("4KqP4KqVIOCqq+CqvuCqh+CqsuCqqOCrhyDgqqrgqrjgqoLgqqY=");

            else
                return "Choose a file";
        }
        catch (Exception e) {
            // Any exception, such as a null mLanguageIso3 failing the first equals call or a
            // decode failure, falls back to the English text.
            return "Choose a file";
        }
    }

    /**
     * Decodes with the standard Base64 alphabet; bad input throws IllegalArgumentException, which
     * callers have to handle as getFileUploadPromptLabel does.
     */
    protected static String decodeBase64(String s)
    throws IllegalArgumentException, UnsupportedEncodingException {
        byte[] b = Base64.decode(s, Base64.DEFAULT);
        return new String(b, CHARSET_DEFAULT);
    }

    // ==================================================================
    // 监听接口
    // ==================================================================
        
    public static interface OnWebLoadingListener {
        
        public void onReceivedTitle(WebView view, String title);
        
        /**
         * 加载进度
         * 
         * @param view
         * @param newProgress	进度 0-100
         */
        public void onProgressChanged(WebView view, int newProgress);
    }
}
