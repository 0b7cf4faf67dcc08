package com.ixberel.tapro;

public final class R {

    private R() {
    }

    public static final class array {
        public static int analog = 2130903040;
        public static int vw = 2130903041;

        private array() {
        }
    }

    public static final class color {
        public static int black = 2131099681;
        public static int gray_23 = 2131099743;
        public static int gray_34 = 2131099744;
        public static int gray_4c = 2131099745;
        public static int gray_8f = 2131099746;
        public static int ic_launcher_background = 2131099750;
        public static int launcher_background = 2131099751;
        public static int magic_mint = 2131100187;
        public static int ocean_green = 2131100409;
        public static int ocean_green_alpha = 2131100410;
        public static int purple_200 = 2131100419;
        public static int purple_500 = 2131100420;
        public static int purple_700 = 2131100421;
        public static int teal_200 = 2131100434;
        public static int teal_700 = 2131100435;
        public static int white = 2131100438;

        private color() {
        }
    }

    public static final class drawable {
        public static int ace_logo = 2131230839;
        public static int ace_logo_black = 2131230840;
        public static int app_logo = 2131230841;
        public static int bg_button_disabled = 2131230844;
        public static int bg_button_filled = 2131230845;
        public static int bg_button_normal = 2131230846;
        public static int bg_button_primary = 2131230847;
        public static int bg_button_primary_20 = 2131230848;
        public static int bg_button_primary_8 = 2131230849;
        public static int bg_button_selector = 2131230850;
        public static int bg_channel_no_filled = 2131230851;
        public static int bg_channel_no_outline = 2131230852;
        public static int bg_channel_no_selector = 2131230853;
        public static int bg_connect_normal = 2131230854;
        public static int bg_connect_selected = 2131230855;
        public static int bg_connect_selector = 2131230856;
        public static int bg_device_item = 2131230857;
        public static int bg_dialog = 2131230858;
        public static int bg_dialog_light = 2131230859;
        public static int bg_list_filled = 2131230860;
        public static int bg_product = 2131230861;
        public static int bg_spinner = 2131230862;
        public static int bg_text_filled = 2131230863;
        public static int bg_text_outline = 2131230864;
        public static int bg_text_outline_8 = 2131230865;
        public static int bg_time = 2131230866;
        public static int bg_time_button = 2131230867;
        public static int button_color_selector = 2131230876;
        public static int company_logo = 2131230877;
        public static int ic_broom = 2131230886;
        public static int ic_clock = 2131230894;
        public static int ic_close = 2131230896;
        public static int ic_connected = 2131230897;
        public static int ic_device_line = 2131230898;
        public static int ic_disconnected = 2131230899;
        public static int ic_disconnected_24_filled = 2131230900;
        public static int ic_gear = 2131230902;
        public static int ic_launcher_background = 2131230904;
        public static int ic_launcher_foreground = 2131230905;
        public static int ic_memory = 2131230909;
        public static int ic_table = 2131230915;
        public static int ic_voltage = 2131230916;
        public static int img_product = 2131230918;
        public static int item_divider = 2131230920;
        public static int product = 2131230993;
        public static int spinner_0 = 2131230995;
        public static int spinner_1 = 2131230996;
        public static int spinner_10 = 2131230997;
        public static int spinner_11 = 2131230998;
        public static int spinner_2 = 2131230999;
        public static int spinner_3 = 2131231000;
        public static int spinner_4 = 2131231001;
        public static int spinner_5 = 2131231002;
        public static int spinner_6 = 2131231003;
        public static int spinner_7 = 2131231004;
        public static int spinner_8 = 2131231005;
        public static int spinner_9 = 2131231006;
        public static int spinner_ani = 2131231007;

        private drawable() {
        }
    }

    public static final class id {
        public static int a_axis = 2131296270;
        public static int ab_axis = 2131296271;
        public static int analog = 2131296334;
        public static int appbar = 2131296339;
        public static int apply_all = 2131296340;
        public static int axis = 2131296348;
        public static int change = 2131296373;
        public static int channel = 2131296374;
        public static int channel_layout = 2131296375;
        public static int close = 2131296384;
        public static int connect_desc = 2131296389;
        public static int connect_layout = 2131296390;
        public static int connect_logo = 2131296391;
        public static int connect_progress = 2131296392;
        public static int connect_title = 2131296393;
        public static int count = 2131296402;
        public static int date = 2131296409;
        public static int date_layout = 2131296410;
        public static int day = 2131296412;
        public static int fixed = 2131296468;
        public static int format = 2131296472;
        public static int header = 2131296484;
        public static int interval = 2131296502;
        public static int list = 2131296517;
        public static int loading = 2131296520;
        public static int mac = 2131296522;
        public static int main = 2131296523;
        public static int measure = 2131296549;
        public static int memory = 2131296550;
        public static int mpi_layout = 2131296561;
        public static int name = 2131296586;
        public static int ok = 2131296606;
        public static int percent = 2131296636;
        public static int product = 2131296641;
        public static int progress = 2131296642;
        public static int read = 2131296647;
        public static int repeat = 2131296649;
        public static int repeat_mode = 2131296650;
        public static int select_all = 2131296679;
        public static int sensor = 2131296683;
        public static int sensor_count = 2131296684;
        public static int set_id = 2131296685;
        public static int submit = 2131296723;
        public static int sweep = 2131296726;
        public static int temperature = 2131296741;
        public static int time = 2131296758;
        public static int title = 2131296759;
        public static int toolbar = 2131296763;
        public static int vw = 2131296792;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_channel = 2131492892;
        public static int activity_main = 2131492893;
        public static int activity_measure = 2131492894;
        public static int activity_memory = 2131492895;
        public static int activity_splash = 2131492896;
        public static int activity_time = 2131492897;
        public static int cell_measure = 2131492898;
        public static int dialog_channel = 2131492915;
        public static int dialog_id_set = 2131492916;
        public static int dialog_scan = 2131492917;
        public static int item_device = 2131492920;
        public static int item_divider = 2131492921;
        public static int item_measure = 2131492922;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_background = 2131623937;
        public static int ic_launcher_foreground = 2131623938;
        public static int ic_launcher_monochrome = 2131623939;
        public static int ic_launcher_round = 2131623940;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int back_key_hint = 2131755038;
        public static int channel_change_done = 2131755052;
        public static int confirm_mem_format = 2131755057;
        public static int connect_failed = 2131755058;
        public static int datetime_change_done = 2131755059;
        public static int device_disconnected = 2131755060;
        public static int title_activity_channel = 2131755181;
        public static int title_activity_main = 2131755182;
        public static int title_activity_measure = 2131755183;
        public static int title_activity_memory = 2131755184;
        public static int title_activity_time = 2131755185;

        private string() {
        }
    }

    public static final class style {
        public static int Spinner_TaPro = 2131820954;
        public static int Theme_TaPro = 2131821183;
        public static int Theme_TaPro_Splash = 2131821184;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {
        }
    }
}
