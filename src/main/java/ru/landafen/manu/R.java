package ru.landafen.manu;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int Primary_header = 0x7f050000;
        public static final int Primary_header_bar = 0x7f050001;
        public static final int Primary_header_top = 0x7f050002;
        public static final int bar_color = 0x7f050024;
        public static final int black = 0x7f050025;
        public static final int ic_launcher_background = 0x7f050063;
        public static final int purple_200 = 0x7f050247;
        public static final int purple_500 = 0x7f050248;
        public static final int purple_700 = 0x7f050249;
        public static final int teal_200 = 0x7f050257;
        public static final int teal_700 = 0x7f050258;
        public static final int white = 0x7f05025e;
    }

    public static final class drawable {
        private drawable() {}

        public static final int ic_baseline_favorite_border_24 = 0x7f070065;
        public static final int ic_baseline_home_24 = 0x7f070066;
        public static final int ic_launcher_foreground = 0x7f070069;
        public static final int ic_outline_123_24 = 0x7f070071;
        public static final int ic_outline_format_list_numbered_24 = 0x7f070072;
        public static final int ic_outline_home_24 = 0x7f070073;
        public static final int ic_outline_pages_24 = 0x7f070074;
        public static final int ic_outline_settings_24 = 0x7f070075;
        public static final int ic_outline_webhook_24 = 0x7f070076;
        public static final int ic_outline_widgets_24 = 0x7f070077;
        public static final int manu_a = 0x7f070080;
    }

    public static final class id {
        private id() {}

        public static final int action_sovmestimost = 0x7f080043;
        public static final int angel_manu = 0x7f08004d;
        public static final int aura_manu = 0x7f080055;
        public static final int day_manu = 0x7f080091;
        public static final int exit_app = 0x7f0800bd;
        public static final int fact_manu = 0x7f0800c0;
        public static final int main_all_numerology = 0x7f0800fe;
        public static final int main_all_taro = 0x7f0800ff;
        public static final int main_favorites = 0x7f080100;
        public static final int main_home = 0x7f080101;
        public static final int main_settings = 0x7f080102;
        public static final int prg = 0x7f080162;
        public static final int prof_manu = 0x7f080163;
        public static final int prognos_god = 0x7f080164;
        public static final int site_manu = 0x7f08018f;
        public static final int sov_date = 0x7f080198;
        public static final int sov_day = 0x7f080199;
        public static final int sov_name = 0x7f08019a;
        public static final int swipeContainer = 0x7f0801b2;
        public static final int webView = 0x7f0801f2;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_main = 0x7f0b001c;
    }

    public static final class menu {
        private menu() {}

        public static final int menu = 0x7f0c0002;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 0x7f0d0000;
        public static final int ic_launcher_foreground = 0x7f0d0001;
        public static final int ic_launcher_round = 0x7f0d0002;
    }

    public static final class string {
        private string() {}

        public static final int action_home = 0x7f0f001b;
        public static final int angel_manu = 0x7f0f001d;
        public static final int app_name = 0x7f0f001e;
        public static final int app_name_lite = 0x7f0f001f;
        public static final int fact_manu = 0x7f0f002c;
        public static final int menu_aura = 0x7f0f0054;
        public static final int menu_cat_taro = 0x7f0f0055;
        public static final int menu_days = 0x7f0f0056;
        public static final int menu_exit = 0x7f0f0057;
        public static final int menu_gl = 0x7f0f0058;
        public static final int menu_prof = 0x7f0f0059;
        public static final int menu_prognos = 0x7f0f005a;
        public static final int menu_site = 0x7f0f005b;
        public static final int menu_sov = 0x7f0f005c;
        public static final int menu_sov_new = 0x7f0f005d;
        public static final int menu_taro = 0x7f0f005e;
        public static final int number_lucky = 0x7f0f0083;
        public static final int number_wealth = 0x7f0f0084;
        public static final int prognos_day = 0x7f0f008a;
        public static final int prognos_god = 0x7f0f008b;
        public static final int settings_manu = 0x7f0f008d;
        public static final int sov_date = 0x7f0f008e;
        public static final int sov_day = 0x7f0f008f;
        public static final int sov_name = 0x7f0f0090;
        public static final int talisman_manu = 0x7f0f0092;
        public static final int taro_arcane = 0x7f0f0093;
        public static final int taro_card_day = 0x7f0f0094;
        public static final int taro_work_business = 0x7f0f0095;
        public static final int taro_yes_no = 0x7f0f0096;
    }

    public static final class style {
        private style() {}

        public static final int Theme_Нумерология = 0x7f10025d;
    }
}
