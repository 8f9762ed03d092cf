package com.zendarel.analytics;

public final class R {
    public static final class style {
        public static final int umeng_fb_image_dialog_anim=0x7f070045;
        public static final int umeng_fb_speech_dialog_style=0x7f070046;
    }
    public static final class string {
        public static final int UMAppUpdate=0x7f05000a;
        public static final int UMBreak_Network=0x7f05000b;
        public static final int UMDialog_InstallAPK=0x7f05000c;
        public static final int UMGprsCondition=0x7f05000d;
        public static final int UMIgnore=0x7f05000e;
        public static final int UMNewVersion=0x7f05000f;
        public static final int UMNotNow=0x7f050010;
        public static final int UMTargetSize=0x7f050011;
        public static final int UMToast_IsUpdating=0x7f050012;
        public static final int UMUpdateCheck=0x7f05004a;
        public static final int UMUpdateContent=0x7f050013;
        public static final int UMUpdateNow=0x7f050014;
        public static final int UMUpdateSize=0x7f050015;
        public static final int UMUpdateTitle=0x7f050016;
        public static final int tb_munion_tip_download_prefix=0x7f050389;
        public static final int umeng_common_action_cancel=0x7f050017;
        public static final int umeng_common_action_continue=0x7f050018;
        public static final int umeng_common_action_info_exist=0x7f050019;
        public static final int umeng_common_action_pause=0x7f05001a;
        public static final int umeng_common_download_failed=0x7f05001b;
        public static final int umeng_common_download_finish=0x7f05001c;
        public static final int umeng_common_download_notification_prefix=0x7f05001d;
        public static final int umeng_common_icon=0x7f05039e;
        public static final int umeng_common_info_interrupt=0x7f05001e;
        public static final int umeng_common_network_break_alert=0x7f05001f;
        public static final int umeng_common_patch_finish=0x7f050020;
        public static final int umeng_common_pause_notification_prefix=0x7f050021;
        public static final int umeng_common_silent_download_finish=0x7f050022;
        public static final int umeng_common_start_download_notification=0x7f050023;
        public static final int umeng_common_start_patch_notification=0x7f050024;
        public static final int umeng_fb_back=0x7f050000;
        public static final int umeng_fb_change_contact_title=0x7f050025;
        public static final int umeng_fb_contact_email=0x7f050026;
        public static final int umeng_fb_contact_info=0x7f050001;
        public static final int umeng_fb_contact_info_hint=0x7f050002;
        public static final int umeng_fb_contact_key_email=0x7f050027;
        public static final int umeng_fb_contact_key_other=0x7f050028;
        public static final int umeng_fb_contact_key_phone=0x7f050029;
        public static final int umeng_fb_contact_key_qq=0x7f05002a;
        public static final int umeng_fb_contact_other=0x7f05002b;
        public static final int umeng_fb_contact_phone=0x7f05002c;
        public static final int umeng_fb_contact_qq=0x7f05002d;
        public static final int umeng_fb_contact_save=0x7f05002e;
        public static final int umeng_fb_count_down=0x7f050030;
        public static final int umeng_fb_feedback=0x7f050031;
        public static final int umeng_fb_no_record_permission=0x7f050032;
        public static final int umeng_fb_notification_content_formatter_multiple_msg=0x7f050033;
        public static final int umeng_fb_notification_content_formatter_single_msg=0x7f050034;
        public static final int umeng_fb_notification_ticker_text=0x7f050004;
        public static final int umeng_fb_please_select_picture=0x7f050035;
        public static final int umeng_fb_press_speech=0x7f050036;
        public static final int umeng_fb_questions_anwser=0x7f05039f;
        public static final int umeng_fb_questions_question=0x7f0503a0;
        public static final int umeng_fb_record_fail=0x7f050037;
        public static final int umeng_fb_record_time_short=0x7f050038;
        public static final int umeng_fb_release_cancel=0x7f050039;
        public static final int umeng_fb_release_send=0x7f05003a;
        public static final int umeng_fb_reply_content_default=0x7f050005;
        public static final int umeng_fb_send=0x7f050008;
        public static final int umeng_fb_send_fail=0x7f05003b;
        public static final int umeng_fb_sending=0x7f05003c;
        public static final int umeng_fb_slide_up_cancel=0x7f05003d;
        public static final int umeng_fb_time_minutes_ago=0x7f05003e;
        public static final int umeng_fb_time_pre_year_format=0x7f05003f;
        public static final int umeng_fb_time_right_now=0x7f050040;
        public static final int umeng_fb_time_this_year_format=0x7f050041;
        public static final int umeng_fb_title=0x7f050009;
        public static final int umeng_fb_write_contact_title=0x7f050042;
    }

    public static final class layout {
        public static final int tb_munion_aditem=0x7f0300e1;
        public static final int umeng_common_download_notification=0x7f0300e4;
        public static final int umeng_fb_activity_conversation=0x7f0300e5;
        public static final int umeng_fb_activity_help=0x7f0300e6;
        public static final int umeng_fb_audio_dialog=0x7f0300e7;
        public static final int umeng_fb_contact=0x7f0300e8;
        public static final int umeng_fb_contact_spinner=0x7f0300e9;
        public static final int umeng_fb_fragment=0x7f0300ea;
        public static final int umeng_fb_fragment_question=0x7f0300eb;
        public static final int umeng_fb_image_dialog=0x7f0300ec;
        public static final int umeng_fb_input_contact=0x7f0300ed;
        public static final int umeng_fb_input_conversation=0x7f0300ee;
        public static final int umeng_fb_input_conversation_audio=0x7f0300ef;
        public static final int umeng_fb_reply_item_audio=0x7f0300f0;
        public static final int umeng_fb_reply_item_image=0x7f0300f1;
        public static final int umeng_fb_reply_item_text=0x7f0300f2;
        public static final int umeng_fb_welcome_item=0x7f0300f3;
        public static final int umeng_update_dialog=0x7f0300f4;
    }

    public static final class id {
        public static final int ad_image=0x7f0c0407;
        public static final int fb_reply_item_view_line=0x7f0c042b;
        public static final int fb_reply_item_view_tag=0x7f0c042a;
        public static final int umeng_common_icon_view=0x7f0c040b;
        public static final int umeng_common_notification=0x7f0c040f;
        public static final int umeng_common_notification_controller=0x7f0c040c;
        public static final int umeng_common_progress_bar=0x7f0c0412;
        public static final int umeng_common_progress_text=0x7f0c0411;
        public static final int umeng_common_rich_notification_cancel=0x7f0c040e;
        public static final int umeng_common_rich_notification_continue=0x7f0c040d;
        public static final int umeng_common_title=0x7f0c0410;
        public static final int umeng_fb_action_collapse=0x7f0c041b;
        public static final int umeng_fb_audio_dialog_count_down_tag_tv=0x7f0c0419;
        public static final int umeng_fb_audio_dialog_count_down_tv=0x7f0c0417;
        public static final int umeng_fb_audio_dialog_count_tv=0x7f0c0418;
        public static final int umeng_fb_audio_dialog_layout=0x7f0c0416;
        public static final int umeng_fb_contact_spinner=0x7f0c0425;
        public static final int umeng_fb_contact_title=0x7f0c041a;
        public static final int umeng_fb_container=0x7f0c0413;
        public static final int umeng_fb_help_pager=0x7f0c0415;
        public static final int umeng_fb_help_tabs=0x7f0c0414;
        public static final int umeng_fb_image_detail_imageview=0x7f0c0421;
        public static final int umeng_fb_input_layout=0x7f0c0422;
        public static final int umeng_fb_keyboard_tag_btn=0x7f0c042c;
        public static final int umeng_fb_plus_btn=0x7f0c0429;
        public static final int umeng_fb_question=0x7f0c0420;
        public static final int umeng_fb_record_btn=0x7f0c042d;
        public static final int umeng_fb_record_tag_btn=0x7f0c0428;
        public static final int umeng_fb_reply_audio_duration=0x7f0c0431;
        public static final int umeng_fb_reply_audio_layout=0x7f0c042f;
        public static final int umeng_fb_reply_audio_play_anim=0x7f0c0430;
        public static final int umeng_fb_reply_content=0x7f0c0434;
        public static final int umeng_fb_reply_content_layout=0x7f0c042e;
        public static final int umeng_fb_reply_date=0x7f0c0432;
        public static final int umeng_fb_reply_image=0x7f0c0435;
        public static final int umeng_fb_reply_item_view_line=0x7f0c0424;
        public static final int umeng_fb_reply_item_view_tag=0x7f0c0423;
        public static final int umeng_fb_reply_list=0x7f0c041f;
        public static final int umeng_fb_resend=0x7f0c0433;
        public static final int umeng_fb_send_btn=0x7f0c0426;
        public static final int umeng_fb_send_content=0x7f0c0427;
        public static final int umeng_fb_send_layout=0x7f0c041d;
        public static final int umeng_fb_spinnerTarget=0x7f0c041c;
        public static final int umeng_fb_swipe_container=0x7f0c041e;
        public static final int umeng_fb_welcome_info=0x7f0c0436;
        public static final int umeng_update_content=0x7f0c043a;
        public static final int umeng_update_frame=0x7f0c0437;
        public static final int umeng_update_id_cancel=0x7f0c043d;
        public static final int umeng_update_id_check=0x7f0c043b;
        public static final int umeng_update_id_close=0x7f0c0439;
        public static final int umeng_update_id_ignore=0x7f0c043e;
        public static final int umeng_update_id_ok=0x7f0c043c;
        public static final int umeng_update_wifi_indicator=0x7f0c0438;
    }

    public static final class drawable {

        public static final int tb_munion_icon=0x7f020298;
        public static final int tb_munion_item_selector=0x7f020299;
        public static final int umeng_common_gradient_green=0x7f0202a5;
        public static final int umeng_common_gradient_orange=0x7f0202a6;
        public static final int umeng_common_gradient_red=0x7f0202a7;
        public static final int umeng_fb_action_replay=0x7f0202a8;
        public static final int umeng_fb_arrow_right=0x7f0202a9;
        public static final int umeng_fb_audio_dialog_cancel=0x7f0202aa;
        public static final int umeng_fb_audio_dialog_content=0x7f0202ab;
        public static final int umeng_fb_audio_play_01=0x7f0202ac;
        public static final int umeng_fb_audio_play_02=0x7f0202ad;
        public static final int umeng_fb_audio_play_03=0x7f0202ae;
        public static final int umeng_fb_audio_play_bg=0x7f0202af;
        public static final int umeng_fb_help_tab_bg=0x7f0202b0;
        public static final int umeng_fb_keyboard=0x7f0202b1;
        public static final int umeng_fb_plus=0x7f0202b2;
        public static final int umeng_fb_record=0x7f0202b3;
        public static final int umeng_fb_round_white_bg=0x7f0202b4;
        public static final int umeng_update_btn_check_off_focused_holo_light=0x7f0202b5;
        public static final int umeng_update_btn_check_off_holo_light=0x7f0202b6;
        public static final int umeng_update_btn_check_off_pressed_holo_light=0x7f0202b7;
        public static final int umeng_update_btn_check_on_focused_holo_light=0x7f0202b8;
        public static final int umeng_update_btn_check_on_holo_light=0x7f0202b9;
        public static final int umeng_update_btn_check_on_pressed_holo_light=0x7f0202ba;
        public static final int umeng_update_button_cancel_bg_focused=0x7f0202bb;
        public static final int umeng_update_button_cancel_bg_normal=0x7f0202bc;
        public static final int umeng_update_button_cancel_bg_selector=0x7f0202bd;
        public static final int umeng_update_button_cancel_bg_tap=0x7f0202be;
        public static final int umeng_update_button_check_selector=0x7f0202bf;
        public static final int umeng_update_button_close_bg_selector=0x7f0202c0;
        public static final int umeng_update_button_ok_bg_focused=0x7f0202c1;
        public static final int umeng_update_button_ok_bg_normal=0x7f0202c2;
        public static final int umeng_update_button_ok_bg_selector=0x7f0202c3;
        public static final int umeng_update_button_ok_bg_tap=0x7f0202c4;
        public static final int umeng_update_close_bg_normal=0x7f0202c5;
        public static final int umeng_update_close_bg_tap=0x7f0202c6;
        public static final int umeng_update_dialog_bg=0x7f0202c7;
        public static final int umeng_update_title_bg=0x7f0202c8;
        public static final int umeng_update_wifi_disable=0x7f0202c9;
    }

    public static final class dimen {
        public static final int umeng_fb_item_content_size=0x7f06010f;
        public static final int umeng_fb_item_height=0x7f060110;
        public static final int umeng_fb_item_line_height=0x7f060111;
        public static final int umeng_fb_item_time_size=0x7f060112;
        public static final int umeng_fb_normal_size=0x7f060113;
        public static final int umeng_fb_record_btn_text_size=0x7f060114;
        public static final int umeng_fb_spinner_padding_left=0x7f060115;
    }

    public static final class color {
        public static final int tb_munion_item_force=0x7f0a0131;
        public static final int umeng_fb_audo_dialog_bg=0x7f0a013d;
        public static final int umeng_fb_background=0x7f0a013e;
        public static final int umeng_fb_gray=0x7f0a013f;
        public static final int umeng_fb_lightblue=0x7f0a0140;
        public static final int umeng_fb_line=0x7f0a0141;
        public static final int umeng_fb_secondary_text_light=0x7f0a0142;
        public static final int umeng_fb_tab_bg_pressed=0x7f0a0143;
        public static final int umeng_fb_white=0x7f0a0144;
    }

    public static final class array {
        public static final int umeng_fb_contact_key_array=0x7f080000;
        public static final int umeng_fb_contact_type_array=0x7f080001;
        public static final int umeng_fb_tabs_title=0x7f080002;
    }

    public static final class anim {
        public static final int umeng_fb_audio_play_anim=0x7f04001b;
        public static final int umeng_fb_dialog_enter_anim=0x7f04001c;
        public static final int umeng_fb_dialog_exit_anim=0x7f04001d;
    }
}
