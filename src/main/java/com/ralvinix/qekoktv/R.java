package com.ralvinix.qekoktv;

public final class R {
    private R() {}
    public static final class color {
        public static int black = 0x7f050021;
        public static int ic_launcher_background = 0x7f050069;
        public static int white = 0x7f05045b;
        private color() {}
    }
    public static final class dimen {
        public static int fab_margin = 0x7f060090;
        private dimen() {}
    }
    public static final class drawable {
        public static int button_background = 0x7f070081;
        private drawable() {}
    }
    public static final class id {
        public static int FirstFragment = 0x7f080005;
        public static int SecondFragment = 0x7f08000d;
        public static int action_FirstFragment_to_SecondFragment = 0x7f080036;
        public static int action_SecondFragment_to_FirstFragment = 0x7f080037;
        public static int available_songs_list = 0x7f08005f;
        public static int btnClear = 0x7f08006b;
        public static int btnCopy = 0x7f08006c;
        public static int btnFavrite = 0x7f08006d;
        public static int btnPaste = 0x7f08006e;
        public static int btnRegister = 0x7f08006f;
        public static int btn_available_top = 0x7f080070;
        public static int btn_cartoneses = 0x7f080071;
        public static int btn_chinese = 0x7f080072;
        public static int btn_dismiss = 0x7f080073;
        public static int btn_english = 0x7f080074;
        public static int btn_favority = 0x7f080075;
        public static int btn_move_to_top = 0x7f080076;
        public static int btn_remove = 0x7f080077;
        public static int btn_repeat = 0x7f080078;
        public static int btn_selected_top = 0x7f080079;
        public static int btn_show_list = 0x7f08007a;
        public static int btn_switch_audio_track = 0x7f08007b;
        public static int etRegCode = 0x7f0800cf;
        public static int nav_graph = 0x7f080150;
        public static int playlist_root = 0x7f080197;
        public static int search_bar = 0x7f0801b9;
        public static int seekBar = 0x7f0801c2;
        public static int selected_songs_list = 0x7f0801c5;
        public static int song_title = 0x7f0801d7;
        public static int tvCountdown = 0x7f080226;
        public static int tvDeviceId = 0x7f080227;
        public static int tv_current_song = 0x7f080228;
        public static int video_player_container = 0x7f08022f;
        public static int video_surface = 0x7f080230;
        public static int webView = 0x7f080239;
        private id() {}
    }
    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int activity_registration = 0x7f0b001d;
        public static int activity_video_player = 0x7f0b001e;
        public static int fragment_playlist = 0x7f0b002f;
        public static int item_song = 0x7f0b0030;
        private layout() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;
        private mipmap() {}
    }
    public static final class navigation {
        public static int nav_graph = 0x7f0e0000;
        private navigation() {}
    }
    public static final class string {
        public static int app_name = 0x7f11001c;
        public static int first_fragment_label = 0x7f110041;
        public static int lorem_ipsum = 0x7f110045;
        public static int next = 0x7f1100ac;
        public static int previous = 0x7f1100ba;
        public static int second_fragment_label = 0x7f1100bf;
        private string() {}
    }
    public static final class style {
        public static int Base_Theme_QekoKTV = 0x7f120078;
        public static int Theme_QekoKTV = 0x7f12027c;
        private style() {}
    }
    public static final class xml {
        public static int backup_rules = 0x7f140000;
        public static int data_extraction_rules = 0x7f140001;
        private xml() {}
    }
}
