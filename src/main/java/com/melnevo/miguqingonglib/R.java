package com.melnevo.miguqingonglib;

public final class R {

    public static final class color {
        public static final int qg_dialog_bg = 2131362035;
        public static final int qg_dialog_btn_text_color_selector = 2131362138;
        public static final int qg_dialog_text_color = 2131362036;
        public static final int qg_red = 2131362037;
        public static final int qg_tab_text_default = 2131362038;
        public static final int qg_text_disabled = 2131362039;
        public static final int qg_text_primary = 2131362040;
        public static final int qg_text_primary_inverse = 2131362041;
        public static final int qg_title_orange = 2131362042;
        public static final int qg_transparent = 2131362043;
    }

    public static final class drawable {
        public static final int active_bg = 2130837505;
        public static final int active_btn = 2130837506;
        public static final int active_code = 2130837507;
        public static final int active_logo = 2130837508;
        public static final int ic_launcher = 2130837894;
        public static final int qg_dialog_button_bg = 2130838099;
        public static final int qg_ic_32_phone = 2130838100;
        public static final int qg_input_migu_qingong = 2130838101;
        public static final int qg_loading_1 = 2130838102;
        public static final int qg_loading_2 = 2130838103;
        public static final int qg_loading_3 = 2130838104;
        public static final int qg_loading_4 = 2130838105;
        public static final int qg_loading_5 = 2130838106;
        public static final int qg_loading_6 = 2130838107;
        public static final int qg_loading_7 = 2130838108;
        public static final int qg_preset_welcome_bg = 2130838109;
        public static final int qg_wait_progress_animation = 2130838110;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
    }

    public static final class id {
        public static final int dm_progressBar = 2131493796;
        public static final int qg_check = 2131493803;
        public static final int qg_edt_check = 2131493800;
        public static final int qg_exit = 2131493802;
        public static final int qg_logo = 2131493798;
        public static final int qg_title_edit = 2131493799;
        public static final int qg_tvPrompt = 2131493797;
        public static final int qg_wrapper1 = 2131493801;
    }

    public static final class layout {
        public static final int qg_dialog_loading = 2130903244;
        public static final int qg_init_preset_qg = 2130903245;
    }

    public static final class string {
        public static final int qg_app_name = 2131034913;
        public static final int qg_edit_check_prompt = 2131034914;
        public static final int qg_hint_input_active_code = 2131034915;
        public static final int qg_toast_migu_qingong_check_already = 2131034916;
        public static final int qg_toast_migu_qingong_success = 2131034917;
        public static final int qg_txt_menu_check = 2131034918;
        public static final int qg_txt_menu_exit = 2131034919;
        public static final int qg_wait_prompt_for_migu_qingong = 2131034920;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int qg_ActiveButton = 2131165245;
        public static final int qg_AppTheme = 2131165246;
        public static final int qg_ContentOverlay = 2131165247;
        public static final int qg_DialogButton = 2131165248;
        public static final int qg_color444444sp16 = 2131165249;
        public static final int qg_color_primary_sp16 = 2131165250;
        public static final int qg_color_primary_sp18 = 2131165251;
        public static final int qg_color_red_12 = 2131165252;
    }
}
