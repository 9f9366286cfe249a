package com.obnolia.imagepicker;

public final class R {

    public static final class id {
        public static final int back = 2131230785;
        public static final int base_center_title = 2131230787;
        public static final int base_left_iv = 2131230788;
        public static final int base_right_btn = 2131230789;
        public static final int base_title_layout = 2131230790;
        public static final int bottom_bar = 2131230797;
        public static final int cancel = 2131230863;
        public static final int check_status = 2131230876;
        public static final int confirm = 2131230896;
        public static final int content = 2131230898;
        public static final int delete = 2131230919;
        public static final int dir_name = 2131230924;
        public static final int dir_picture = 2131230925;
        public static final int empty = 2131230959;
        public static final int folder_list = 2131230984;
        public static final int gridview = 2131230990;
        public static final int image = 2131231015;
        public static final int loading_progress = 2131231125;
        public static final int max_count = 2131231139;
        public static final int pic_selected_hl = 2131231246;
        public static final int pick_result = 2131231247;
        public static final int picture = 2131231249;
        public static final int preview = 2131231267;
        public static final int progressbar = 2131231287;
        public static final int start_image_picker = 2131231439;
        public static final int title = 2131231498;
        public static final int top_bar = 2131231508;
        public static final int touchImageView = 2131231511;
        public static final int viewpager = 2131231655;

        private id() {
        }
    }

    public static final class drawable {
        public static final int btn_bg_bule = 2131165414;
        public static final int btn_bg_gray = 2131165416;
        public static final int btn_bg_light_bule = 2131165417;
        public static final int choose_multi_picture_normal = 2131165518;
        public static final int choose_multi_picture_selected = 2131165519;
        public static final int default_image = 2131165577;
        public static final int ic_launcher = 2131165621;
        public static final int image_delete = 2131165642;
        public static final int image_picker_bg_confirm_btn = 2131165643;
        public static final int image_picker_checkbox_btn = 2131165644;
        public static final int list_return_btn = 2131165657;
        public static final int next_img = 2131165717;
        public static final int pic_load_fail = 2131165739;
        public static final int pic_loading = 2131165740;
        public static final int splitline = 2131165842;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int activity_image_picker = 2131361837;
        public static final int activity_image_viewer = 2131361838;
        public static final int activity_test = 2131361884;
        public static final int image_picker_bottom_picked_item = 2131361950;
        public static final int image_picker_folder_item = 2131361951;
        public static final int image_picker_folder_listview_fragment = 2131361952;
        public static final int image_picker_gridview_fragment = 2131361953;
        public static final int image_picker_gridview_item = 2131361954;
        public static final int image_picker_viewpager_fragment = 2131361955;
        public static final int image_picker_viewpager_item = 2131361956;
        public static final int image_viewer_viewpage_item = 2131361957;

        private layout() {
        }
    }

    public static final class string {
        public static final int back = 2131492951;
        public static final int cancel = 2131493028;
        public static final int choose_album = 2131493045;
        public static final int done = 2131493099;
        public static final int edit = 2131493103;
        public static final int image_loading_wait = 2131493149;
        public static final int image_saved_toast = 2131493150;
        public static final int lastest_image = 2131493202;
        public static final int my_phptos = 2131493267;
        public static final int no_sd_card_please_insert_sd_card = 2131493295;
        public static final int picture_count_reach_limit = 2131493330;
        public static final int picture_folder_is_empty = 2131493331;
        public static final int preview = 2131493341;
        public static final int save = 2131493370;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131558401;
        public static final int AppTheme = 2131558402;

        private style() {
        }
    }

    public static final class color {
        public static final int black = 2131034134;
        public static final int btn_confirm_text_color_gray_white_s = 2131034151;
        public static final int btn_preview_text_color_gray_bule_s = 2131034153;
        public static final int divider_color = 2131034232;
        public static final int s_bg_color = 2131034273;
        public static final int title_color = 2131034308;
        public static final int transparent = 2131034311;
        public static final int transparent_half = 2131034313;
        public static final int v1_7_blue_hover = 2131034325;
        public static final int v1_7_blue_nor = 2131034326;
        public static final int v1_7_white_nor = 2131034327;
        public static final int white = 2131034328;

        private color() {
        }
    }

    private R() {
    }
}
