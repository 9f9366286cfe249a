package com.welvonor.publicutils;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int[] ProgressButton = {
                android.R.attr.background, android.R.attr.focusable,
                android.R.attr.clickable, R.attr.animating,
                R.attr.animationDelay, R.attr.animationSpeed,
                R.attr.animationStripWidth, R.attr.circleColor,
                R.attr.innerSize, R.attr.pinned,
                R.attr.pinnedDrawable, R.attr.progress,
                R.attr.progressButton_max, R.attr.progressColor,
                R.attr.shadowDrawable, R.attr.unpinnedDrawable};
        public static final int ProgressButton_android_background = 0;
        public static final int ProgressButton_android_focusable = 1;
        public static final int ProgressButton_android_clickable = 2;
        public static final int ProgressButton_animating = 3;
        public static final int ProgressButton_animationDelay = 4;
        public static final int ProgressButton_animationSpeed = 5;
        public static final int ProgressButton_animationStripWidth = 6;
        public static final int ProgressButton_circleColor = 7;
        public static final int ProgressButton_innerSize = 8;
        public static final int ProgressButton_pinned = 9;
        public static final int ProgressButton_pinnedDrawable = 10;
        public static final int ProgressButton_progress = 11;
        public static final int ProgressButton_progressButton_max = 12;
        public static final int ProgressButton_progressColor = 13;
        public static final int ProgressButton_shadowDrawable = 14;
        public static final int ProgressButton_unpinnedDrawable = 15;

        public static final int[] PullToRefresh = {
                R.attr.ptrAdapterViewBackground, R.attr.ptrAnimationStyle,
                R.attr.ptrDrawable, R.attr.ptrDrawableBottom,
                R.attr.ptrDrawableTop, R.attr.ptrHeaderBackground,
                R.attr.ptrHeaderSubTextColor, R.attr.ptrHeaderTextAppearance,
                R.attr.ptrHeaderTextColor, R.attr.ptrMode,
                R.attr.ptrOverScroll, R.attr.ptrShowIndicator,
                R.attr.ptrSubHeaderTextAppearance};
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        public static final int PullToRefresh_ptrAnimationStyle = 1;
        public static final int PullToRefresh_ptrDrawable = 2;
        public static final int PullToRefresh_ptrDrawableBottom = 3;
        public static final int PullToRefresh_ptrDrawableTop = 4;
        public static final int PullToRefresh_ptrHeaderBackground = 5;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 6;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 7;
        public static final int PullToRefresh_ptrHeaderTextColor = 8;
        public static final int PullToRefresh_ptrMode = 9;
        public static final int PullToRefresh_ptrOverScroll = 10;
        public static final int PullToRefresh_ptrShowIndicator = 11;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 12;

        public static final int[] RoundProgressBar = {
                R.attr.max, R.attr.roundColor,
                R.attr.roundProgressColor, R.attr.roundWidth,
                R.attr.style, R.attr.textColor,
                R.attr.textIsDisplayable, R.attr.textSize};
        public static final int RoundProgressBar_max = 0;
        public static final int RoundProgressBar_roundColor = 1;
        public static final int RoundProgressBar_roundProgressColor = 2;
        public static final int RoundProgressBar_roundWidth = 3;
        public static final int RoundProgressBar_style = 4;
        public static final int RoundProgressBar_textColor = 5;
        public static final int RoundProgressBar_textIsDisplayable = 6;
        public static final int RoundProgressBar_textSize = 7;

        private styleable() {
        }
    }

    public static final class string {
        public static final int loading = 0x7f0c0157;
        public static final int no_art_now = 0x7f0c01a3;
        public static final int distance_metre_one_to_thousand = 0x7f0c00e9;

        public static final int xlistview_header_hint_normal = 0x7f0c02a5;
        public static final int xlistview_header_hint_ready = 0x7f0c02a6;
        public static final int xlistview_header_hint_loading = 0x7f0c02a4;
        public static final int xlistview_footer_hint_normal = 0x7f0c02a2;
        public static final int xlistview_footer_hint_ready = 0x7f0c02a3;
        public static final int xlistview_header_last_time = 0x7f0c02a7;

        public static final int pull_to_refresh_pull_label = 0x7f0c01e4;
        public static final int pull_to_refresh_refreshing_label  = 0x7f0c01e5;
        public static final int pull_to_refresh_release_label  = 0x7f0c01e6;

        public static final int pull_to_refresh_from_bottom_pull_label  = 0x7f0c01e1;
        public static final int pull_to_refresh_from_bottom_release_label  = 0x7f0c01e3;
        public static final int pull_to_refresh_from_bottom_refreshing_label  = 0x7f0c01e2;

        private string() {
        }
    }

    public static final class style {
        public static final int ProgressButton = 0x7f0d0019;
        public static final int ProgressButton_Pin = 0x7f0d001a;
        public static final int ProgressButton_Pin_Compat = 0x7f0d001b;

        public static final int dialog = 0x7f0d0085;
        /**
         * Application theme.
         */
        public static final int AppTheme = 0x7f0d0002;

        /**
         * Base application theme.
         */
        public static final int AppBaseTheme = 0x7f0d0001;

        private style() {
        }
    }

    public static final class layout {
        public static final int footer = 0x7f0a008e;
        public static final int item_composer_header = 0x7f0a00a7;
        public static final int progress_view = 0x7f0a00d9;
        public static final int pull_to_refresh_header = 0x7f0a00da;
        public static final int xlistview_footer = 0x7f0a0101;
        public static final int xlistview_header = 0x7f0a0102;

        private layout() {
        }
    }

    public static final class id {
        public static final int et_search_group = 0x7f0800f6;
        public static final int xlistview_footer_hint_textview = 0x7f0803b9;
        public static final int xlistview_header_hint_textview = 0x7f0803bd;
        public static final int xlistview_header_time = 0x7f0803c0;
        public static final int ll_refresh_text = 0x7f08018b;
        public static final int text_search_group = 0x7f080304;

        public static final int search_clear = 0x7f080289;
        public static final int scrollview = 0x7f080288;
        public static final int xlistview_footer_content = 0x7f0803b8;
        public static final int xlistview_footer_progressbar = 0x7f0803ba;
        public static final int xlistview_header_content = 0x7f0803bc;
        public static final int xlistview_header_progressbar = 0x7f0803be;
        public static final int xlistview_header_arrow = 0x7f0803bb;
        public static final int xlistview_header_text = 0x7f0803bf;

        public static final int webview = 0x7f0803ac;
        public static final int header = 0x7f080115;
        public static final int gridview = 0x7f08010e;
        public static final int btn_search = 0x7f080060;
        public static final int rl_search_group = 0x7f080273;
        public static final int progress_message = 0x7f080233;
        public static final int progress_view = 0x7f080235;
        public static final int progress_view_progress = 0x7f080236;

        public static final int ico_search = 0x7f08011f;
        public static final int FILL = 0x7f080000;
        public static final int STROKE = 0x7f080003;
        public static final int pull_to_refresh_image = 0x7f08023b;
        public static final int pull_to_refresh_text = 0x7f08023e;
        public static final int pull_to_refresh_sub_text = 0x7f08023d;
        public static final int pull_to_refresh_progress = 0x7f08023c;

        public static final int refresh_frame = 0x7f080258;

        private id() {
        }
    }

    public static final class color {
        public static final int white_public = 0x7f0500d9;
        public static final int black = 0x7f050016;

        /** The default color of the progress circle */
        public static final int progress_default_circle_color = 0x7f05009d;
        /** The default progress color */
        public static final int progress_default_progress_color = 0x7f05009e;

        private color() {
        }
    }

    public static final class dimen {
        public static final int progress_inner_size = 0x7f060103;
        public static final int progress_inner_width_circle = 0x7f060104;
        public static final int pull_to_refresh_image_height = 0x7f060105;
        public static final int pull_to_refresh_image_right = 0x7f060106;
        public static final int pull_to_refresh_image_width = 0x7f060107;
        public static final int pull_to_refresh_sub_text_size = 0x7f060108;
        public static final int pull_to_refresh_text_size = 0x7f060109;
        public static final int header_footer_internal_padding = 0x7f0600ae;
        public static final int header_footer_left_right_padding = 0x7f0600af;
        public static final int header_footer_top_bottom_padding = 0x7f0600b0;
        public static final int indicator_corner_radius = 0x7f0600b9;
        public static final int indicator_internal_padding = 0x7f0600ba;
        public static final int indicator_right_padding = 0x7f0600bb;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int netload_01 = 0x7f070209;
        public static final int netload_02 = 0x7f07020a;
        public static final int netload_03 = 0x7f07020b;
        public static final int netload_04 = 0x7f07020c;
        public static final int netload_05 = 0x7f07020d;
        public static final int netload_06 = 0x7f07020e;
        public static final int netload_07 = 0x7f07020f;
        public static final int netload_08 = 0x7f070210;
        public static final int netload_09 = 0x7f070211;
        public static final int netload_10 = 0x7f070212;
        public static final int netload_11 = 0x7f070213;
        public static final int netload_12 = 0x7f070214;

        public static final int arrow_up = 0x7f07007a;
        public static final int arrow_down = 0x7f070073;
        public static final int bg_box = 0x7f07007f;
        public static final int bg_white_to_gray_selector = 0x7f07008c;
        public static final int progress_bg = 0x7f07023c;

        public static final int section_bg = 0x7f07025d;
        public static final int white = 0x7f0702c0;
        public static final int black = 0x7f07008d;
        public static final int round_1 = 0x7f07024c;
        public static final int round_2 = 0x7f070251;
        public static final int round_3 = 0x7f070252;
        public static final int round_4 = 0x7f070253;
        public static final int round_5 = 0x7f070254;
        public static final int round_6 = 0x7f070255;
        public static final int round_7 = 0x7f070256;
        public static final int round_8 = 0x7f070257;
        public static final int round_9 = 0x7f070258;
        public static final int round_10 = 0x7f07024d;
        public static final int round_11 = 0x7f07024e;
        public static final int round_12 = 0x7f07024f;
        public static final int round_13 = 0x7f070250;

        public static final int xlistview_arrow = 0x7f0702c8;

        public static final int default_ptr_flip_bottom = 0x7f07018a;
        public static final int default_ptr_flip_top = 0x7f07018b;

        public static final int pull_refresh_search_btn = 0x7f070241;

        public static final int pull_refresh_clear_text_btn = 0x7f070240;

        public static final int pull_to_refresh_library_corner_bg = 0x7f070243;
        public static final int pull_refresh_search_icon = 0x7f070242;
        public static final int indicator_bg_top = 0x7f0701cf;

        public static final int indicator_bg_bottom = 0x7f0701ce;

        public static final int pin_progress_pinned = 0x7f07022e;

        /** The drawable used for the shadow behind the pin */
        public static final int pin_progress_shadow = 0x7f07022f;

        public static final int pin_progress_unpinned = 0x7f070230;

        private drawable() {
        }
    }

    public static final class attr {
        public static final int animating = 0x7f03001a;
        public static final int animationDelay = 0x7f03001b;
        public static final int animationSpeed = 0x7f03001c;
        public static final int animationStripWidth = 0x7f03001d;
        public static final int circleColor = 0x7f030028;
        public static final int innerSize = 0x7f03004c;
        public static final int max = 0x7f03005b;
        public static final int pinned = 0x7f030064;
        public static final int pinnedDrawable = 0x7f030065;
        public static final int progress = 0x7f030068;
        public static final int progressButtonStyle = 0x7f03006b;
        public static final int progressButton_max = 0x7f03006c;
        public static final int progressColor = 0x7f03006d;
        public static final int ptrAdapterViewBackground = 0x7f03006e;
        public static final int ptrAnimationStyle = 0x7f03006f;
        public static final int ptrDrawable = 0x7f030070;
        public static final int ptrDrawableBottom = 0x7f030071;
        public static final int ptrDrawableTop = 0x7f030072;
        public static final int ptrHeaderBackground = 0x7f030073;
        public static final int ptrHeaderSubTextColor = 0x7f030074;
        public static final int ptrHeaderTextAppearance = 0x7f030075;
        public static final int ptrHeaderTextColor = 0x7f030076;
        public static final int ptrMode = 0x7f030077;
        public static final int ptrOverScroll = 0x7f030078;
        public static final int ptrShowIndicator = 0x7f030079;
        public static final int ptrSubHeaderTextAppearance = 0x7f03007a;
        public static final int roundColor = 0x7f03007f;
        public static final int roundProgressColor = 0x7f030080;
        public static final int roundWidth = 0x7f030081;
        public static final int shadowDrawable = 0x7f03008f;
        public static final int style = 0x7f030094;
        public static final int textColor = 0x7f03009d;
        public static final int textIsDisplayable = 0x7f0300a2;
        public static final int textSize = 0x7f0300a3;
        public static final int unpinnedDrawable = 0x7f0300b1;

        private attr() {
        }
    }

    public static final class anim {
        public static final int loading_animation = 0x7f0e0004;
        public static final int loadmore_animation = 0x7f0e0006;
        public static final int slide_in_from_bottom = 0x7f0e000d;
        public static final int slide_in_from_top = 0x7f0e000e;
        public static final int slide_out_to_bottom = 0x7f0e000f;
        public static final int slide_out_to_top = 0x7f0e0010;

        private anim() {
        }
    }
}
