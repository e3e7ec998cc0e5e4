package com.welsatix.gmsdk;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class id {
        public static final int button5=0x7f070005;
        public static final int button6=0x7f070006;
        public static final int count=0x7f070003;
        public static final int description=0x7f070004;
        public static final int icon=0x7f070000;
        public static final int input=0x7f07000d;
        public static final int inputRoot=0x7f07000b;
        public static final int label=0x7f07000c;
        public static final int listView1=0x7f070010;
        public static final int message=0x7f07000f;
        public static final int name=0x7f070001;
        public static final int okbtn=0x7f07000e;
        public static final int relativeLayout1=0x7f070007;
        public static final int scrollView1=0x7f070009;
        public static final int submit=0x7f07000a;
        public static final int textView2=0x7f070002;
        public static final int title=0x7f070008;
    }
    public static final class layout {
        public static final int item=0x7f030000;
        public static final int main=0x7f030001;
        public static final int test_dialog_input=0x7f030002;
        public static final int test_dialog_input_item=0x7f030003;
        public static final int test_dialog_message=0x7f030004;
        public static final int test_ui_listview=0x7f030005;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}
