package coza.opencollab.mobility.android;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int cw=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int ic_launcher_nwu=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int menuicon_home=0x7f020004;
        public static final int menuicon_refresh=0x7f020005;
    }
    public static final class id {
        public static final int menuBack=0x7f060001;
        public static final int menuHome=0x7f060000;
    }
    public static final class menu {
        public static final int mobile_activity_menu=0x7f050000;
    }
    public static final class string {
        public static final int alertButtonBack=0x7f040004;
        public static final int alertButtonCancel=0x7f040006;
        public static final int alertButtonOK=0x7f040005;
        public static final int alertButtonRetry=0x7f040003;
        public static final int alertButtonSettings=0x7f040007;
        public static final int app_name=0x7f040000;
        public static final int cordovaVersion=0x7f04000d;
        public static final int forceRegistrationUpdate=0x7f04000e;
        public static final int menuBack=0x7f04000a;
        public static final int menuBackdoor=0x7f04000b;
        public static final int menuHome=0x7f040008;
        public static final int menuRefresh=0x7f040009;
        public static final int returnErrorEmptyDefault=0x7f040002;
        public static final int returnErrorNetwork=0x7f040001;
        public static final int senderId=0x7f04000c;
        public static final int urlContextPath=0x7f04000f;
        public static final int urlForNotification=0x7f040011;
        public static final int urlForRegistration=0x7f040010;
        public static final int urlHome=0x7f040013;
        public static final int urlLogin=0x7f040012;
    }
    public static final class xml {
        public static final int config=0x7f030000;
    }
}
