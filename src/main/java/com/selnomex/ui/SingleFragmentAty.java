/*
 * Generic screen showing one fragment named by a SingleViewInfo parcelable passed in the intent
 * under SINGLE_INFO. initView reads that info, creates the fragment by reflection, hands it the
 * intent's "count" extra and places it into fl_fragment. initData takes the title and alignment
 * from the same info, so it depends on initView having read it; without info the title is left
 * empty. Subclasses can override createView to supply another layout.
 */
package com.selnomex.ui;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.zendarel.yiyue.R;
import com.selnomex.ui.base.BaseLoadingAty;

public class SingleFragmentAty extends BaseLoadingAty {
    
    public static final String SINGLE_INFO = "SingleViewInfo";

    private SingleViewInfo singleViewInfo;
    
    protected Fragment mFragment;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
       overridePendingTransition(R.anim.in_from_right, 0);
       return createView();
    }
    
    /**
     * An overriding layout must still contain R.id.fl_fragment, since initView replaces into it.
     */
    protected View createView(){
        return getLayoutInflater()
                .inflate(R.layout.activity_commoncontainer_for_fragment , null);
    }

    @Override
    public void initData() {
        getNavigationBar().setVisibility(View.VISIBLE);
        if(singleViewInfo != null){
            setTitle(singleViewInfo.getTitle());
            // CENTER or any other value matches no case and leaves the bar's default alignment.
            switch (singleViewInfo.textAlign) {
            case SingleViewInfo.LEFT:
                getNavigationBar().setTitleAlignLeft();
                break;
            case SingleViewInfo.RIGHT:
                getNavigationBar().setTitleAlignRight();
                break;
            }
        }else{
            setTitle("");
        }
    }

    @Override
    public void initView() {
        singleViewInfo = (SingleViewInfo) getIntent().getParcelableExtra(SINGLE_INFO);
        if(singleViewInfo != null){
            mFragment = singleViewInfo.getFragment();
            if(mFragment != null){
                Bundle bundle = new Bundle();
                // The count is forwarded as the fragment's argument, 0 when the extra is absent.
                bundle.putInt("count", getIntent().getIntExtra("count", 0));
                mFragment.setArguments(bundle);
                FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                t.replace(R.id.fl_fragment, mFragment);
                t.commit();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    public static class SingleViewInfo implements Parcelable{

        public static final int LEFT = 0;
        public static final int RIGHT = 1;
        public static final int CENTER = 2;

        private String title;
        private String fragmentClass;
        private int textAlign = CENTER;

        /**
         * Reads title, fragmentClass and textAlign in the same order writeToParcel writes them;
         * changing one side needs the same change on the other.
         */
        protected SingleViewInfo(Parcel in) {
            title = in.readString();
            fragmentClass = in.readString();
            textAlign = in.readInt();
        }

        public SingleViewInfo(String title, String fragmentClass, int textAlign){
            this.title = title;
            this.fragmentClass = fragmentClass;
            this.textAlign = textAlign;
        }

        public SingleViewInfo(String title, String fragmentClass){
            // Titles default to centered.
            this(title, fragmentClass, CENTER);
        }

        public Fragment getFragment(){
            // fragmentClass must be a fully qualified class name with an accessible no-argument
            // constructor; each call makes a new instance.
            if(!TextUtils.isEmpty(fragmentClass)){
                try {
                    Class<?> cls = Class.forName(fragmentClass);
                    Object object = cls.newInstance();
                    if(object instanceof Fragment){
                        return (Fragment) object;
                    }
                }catch (Exception e) {

                }
            }

            return null;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so the flags are 0.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(fragmentClass);
            dest.writeInt(textAlign);
        }

        public static final Creator<SingleViewInfo> CREATOR = new Creator<SingleViewInfo>() {
            @Override
            public SingleViewInfo createFromParcel(Parcel in) {
                return new SingleViewInfo(in);
            }

            @Override
            public SingleViewInfo[] newArray(int size) {
                return new SingleViewInfo[size];
            }
        };

        public String getTitle() {
            return title;
        }

        public int getTextAlign() {
            return textAlign;
        }
    }

}
