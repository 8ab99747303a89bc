package com.mivino.main;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int clipimage_gray = 2130968628;
        public static final int clipimage_white = 2130968629;

        private color() {
        }
    }

    public static final class drawable {
        public static final int border4 = 2131099737;
        public static final int close_button = 2131099738;
        public static final int diamonds = 2131099781;
        public static final int gamesdk_shape_background = 2131099782;
        public static final int gamesdk_shape_delete_button = 2131099783;
        public static final int ic_launcher = 2131099786;
        public static final int nav_back_normal = 2131099787;
        public static final int nav_back_pressing = 2131099788;
        public static final int selector_cilpimage = 2131099801;
        public static final int selector_nav_back = 2131099802;

        private drawable() {
        }
    }

    public static final class id {
        public static final int album = 2131165246;
        public static final int btwebview_video_full = 2131165267;
        public static final int cancleBtn = 2131165272;
        public static final int capture = 2131165273;
        public static final int clipImageLayout = 2131165279;
        public static final int gamesdk_alert_content_container = 2131165313;
        public static final int gamesdk_alert_first_text = 2131165314;
        public static final int gamesdk_alert_negative = 2131165315;
        public static final int gamesdk_alert_second_text = 2131165316;
        public static final int layout = 2131165329;
        public static final int okBtn = 2131165347;
        public static final int relative = 2131165355;
        public static final int shieldevent = 2131165374;
        public static final int system_webview = 2131165390;
        public static final int webborderImageView = 2131165415;
        public static final int webview_close_imageview = 2131165416;

        private id() {
        }
    }

    public static final class layout {
        public static final int clipimageselect = 2131296288;
        public static final int crop_image_layout = 2131296294;
        public static final int permission_dialog_alert = 2131296311;
        public static final int systemweb = 2131296316;

        private layout() {
        }
    }

    public static final class raw {
        public static final int beep = 2131427328;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 2131492909;
        public static final int op_open_notification_tip_cancel = 2131492961;
        public static final int op_open_notification_tip_content = 2131492962;
        public static final int op_open_notification_tip_sure = 2131492963;
        public static final int op_open_notification_tip_title = 2131492964;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131558405;
        public static final int AppTheme = 2131558406;
        public static final int _dialog_style = 2131558761;

        private style() {
        }
    }

    public static final class xml {
        public static final int bt_file_paths = 2131689472;

        private xml() {
        }
    }
}
