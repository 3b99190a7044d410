package com.example.screen;

public final class R {

    public static final class array {
        public static final int user_properties = 2130837509;
    }

    public static final class attr {
        public static final int activitycolor = 2130903074;
        public static final int defaultcolor = 2130903148;
    }

    public static final class color {
        public static final int colorAccent = 2131034151;
        public static final int colorPrimary = 2131034152;
        public static final int colorPrimaryDark = 2131034153;
        public static final int reveal_color = 2131034249;
        public static final int screenhot_black = 2131034258;
        public static final int screenhot_blue = 2131034259;
        public static final int screenhot_btn_gray = 2131034260;
        public static final int screenhot_btn_white = 2131034261;
        public static final int screenhot_gary = 2131034262;
        public static final int screenhot_selected = 2131034263;
        public static final int screenhot_white = 2131034264;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099720;
        public static final int activity_vertical_margin = 2131099721;
    }

    public static final class drawable {
        public static final int common_bkg = 2131165297;
        public static final int ic_launcher = 2131165364;
        public static final int screenhot = 2131165421;
        public static final int screenhot_back = 2131165422;
        public static final int screenhot_back_btn = 2131165423;
        public static final int screenhot_cancel = 2131165424;
        public static final int screenhot_checkbox_iphone = 2131165425;
        public static final int screenhot_checkbox_off = 2131165426;
        public static final int screenhot_checkbox_on = 2131165427;
        public static final int screenhot_circular = 2131165428;
        public static final int screenhot_circular_btn = 2131165429;
        public static final int screenhot_circular_button_blue_fill = 2131165430;
        public static final int screenhot_circular_button_white_fill = 2131165431;
        public static final int screenhot_close_edit_text = 2131165432;
        public static final int screenhot_close_gray = 2131165433;
        public static final int screenhot_dashed_line_border = 2131165434;
        public static final int screenhot_double_jiantou = 2131165435;
        public static final int screenhot_edit_text_yes = 2131165436;
        public static final int screenhot_floatwindow_scrshot = 2131165437;
        public static final int screenhot_gradient_break = 2131165438;
        public static final int screenhot_hw_folder = 2131165439;
        public static final int screenhot_lett_text = 2131165440;
        public static final int screenhot_lett_text_selected = 2131165441;
        public static final int screenhot_main_title = 2131165442;
        public static final int screenhot_more = 2131165443;
        public static final int screenhot_no_border = 2131165444;
        public static final int screenhot_ok = 2131165445;
        public static final int screenhot_pencil = 2131165446;
        public static final int screenhot_pencil_selected = 2131165447;
        public static final int screenhot_save = 2131165448;
        public static final int screenhot_shape_blue = 2131165449;
        public static final int screenhot_shape_button = 2131165450;
        public static final int screenhot_shape_top = 2131165451;
        public static final int screenhot_shape_white = 2131165452;
        public static final int screenhot_slider = 2131165453;
        public static final int screenhot_square = 2131165454;
        public static final int screenhot_square_selected = 2131165455;
        public static final int screenhot_top_btn_bg = 2131165456;
        public static final int screenhot_triangle = 2131165457;
        public static final int screenhot_wback_btn = 2131165458;
        public static final int screenhot_white_back_btn = 2131165459;
        public static final int screenhot_white_more = 2131165460;
        public static final int screenhot_x_close = 2131165461;
    }

    public static final class id {
        public static final int action_settings = 2131230749;
        public static final int alpha = 2131230763;
        public static final int alpha_list = 2131230764;
        public static final int back = 2131230774;
        public static final int back_btn = 2131230777;
        public static final int back_text = 2131230778;
        public static final int be_edit_pic = 2131230782;
        public static final int bg = 2131230784;
        public static final int bottom = 2131230788;
        public static final int bottom_layout = 2131230789;
        public static final int buttonLayout = 2131230808;
        public static final int cancel = 2131230810;
        public static final int cancel_dialog = 2131230812;
        public static final int color_tv = 2131230840;
        public static final int content = 2131230842;
        public static final int delete_pic_layout = 2131230876;
        public static final int dialog = 2131230885;
        public static final int dialogCancel = 2131230886;
        public static final int dialogDetermine = 2131230887;
        public static final int dialogText = 2131230888;
        public static final int down_cap = 2131230891;
        public static final int draw_iv = 2131230892;
        public static final int draw_tv = 2131230893;
        public static final int edit_add_stroke_alpha = 2131230905;
        public static final int edit_add_stroke_stroke = 2131230906;
        public static final int edit_color = 2131230907;
        public static final int edit_color_select_button = 2131230908;
        public static final int edit_custon_color = 2131230909;
        public static final int edit_graphical = 2131230910;
        public static final int edit_graphical_select_button = 2131230911;
        public static final int edit_layout = 2131230912;
        public static final int edit_listView = 2131230913;
        public static final int edit_pic = 2131230914;
        public static final int edit_stroke = 2131230916;
        public static final int edit_text_close_button = 2131230917;
        public static final int edit_text_text = 2131230918;
        public static final int edit_text_yes_button = 2131230919;
        public static final int fileName = 2131230935;
        public static final int filersListView = 2131230936;
        public static final int floatLayout = 2131230948;
        public static final int floatframe = 2131230950;
        public static final int give_up = 2131230960;
        public static final int icon = 2131230996;
        public static final int img = 2131231006;
        public static final int layout = 2131231027;
        public static final int line = 2131231034;
        public static final int more_btn = 2131231089;
        public static final int more_mask = 2131231093;
        public static final int msg = 2131231094;
        public static final int net_btn = 2131231100;
        public static final int new_edit_words = 2131231105;
        public static final int now_fragment = 2131231118;
        public static final int ok = 2131231119;
        public static final int pic_save_mask = 2131231133;
        public static final int pic_select_gallery = 2131231134;
        public static final int pic_select_mask = 2131231135;
        public static final int picturePath = 2131231137;
        public static final int picture_layout = 2131231138;
        public static final int pos_btn = 2131231146;
        public static final int propressBar = 2131231162;
        public static final int save = 2131231195;
        public static final int screenshots = 2131231199;
        public static final int server_check_box = 2131231226;
        public static final int serverip = 2131231228;
        public static final int shape_iv = 2131231233;
        public static final int shape_tv = 2131231234;
        public static final int share = 2131231235;
        public static final int show_view = 2131231240;
        public static final int start_ftp_server = 2131231256;
        public static final int start_server_btn = 2131231257;
        public static final int stoke_list = 2131231259;
        public static final int stroke = 2131231265;
        public static final int text_iv = 2131231316;
        public static final int text_tv = 2131231317;
        public static final int title = 2131231327;
        public static final int title_tv = 2131231333;
        public static final int top_memu = 2131231339;
        public static final int triangle = 2131231342;
        public static final int up_cap = 2131231354;
        public static final int word = 2131231393;
    }

    public static final class layout {
        public static final int activity_test = 2131361823;
        public static final int screenhot_activity_main = 2131361930;
        public static final int screenhot_cancel_dialog = 2131361931;
        public static final int screenhot_edit_add_graphical_item = 2131361932;
        public static final int screenhot_edit_add_stroke_item = 2131361933;
        public static final int screenhot_edit_add_text_item = 2131361934;
        public static final int screenhot_edit_alpha_item = 2131361935;
        public static final int screenhot_edit_pic_frament = 2131361936;
        public static final int screenhot_edit_select_color_item = 2131361937;
        public static final int screenhot_edit_stroke_item = 2131361938;
        public static final int screenhot_edit_top_menu_opt = 2131361939;
        public static final int screenhot_edit_top_menu_save = 2131361940;
        public static final int screenhot_float_window = 2131361941;
        public static final int screenhot_float_window_button = 2131361942;
        public static final int screenhot_float_window_cut = 2131361943;
        public static final int screenhot_more_opt = 2131361944;
        public static final int screenhot_mydialog = 2131361945;
        public static final int screenhot_notification = 2131361946;
        public static final int screenhot_picture_path_frament = 2131361947;
        public static final int screenhot_picture_path_item = 2131361948;
        public static final int screenhot_select_pic_frament = 2131361949;
        public static final int screenhot_select_pic_frament_item = 2131361950;
        public static final int screenhot_setting_activity = 2131361951;
        public static final int screenhot_setting_frament = 2131361952;
        public static final int screenhot_settion_title = 2131361953;
        public static final int screenhot_stroke_frament = 2131361954;
        public static final int screenhot_written_wrods = 2131361955;
    }

    public static final class menu {
        public static final int screenhot_main = 2131427330;
    }

    public static final class string {
        public static final int app_name = 2131623970;
        public static final int screenhot_StartFtpServer = 2131624226;
        public static final int screenhot_action_settings = 2131624227;
        public static final int screenhot_alertPrompt = 2131624228;
        public static final int screenhot_alpha_percent = 2131624229;
        public static final int screenhot_app_name = 2131624230;
        public static final int screenhot_back = 2131624231;
        public static final int screenhot_cancel = 2131624232;
        public static final int screenhot_cancel_dialog_msg = 2131624233;
        public static final int screenhot_cancel_dialog_net_btn = 2131624234;
        public static final int screenhot_cancel_dialog_pos_btn = 2131624235;
        public static final int screenhot_close_software = 2131624236;
        public static final int screenhot_color = 2131624237;
        public static final int screenhot_deletePic = 2131624238;
        public static final int screenhot_delete_pic_after_upload = 2131624239;
        public static final int screenhot_determine = 2131624240;
        public static final int screenhot_dialog_btn = 2131624241;
        public static final int screenhot_dialog_title = 2131624242;
        public static final int screenhot_edit_pic = 2131624243;
        public static final int screenhot_edit_title = 2131624244;
        public static final int screenhot_finished_hot = 2131624245;
        public static final int screenhot_giveup = 2131624246;
        public static final int screenhot_graph = 2131624247;
        public static final int screenhot_hello_world = 2131624248;
        public static final int screenhot_no_permission_tip = 2131624249;
        public static final int screenhot_no_root_tip = 2131624250;
        public static final int screenhot_picture_path = 2131624251;
        public static final int screenhot_return = 2131624252;
        public static final int screenhot_save = 2131624253;
        public static final int screenhot_server_btn = 2131624254;
        public static final int screenhot_server_msg = 2131624255;
        public static final int screenhot_service_ip = 2131624256;
        public static final int screenhot_share = 2131624257;
        public static final int screenhot_start_hot = 2131624258;
        public static final int screenhot_stroke = 2131624259;
        public static final int screenhot_stroke_alpha = 2131624260;
        public static final int screenhot_stroke_thickness = 2131624261;
        public static final int screenhot_synchronous_upload = 2131624262;
        public static final int screenhot_text = 2131624263;
        public static final int screenhot_text_hint = 2131624264;
        public static final int screenhot_upload_now = 2131624265;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131689477;
        public static final int AppTheme = 2131689478;
        public static final int DefaultPropressBar = 2131689631;
        public static final int Titleground = 2131689751;
        public static final int dialog = 2131689834;
        public static final int mystyle = 2131689863;
        public static final int screenhot_Dialog = 2131689864;
    }

    public static final class styleable {
        public static final int CustomProgressBar_activitycolor = 0;
        public static final int CustomProgressBar_defaultcolor = 1;
        public static final int[] CustomProgressBar = {R.attr.activitycolor, R.attr.defaultcolor};
    }
}
