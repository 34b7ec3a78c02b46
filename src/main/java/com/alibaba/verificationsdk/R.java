package com.alibaba.verificationsdk;

public final class R {
  private R() {}

  public static final class attr {
    /**
     * @attr name com.alibaba.verificationsdk:ali_vsdk_loading_type
     */
    public static final int ali_vsdk_loading_type = 0x7f040029;

    private attr() {}
  }

  public static final class drawable {
    public static final int ali_vsdk_back = 0x7f080094;
    public static final int ali_vsdk_background = 0x7f080095;
    public static final int ali_vsdk_ball = 0x7f080096;
    public static final int ali_vsdk_ball_pressed = 0x7f080097;
    public static final int ali_vsdk_button = 0x7f080098;
    public static final int ali_vsdk_button_icon_dengdai = 0x7f080099;
    public static final int ali_vsdk_frame = 0x7f08009a;
    public static final int ali_vsdk_frame1 = 0x7f08009b;
    public static final int ali_vsdk_ic_back = 0x7f08009c;
    public static final int ali_vsdk_ic_back_selected = 0x7f08009d;
    public static final int ali_vsdk_lock_default = 0x7f08009e;
    public static final int ali_vsdk_lock_success = 0x7f08009f;
    public static final int ali_vsdk_logo = 0x7f0800a0;
    public static final int ali_vsdk_rect_blue = 0x7f0800a1;
    public static final int ali_vsdk_rect_gray = 0x7f0800a2;
    public static final int ali_vsdk_shadu_icon_dengdai = 0x7f0800a3;
    public static final int ali_vsdk_shadu_icon_dengdai_center = 0x7f0800a4;

    private drawable() {}
  }

  public static final class id {
    public static final int btn_call = 0x7f09005a;
    public static final int btn_submit = 0x7f090062;
    public static final int cancel = 0x7f090067;
    public static final int check_login_loading = 0x7f090079;
    public static final int code = 0x7f090081;
    public static final int code_et = 0x7f090082;
    public static final int code_layout = 0x7f090083;
    public static final int content = 0x7f090092;
    public static final int left_top_image = 0x7f09010a;
    public static final int left_top_layout = 0x7f09010b;
    public static final int left_top_text = 0x7f09010c;
    public static final int logo = 0x7f090121;
    public static final int message = 0x7f090128;
    public static final int number = 0x7f09013a;
    public static final int number_et = 0x7f09013c;
    public static final int number_layout = 0x7f09013d;
    public static final int ok = 0x7f09013f;
    public static final int root = 0x7f090171;
    public static final int submit = 0x7f0901ba;
    public static final int submit_loading = 0x7f0901be;
    public static final int submit_tx = 0x7f0901bf;
    public static final int subtitle = 0x7f0901c0;
    public static final int tips = 0x7f0901de;
    public static final int tips_sub = 0x7f0901df;
    public static final int title = 0x7f0901e0;
    public static final int title_layout = 0x7f0901e2;
    public static final int title_text = 0x7f0901e4;
    public static final int verify_send_code = 0x7f090242;

    private id() {}
  }

  public static final class layout {
    public static final int ali_vsdk_activity_verify = 0x7f0c003e;
    public static final int ali_vsdk_activity_verify_call = 0x7f0c003f;
    public static final int ali_vsdk_activity_verify_nocaptcha = 0x7f0c0040;
    public static final int ali_vsdk_activity_verify_sms = 0x7f0c0041;
    public static final int ali_vsdk_call_tips = 0x7f0c0042;

    private layout() {}
  }

  public static final class raw {
    public static final int keep = 0x7f100001;

    private raw() {}
  }

  public static final class string {
    public static final int ali_vsdk_network_error = 0x7f110054;
    public static final int ali_vsdk_refresh = 0x7f110055;
    public static final int ali_vsdk_tips = 0x7f110056;
    public static final int ali_vsdk_tips_finish = 0x7f110057;
    public static final int ali_vsdk_tips_sub = 0x7f110058;
    public static final int ali_vsdk_titlebar_back = 0x7f110059;
    public static final int ali_vsdk_titlebar_name = 0x7f11005a;
    public static final int ali_vsdk_verify_call_calling = 0x7f11005b;
    public static final int ali_vsdk_verify_call_dialog_cancel = 0x7f11005c;
    public static final int ali_vsdk_verify_call_dialog_ok = 0x7f11005d;
    public static final int ali_vsdk_verify_call_goto_tips = 0x7f11005e;
    public static final int ali_vsdk_verify_call_recall = 0x7f11005f;
    public static final int ali_vsdk_verify_call_title = 0x7f110060;
    public static final int ali_vsdk_verify_code = 0x7f110061;
    public static final int ali_vsdk_verify_error = 0x7f110062;
    public static final int ali_vsdk_verify_error_call = 0x7f110063;
    public static final int ali_vsdk_verify_in_progress = 0x7f110064;
    public static final int ali_vsdk_verify_no_code = 0x7f110065;
    public static final int ali_vsdk_verify_number = 0x7f110066;
    public static final int ali_vsdk_verify_sms_send_code = 0x7f110067;
    public static final int ali_vsdk_verify_sms_subtitle = 0x7f110068;
    public static final int ali_vsdk_verify_sms_timeout = 0x7f110069;
    public static final int ali_vsdk_verify_sms_title = 0x7f11006a;
    public static final int ali_vsdk_verify_sms_use_call = 0x7f11006b;
    public static final int ali_vsdk_verify_submit = 0x7f11006c;

    private string() {}
  }

  public static final class styleable {
    /**  Attributes that can be used with a ALiLoaddingView.
     * @see #ALiLoaddingView_ali_vsdk_loading_type
     */
    public static final int[] ALiLoaddingView = {
      0x7f040029
    };
    /**
     * <p>This symbol is the offset where the {@link com.alibaba.verificationsdk.R.attr#ali_vsdk_loading_type}
     * attribute's value can be found in the {@link #ALiLoaddingView} array.
     *
     * @attr name com.alibaba.verificationsdk:ali_vsdk_loading_type
     */
    public static final int ALiLoaddingView_ali_vsdk_loading_type = 0;

    private styleable() {}
  }
}
