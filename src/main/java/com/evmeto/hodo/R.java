package com.evmeto.hodo;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int btn_login_facebook=0x7f020000;
        public static final int btn_login_google=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int launch=0x7f020003;
    }
    public static final class id {
        public static final int getui_big_bigtext_defaultView=0x7f090025;
        public static final int getui_big_bigview_defaultView=0x7f090024;
        public static final int getui_big_defaultView=0x7f09001c;
        public static final int getui_big_default_Content=0x7f09001b;
        public static final int getui_big_imageView_headsup=0x7f090019;
        public static final int getui_big_imageView_headsup2=0x7f090014;
        public static final int getui_big_notification=0x7f090020;
        public static final int getui_big_notification_content=0x7f090023;
        public static final int getui_big_notification_date=0x7f09001e;
        public static final int getui_big_notification_icon=0x7f09001d;
        public static final int getui_big_notification_icon2=0x7f09001f;
        public static final int getui_big_notification_title=0x7f090021;
        public static final int getui_big_notification_title_center=0x7f090022;
        public static final int getui_big_text_headsup=0x7f09001a;
        public static final int getui_bigview_banner=0x7f090011;
        public static final int getui_bigview_expanded=0x7f090010;
        public static final int getui_headsup_banner=0x7f090013;
        public static final int getui_icon_headsup=0x7f090015;
        public static final int getui_message_headsup=0x7f090018;
        public static final int getui_notification_L=0x7f09002e;
        public static final int getui_notification_L_context=0x7f090033;
        public static final int getui_notification_L_icon=0x7f090027;
        public static final int getui_notification_L_line1=0x7f09002b;
        public static final int getui_notification_L_line2=0x7f09002f;
        public static final int getui_notification_L_line3=0x7f090032;
        public static final int getui_notification_L_right_icon=0x7f090034;
        public static final int getui_notification_L_time=0x7f090031;
        public static final int getui_notification__style2_title=0x7f09000a;
        public static final int getui_notification_bg=0x7f090002;
        public static final int getui_notification_date=0x7f090004;
        public static final int getui_notification_download_L=0x7f090028;
        public static final int getui_notification_download_content=0x7f09000e;
        public static final int getui_notification_download_content_L=0x7f09002c;
        public static final int getui_notification_download_info_L=0x7f09002d;
        public static final int getui_notification_download_progressBar_L=0x7f09002a;
        public static final int getui_notification_download_progressbar=0x7f09000f;
        public static final int getui_notification_download_title_L=0x7f090029;
        public static final int getui_notification_headsup=0x7f090012;
        public static final int getui_notification_icon=0x7f090003;
        public static final int getui_notification_icon2=0x7f090005;
        public static final int getui_notification_l_layout=0x7f090026;
        public static final int getui_notification_style1=0x7f090006;
        public static final int getui_notification_style1_content=0x7f090008;
        public static final int getui_notification_style1_title=0x7f090007;
        public static final int getui_notification_style2=0x7f090009;
        public static final int getui_notification_style3=0x7f09000b;
        public static final int getui_notification_style3_content=0x7f09000c;
        public static final int getui_notification_style4=0x7f09000d;
        public static final int getui_notification_title_L=0x7f090030;
        public static final int getui_root_view=0x7f090001;
        public static final int getui_time_headsup=0x7f090017;
        public static final int getui_title_headsup=0x7f090016;
        public static final int imageView1=0x7f090000;
        public static final int my_webview=0x7f090035;
    }
    public static final class layout {
        public static final int activity_launch=0x7f030000;
        public static final int getui_notification=0x7f030001;
        public static final int webview_activity=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int notify_url=0x7f060001;
    }
}
