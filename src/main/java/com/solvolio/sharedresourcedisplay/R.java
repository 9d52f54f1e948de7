package com.solvolio.sharedresourcedisplay;

public final class R {

    private R() {
    }

    public static final class anim {
        public static final int slide_in_left = 2130772006;
        public static final int slide_in_right = 2130772007;
        public static final int slide_out_left = 2130772010;
        public static final int slide_out_right = 2130772011;
        public static final int visual_cue_anim = 2130772014;

        private anim() {
        }
    }

    public static final class animator {
        private animator() {
        }
    }

    public static final class array {
        public static final int margins_large = 2130903042;
        public static final int margins_normal = 2130903043;
        public static final int margins_xlarge = 2130903044;

        private array() {
        }
    }

    public static final class attr {
        public static final int contextualActionBarIconCopy = 2130968926;
        public static final int contextualActionBarIconCut = 2130968927;
        public static final int contextualActionBarIconPaste = 2130968928;
        public static final int contextualActionBarIconSelectAll = 2130968929;
        public static final int editLogosRichTextInputFieldStyle = 2130969033;
        public static final int editLogosRichTextStyle = 2130969034;
        public static final int logosRichTextViewStyle = 2130969399;
        public static final int pageBackgroundColor = 2130969555;

        private attr() {
        }
    }

    public static final class bool {
        private bool() {
        }
    }

    public static final class color {
        public static final int highlight_color_primary = 2131099875;
        public static final int text_highlight_color = 2131100174;

        private color() {
        }
    }

    public static final class dimen {
        public static final int screen_side_margin = 2131165685;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int abc_list_divider_holo_dark = 2131230764;
        public static final int commonnormal_text_select_handle_left = 2131231030;
        public static final int commonnormal_text_select_handle_middle = 2131231031;
        public static final int commonnormal_text_select_handle_right = 2131231032;
        public static final int ic_app_notification_default = 2131231204;
        public static final int image_placeholder = 2131231613;
        public static final int visual_cue_ring = 2131231982;

        private drawable() {
        }
    }

    public static final class font {
        private font() {
        }
    }

    public static final class id {
        public static final int action_popup_arrow_down = 2131361874;
        public static final int action_popup_arrow_up = 2131361875;
        public static final int action_popup_item = 2131361876;
        public static final int action_popup_tracks = 2131361878;
        public static final int footer_layout = 2131362348;
        public static final int navigation_option_new_tab = 2131362769;
        public static final int navigation_option_replace_tab = 2131362770;
        public static final int navigation_option_select_text = 2131362771;
        public static final int navigation_option_split_tab = 2131362772;
        public static final int navigation_title = 2131362774;
        public static final int popup_content_sinai = 2131362990;
        public static final int popup_error = 2131362991;
        public static final int popup_footer_left = 2131362992;
        public static final int popup_footer_right = 2131362993;
        public static final int popup_header = 2131362994;
        public static final int popup_progress = 2131362996;
        public static final int read_display_page_range = 2131363064;
        public static final int read_display_resource = 2131363065;
        public static final int read_page_flipper = 2131363071;
        public static final int read_resource_error = 2131363073;
        public static final int read_resource_error_message = 2131363074;
        public static final int read_resource_retry_button = 2131363075;

        private id() {
        }
    }

    public static final class integer {
        private integer() {
        }
    }

    public static final class interpolator {
        private interpolator() {
        }
    }

    public static final class layout {
        public static final int action_popup = 2131558429;
        public static final int action_popup_image_item = 2131558430;
        public static final int action_popup_text_item = 2131558431;
        public static final int navigation_options_popup = 2131558671;
        public static final int popup_sinai = 2131558729;
        public static final int read_display = 2131558775;
        public static final int read_resource_view = 2131558776;

        private layout() {
        }
    }

    public static final class plurals {
        public static final int completed_downloads = 2131689473;
        public static final int days = 2131689474;
        public static final int failed_downloads = 2131689476;

        private plurals() {
        }
    }

    public static final class string {
        public static final int basic = 2131820637;
        public static final int bible = 2131820638;
        public static final int contextual_action_bar_copy = 2131820783;
        public static final int contextual_action_bar_cut = 2131820784;
        public static final int contextual_action_bar_paste = 2131820785;
        public static final int contextual_action_bar_select_all = 2131820786;
        public static final int contextual_action_bar_title_text_selection = 2131820787;
        public static final int copy_to_clipboard_failure = 2131820789;
        public static final int copy_to_clipboard_success = 2131820790;
        public static final int download_failed = 2131820863;
        public static final int download_failed_with_resource = 2131820864;
        public static final int download_in_progress = 2131820867;
        public static final int download_succeeded = 2131820880;
        public static final int download_succeeded_with_resource = 2131820881;
        public static final int downloading_resource = 2131820883;
        public static final int downloads_in_progress = 2131820885;
        public static final int error = 2131820899;
        public static final int error_loading_audio = 2131820902;
        public static final int error_loading_resource_interactive = 2131820904;
        public static final int error_loading_resource_title = 2131820905;
        public static final int highlights = 2131821014;
        public static final int history_item_no_title = 2131821016;
        public static final int navigate_split_section_bottom = 2131821267;
        public static final int navigate_split_section_left = 2131821268;
        public static final int navigate_split_section_right = 2131821269;
        public static final int navigate_split_section_top = 2131821270;
        public static final int navigation_failed = 2131821272;
        public static final int note_all_caps = 2131821300;
        public static final int note_atonement = 2131821302;
        public static final int note_believe = 2131821305;
        public static final int note_bless = 2131821306;
        public static final int note_blood = 2131821307;
        public static final int note_blue = 2131821308;
        public static final int note_blue_foreground = 2131821309;
        public static final int note_blue_highlighter = 2131821310;
        public static final int note_blue_underline = 2131821311;
        public static final int note_bold_text = 2131821312;
        public static final int note_box = 2131821313;
        public static final int note_brackets = 2131821314;
        public static final int note_brown = 2131821315;
        public static final int note_brown_foreground = 2131821316;
        public static final int note_brown_highlighter = 2131821317;
        public static final int note_circumcised = 2131821319;
        public static final int note_clock = 2131821320;
        public static final int note_color_box = 2131821321;
        public static final int note_coming_of_the_lord = 2131821322;
        public static final int note_covenant = 2131821324;
        public static final int note_cry = 2131821325;
        public static final int note_curse = 2131821326;
        public static final int note_day_of_the_lord = 2131821327;
        public static final int note_death = 2131821328;
        public static final int note_devil = 2131821332;
        public static final int note_double_box = 2131821337;
        public static final int note_double_underline = 2131821338;
        public static final int note_emphasis_markup = 2131821340;
        public static final int note_eternal_life = 2131821341;
        public static final int note_exclamation = 2131821342;
        public static final int note_god = 2131821343;
        public static final int note_godslove = 2131821344;
        public static final int note_gospel = 2131821345;
        public static final int note_grace = 2131821346;
        public static final int note_gray = 2131821347;
        public static final int note_gray_foreground = 2131821348;
        public static final int note_gray_highlighter = 2131821349;
        public static final int note_green = 2131821350;
        public static final int note_green_foreground = 2131821351;
        public static final int note_green_highlighter = 2131821352;
        public static final int note_green_underline = 2131821353;
        public static final int note_highlight = 2131821355;
        public static final int note_highlight_with_note_color = 2131821356;
        public static final int note_holy = 2131821357;
        public static final int note_holy_spirit = 2131821358;
        public static final int note_inductive = 2131821359;
        public static final int note_inductive_legacy = 2131821360;
        public static final int note_inline_pointers = 2131821361;
        public static final int note_israel = 2131821362;
        public static final int note_jesus_christ = 2131821363;
        public static final int note_kingdom = 2131821364;
        public static final int note_land = 2131821365;
        public static final int note_large_text = 2131821366;
        public static final int note_law = 2131821367;
        public static final int note_left_margin_bar_red = 2131821368;
        public static final int note_left_margin_pointer = 2131821369;
        public static final int note_listen = 2131821370;
        public static final int note_location = 2131821371;
        public static final int note_love = 2131821372;
        public static final int note_nations = 2131821373;
        public static final int note_newline_before_and_after = 2131821374;
        public static final int note_no_highlight = 2131821375;
        public static final int note_on_fire = 2131821376;
        public static final int note_orange = 2131821377;
        public static final int note_orange_foreground = 2131821378;
        public static final int note_orange_highlighter = 2131821379;
        public static final int note_orange_outline = 2131821380;
        public static final int note_orange_wavy_underline = 2131821381;
        public static final int note_outline = 2131821382;
        public static final int note_pencil_underline = 2131821383;
        public static final int note_pink = 2131821384;
        public static final int note_pink_foreground = 2131821385;
        public static final int note_pink_highlighter = 2131821386;
        public static final int note_pray = 2131821396;
        public static final int note_purple = 2131821398;
        public static final int note_purple_foreground = 2131821399;
        public static final int note_purple_highlighter = 2131821400;
        public static final int note_question = 2131821401;
        public static final int note_red = 2131821403;
        public static final int note_red_foreground = 2131821404;
        public static final int note_red_highlighter = 2131821405;
        public static final int note_red_underline = 2131821406;
        public static final int note_redeem = 2131821407;
        public static final int note_remnant = 2131821408;
        public static final int note_repent = 2131821409;
        public static final int note_righteous = 2131821410;
        public static final int note_selection_menu_edit_note = 2131821412;
        public static final int note_selection_menu_edit_notes = 2131821413;
        public static final int note_shadow = 2131821414;
        public static final int note_sign = 2131821415;
        public static final int note_sin = 2131821416;
        public static final int note_solid_colors = 2131821417;
        public static final int note_strikethrough = 2131821418;
        public static final int note_suffer = 2131821420;
        public static final int note_tabernacle = 2131821421;
        public static final int note_triple_underline = 2131821424;
        public static final int note_unholy = 2131821425;
        public static final int note_unrighteous = 2131821426;
        public static final int note_wrath = 2131821427;
        public static final int note_yellow = 2131821428;
        public static final int note_yellow_foreground = 2131821429;
        public static final int note_yellow_glow = 2131821430;
        public static final int note_yellow_highlighter = 2131821431;
        public static final int notes = 2131821432;
        public static final int ok = 2131821515;
        public static final int popup_edit_note = 2131821578;
        public static final int popup_jump = 2131821579;
        public static final int reading_plan_markup_done = 2131821710;
        public static final int reading_plan_markup_keep_reading = 2131821711;
        public static final int reading_plan_markup_read = 2131821712;
        public static final int reading_plan_markup_start_reading = 2131821713;
        public static final int reading_plan_markup_stop_reading = 2131821714;
        public static final int report_typo = 2131821818;
        public static final int resource_open_not_authorized_error = 2131821851;
        public static final int resource_open_offline_error = 2131821852;
        public static final int resource_open_online_error = 2131821853;
        public static final int resource_open_unsupported_error = 2131821854;
        public static final int resource_popup_content_not_available = 2131821855;
        public static final int save_media_error = 2131822004;
        public static final int save_media_success = 2131822005;
        public static final int selection_menu_clipping = 2131822052;
        public static final int selection_menu_copy = 2131822053;
        public static final int selection_menu_highlight = 2131822054;
        public static final int selection_menu_lookup = 2131822055;
        public static final int selection_menu_note = 2131822056;
        public static final int selection_menu_search = 2131822057;
        public static final int selection_menu_share = 2131822058;
        public static final int share_media_error = 2131822069;
        public static final int show_clippings = 2131822076;
        public static final int today = 2131822146;
        public static final int tomorrow = 2131822151;
        public static final int visual_copy = 2131822209;
        public static final int yesterday = 2131822283;

        private string() {
        }
    }

    public static final class style {
        private style() {
        }
    }

    public static final class styleable {
        public static final int[] ActionBar;
        public static final int[] ActionBarLayout;
        public static final int[] ActionMenuItemView;
        public static final int[] ActionMenuView;
        public static final int[] ActionMode;
        public static final int[] ActivityChooserView;
        public static final int[] AlertDialog;
        public static final int[] AnimatedStateListDrawableCompat;
        public static final int[] AnimatedStateListDrawableItem;
        public static final int[] AnimatedStateListDrawableTransition;
        public static final int[] AppCompatImageView;
        public static final int[] AppCompatSeekBar;
        public static final int[] AppCompatTextHelper;
        public static final int[] AppCompatTextView;
        public static final int[] AppCompatTheme;
        public static final int[] ButtonBarLayout;
        public static final int[] CardView;
        public static final int[] Carousel;
        public static final int[] ColorStateListItem;
        public static final int[] CompoundButton;
        public static final int[] Constraint;
        public static final int[] ConstraintLayout_Layout;
        public static final int[] ConstraintLayout_ReactiveGuide;
        public static final int[] ConstraintLayout_placeholder;
        public static final int[] ConstraintOverride;
        public static final int[] ConstraintSet;
        public static final int[] CoordinatorLayout;
        public static final int[] CoordinatorLayout_Layout;
        public static final int[] CustomAttribute;
        public static final int[] DrawerArrowToggle;
        public static final int[] FontFamily;
        public static final int[] FontFamilyFont;
        public static final int[] Fragment;
        public static final int[] FragmentContainerView;
        public static final int[] GradientColor;
        public static final int[] GradientColorItem;
        public static final int[] ImageFilterView;
        public static final int[] KeyAttribute;
        public static final int[] KeyCycle;
        public static final int[] KeyFrame;
        public static final int[] KeyFramesAcceleration;
        public static final int[] KeyFramesVelocity;
        public static final int[] KeyPosition;
        public static final int[] KeyTimeCycle;
        public static final int[] KeyTrigger;
        public static final int[] Layout;
        public static final int[] LinearLayoutCompat;
        public static final int[] LinearLayoutCompat_Layout;
        public static final int[] ListPopupWindow;
        public static final int[] LogosRichTextToolbarView;
        public static final int LogosRichTextView_canEdit = 0;
        public static final int LogosRichTextView_fontFace = 1;
        public static final int LogosRichTextView_hintText = 2;
        public static final int LogosRichTextView_hintTextSize = 3;
        public static final int LogosRichTextView_isImeController = 4;
        public static final int LogosRichTextView_isTextEditor = 5;
        public static final int LogosRichTextView_logosColorScheme = 6;
        public static final int LogosRichTextView_previewMode = 7;
        public static final int LogosRichTextView_scrollable = 8;
        public static final int[] LogosRichTextView;
        public static final int[] MenuGroup;
        public static final int[] MenuItem;
        public static final int[] MenuView;
        public static final int[] MockView;
        public static final int[] Motion;
        public static final int[] MotionEffect;
        public static final int[] MotionHelper;
        public static final int[] MotionLabel;
        public static final int[] MotionLayout;
        public static final int[] MotionScene;
        public static final int[] MotionTelltales;
        public static final int[] OnClick;
        public static final int[] OnSwipe;
        public static final int[] PopupWindow;
        public static final int[] PopupWindowBackgroundState;
        public static final int[] PropertySet;
        public static final int[] RecycleListView;
        public static final int[] SearchView;
        public static final int[] SharedTheme;
        public static final int[] Spinner;
        public static final int[] State;
        public static final int[] StateListDrawable;
        public static final int[] StateListDrawableItem;
        public static final int[] StateSet;
        public static final int[] SwitchCompat;
        public static final int[] TextAppearance;
        public static final int[] TextEffects;
        public static final int[] Toolbar;
        public static final int[] Transform;
        public static final int[] Transition;
        public static final int[] Variant;
        public static final int[] View;
        public static final int[] ViewBackgroundHelper;
        public static final int[] ViewStubCompat;
        public static final int[] ViewTransition;
        public static final int[] include;

        private styleable() {
        }

        static {
            LogosRichTextView = new int[]{2130968741, 2130969137, 2130969177, 2130969180, 2130969235, 2130969239, 2130969396, 2130969607, 2130969676};
            ActionBar = new int[]{2130968670, 2130968677, 2130968678, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917, 2130968979, 2130969007, 2130969008, 2130969041, 2130969165, 2130969173, 2130969182, 2130969183, 2130969192, 2130969214, 2130969248, 2130969394, 2130969514, 2130969586, 2130969610, 2130969611, 2130969762, 2130969766, 2130969886, 2130969898};
            ActionBarLayout = new int[]{16842931};
            ActionMenuItemView = new int[]{16843071};
            ActionMenuView = new int[0];
            ActionMode = new int[]{2130968670, 2130968677, 2130968864, 2130969165, 2130969766, 2130969898};
            ActivityChooserView = new int[]{2130969068, 2130969227};
            AlertDialog = new int[]{16842994, 2130968731, 2130968732, 2130969378, 2130969379, 2130969506, 2130969716, 2130969718};
            AnimatedStateListDrawableCompat = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
            AnimatedStateListDrawableItem = new int[]{16842960, 16843161};
            AnimatedStateListDrawableTransition = new int[]{16843161, 16843849, 16843850, 16843851};
            AppCompatImageView = new int[]{16843033, 2130969740, 2130969884, 2130969885};
            AppCompatSeekBar = new int[]{16843074, 2130969880, 2130969881, 2130969882};
            AppCompatTextHelper = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
            AppCompatTextView = new int[]{16842804, 2130968664, 2130968665, 2130968666, 2130968667, 2130968668, 2130969019, 2130969020, 2130969021, 2130969022, 2130969024, 2130969025, 2130969026, 2130969027, 2130969113, 2130969138, 2130969147, 2130969273, 2130969370, 2130969814, 2130969853};
            AppCompatTheme = new int[]{16842839, 16842926, 2130968592, 2130968593, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968608, 2130968609, 2130968610, 2130968611, 2130968612, 2130968613, 2130968614, 2130968615, 2130968616, 2130968617, 2130968618, 2130968619, 2130968620, 2130968621, 2130968622, 2130968623, 2130968624, 2130968625, 2130968626, 2130968630, 2130968632, 2130968633, 2130968634, 2130968635, 2130968663, 2130968707, 2130968724, 2130968725, 2130968726, 2130968727, 2130968728, 2130968734, 2130968735, 2130968809, 2130968818, 2130968872, 2130968873, 2130968874, 2130968875, 2130968876, 2130968877, 2130968878, 2130968885, 2130968886, 2130968893, 2130968931, 2130968998, 2130969003, 2130969004, 2130969012, 2130969014, 2130969029, 2130969030, 2130969035, 2130969036, 2130969038, 2130969182, 2130969208, 2130969373, 2130969374, 2130969375, 2130969376, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969559, 2130969560, 2130969561, 2130969585, 2130969587, 2130969618, 2130969621, 2130969622, 2130969623, 2130969681, 2130969689, 2130969691, 2130969692, 2130969730, 2130969731, 2130969779, 2130969826, 2130969828, 2130969829, 2130969830, 2130969832, 2130969833, 2130969834, 2130969835, 2130969843, 2130969845, 2130969903, 2130969906, 2130969909, 2130969910, 2130969955, 2130969980, 2130969981, 2130969982, 2130969983, 2130969984, 2130969985, 2130969986, 2130969987, 2130969988, 2130969989};
            ButtonBarLayout = new int[]{2130968643};
            CardView = new int[]{16843071, 16843072, 2130968743, 2130968744, 2130968745, 2130968747, 2130968748, 2130968749, 2130968918, 2130968919, 2130968921, 2130968922, 2130968924};
            Carousel = new int[]{2130968751, 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968759, 2130968760};
            ColorStateListItem = new int[]{16843173, 16843551, 2130968645};
            CompoundButton = new int[]{16843015, 2130968729, 2130968738, 2130968739};
            Constraint = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968649, 2130968650, 2130968685, 2130968686, 2130968687, 2130968807, 2130968907, 2130968908, 2130969018, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969334, 2130969335, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969349, 2130969362, 2130969500, 2130969501, 2130969569, 2130969577, 2130969582, 2130969612, 2130969613, 2130969614, 2130969928, 2130969930, 2130969932, 2130969960};
            ConstraintLayout_Layout = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968685, 2130968686, 2130968687, 2130968807, 2130968843, 2130968844, 2130968845, 2130968846, 2130968847, 2130968904, 2130968907, 2130968908, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969275, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969334, 2130969335, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969349, 2130969354, 2130969362};
            ConstraintLayout_ReactiveGuide = new int[]{2130969624, 2130969625, 2130969626, 2130969627};
            ConstraintLayout_placeholder = new int[]{2130968910, 2130969581};
            ConstraintOverride = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968649, 2130968650, 2130968685, 2130968686, 2130968687, 2130968807, 2130968907, 2130969018, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969287, 2130969288, 2130969289, 2130969293, 2130969297, 2130969298, 2130969299, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969316, 2130969321, 2130969322, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969334, 2130969335, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969349, 2130969362, 2130969500, 2130969501, 2130969502, 2130969569, 2130969577, 2130969582, 2130969612, 2130969613, 2130969614, 2130969928, 2130969930, 2130969932, 2130969960};
            ConstraintSet = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968649, 2130968650, 2130968685, 2130968686, 2130968687, 2130968807, 2130968903, 2130968907, 2130968908, 2130968996, 2130969018, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969329, 2130969330, 2130969331, 2130969332, 2130969334, 2130969335, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969349, 2130969362, 2130969500, 2130969501, 2130969569, 2130969577, 2130969582, 2130969614, 2130969930, 2130969932};
            CoordinatorLayout = new int[]{2130969268, 2130969754};
            CoordinatorLayout_Layout = new int[]{16842931, 2130969279, 2130969280, 2130969281, 2130969333, 2130969347, 2130969348};
            CustomAttribute = new int[]{2130968660, 2130968972, 2130968973, 2130968974, 2130968975, 2130968976, 2130968978, 2130968980, 2130968981, 2130968982, 2130969463};
            DrawerArrowToggle = new int[]{2130968656, 2130968659, 2130968684, 2130968871, 2130969023, 2130969153, 2130969729, 2130969867};
            FontFamily = new int[]{2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145};
            FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969136, 2130969146, 2130969147, 2130969148, 2130969938};
            Fragment = new int[]{16842755, 16842960, 16842961};
            FragmentContainerView = new int[]{16842755, 16842961};
            GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
            GradientColorItem = new int[]{16843173, 16844052};
            ImageFilterView = new int[]{2130968648, 2130968702, 2130968723, 2130968930, 2130968969, 2130969209, 2130969210, 2130969211, 2130969212, 2130969546, 2130969666, 2130969667, 2130969670, 2130969967};
            KeyAttribute = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968971, 2130969152, 2130969500, 2130969502, 2130969928, 2130969930, 2130969932};
            KeyCycle = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968971, 2130969152, 2130969500, 2130969502, 2130969930, 2130969932, 2130969969, 2130969970, 2130969971, 2130969972, 2130969973};
            KeyFrame = new int[0];
            KeyFramesAcceleration = new int[0];
            KeyFramesVelocity = new int[0];
            KeyPosition = new int[]{2130968971, 2130969018, 2130969152, 2130969266, 2130969502, 2130969569, 2130969571, 2130969572, 2130969573, 2130969574, 2130969722, 2130969930};
            KeyTimeCycle = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968971, 2130969152, 2130969500, 2130969502, 2130969930, 2130969932, 2130969968, 2130969969, 2130969970, 2130969971, 2130969972};
            KeyTrigger = new int[]{2130969152, 2130969502, 2130969503, 2130969504, 2130969534, 2130969536, 2130969537, 2130969935, 2130969936, 2130969937, 2130969957, 2130969958, 2130969959};
            Layout = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968685, 2130968686, 2130968687, 2130968807, 2130968907, 2130968908, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969334, 2130969335, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969349, 2130969362, 2130969435, 2130969440, 2130969465, 2130969469};
            LinearLayoutCompat = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130969008, 2130969013, 2130969441, 2130969711};
            LinearLayoutCompat_Layout = new int[]{16842931, 16842996, 16842997, 16843137};
            ListPopupWindow = new int[]{16843436, 16843437};
            LogosRichTextToolbarView = new int[]{2130969662};
            MenuGroup = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
            MenuItem = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968607, 2130968627, 2130968629, 2130968646, 2130968911, 2130969201, 2130969202, 2130969533, 2130969706, 2130969912};
            MenuView = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969605, 2130969760};
            MockView = new int[]{2130969470, 2130969471, 2130969472, 2130969473, 2130969474, 2130969475};
            Motion = new int[]{2130968649, 2130968650, 2130969018, 2130969499, 2130969501, 2130969569, 2130969612, 2130969613, 2130969614, 2130969930};
            MotionEffect = new int[]{2130969489, 2130969490, 2130969491, 2130969492, 2130969493, 2130969494, 2130969495, 2130969496};
            MotionHelper = new int[]{2130969535, 2130969538};
            MotionLabel = new int[]{16842901, 16842902, 16842903, 16842904, 16842927, 16843087, 16843108, 16843692, 16844085, 2130968704, 2130968705, 2130969671, 2130969838, 2130969839, 2130969840, 2130969841, 2130969842, 2130969854, 2130969855, 2130969856, 2130969857, 2130969860, 2130969861, 2130969862, 2130969863};
            MotionLayout = new int[]{2130968654, 2130968970, 2130969275, 2130969477, 2130969500, 2130969713};
            MotionScene = new int[]{2130968988, 2130969276};
            MotionTelltales = new int[]{2130969811, 2130969812, 2130969813};
            OnClick = new int[]{2130968852, 2130969810};
            OnSwipe = new int[]{2130968662, 2130969015, 2130969016, 2130969017, 2130969369, 2130969431, 2130969439, 2130969505, 2130969518, 2130969540, 2130969665, 2130969735, 2130969736, 2130969737, 2130969738, 2130969739, 2130969916, 2130969917, 2130969918};
            PopupWindow = new int[]{16843126, 16843465, 2130969545};
            PopupWindowBackgroundState = new int[]{2130969748};
            PropertySet = new int[]{16842972, 16843551, 2130969321, 2130969500, 2130969960};
            RecycleListView = new int[]{2130969547, 2130969553};
            SearchView = new int[]{16842970, 16843039, 16843296, 16843364, 2130968857, 2130968902, 2130968989, 2130969155, 2130969203, 2130969274, 2130969615, 2130969616, 2130969678, 2130969679, 2130969761, 2130969770, 2130969966};
            SharedTheme = new int[]{2130968580, 2130968581, 2130968582, 2130968585, 2130968586, 2130968590, 2130968926, 2130968927, 2130968928, 2130968929, 2130969033, 2130969034, 2130969399, 2130969555, 2130969583, 2130969629, 2130969645, 2130969646, 2130969647, 2130969648, 2130969649, 2130969650, 2130969651, 2130969652, 2130969653, 2130969654, 2130969655, 2130969656, 2130969657, 2130969658, 2130969659, 2130969660, 2130969661};
            Spinner = new int[]{16842930, 16843126, 16843131, 16843362, 2130969586};
            State = new int[]{16842960, 2130968909};
            StateListDrawable = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
            StateListDrawableItem = new int[]{16843161};
            StateSet = new int[]{2130968990};
            SwitchCompat = new int[]{16843044, 16843045, 16843074, 2130969715, 2130969732, 2130969775, 2130969776, 2130969780, 2130969874, 2130969875, 2130969876, 2130969919, 2130969926, 2130969927};
            TextAppearance = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969138, 2130969147, 2130969814, 2130969853};
            TextEffects = new int[]{16842901, 16842902, 16842903, 16843087, 16843105, 16843106, 16843107, 16843108, 16843692, 2130968704, 2130968705, 2130969850, 2130969854, 2130969855};
            Toolbar = new int[]{16842927, 16843072, 2130968730, 2130968865, 2130968866, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917, 2130969394, 2130969395, 2130969433, 2130969458, 2130969509, 2130969512, 2130969586, 2130969762, 2130969764, 2130969765, 2130969886, 2130969890, 2130969891, 2130969892, 2130969893, 2130969894, 2130969895, 2130969896, 2130969897};
            Transform = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969928};
            Transition = new int[]{16842960, 2130968669, 2130968905, 2130968906, 2130969032, 2130969276, 2130969497, 2130969569, 2130969742, 2130969929, 2130969931};
            Variant = new int[]{2130968909, 2130969638, 2130969639, 2130969640, 2130969641};
            View = new int[]{16842752, 16842970, 2130969549, 2130969552, 2130969864};
            ViewBackgroundHelper = new int[]{16842964, 2130968679, 2130968680};
            ViewStubCompat = new int[]{16842960, 16842994, 16842995};
            ViewTransition = new int[]{16842960, 2130968588, 2130968589, 2130968851, 2130969032, 2130969204, 2130969205, 2130969497, 2130969502, 2130969539, 2130969569, 2130969697, 2130969929, 2130969940, 2130969956};
            include = new int[]{2130968904};
        }
    }

    public static final class xml {
        private xml() {
        }
    }
}
