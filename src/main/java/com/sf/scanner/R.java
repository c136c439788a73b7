package com.sf.scanner;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int barBoxColor = 2130903152;
        public static final int barBoxHeight = 2130903153;
        public static final int barBoxStrokeWidth = 2130903154;
        public static final int barBoxTop = 2130903155;
        public static final int barBoxWidth = 2130903156;
        public static final int bigBoxColor = 2130903163;
        public static final int bigBoxLength = 2130903164;
        public static final int bigBoxMarginHorizontal = 2130903165;
        public static final int bigBoxMarginVertical = 2130903166;
        public static final int bigBoxStrokeWidth = 2130903167;
        public static final int detectBoxColor = 2130903297;
        public static final int detectBoxStrokeWidth = 2130903298;
        public static final int useTextureView = 2130903518;

    }

    public static final class dimen {
        private dimen() {
        }

        public static final int activity_horizontal_margin = 2131099708;
        public static final int activity_vertical_margin = 2131099709;
        public static final int y713 = 2131102460;

    }

    public static final class drawable {
        private drawable() {
        }


        public static final int ic_scan_capture = 2131165302;
        public static final int ic_scan_close_light = 2131165303;
        public static final int ic_scan_line = 2131165304;
        public static final int ic_scan_mask = 2131165305;
        public static final int ic_scan_open_light = 2131165306;
        public static final int light_scan_open_selector = 2131165315;

    }

    public static final class id {
        private id() {
        }

        public static final int btnLight = 2131230745;
        public static final int capture_crop_layout = 2131230760;
        public static final int capture_scan_line = 2131230762;

        public static final int imgBottom = 2131230822;
        public static final int imgLeft = 2131230823;
        public static final int imgRight = 2131230824;
        public static final int imgTop = 2131230825;
        public static final int rootParent = 2131230904;

    }

    public static final class layout {
        private layout() {
        }

        public static final int default_overlay_view = 2131361837;
        public static final int include_ocr_layout = 2131361854;

    }

    public static final class raw {
        private raw() {
        }

        public static final int ocr = 2131492865;
        public static final int picture_begin = 2131492866;
        public static final int picture_complete = 2131492867;

    }

    public static final class string {
        private string() {
        }

        public static final int action_settings = 2131558420;
        public static final int app_name = 2131558423;
        public static final int btn_manual_capture = 2131558429;
        public static final int btn_multiple_capture = 2131558430;
        public static final int btn_ok = 2131558431;
        public static final int btn_quit = 2131558432;
        public static final int btn_recapture = 2131558433;
        public static final int btn_single_capture = 2131558434;
        public static final int btn_view_img = 2131558435;
        public static final int hello_world = 2131558496;
        public static final int illegal_sub_waybill_number = 2131558573;
        public static final int illegal_waybill_number = 2131558574;
        public static final int illegal_waybill_number_perfix = 2131558575;
        public static final int illegal_waybill_number_tempty = 2131558576;
        public static final int label_barcode = 2131558581;
        public static final int label_barcode_left = 2131558582;
        public static final int label_barcode_right = 2131558583;
        public static final int label_clear_index = 2131558588;
        public static final int label_cod = 2131558589;
        public static final int label_codAmount = 2131558590;
        public static final int label_codCard = 2131558591;
        public static final int label_dstTel = 2131558593;
        public static final int label_payment3rd = 2131558601;
        public static final int label_paymentDst = 2131558602;
        public static final int label_paymentSrc = 2131558603;
        public static final int label_photo_mode = 2131558605;
        public static final int label_postCode = 2131558606;
        public static final int label_preview_mode = 2131558607;
        public static final int label_srcAccount = 2131558611;
        public static final int label_srcTel = 2131558612;
        public static final int label_type = 2131558614;
        public static final int msg_init_ocr_failed = 2131558623;
        public static final int msg_open_camera_failed = 2131558624;
        public static final int msg_recognize_failed = 2131558625;
        public static final int repeat_scan = 2131558640;
        public static final int repeat_scan_text = 2131558641;
        public static final int section_format = 2131558648;
        public static final int title_init_ocr_failed = 2131558666;
        public static final int title_open_camera_failed = 2131558668;

    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] OrcView = {2130903152, 2130903153, 2130903154, 2130903155, 2130903156, 2130903163, 2130903164, 2130903165, 2130903166, 2130903167, 2130903297, 2130903298};
        public static final int OrcView_barBoxColor = 0;
        public static final int OrcView_barBoxHeight = 1;
        public static final int OrcView_barBoxStrokeWidth = 2;
        public static final int OrcView_barBoxTop = 3;
        public static final int OrcView_barBoxWidth = 4;
        public static final int OrcView_bigBoxColor = 5;
        public static final int OrcView_bigBoxLength = 6;
        public static final int OrcView_bigBoxMarginHorizontal = 7;
        public static final int OrcView_bigBoxMarginVertical = 8;
        public static final int OrcView_bigBoxStrokeWidth = 9;
        public static final int OrcView_detectBoxColor = 10;
        public static final int OrcView_detectBoxStrokeWidth = 11;

        public static final int[] ScannerView = {2130903518};
        public static final int ScannerView_useTextureView = 0;
    }
}
