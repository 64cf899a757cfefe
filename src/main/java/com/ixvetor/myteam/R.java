package com.ixvetor.myteam;

import app.bridge.NativeHelper;

public final class R {

    private R() {}

    public static final class array {

        static {
            NativeHelper.initFields(array.class, 8);
        }

        public static int com_google_firebase_crashlytics_build_ids_arch;
        public static int com_google_firebase_crashlytics_build_ids_build_id;
        public static int com_google_firebase_crashlytics_build_ids_lib;

        private array() {}
    }

    public static final class drawable {

        static {
            NativeHelper.initFields(drawable.class, 37);
        }

        public static int ic_launcher_any;
        public static int ic_launcher_any_round;
        public static int ic_launcher_background;
        public static int ic_launcher_foreground;
        public static int ic_launcher_foreground_round;

        private drawable() {}
    }

    public static final class id {

        static {
            NativeHelper.initFields(id.class, 11);
        }

        public static int approveCellular;
        public static int buttonRow;
        public static int button_back;
        public static int button_cancel;
        public static int cancelButton;
        public static int downloaderDashboard;
        public static int hidden_input;
        public static int main_layout;
        public static int pauseButton;
        public static int progressAsFraction;
        public static int progressAsPercentage;
        public static int progressAverageSpeed;
        public static int progressBar;
        public static int progressTimeRemaining;
        public static int relativeLayout;
        public static int resumeOverCellular;
        public static int statusText;
        public static int textPausedParagraph1;
        public static int textPausedParagraph2;
        public static int webview;
        public static int wifiSettingsButton;

        private id() {}
    }

    public static final class layout {

        static {
            NativeHelper.initFields(layout.class, 2);
        }

        public static int billing_layout;
        public static int default_layout;
        public static int download;
        public static int input;
        public static int signin_layout;
        public static int web_layout;

        private layout() {}
    }

    public static final class mipmap {

        static {
            NativeHelper.initFields(mipmap.class, 63);
        }

        public static int ic_launcher;
        public static int ic_launcher_round;

        private mipmap() {}
    }

    public static final class string {

        static {
            NativeHelper.initFields(string.class, 38);
        }

        public static int app_id;
        public static int app_name;
        public static int bt_not_enabled_leaving;
        public static int button_back;
        public static int button_cancel;
        public static int com_google_firebase_crashlytics_mapping_file_id;
        public static int default_notification_channel_id;
        public static int default_notification_channel_name;
        public static int default_web_client_id;
        public static int gcm_defaultSenderId;
        public static int google_api_key;
        public static int google_app_id;
        public static int google_crash_reporting_api_key;
        public static int google_storage_bucket;
        public static int package_name;
        public static int project_id;
        public static int text_button_cancel;
        public static int text_button_cancel_verify;
        public static int text_button_pause;
        public static int text_button_resume;
        public static int text_button_resume_cellular;
        public static int text_button_wifi_settings;
        public static int text_dialog_cancel;
        public static int text_dialog_confirm;
        public static int text_dialog_ok;
        public static int text_nomatch_data;
        public static int text_paused_cellular;
        public static int text_paused_cellular_2;
        public static int text_prompt_retry_download;
        public static int text_prompt_start_download;
        public static int text_title_download;
        public static int text_validation_complete;
        public static int text_validation_failed;
        public static int text_verifying_download;

        private string() {}
    }

    public static final class style {

        static {
            NativeHelper.initFields(style.class, 60);
        }

        public static int Theme_GameFullScreen;
        public static int ThemedDialog;

        private style() {}
    }
}
