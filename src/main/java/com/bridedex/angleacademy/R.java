package com.bridedex.angleacademy;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int ic_launcher_background=0x7f0600ae;

    public static int primary_dark=0x7f06037e;

    public static int white=0x7f060420;
  }

  public static final class drawable {
    private drawable() {}

    public static int fit=0x7f0800ff;

    public static int fullscreen=0x7f080100;

    public static int ic_back=0x7f080107;

    public static int ic_forward=0x7f080110;

    public static int ic_launcher_background=0x7f080112;

    public static int ic_notification=0x7f08011a;

    public static int ic_pause=0x7f08011b;

    public static int ic_play=0x7f08011c;

    public static int ic_rewind=0x7f08011d;

    public static int ic_volume=0x7f080120;

    public static int ic_volume_off=0x7f080121;

    public static int launch_screen=0x7f080122;

    public static int node_modules_reactnativephonenumberinput_node_modules_reactnativecountrypickermodal_lib_assets_images_close=0x7f0801aa;

    public static int node_modules_reactnativephonenumberinput_node_modules_reactnativecountrypickermodal_lib_assets_images_closeios=0x7f0801ab;

    public static int node_modules_reactnativeratings_dist_images_airbnbstar=0x7f0801ac;

    public static int node_modules_reactnativeratings_dist_images_airbnbstarselected=0x7f0801ad;

    public static int node_modules_reactnativeratings_dist_images_bell=0x7f0801ae;

    public static int node_modules_reactnativeratings_dist_images_heart=0x7f0801af;

    public static int node_modules_reactnativeratings_dist_images_rocket=0x7f0801b0;

    public static int node_modules_reactnativeratings_dist_images_star=0x7f0801b1;

    public static int node_modules_reactnativewheelcolorpicker_assets_graphics_ui_blackgradient=0x7f0801b2;

    public static int node_modules_reactnativewheelcolorpicker_assets_graphics_ui_blackgradientrotated=0x7f0801b3;

    public static int node_modules_reactnativewheelcolorpicker_assets_graphics_ui_colorwheel=0x7f0801b4;

    public static int node_modules_reactnavigation_drawer_src_views_assets_toggledrawericon=0x7f0801b5;

    public static int node_modules_reactnavigation_elements_src_assets_backicon=0x7f0801b6;

    public static int node_modules_reactnavigation_elements_src_assets_backiconmask=0x7f0801b7;

    public static int src_images_img_addphoneemail=0x7f0801d3;

    public static int src_images_img_aimericon=0x7f0801d4;

    public static int src_images_img_angleicon=0x7f0801d5;

    public static int src_images_img_arabicuniicon=0x7f0801d6;

    public static int src_images_img_astutelogo=0x7f0801d7;

    public static int src_images_img_audio_file=0x7f0801d8;

    public static int src_images_img_audio_thumb=0x7f0801d9;

    public static int src_images_img_azharschoolicon=0x7f0801da;

    public static int src_images_img_cambridgeicon=0x7f0801db;

    public static int src_images_img_coursebrochure=0x7f0801dc;

    public static int src_images_img_courseintrovideo=0x7f0801dd;

    public static int src_images_img_coursesyllabus=0x7f0801de;

    public static int src_images_img_cynnoxicon=0x7f0801df;

    public static int src_images_img_deemlogo=0x7f0801e0;

    public static int src_images_img_department=0x7f0801e1;

    public static int src_images_img_departmentwhiteicon=0x7f0801e2;

    public static int src_images_img_doc_file=0x7f0801e3;

    public static int src_images_img_eagleicon=0x7f0801e4;

    public static int src_images_img_exported_questionaire=0x7f0801e5;

    public static int src_images_img_file=0x7f0801e6;

    public static int src_images_img_gif_file=0x7f0801e7;

    public static int src_images_img_greathandeducationicon=0x7f0801e8;

    public static int src_images_img_grpdefault=0x7f0801e9;

    public static int src_images_img_icobicon=0x7f0801ea;

    public static int src_images_img_icon=0x7f0801eb;

    public static int src_images_img_invalid_user_cover=0x7f0801ec;

    public static int src_images_img_jpeg_file=0x7f0801ed;

    public static int src_images_img_kayoolicon=0x7f0801ee;

    public static int src_images_img_lineacademyicon=0x7f0801ef;

    public static int src_images_img_logoyoutube=0x7f0801f0;

    public static int src_images_img_meemicon=0x7f0801f1;

    public static int src_images_img_no_internet=0x7f0801f2;

    public static int src_images_img_oneononeicon=0x7f0801f3;

    public static int src_images_img_onlineeduboostericon=0x7f0801f4;

    public static int src_images_img_orgdefault=0x7f0801f5;

    public static int src_images_img_orgicon=0x7f0801f6;

    public static int src_images_img_pdf_file=0x7f0801f7;

    public static int src_images_img_png_file=0x7f0801f8;

    public static int src_images_img_ppt_file=0x7f0801f9;

    public static int src_images_img_recordedcoursecoverdefault=0x7f0801fa;

    public static int src_images_img_sirajmathsworldicon=0x7f0801fb;

    public static int src_images_img_txt_file=0x7f0801fc;

    public static int src_images_img_userdefault=0x7f0801fd;

    public static int src_images_img_wisdomlinksicon=0x7f0801fe;

    public static int src_images_paymenticons_google_pay=0x7f0801ff;

    public static int src_images_paymenticons_paypal=0x7f080200;

    public static int src_images_paymenticons_paytm=0x7f080201;

    public static int src_images_paymenticons_phonepe=0x7f080202;

    public static int src_images_svg_circle=0x7f080203;

    public static int zoom=0x7f0802b6;
  }

  public static final class id {
    private id() {}

    public static int exo_ffwd=0x7f0a012d;

    public static int exo_play_pause=0x7f0a013b;

    public static int exo_rew=0x7f0a0143;

    public static int imageView=0x7f0a0197;

    public static int main=0x7f0a01c1;

    public static int playerView=0x7f0a0245;

    public static int progress_bar=0x7f0a0254;

    public static int scaling=0x7f0a027b;

    public static int toolbar=0x7f0a0305;

    public static int video_back=0x7f0a031f;

    public static int video_title=0x7f0a0321;

    public static int view_surface=0x7f0a0325;

    public static int volume_off=0x7f0a032f;

    public static int volume_on=0x7f0a0330;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port=0x7f0b0045;
  }

  public static final class layout {
    private layout() {}

    public static int activity_video_player=0x7f0d001c;

    public static int launch_screen=0x7f0d003f;

    public static int layout_custom_exo_player=0x7f0d0040;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=0x7f100000;

    public static int ic_launcher_foreground=0x7f100001;

    public static int ic_launcher_round=0x7f100002;
  }

  public static final class raw {
    private raw() {}

    public static int joined=0x7f120003;

    public static int left=0x7f120004;

    public static int message_received=0x7f120014;

    public static int message_sent=0x7f120015;

    public static int no_audio_signal=0x7f120016;

    public static int src_images_svg_classroom=0x7f120019;

    public static int src_images_svg_presenter_black=0x7f12001a;

    public static int src_images_svg_presenter_white=0x7f12001b;

    public static int src_images_svg_server_error=0x7f12001c;
  }

  public static final class string {
    private string() {}

    public static int app_name=0x7f13001d;

    public static int com_crashlytics_android_build_id=0x7f13004e;

    public static int default_notification_channel_id=0x7f130064;

    public static int default_web_client_id=0x7f130067;

    public static int enter_pip_mode=0x7f13006a;

    public static int fast_forward=0x7f1300c0;

    public static int fullscreen=0x7f1300c2;

    public static int gcm_defaultSenderId=0x7f1300c3;

    public static int go_back=0x7f1300c4;

    public static int google_api_key=0x7f1300c5;

    public static int google_app_id=0x7f1300c6;

    public static int google_crash_reporting_api_key=0x7f1300c7;

    public static int google_storage_bucket=0x7f1300c8;

    public static int ongoing_notification_title=0x7f130147;

    public static int play_or_pause=0x7f13014d;

    public static int project_id=0x7f13014f;

    public static int rewind_backward=0x7f130153;

    public static int scale_video=0x7f130155;

    public static int settings=0x7f13015c;

    public static int volume_off=0x7f130337;

    public static int volume_on=0x7f130338;
  }

  public static final class style {
    private style() {}

    public static int AppTheme=0x7f14000d;

    public static int VideoPlayerTheme=0x7f140362;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config=0x7f160007;
  }
}
