package androidx.coordinatorlayout;

public final class R {

    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130968893;
        public static final int keylines = 2130969236;
        public static final int layout_anchor = 2130969249;
        public static final int layout_anchorGravity = 2130969250;
        public static final int layout_behavior = 2130969251;
        public static final int layout_dodgeInsetEdges = 2130969300;
        public static final int layout_insetEdge = 2130969310;
        public static final int layout_keyline = 2130969311;
        public static final int statusBarBackground = 2130969631;

        private attr() {
        }
    }

    public static final class id {
        public static final int bottom = 2131296382;
        public static final int end = 2131296641;
        public static final int left = 2131297079;
        public static final int none = 2131297439;
        public static final int right = 2131297512;
        public static final int start = 2131297804;
        public static final int top = 2131297920;

        private id() {
        }
    }

    public static final class style {
        public static final int Widget_Support_CoordinatorLayout = 2131952737;

        private style() {
        }
    }

    public static final class styleable {
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout = {2130969236, 2130969631};
        public static final int[] CoordinatorLayout_Layout = {16842931, 2130969249, 2130969250, 2130969251, 2130969300, 2130969310, 2130969311};

        private styleable() {
        }
    }

    private R() {
    }
}
