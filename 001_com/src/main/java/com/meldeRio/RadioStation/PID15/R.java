package com.meldeRio.RadioStation.PID15;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int text_color_blue=0x7f040000;
        public static final int text_color_green=0x7f040001;
    }
    public static final class drawable {
        public static final int app_bg=0x7f020000;
        public static final int bottom_bar=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int icon_pause=0x7f020003;
        public static final int icon_play=0x7f020004;
        public static final int line=0x7f020005;
        public static final int rec_off=0x7f020006;
        public static final int rec_on=0x7f020007;
        public static final int top_bar=0x7f020008;
    }
    public static final class id {
        public static final int actLayout=0x7f070007;
        public static final int imgLine1=0x7f070003;
        public static final int imgLine2=0x7f07000a;
        public static final int imgLine3=0x7f07000c;
        public static final int layAd=0x7f07000e;
        public static final int mnuExit=0x7f07000f;
        public static final int skVolume=0x7f070005;
        public static final int textDescription=0x7f07000b;
        public static final int textGetApp=0x7f070009;
        public static final int textLanguage=0x7f070002;
        public static final int textLoading=0x7f070008;
        public static final int textLocation=0x7f070001;
        public static final int textRecording=0x7f070006;
        public static final int textReport=0x7f07000d;
        public static final int textVolume=0x7f070004;
        public static final int titleBAR=0x7f070000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class menu {
        public static final int mnumain=0x7f060000;
    }
    public static final class string {
        public static final int App_Desc=0x7f050005;
        public static final int App_Language=0x7f050002;
        public static final int App_Location=0x7f050001;
        public static final int LineContDesc=0x7f050006;
        public static final int TextGetApp=0x7f050003;
        public static final int TextLoading=0x7f05000b;
        public static final int TextRecording=0x7f05000c;
        public static final int TextReport=0x7f050004;
        public static final int TextVolume=0x7f050007;
        public static final int adKey=0x7f05000a;
        public static final int app_name=0x7f050000;
        public static final int app_ref_name=0x7f050008;
        public static final int extra=0x7f050009;
    }
}
