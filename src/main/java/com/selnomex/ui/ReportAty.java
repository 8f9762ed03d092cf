/*
 * Lets the user report a video. Three radio groups act as one choice list whose selection sets
 * reportType, and a text box counts down the characters left. The confirm button posts the video
 * id, type, reason text and live flag to user/report-video. The video id and live flag come from
 * the launching intent's extras, which must be present.
 */
package com.selnomex.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.bean.BaseResponse;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.widget.MyEditText;

import java.util.ArrayList;
import java.util.List;

public class ReportAty extends BaseLoadingAty {
    /**
     * Extras key for the live flag read in onCreateView; it defaults to false.
     */
    public static final String ISLIVING = "isLiving" ;
    private String vedioId ;
    private RadioGroup radioGroup1 ;
    private RadioGroup radioGroup2 ;
    private RadioGroup radioGroup3 ;
    private RelativeLayout edit ;
    private TextView typeCount ;
    private ColorStateList typeCountColors ;
    private Button button ;
    private EditText editText ;
    /**
     * Guard set while one group clears the others, because clearCheck fires this listener again
     * for each group it clears.
     */
    private Boolean changeedGroup = false ;
    /**
     * Character limit shown in typeCount; the counter displays count minus the length
     * MyEditText.length gives for the text.
     */
    private int count = 1000 ;
    /**
     * Type sent with the report; it stays 6 until a selection changes it.
     */
    private int reportType = 6 ;
    private boolean isLiving;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        // getExtras() is null when the intent carries no extras, so launching without them throws
        // here.
        vedioId = getIntent().getExtras().getString("vedio_id") ;
        isLiving = getIntent().getExtras().getBoolean(ISLIVING, false);
        View view = View.inflate(that, R.layout.activity_report_aty, null);
        return view;
    }

    @Override
    public void initView() {
        radioGroup1 = (RadioGroup) findViewById(R.id.rg_selsector1);
        radioGroup2 = (RadioGroup) findViewById(R.id.rg_selsector2) ;
        radioGroup3 = (RadioGroup) findViewById(R.id.rg_selsector3) ;
        radioGroup1.setOnCheckedChangeListener(onCheckedChangeListener);
        radioGroup2.setOnCheckedChangeListener(onCheckedChangeListener) ;
        radioGroup3.setOnCheckedChangeListener(onCheckedChangeListener);
        edit = (RelativeLayout) findViewById(R.id.edit);
        editText = (EditText) findViewById(R.id.edit_reason) ;
        editText.addTextChangedListener(textWatcher);
        typeCount = (TextView) findViewById(R.id.type_count) ;
        // The original colors are saved so the counter can be reset after being turned red.
        typeCountColors = typeCount.getTextColors() ;
        typeCount.setText(getString(R.string.type_count, count)) ;
        button = (Button) findViewById(R.id.btn_report_sure);
        button.setOnClickListener(this);
        setTitle("举报") ;
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_report_sure:
               report() ;
                break;
        }
    }

    private void report() {

		// The body from getReportVideoParams holds the id, type, current text and live flag; the
		// screen closes only when the response status is 0.
		HttpManager.loadData("post"
				, Url.HOSTNAME + "user/report-video"
				, HttpManager.getReportVideoParams(vedioId,reportType,editText.getText().toString(), isLiving)
				, new OnRequestListener() {
					@Override
					public void loadDataSuccess(Object t) {
						// A response of any other type is ignored without a message.
						if (t instanceof BaseResponse) {
							BaseResponse response = (BaseResponse) t;
							if (response.status == 0) {
								showToast(R.string._report_success);
								finish();
							}else{
								showToast(response.errmsg);
							}
						}
					}

					@Override
					public void loadDataError(Throwable t) {
						showToast(R.string._report_failed);
					}
				}, BaseResponse.class);
	}


    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            List<Object> params = new ArrayList<>();
            params.add(group);
            params.add(checkedId);
            MobileDispatcher.monitorListener(params, "com/selnomex/ui/ReportAty$1", "onCheckedChanged", "onCheckedChanged(Landroid/widget/RadioGroup;I)V");
            // On the outer call, clears the other two groups so only one item is checked across
            // all three; the nested calls those clears trigger skip this block.
            if(!changeedGroup){
                changeedGroup = true ;
                if(group == radioGroup1){
                    radioGroup2.clearCheck();
                    radioGroup3.clearCheck();
                }else if(group == radioGroup2){
                    radioGroup1.clearCheck();
                    radioGroup3.clearCheck();
                }else if(group == radioGroup3){
                    radioGroup1.clearCheck();
                    radioGroup2.clearCheck();
                }
                if(edit.getVisibility() == View.GONE){
                    edit.setVisibility(View.VISIBLE);
                }
                // Reads the id from the group that triggered the outer call; ids other than
                // orderBy1 to orderBy6 leave reportType unchanged.
                int id = group.getCheckedRadioButtonId() ;
                switch (id){
                    case R.id.orderBy1:
                        reportType = 1 ;
                        break ;
                    case R.id.orderBy2:
                        reportType = 2 ;
                        break ;
                    case R.id.orderBy3:
                        reportType = 3 ;
                        break ;
                    case R.id.orderBy4:
                        reportType = 4 ;
                        break ;
                    case R.id.orderBy5:
                        reportType = 5 ;
                        break ;
                    case R.id.orderBy6:
                        reportType = 6 ;
                        break ;
                }
                changeedGroup = false ;
            }
            // Runs on the nested calls too, so any selection change enables the confirm button.
            button.setEnabled(true);
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The color is reset on every edit, so red shows only while the remaining count is
            // exactly 0.
            typeCount.setTextColor(typeCountColors) ;
            if(editText.getText().toString().length() == 0){
                typeCount.setText(getString(R.string.type_count, count)) ;
            }else {
                // Remaining is 1000 minus what MyEditText.length returns, e.g. 990 when it returns
                // 10; only a result of exactly 0 turns the counter red.
                int currentCount = count - MyEditText.length(editText.getText().toString())  ;
                typeCount.setText(getString(R.string.type_count, currentCount)) ;
                if(currentCount == 0){
                    typeCount.setTextColor(Color.RED) ;
                }
            }
        }
    };
}
