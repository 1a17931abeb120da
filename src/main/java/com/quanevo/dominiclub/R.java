package com.quanevo.dominiclub;

public final class R {

    public static final class array {
        public static int com_google_android_gms_fonts_certs = 2130903046;
        public static int com_google_android_gms_fonts_certs_dev = 2130903047;
        public static int com_google_android_gms_fonts_certs_prod = 2130903048;
        public static int preloaded_fonts = 2130903052;

        private array() {
        }
    }

    public static final class bool {
        public static int sign_in_email_enabled = 2131034118;
        public static int sign_in_facebook_enabled = 2131034119;
        public static int sign_in_google_enabled = 2131034120;
        public static int the_service_is_down_for_maintance = 2131034121;

        private bool() {
        }
    }

    public static final class color {
        public static int black = 2131099716;
        public static int main_activity_tv = 2131100307;
        public static int main_activity_tv_gold = 2131100308;
        public static int turquoise = 2131101332;
        public static int white = 2131101333;

        private color() {
        }
    }

    public static final class dimen {
        public static int close_btn_size = 2131165328;
        public static int feature_icon_neg_marigin = 2131165493;
        public static int feature_icon_size = 2131165494;
        public static int feature_text_size = 2131165495;
        public static int global_layout_scale = 2131165496;
        public static int login_btn_height = 2131165513;
        public static int login_btn_icon_margin = 2131165514;
        public static int login_btn_margin_top = 2131165515;
        public static int login_btn_max_text_size = 2131165516;
        public static int login_btn_min_text_size = 2131165517;
        public static int login_btn_padding = 2131165518;
        public static int login_btn_service_icon_size = 2131165519;
        public static int login_btn_text_step_granularity = 2131165520;
        public static int login_btn_weight = 2131165521;
        public static int login_btn_width = 2131165522;
        public static int text_view_weight = 2131166401;
        public static int top_layout_scale = 2131166415;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int activity_background = 2131230853;
        public static int close_btn = 2131231006;
        public static int connect_now_rect = 2131231049;
        public static int connect_now_rect_light = 2131231050;
        public static int dominiclub_back = 2131231070;
        public static int dominiclub_back_light = 2131231071;
        public static int feature_get_free_coins = 2131231076;
        public static int feature_invite_friends = 2131231077;
        public static int feature_save_your_progress = 2131231078;
        public static int feature_use_your_gems = 2131231079;
        public static int ic_activity_background = 2131231084;
        public static int ic_btn_email_login = 2131231087;
        public static int ic_btn_fb_login = 2131231088;
        public static int ic_btn_google_login = 2131231089;
        public static int ic_btn_invite = 2131231090;
        public static int ic_btn_login = 2131231091;
        public static int ic_coins_invite = 2131231100;
        public static int ic_default_btn = 2131231101;
        public static int ic_domini_logo = 2131231102;
        public static int ic_help_btn = 2131231104;
        public static int ic_icon_coins = 2131231105;
        public static int ic_icon_coins_and_crystals = 2131231106;
        public static int ic_icon_invite = 2131231107;
        public static int ic_icon_on_any_device = 2131231108;
        public static int ic_launcher_background = 2131231110;
        public static int ic_launcher_foreground = 2131231111;
        public static int ic_layout_bg = 2131231112;
        public static int ic_logo_fb = 2131231113;
        public static int ic_logo_google = 2131231114;
        public static int ic_logo_mail = 2131231115;
        public static int ic_ok = 2131231124;
        public static int ic_reg_window = 2131231134;
        public static int ic_sign_in_btn = 2131231137;
        public static int ic_text_input = 2131231138;
        public static int layout_bg = 2131231154;

        private drawable() {
        }
    }

    public static final class font {
        public static int open_sans_bold = 2131296270;
        public static int open_sans_extra_bold = 2131296271;
        public static int open_sans_semi_bold = 2131296272;
        public static int roboto_black = 2131296275;
        public static int roboto_bold = 2131296276;
        public static int roboto_medium = 2131296280;
        public static int roboto_mono_bold = 2131296282;

        private font() {
        }
    }

    public static final class id {
        public static int background = 2131361986;
        public static int center_block = 2131362036;
        public static int closeBtn = 2131362057;
        public static int closeEmailBtn = 2131362058;
        public static int connections_subtitle = 2131362079;
        public static int connections_title = 2131362080;
        public static int connections_title_block = 2131362081;
        public static int debugField = 2131362108;
        public static int emailLogo = 2131362185;
        public static int emailMainLayout = 2131362186;
        public static int email_title = 2131362188;
        public static int facebookLogo = 2131362211;
        public static int feature1 = 2131362215;
        public static int feature2 = 2131362216;
        public static int feature3 = 2131362217;
        public static int features_block = 2131362218;
        public static int googleLogo = 2131362255;
        public static int item_img = 2131362318;
        public static int loginBtn = 2131362362;
        public static int loginBtnWithEmail = 2131362363;
        public static int loginWithFacebookContainer = 2131362364;
        public static int loginWithGoogleContainer = 2131362365;
        public static int logoutDebug = 2131362368;
        public static int okBtn = 2131362653;
        public static int pos1TV = 2131362718;
        public static int pos2TV = 2131362719;
        public static int pos3TV = 2131362720;
        public static int privacyPoliciyLayout = 2131362727;
        public static int privacyPoliciyTV = 2131362728;
        public static int progressBar = 2131362734;
        public static int receiveMsgCheckBox = 2131362754;
        public static int statusMessage = 2131363385;
        public static int textEmail = 2131363417;
        public static int textPassword = 2131363419;
        public static int textUserInfo = 2131363424;
        public static int yourIdTV = 2131363524;

        private id() {
        }
    }

    public static final class integer {
        public static int time_between_checks_ms = 2131427415;

        private integer() {
        }
    }

    public static final class layout {
        public static int auth_with_email = 2131558456;
        public static int dominiclub_activity_main = 2131558503;
        public static int no_internet_connection_activity = 2131558653;

        private layout() {
        }
    }

    public static final class raw {
        public static int google_services = 2131886089;

        private raw() {
        }
    }

    public static final class string {
        public static int check_email = 2131952108;
        public static int check_password = 2131952109;
        public static int congrats_on_registration = 2131952154;
        public static int connections_subtitle_text = 2131952155;
        public static int dynamic_links_url_prefix = 2131952197;
        public static int email_sign_in_failed = 2131952198;
        public static int email_subtitle = 2131952199;
        public static int facebook_login_canceled = 2131952217;
        public static int facebook_login_error = 2131952218;
        public static int facebook_sign_in_failed = 2131952219;
        public static int feature_don_t_lose_your_progress = 2131952225;
        public static int feature_get_free_coins = 2131952226;
        public static int feature_invite_friends_and_get_rewards = 2131952227;
        public static int feature_use_your_res = 2131952228;
        public static int google_sign_in_failed = 2131952236;
        public static int login_create_account = 2131952457;
        public static int login_via_email = 2131952458;
        public static int login_via_email_title = 2131952459;
        public static int login_with_facebook = 2131952460;
        public static int login_with_google = 2131952461;
        public static int password_subtitle = 2131952657;
        public static int privacy_policy = 2131952672;
        public static int read_our = 2131952684;
        public static int receive_msg_checkbox_text = 2131952685;
        public static int token_available_on_any_device = 2131952734;
        public static int token_build = 2131952735;
        public static int token_close_window = 2131952736;
        public static int token_connect_and_enjoy = 2131952737;
        public static int token_dominiclub = 2131952738;
        public static int token_dominiclub_connections = 2131952739;
        public static int token_email_question = 2131952740;
        public static int token_friend_get_coins = 2131952741;
        public static int token_get_coins_for_registration = 2131952742;
        public static int token_get_friend_for_game = 2131952743;
        public static int token_invite_friend = 2131952744;
        public static int token_invite_friend_error = 2131952745;
        public static int token_invite_friend_msg = 2131952746;
        public static int token_invite_info = 2131952747;
        public static int token_library_version = 2131952748;
        public static int token_login = 2131952749;
        public static int token_logout = 2131952750;
        public static int token_more_friend_more_coins = 2131952751;
        public static int token_more_friend_more_fun = 2131952752;
        public static int token_no_connection = 2131952753;
        public static int token_no_email_client = 2131952754;
        public static int token_privacy_url = 2131952755;
        public static int token_support = 2131952757;
        public static int token_support_email = 2131952758;
        public static int token_support_subject = 2131952759;
        public static int token_total_coins = 2131952760;
        public static int token_use_coins_and_crystals = 2131952761;
        public static int token_your_id = 2131952762;

        private string() {
        }
    }

    private R() {
    }
}
