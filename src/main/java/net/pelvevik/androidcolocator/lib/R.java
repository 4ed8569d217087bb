package net.pelvevik.androidcolocator.lib;

public final class R {
  public static final class attr {
    public static final int buttonSize = 0x7f01019c;

    public static final int circleCrop = 0x7f010158;

    public static final int colorScheme = 0x7f01019d;

    public static final int imageAspectRatio = 0x7f010157;

    public static final int imageAspectRatioAdjust = 0x7f010156;

    public static final int scopeUris = 0x7f01019e;
  };
  public static final class color {
    public static final int common_google_signin_btn_text_dark = 0x7f0e00b7;

    public static final int common_google_signin_btn_text_dark_default = 0x7f0e0001;

    public static final int common_google_signin_btn_text_dark_disabled = 0x7f0e0002;

    public static final int common_google_signin_btn_text_dark_focused = 0x7f0e0003;

    public static final int common_google_signin_btn_text_dark_pressed = 0x7f0e0004;

    public static final int common_google_signin_btn_text_light = 0x7f0e00b8;

    public static final int common_google_signin_btn_text_light_default = 0x7f0e0005;

    public static final int common_google_signin_btn_text_light_disabled = 0x7f0e0006;

    public static final int common_google_signin_btn_text_light_focused = 0x7f0e0007;

    public static final int common_google_signin_btn_text_light_pressed = 0x7f0e0008;

    public static final int common_google_signin_btn_tint = 0x7f0e00b9;
  };
  public static final class drawable {
    public static final int common_full_open_on_phone = 0x7f020092;

    public static final int common_google_signin_btn_icon_dark = 0x7f020093;

    public static final int common_google_signin_btn_icon_dark_focused = 0x7f020094;

    public static final int common_google_signin_btn_icon_dark_normal = 0x7f020095;

    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f020096;

    public static final int common_google_signin_btn_icon_disabled = 0x7f020097;

    public static final int common_google_signin_btn_icon_light = 0x7f020098;

    public static final int common_google_signin_btn_icon_light_focused = 0x7f020099;

    public static final int common_google_signin_btn_icon_light_normal = 0x7f02009a;

    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f02009b;

    public static final int common_google_signin_btn_text_dark = 0x7f02009c;

    public static final int common_google_signin_btn_text_dark_focused = 0x7f02009d;

    public static final int common_google_signin_btn_text_dark_normal = 0x7f02009e;

    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f02009f;

    public static final int common_google_signin_btn_text_disabled = 0x7f0200a0;

    public static final int common_google_signin_btn_text_light = 0x7f0200a1;

    public static final int common_google_signin_btn_text_light_focused = 0x7f0200a2;

    public static final int common_google_signin_btn_text_light_normal = 0x7f0200a3;

    public static final int common_google_signin_btn_text_light_normal_background = 0x7f0200a4;

    public static final int googleg_disabled_color_18 = 0x7f0200ac;

    public static final int googleg_standard_color_18 = 0x7f0200ad;
  };
  public static final class id {
    public static final int adjust_height = 0x7f10005f;
    public static final int adjust_width = 0x7f100060;
    public static final int auto = 0x7f10003b;
    public static final int dark = 0x7f10004d;
    public static final int icon_only = 0x7f100074;
    public static final int light = 0x7f10004e;
    public static final int none = 0x7f100025;
    public static final int standard = 0x7f100075;
    public static final int wide = 0x7f100076;
  };
  public static final class integer {
    public static final int google_play_services_version = 0x7f0d0007;
  };
  public static final class string {
    public static final int common_google_play_services_enable_button = 0x7f090038;

    public static final int common_google_play_services_enable_text = 0x7f090039;

    public static final int common_google_play_services_enable_title = 0x7f09003a;

    public static final int common_google_play_services_install_button = 0x7f09003b;

    public static final int common_google_play_services_install_text = 0x7f09003c;

    public static final int common_google_play_services_install_title = 0x7f09003d;

    public static final int common_google_play_services_notification_ticker = 0x7f09003e;

    public static final int common_google_play_services_unknown_issue = 0x7f09003f;

    public static final int common_google_play_services_unsupported_text = 0x7f090040;

    public static final int common_google_play_services_update_button = 0x7f090041;

    public static final int common_google_play_services_update_text = 0x7f090042;

    public static final int common_google_play_services_update_title = 0x7f090043;

    public static final int common_google_play_services_updating_text = 0x7f090044;

    public static final int common_google_play_services_wear_update_text = 0x7f090045;

    public static final int common_open_on_phone = 0x7f090046;

    public static final int common_signin_button_text = 0x7f090047;

    public static final int common_signin_button_text_long = 0x7f090048;
  };
  public static final class styleable {
    /** Offset of circleCrop in {@link #LoadingImageView}. */
    public static final int LoadingImageView_circleCrop = 2;
    /** Offset of imageAspectRatioAdjust in {@link #LoadingImageView}. */
    public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    /** Offset of imageAspectRatio in {@link #LoadingImageView}. */
    public static final int LoadingImageView_imageAspectRatio = 1;
    /** Offset of buttonSize in {@link #SignInButton}. */
    public static final int SignInButton_buttonSize = 0;
    /** Offset of colorScheme in {@link #SignInButton}. */
    public static final int SignInButton_colorScheme = 1;
    /** Offset of scopeUris in {@link #SignInButton}. */
    public static final int SignInButton_scopeUris = 2;
    /** Attributes that can be used with a LoadingImageView. */
    public static final int[] LoadingImageView = {
      0x7f010156, 0x7f010157, 0x7f010158
    };
    /** Attributes that can be used with a SignInButton. */
    public static final int[] SignInButton = {
      0x7f01019c, 0x7f01019d, 0x7f01019e
    };
  };
}
