package com.dalsalor.android;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131755063;
        public static final int common_google_play_services_enable_text = 2131755064;
        public static final int common_google_play_services_enable_title = 2131755065;
        public static final int common_google_play_services_install_button = 2131755066;
        public static final int common_google_play_services_install_text = 2131755067;
        public static final int common_google_play_services_install_title = 2131755068;
        public static final int common_google_play_services_notification_channel_name = 2131755069;
        public static final int common_google_play_services_notification_ticker = 2131755070;
        public static final int common_google_play_services_unknown_issue = 2131755071;
        public static final int common_google_play_services_unsupported_text = 2131755072;
        public static final int common_google_play_services_update_button = 2131755073;
        public static final int common_google_play_services_update_text = 2131755074;
        public static final int common_google_play_services_update_title = 2131755075;
        public static final int common_google_play_services_updating_text = 2131755076;
        public static final int common_google_play_services_wear_update_text = 2131755077;
        public static final int common_open_on_phone = 2131755078;
        public static final int common_signin_button_text = 2131755079;
        public static final int common_signin_button_text_long = 2131755080;
        public static final int status_bar_notification_info_overflow = 2131755168;

        private string() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;

        private bool() {
        }
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131034194;
        public static final int common_google_signin_btn_text_dark_default = 2131034195;
        public static final int common_google_signin_btn_text_dark_disabled = 2131034196;
        public static final int common_google_signin_btn_text_dark_focused = 2131034197;
        public static final int common_google_signin_btn_text_dark_pressed = 2131034198;
        public static final int common_google_signin_btn_text_light = 2131034199;
        public static final int common_google_signin_btn_text_light_default = 2131034200;
        public static final int common_google_signin_btn_text_light_disabled = 2131034201;
        public static final int common_google_signin_btn_text_light_focused = 2131034202;
        public static final int common_google_signin_btn_text_light_pressed = 2131034203;
        public static final int common_google_signin_btn_tint = 2131034204;
        public static final int notification_action_color_filter = 2131034275;
        public static final int notification_icon_bg_color = 2131034276;
        public static final int notification_material_background_media_default_color = 2131034277;
        public static final int primary_text_default_material_dark = 2131034282;
        public static final int ripple_material_light = 2131034287;
        public static final int secondary_text_default_material_dark = 2131034288;
        public static final int secondary_text_default_material_light = 2131034289;

        private color() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131165350;
        public static final int common_google_signin_btn_icon_dark = 2131165351;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165352;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165353;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165354;
        public static final int common_google_signin_btn_icon_disabled = 2131165355;
        public static final int common_google_signin_btn_icon_light = 2131165356;
        public static final int common_google_signin_btn_icon_light_focused = 2131165357;
        public static final int common_google_signin_btn_icon_light_normal = 2131165358;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131165359;
        public static final int common_google_signin_btn_text_dark = 2131165360;
        public static final int common_google_signin_btn_text_dark_focused = 2131165361;
        public static final int common_google_signin_btn_text_dark_normal = 2131165362;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131165363;
        public static final int common_google_signin_btn_text_disabled = 2131165364;
        public static final int common_google_signin_btn_text_light = 2131165365;
        public static final int common_google_signin_btn_text_light_focused = 2131165366;
        public static final int common_google_signin_btn_text_light_normal = 2131165367;
        public static final int common_google_signin_btn_text_light_normal_background = 2131165368;
        public static final int googleg_disabled_color_18 = 2131165448;
        public static final int googleg_standard_color_18 = 2131165449;
        public static final int notification_action_background = 2131165525;
        public static final int notification_bg = 2131165526;
        public static final int notification_bg_low = 2131165527;
        public static final int notification_bg_low_normal = 2131165528;
        public static final int notification_bg_low_pressed = 2131165529;
        public static final int notification_bg_normal = 2131165530;
        public static final int notification_bg_normal_pressed = 2131165531;
        public static final int notification_icon_background = 2131165532;
        public static final int notification_template_icon_bg = 2131165533;
        public static final int notification_template_icon_low_bg = 2131165534;
        public static final int notification_tile_bg = 2131165535;
        public static final int notify_panel_notification_icon_bg = 2131165536;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131492948;
        public static final int notification_action_tombstone = 2131492949;
        public static final int notification_media_action = 2131492950;
        public static final int notification_media_cancel_action = 2131492951;
        public static final int notification_template_big_media = 2131492952;
        public static final int notification_template_big_media_custom = 2131492953;
        public static final int notification_template_big_media_narrow = 2131492954;
        public static final int notification_template_big_media_narrow_custom = 2131492955;
        public static final int notification_template_custom_big = 2131492956;
        public static final int notification_template_icon_group = 2131492957;
        public static final int notification_template_lines_media = 2131492958;
        public static final int notification_template_media = 2131492959;
        public static final int notification_template_media_custom = 2131492960;
        public static final int notification_template_part_chronometer = 2131492961;
        public static final int notification_template_part_time = 2131492962;

        private layout() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131820824;
        public static final int TextAppearance_Compat_Notification_Info = 2131820825;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131820826;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820827;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820828;
        public static final int TextAppearance_Compat_Notification_Media = 2131820829;
        public static final int TextAppearance_Compat_Notification_Time = 2131820830;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131820831;
        public static final int TextAppearance_Compat_Notification_Title = 2131820832;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131820833;
        public static final int Widget_Compat_NotificationActionContainer = 2131820945;
        public static final int Widget_Compat_NotificationActionText = 2131820946;

        private style() {
        }
    }

    public static final class id {
        public static final int action0 = 2131296298;
        public static final int action_container = 2131296306;
        public static final int action_divider = 2131296308;
        public static final int action_image = 2131296309;
        public static final int action_text = 2131296316;
        public static final int actions = 2131296317;
        public static final int adjust_height = 2131296323;
        public static final int adjust_width = 2131296324;
        public static final int async = 2131296328;
        public static final int auto = 2131296329;
        public static final int blocking = 2131296336;
        public static final int cancel_action = 2131296346;
        public static final int chronometer = 2131296353;
        public static final int dark = 2131296372;
        public static final int end_padder = 2131296381;
        public static final int forever = 2131296439;
        public static final int icon = 2131296464;
        public static final int icon_group = 2131296465;
        public static final int icon_only = 2131296466;
        public static final int info = 2131296470;
        public static final int italic = 2131296484;
        public static final int light = 2131296488;
        public static final int line1 = 2131296489;
        public static final int line3 = 2131296490;
        public static final int media_actions = 2131296551;
        public static final int none = 2131296571;
        public static final int normal = 2131296572;
        public static final int notification_background = 2131296573;
        public static final int notification_main_column = 2131296574;
        public static final int notification_main_column_container = 2131296575;
        public static final int right_icon = 2131296597;
        public static final int right_side = 2131296598;
        public static final int standard = 2131296625;
        public static final int status_bar_latest_event_content = 2131296627;
        public static final int text = 2131296641;
        public static final int text2 = 2131296642;
        public static final int time = 2131296647;
        public static final int title = 2131296648;
        public static final int wide = 2131296832;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361794;
        public static final int google_play_services_version = 2131361798;
        public static final int status_bar_notification_info_maxnum = 2131361801;

        private integer() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099755;
        public static final int compat_button_inset_vertical_material = 2131099756;
        public static final int compat_button_padding_horizontal_material = 2131099757;
        public static final int compat_button_padding_vertical_material = 2131099758;
        public static final int compat_control_corner_material = 2131099759;
        public static final int notification_action_icon_size = 2131099847;
        public static final int notification_action_text_size = 2131099848;
        public static final int notification_big_circle_margin = 2131099849;
        public static final int notification_content_margin_start = 2131099850;
        public static final int notification_large_icon_height = 2131099851;
        public static final int notification_large_icon_width = 2131099852;
        public static final int notification_main_column_padding_top = 2131099853;
        public static final int notification_media_narrow_margin = 2131099854;
        public static final int notification_right_icon_size = 2131099855;
        public static final int notification_right_side_padding_top = 2131099856;
        public static final int notification_small_icon_background_padding = 2131099857;
        public static final int notification_small_icon_size_as_large = 2131099858;
        public static final int notification_subtext_size = 2131099859;
        public static final int notification_top_pad = 2131099860;
        public static final int notification_top_pad_large_text = 2131099861;

        private dimen() {
        }
    }

    public static final class attr {
        public static final int buttonSize = 2130903115;
        public static final int circleCrop = 2130903129;
        public static final int colorScheme = 2130903144;
        public static final int font = 2130903209;
        public static final int fontProviderAuthority = 2130903211;
        public static final int fontProviderCerts = 2130903212;
        public static final int fontProviderFetchStrategy = 2130903213;
        public static final int fontProviderFetchTimeout = 2130903214;
        public static final int fontProviderPackage = 2130903215;
        public static final int fontProviderQuery = 2130903216;
        public static final int fontStyle = 2130903217;
        public static final int fontWeight = 2130903219;
        public static final int imageAspectRatio = 2130903232;
        public static final int imageAspectRatioAdjust = 2130903233;
        public static final int scopeUris = 2130903305;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] FontFamily = {2130903211, 2130903212, 2130903213, 2130903214, 2130903215, 2130903216};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903209,
                2130903217, 2130903218, 2130903219, 2130903396};
        public static final int[] LoadingImageView = {2130903129, 2130903232, 2130903233};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = {2130903115, 2130903144, 2130903305};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;

        private styleable() {
        }
    }
}
