package com.alratia.SheHuiApp;

/* 自动生成的代码 */
public final class R {
    public static final class anim {
        public static final int push_bottom_in = 0x7f040000;
        public static final int push_bottom_in2 = 0x7f040001;
        public static final int push_bottom_out = 0x7f040002;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int YST_F_WHITE = 0x7f05000d;
        public static final int azure = 0x7f05000e;
        public static final int colorAccent = 0x7f05000c;
        public static final int colorPrimary = 0x7f05000a;
        public static final int colorPrimaryDark = 0x7f05000b;
        public static final int holo_blue_bright = 0x7f050009;
        public static final int holo_blue_dark = 0x7f050003;
        public static final int holo_blue_light = 0x7f050000;
        public static final int holo_green_dark = 0x7f050004;
        public static final int holo_green_light = 0x7f050001;
        public static final int holo_orange_dark = 0x7f050008;
        public static final int holo_orange_light = 0x7f050007;
        public static final int holo_purple = 0x7f050006;
        public static final int holo_red_dark = 0x7f050005;
        public static final int holo_red_light = 0x7f050002;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f060000;
        public static final int activity_vertical_margin = 0x7f060001;
    }

    public static final class drawable {
        public static final int bg = 0x7f020000;
        public static final int bj_1 = 0x7f020001;
        public static final int bj_2 = 0x7f020002;
        public static final int bjdselector = 0x7f020003;
        public static final int btn_style_alert_dialog_background = 0x7f020004;
        public static final int btn_style_alert_dialog_button = 0x7f020005;
        public static final int btn_style_alert_dialog_button_normal = 0x7f020006;
        public static final int btn_style_alert_dialog_button_pressed = 0x7f020007;
        public static final int btn_style_alert_dialog_cancel = 0x7f020008;
        public static final int btn_style_alert_dialog_cancel_normal = 0x7f020009;
        public static final int btn_style_alert_dialog_special = 0x7f02000a;
        public static final int btn_style_alert_dialog_special_normal = 0x7f02000b;
        public static final int btn_style_alert_dialog_special_pressed = 0x7f02000c;
        public static final int delete1 = 0x7f02000d;
        public static final int delete2 = 0x7f02000e;
        public static final int deleteselector = 0x7f02000f;
        public static final int flash = 0x7f020010;
        public static final int ic_launcher = 0x7f020011;
        public static final int icon = 0x7f020012;
        public static final int init = 0x7f020013;
        public static final int jinghui = 0x7f020014;
        public static final int main1 = 0x7f020015;
        public static final int noflash = 0x7f020016;
        public static final int progress_horizontal1 = 0x7f020017;
        public static final int progressbar = 0x7f020018;
        public static final int spinner_selector = 0x7f020019;
        public static final int welcome = 0x7f02001a;
        public static final int xiala = 0x7f02001b;
        public static final int xiala2 = 0x7f02001c;
    }

    public static final class id {
        public static final int action_settings = 0x7f0a0086;
        public static final int app_logo = 0x7f0a003d;
        public static final int app_logo_province = 0x7f0a003e;
        public static final int app_name = 0x7f0a003f;
        public static final int app_name_title = 0x7f0a003c;
        public static final int app_need_size = 0x7f0a0042;
        public static final int app_progress = 0x7f0a0043;
        public static final int app_size = 0x7f0a0041;
        public static final int app_version = 0x7f0a0040;
        public static final int banben = 0x7f0a000a;
        public static final int btn_cancel = 0x7f0a000f;
        public static final int btn_pick_photo = 0x7f0a000e;
        public static final int btn_take_photo = 0x7f0a000d;
        public static final int button1 = 0x7f0a0005;
        public static final int buttonLayout = 0x7f0a0012;
        public static final int buttondelete = 0x7f0a0007;
        public static final int camera1 = 0x7f0a0001;
        public static final int click_down = 0x7f0a004e;
        public static final int click_down_img = 0x7f0a004f;
        public static final int click_upload = 0x7f0a0044;
        public static final int close = 0x7f0a006a;
        public static final int down_click_linearLayout = 0x7f0a0049;
        public static final int downlaod_progress_horizontal = 0x7f0a007e;
        public static final int download_app_name = 0x7f0a007c;
        public static final int download_app_version = 0x7f0a007d;
        public static final int download_layout = 0x7f0a0078;
        public static final int flash1 = 0x7f0a0002;
        public static final int frameLayout1 = 0x7f0a0000;
        public static final int getui_big_bigtext_defaultView = 0x7f0a003a;
        public static final int getui_big_bigview_defaultView = 0x7f0a0039;
        public static final int getui_big_defaultView = 0x7f0a0031;
        public static final int getui_big_default_Content = 0x7f0a0030;
        public static final int getui_big_imageView_headsup = 0x7f0a002e;
        public static final int getui_big_imageView_headsup2 = 0x7f0a0029;
        public static final int getui_big_notification = 0x7f0a0035;
        public static final int getui_big_notification_content = 0x7f0a0038;
        public static final int getui_big_notification_date = 0x7f0a0033;
        public static final int getui_big_notification_icon = 0x7f0a0032;
        public static final int getui_big_notification_icon2 = 0x7f0a0034;
        public static final int getui_big_notification_title = 0x7f0a0036;
        public static final int getui_big_notification_title_center = 0x7f0a0037;
        public static final int getui_big_text_headsup = 0x7f0a002f;
        public static final int getui_bigview_banner = 0x7f0a0026;
        public static final int getui_bigview_expanded = 0x7f0a0025;
        public static final int getui_headsup_banner = 0x7f0a0028;
        public static final int getui_icon_headsup = 0x7f0a002a;
        public static final int getui_message_headsup = 0x7f0a002d;
        public static final int getui_notification__style2_title = 0x7f0a001f;
        public static final int getui_notification_bg = 0x7f0a0017;
        public static final int getui_notification_date = 0x7f0a0019;
        public static final int getui_notification_download_content = 0x7f0a0023;
        public static final int getui_notification_download_progressbar = 0x7f0a0024;
        public static final int getui_notification_headsup = 0x7f0a0027;
        public static final int getui_notification_icon = 0x7f0a0018;
        public static final int getui_notification_icon2 = 0x7f0a001a;
        public static final int getui_notification_style1 = 0x7f0a001b;
        public static final int getui_notification_style1_content = 0x7f0a001d;
        public static final int getui_notification_style1_title = 0x7f0a001c;
        public static final int getui_notification_style2 = 0x7f0a001e;
        public static final int getui_notification_style3 = 0x7f0a0020;
        public static final int getui_notification_style3_content = 0x7f0a0021;
        public static final int getui_notification_style4 = 0x7f0a0022;
        public static final int getui_time_headsup = 0x7f0a002c;
        public static final int getui_title_headsup = 0x7f0a002b;
        public static final int image = 0x7f0a0013;
        public static final int image1 = 0x7f0a0009;
        public static final int imageView1 = 0x7f0a0006;
        public static final int m_background = 0x7f0a003b;
        public static final int manage_app = 0x7f0a004b;
        public static final int maybe = 0x7f0a0050;
        public static final int maybe_list = 0x7f0a0051;
        public static final int messageLayout = 0x7f0a0011;
        public static final int name = 0x7f0a0014;
        public static final int next_time = 0x7f0a004d;
        public static final int notification_background = 0x7f0a006b;
        public static final int notification_diffsize = 0x7F0A0075;
        public static final int notification_fullsize = 0x7F0A0074;
        public static final int notification_icon = 0x7F0A006D;
        public static final int notification_layout = 0x7F0A006C;
        public static final int notification_name = 0x7F0A0071;
        public static final int notification_right = 0x7F0A006E;
        public static final int notification_right_left = 0x7F0A006F;
        public static final int notification_right_top_left = 0x7F0A0070;
        public static final int notification_right_under_left = 0x7F0A0073;
        public static final int notification_update_icon = 0x7f0a0076;
        public static final int notification_update_text = 0x7f0a0077;
        public static final int notification_version = 0x7F0A0072;
        public static final int other_operation = 0x7f0a004a;
        public static final int pop_layout = 0x7f0a000c;
        public static final int progress = 0x7F0a0085;
        public static final int progressbar = 0x7f0a0016;
        public static final int rec_install1 = 0x7f0a0054;
        public static final int rec_install2 = 0x7f0a005a;
        public static final int rec_install3 = 0x7f0a0060;
        public static final int rec_install4 = 0x7f0a0066;
        public static final int recommend1 = 0x7f0a0057;
        public static final int recommend2 = 0x7f0a005d;
        public static final int recommend3 = 0x7f0a0063;
        public static final int recommend4 = 0x7f0a0069;
        public static final int recommend_lin1 = 0x7f0a0052;
        public static final int recommend_lin2 = 0x7f0a0058;
        public static final int recommend_lin3 = 0x7f0a005e;
        public static final int recommend_lin4 = 0x7f0a0064;
        public static final int recommend_logo1 = 0x7f0a0053;
        public static final int recommend_logo2 = 0x7f0a0059;
        public static final int recommend_logo3 = 0x7f0a005f;
        public static final int recommend_logo4 = 0x7f0a0065;
        public static final int recommend_pro1 = 0x7f0a0055;
        public static final int recommend_pro2 = 0x7f0a005b;
        public static final int recommend_pro3 = 0x7f0a0061;
        public static final int recommend_pro4 = 0x7f0a0067;
        public static final int setup_app_name = 0x7f0a0080;
        public static final int setup_app_version = 0x7f0a0081;
        public static final int setup_icon = 0x7f0a0083;
        public static final int setup_layout = 0x7f0a007f;
        public static final int setup_message = 0x7f0a0082;
        public static final int setup_text = 0x7f0a0084;
        public static final int status = 0x7f0a0079;
        public static final int status1 = 0x7f0a0056;
        public static final int status2 = 0x7f0a005c;
        public static final int status3 = 0x7f0a0062;
        public static final int status4 = 0x7f0a0068;
        public static final int status_img = 0x7f0a007a;
        public static final int status_txt = 0x7f0a007b;
        public static final int textView1 = 0x7f0a0004;
        public static final int titleLayout = 0x7f0a0010;
        public static final int tv_progress = 0x7f0a0015;
        public static final int update = 0x7f0a000b;
        public static final int update_msg = 0x7f0a0046;
        public static final int update_msg1 = 0x7f0a0047;
        public static final int update_msg2 = 0x7f0a0048;
        public static final int upload_status = 0x7f0a0045;
        public static final int viewPager = 0x7f0a0003;
        public static final int webView1 = 0x7f0a0008;
        public static final int wifi_download = 0x7f0a004c;
    }

    public static final class layout {
        public static final int activity_camera = 0x7f030000;
        public static final int activity_checkread = 0x7f030001;
        public static final int activity_choose_imge = 0x7f030002;
        public static final int activity_image_show = 0x7f030003;
        public static final int activity_main = 0x7f030004;
        public static final int activity_update = 0x7f030005;
        public static final int activity_welcome = 0x7f030006;
        public static final int alert_dialog = 0x7f030007;
        public static final int alertdialog = 0x7f030008;
        public static final int camera = 0x7f030009;
        public static final int download_notification_layout = 0x7f03000a;
        public static final int getui_notification = 0x7f03000b;
        public static final int increment_popup_dialog = 0x7f03000c;
        public static final int notification_inc = 0x7f03000d;
        public static final int progress = 0x7f03000e;
    }

    public static final class menu {
        public static final int choose_imge = 0x7f090000;
        public static final int main = 0x7f090001;
    }

    public static final class string {
        public static final int action_settings = 0x7f070001;
        public static final int app_name = 0x7f070000;
        public static final int hello_world = 0x7f070002;
        public static final int title_activity_choose_imge = 0x7f070003;
    }

    public static final class style {
        public static final int AnimBottom = 0x7f080002;
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080001;
        public static final int MyDialogStyleBottom = 0x7f080004;
        public static final int Theme_Androiddialog = 0x7f080003;
        public static final int layout_full = 0x7f080005;
        public static final int layout_horizontal = 0x7f080007;
        public static final int layout_vertical = 0x7f080008;
        public static final int layout_wrap = 0x7f080006;
    }
}
