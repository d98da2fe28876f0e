package bera.lee.cards.package1;

public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010001;
        public static final int isGoneWithoutAd=0x7f010005;
        public static final int keywords=0x7f010003;
        public static final int refreshInterval=0x7f010004;
        public static final int testing=0x7f010000;
        public static final int textColor=0x7f010002;
    }
    public static final class color {
        public static final int dark=0x7f040000;
        public static final int yellow=0x7f040001;
    }
    public static final class drawable {
        public static final int adv=0x7f020000;
        public static final int bg=0x7f020001;
        public static final int icon=0x7f020002;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f070007;
        public static final int ad=0x7f070002;
        public static final int banner=0x7f070009;
        public static final int fl=0x7f070000;
        public static final int level=0x7f070003;
        public static final int missionlist=0x7f070008;
        public static final int playlayout=0x7f070001;
        public static final int plugintitle=0x7f07000a;
        public static final int pointtitle=0x7f070005;
        public static final int pointtitleicon=0x7f070006;
        public static final int timer=0x7f070004;
    }
    public static final class layout {
        public static final int bitmap_mainlayout=0x7f030000;
        public static final int list_item_icon_text=0x7f030001;
        public static final int main=0x7f030002;
    }
    public static final class raw {
        public static final int card=0x7f050000;
        public static final int fail=0x7f050001;
        public static final int music1=0x7f050002;
        public static final int success=0x7f050003;
        public static final int win=0x7f050004;
    }
    public static final class string {
        public static final int allmissionclear=0x7f060006;
        public static final int app_name=0x7f060001;
        public static final int button_mainmenu=0x7f06000d;
        public static final int button_nextlevel=0x7f06000c;
        public static final int button_restart=0x7f06000b;
        public static final int cardsid=0x7f060002;
        public static final int disappear=0x7f060005;
        public static final int hello=0x7f060000;
        public static final int levels=0x7f060003;
        public static final int missionclear=0x7f060007;
        public static final int missionfailure=0x7f060008;
        public static final int missiontime=0x7f060009;
        public static final int waittime=0x7f060004;
        public static final int yourtime=0x7f06000a;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005
        };
        public static final int com_admob_android_ads_AdView_backgroundColor = 1;
        public static final int com_admob_android_ads_AdView_textColor = 2;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_isGoneWithoutAd = 5;
        public static final int com_admob_android_ads_AdView_testing = 0;
    };
}
