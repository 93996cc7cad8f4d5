package at.wetter.wetterpro;

public final class R {
    public static final class array {
        public static final int adserver_parameters=0x7f0c0000;
    }
    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adSizes=0x7f010001;
        public static final int adUnitId=0x7f010002;
        public static final int cameraBearing=0x7f010004;
        public static final int cameraTargetLat=0x7f010005;
        public static final int cameraTargetLng=0x7f010006;
        public static final int cameraTilt=0x7f010007;
        public static final int cameraZoom=0x7f010008;
        public static final int mapType=0x7f010003;
        public static final int uiCompass=0x7f010009;
        public static final int uiRotateGestures=0x7f01000a;
        public static final int uiScrollGestures=0x7f01000b;
        public static final int uiTiltGestures=0x7f01000c;
        public static final int uiZoomControls=0x7f01000d;
        public static final int uiZoomGestures=0x7f01000e;
        public static final int useViewLifecycle=0x7f01000f;
        public static final int zOrderOnTop=0x7f010010;
    }
    public static final class bool {
        public static final int isTablet=0x7f090000;
    }
    public static final class color {
        public static final int WBackground=0x7f04000e;
        public static final int app_background=0x7f04000a;
        public static final int common_action_bar_splitter=0x7f040009;
        public static final int common_signin_btn_dark_text_default=0x7f040000;
        public static final int common_signin_btn_dark_text_disabled=0x7f040002;
        public static final int common_signin_btn_dark_text_focused=0x7f040003;
        public static final int common_signin_btn_dark_text_pressed=0x7f040001;
        public static final int common_signin_btn_default_background=0x7f040008;
        public static final int common_signin_btn_light_text_default=0x7f040004;
        public static final int common_signin_btn_light_text_disabled=0x7f040006;
        public static final int common_signin_btn_light_text_focused=0x7f040007;
        public static final int common_signin_btn_light_text_pressed=0x7f040005;
        public static final int common_signin_btn_text_dark=0x7f040010;
        public static final int common_signin_btn_text_light=0x7f040011;
        public static final int light_red=0x7f04000b;
        public static final int tab_indicator_text=0x7f040012;
        public static final int text_tab_selected=0x7f04000c;
        public static final int text_tab_unselected=0x7f04000d;
        public static final int transparent=0x7f04000f;
    }
    public static final class dimen {
        public static final int corner_radius=0x7f080000;
        public static final int tab_space=0x7f080002;
        public static final int tab_space_plus1=0x7f080003;
        public static final int tab_space_top=0x7f080001;
    }
    public static final class drawable {
        public static final int ad_close=0x7f020000;
        public static final int alert01=0x7f020001;
        public static final int alert02=0x7f020002;
        public static final int common_signin_btn_icon_dark=0x7f020003;
        public static final int common_signin_btn_icon_disabled_dark=0x7f020004;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020005;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020006;
        public static final int common_signin_btn_icon_disabled_light=0x7f020007;
        public static final int common_signin_btn_icon_focus_dark=0x7f020008;
        public static final int common_signin_btn_icon_focus_light=0x7f020009;
        public static final int common_signin_btn_icon_light=0x7f02000a;
        public static final int common_signin_btn_icon_normal_dark=0x7f02000b;
        public static final int common_signin_btn_icon_normal_light=0x7f02000c;
        public static final int common_signin_btn_icon_pressed_dark=0x7f02000d;
        public static final int common_signin_btn_icon_pressed_light=0x7f02000e;
        public static final int common_signin_btn_text_dark=0x7f02000f;
        public static final int common_signin_btn_text_disabled_dark=0x7f020010;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f020011;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f020012;
        public static final int common_signin_btn_text_disabled_light=0x7f020013;
        public static final int common_signin_btn_text_focus_dark=0x7f020014;
        public static final int common_signin_btn_text_focus_light=0x7f020015;
        public static final int common_signin_btn_text_light=0x7f020016;
        public static final int common_signin_btn_text_normal_dark=0x7f020017;
        public static final int common_signin_btn_text_normal_light=0x7f020018;
        public static final int common_signin_btn_text_pressed_dark=0x7f020019;
        public static final int common_signin_btn_text_pressed_light=0x7f02001a;
        public static final int ic_action_search=0x7f02001b;
        public static final int ic_launcher=0x7f02001c;
        public static final int ic_plusone_medium_off_client=0x7f02001d;
        public static final int ic_plusone_small_off_client=0x7f02001e;
        public static final int ic_plusone_standard_off_client=0x7f02001f;
        public static final int ic_plusone_tall_off_client=0x7f020020;
        public static final int icon_biowetter=0x7f020021;
        public static final int icon_favoriten=0x7f020022;
        public static final int icon_home=0x7f020023;
        public static final int icon_impressum=0x7f020024;
        public static final int icon_international=0x7f020025;
        public static final int icon_oesterreich=0x7f020026;
        public static final int icon_satelite=0x7f020027;
        public static final int icon_sportfreizeit=0x7f020028;
        public static final int icon_suche=0x7f020029;
        public static final int load1=0x7f02002a;
        public static final int load2=0x7f02002b;
        public static final int load3=0x7f02002c;
        public static final int loading_animation=0x7f02002d;
        public static final int splashscreen=0x7f02002e;
        public static final int tab_focus=0x7f02002f;
        public static final int tab_indicator=0x7f020030;
        public static final int tab_info=0x7f020031;
        public static final int tab_info_dark=0x7f020032;
        public static final int tab_info_light=0x7f020033;
        public static final int tab_press=0x7f020034;
        public static final int tab_selected=0x7f020035;
        public static final int tab_unselected=0x7f020036;
    }
    public static final class id {
        public static final int hybrid=0x7f050004;
        public static final int ad_placeholder=0x7f05000d;
        public static final int icon=0x7f05000a;
        public static final int menu_settings=0x7f05000e;
        public static final int none=0x7f050000;
        public static final int normal=0x7f050001;
        public static final int place_holder=0x7f050005;
        public static final int preload_placeholder=0x7f050009;
        public static final int progressBar=0x7f050008;
        public static final int progressBarContainer=0x7f050007;
        public static final int satellite=0x7f050002;
        public static final int tab_layout=0x7f050006;
        public static final int terrain=0x7f050003;
        public static final int title=0x7f05000b;
        public static final int wWebView1=0x7f05000c;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f070000;
    }
    public static final class layout {
        public static final int activity_tab_layout=0x7f030000;
        public static final int tab_indicator=0x7f030001;
        public static final int webview_layout=0x7f030002;
    }
    public static final class menu {
        public static final int activity_tab_layout=0x7f0b0000;
    }
    public static final class string {
        public static final int ALERT_MSG_TITLE=0x7f06002f;
        public static final int Biowetter=0x7f060025;
        public static final int Favoriten=0x7f06001f;
        public static final int Home=0x7f06001e;
        public static final int Impressum=0x7f060026;
        public static final int International=0x7f060022;
        public static final int Oster=0x7f060021;
        public static final int Sport=0x7f060024;
        public static final int Suche=0x7f060020;
        public static final int Wetterfilme=0x7f060023;
        public static final int app_name=0x7f06001b;
        public static final int auth_client_using_bad_version_title=0x7f060014;
        public static final int auth_client_needs_enabling_title=0x7f060015;
        public static final int auth_client_needs_installation_title=0x7f060016;
        public static final int auth_client_needs_update_title=0x7f060017;
        public static final int auth_client_play_services_err_notification_msg=0x7f060018;
        public static final int auth_client_requested_by_msg=0x7f060019;
        public static final int location_client_powered_by_google=0x7f06001a;
        public static final int menu_settings=0x7f06001c;
        public static final int no=0x7f06002d;
        public static final int ok=0x7f06002e;
        public static final int title_activity_tab_layout=0x7f06001d;
        public static final int yes=0x7f06002c;
        public static final int timeout_message=0x7f06002b;
        public static final int update_message=0x7f06002a;
        public static final int server_problem_message=0x7f060029;
        public static final int loading=0x7f060028;
        public static final int video_close=0x7f060027;
        public static final int common_google_play_services_enable_button=0x7f060006;
        public static final int common_google_play_services_enable_text=0x7f060005;
        public static final int common_google_play_services_enable_title=0x7f060004;
        public static final int common_google_play_services_install_button=0x7f060003;
        public static final int common_google_play_services_install_text_tablet=0x7f060002;
        public static final int common_google_play_services_install_text_phone=0x7f060001;
        public static final int common_google_play_services_install_title=0x7f060000;
        public static final int common_google_play_services_invalid_account_text=0x7f06000c;
        public static final int common_google_play_services_invalid_account_title=0x7f06000b;
        public static final int common_google_play_services_network_error_text=0x7f06000a;
        public static final int common_google_play_services_network_error_title=0x7f060009;
        public static final int common_google_play_services_unknown_issue=0x7f06000d;
        public static final int common_google_play_services_unsupported_date_text=0x7f060010;
        public static final int common_google_play_services_unsupported_text=0x7f06000f;
        public static final int common_google_play_services_unsupported_title=0x7f06000e;
        public static final int common_google_play_services_update_button=0x7f060011;
        public static final int common_google_play_services_update_text=0x7f060008;
        public static final int common_google_play_services_update_title=0x7f060007;
        public static final int common_signin_button_text=0x7f060012;
        public static final int common_signin_button_text_long=0x7f060013;
    }
    public static final class style {
        public static final int AppTheme=0x7f0a0000;
        public static final int Theme_Transparent=0x7f0a0001;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        // Offsets of each attribute within AdsAttrs
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] MapAttrs = {
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
            0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
            0x7f01000f, 0x7f010010
        };
        // Offsets of each attribute within MapAttrs
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
    }
}
