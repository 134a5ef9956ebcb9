package com.priverel.scancode;

public final class R
{
	public static final class attr
	{
		//AVLoadingIndicatorView var
		public static final int indicatorColor = 0x7f010005;
		public static final int indicatorName = 0x7f010004;

		//RecyclerView var
		public static final int layoutManager = 0x7f010025;

		public static final int maxHeight = 0x7f010003;
		public static final int maxWidth = 0x7f010001;
		public static final int minHeight = 0x7f010002;
		//AVLoadingIndicatorView var
		public static final int minWidth = 0x7f010000;

		public static final int qrcv_animTime = 0x7f010014;
		public static final int qrcv_barCodeTipText = 0x7f010019;
		//QRCodeView var
		public static final int qrcv_barcodeRectHeight = 0x7f01000b;
		public static final int qrcv_borderColor = 0x7f010013;
		public static final int qrcv_borderSize = 0x7f010012;
		public static final int qrcv_cornerColor = 0x7f010009;
		public static final int qrcv_cornerLength = 0x7f010008;
		public static final int qrcv_cornerSize = 0x7f010007;
		public static final int qrcv_customGridScanLineDrawable = 0x7f010023;
		public static final int qrcv_customScanLineDrawable = 0x7f010011;
		public static final int qrcv_isBarcode = 0x7f010017;
		public static final int qrcv_isCenterVertical = 0x7f010015;
		public static final int qrcv_isOnlyDecodeScanBoxArea = 0x7f010024;
		public static final int qrcv_isScanLineReverse = 0x7f010021;
		public static final int qrcv_isShowDefaultGridScanLineDrawable = 0x7f010022;
		public static final int qrcv_isShowDefaultScanLineDrawable = 0x7f010010;
		public static final int qrcv_isShowTipBackground = 0x7f01001f;
		public static final int qrcv_isShowTipTextAsSingleLine = 0x7f01001e;
		public static final int qrcv_isTipTextBelowRect = 0x7f01001c;
		public static final int qrcv_maskColor = 0x7f01000c;
		public static final int qrcv_qrCodeTipText = 0x7f010018;
		public static final int qrcv_rectWidth = 0x7f01000a;
		public static final int qrcv_scanLineColor = 0x7f01000e;
		public static final int qrcv_scanLineMargin = 0x7f01000f;
		public static final int qrcv_scanLineSize = 0x7f01000d;
		public static final int qrcv_tipBackgroundColor = 0x7f010020;
		public static final int qrcv_tipTextColor = 0x7f01001b;
		public static final int qrcv_tipTextMargin = 0x7f01001d;
		public static final int qrcv_tipTextSize = 0x7f01001a;
		public static final int qrcv_toolbarHeight = 0x7f010016;
		public static final int qrcv_topOffset = 0x7f010006;
		//RecyclerView var
		public static final int reverseLayout = 0x7f010027;
		//RecyclerView var
		public static final int spanCount = 0x7f010026;
		public static final int stackFromEnd = 0x7f010028;
	}

	public static final class color
	{
		public static final int base_background_color = 0x7f060000;
		public static final int base_color = 0x7f060001;
		public static final int black5 = 0x7f060002;
		public static final int black6 = 0x7f060003;

		public static final int button_color = 0x7f060004;
		public static final int red = 0x7f060005;
		public static final int text_color = 0x7f060006;
		public static final int tip_bg = 0x7f060007;
		public static final int tip_orange = 0x7f060008;
		public static final int underline = 0x7f060009;
		public static final int white = 0x7f06000a;
	}

	public static final class dimen
	{
		public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f070000;
		public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f070001;
		public static final int item_touch_helper_swipe_escape_velocity = 0x7f070002;
	}

	public static final class drawable
	{
		public static final int base_button_selector = 0x7f020000;
		public static final int bg_dialog_bottom = 0x7f020001;
		public static final int bg_dialog_top = 0x7f020002;
		public static final int bg_edit_text = 0x7f020003;
		public static final int bg_menu_item = 0x7f020004;
		public static final int bg_menu_item_pressed = 0x7f020005;
		public static final int btn_cancel_selector = 0x7f020006;

		public static final int btn_ok_selector = 0x7f020007;
		public static final int dashed_line = 0x7f020008;
		public static final int menu_item_selector = 0x7f020009;
		public static final int progressbar_color = 0x7f02000a;
		public static final int round_dashed_box = 0x7f02000b;
		public static final int round_solid_box = 0x7f02000c;
		public static final int solid_box = 0x7f02000d;
	}

	public static final class id
	{
		public static final int about_layout = 0x7f08005c;

		public static final int about_update = 0x7f080002;
		public static final int about_version = 0x7f080003;
		public static final int account_layout = 0x7f08004f;
		public static final int account_underline = 0x7f080050;
		public static final int add_withdraw = 0x7f08000a;
		public static final int avi_loading = 0x7f080032;

		public static final int bank_underline = 0x7f080069;
		public static final int barcode_history_list_layout = 0x7f08004d;
		public static final int barcode_list_layout = 0x7f08004c;
		public static final int bgaqrcode_camera_preview = 0x7f080000;
		public static final int boxcode_list_layout = 0x7f08004e;
		public static final int btn_back = 0x7f08005e;
		public static final int btn_cancel = 0x7f080031;

		public static final int btn_check = 0x7f080023;
		public static final int btn_close_flashlight = 0x7f080055;
		public static final int btn_exit = 0x7f08005d;
		public static final int btn_invalid = 0x7f08001f;
		public static final int btn_login = 0x7f080042;
		public static final int btn_ok = 0x7f080030;
		public static final int btn_open_flashlight = 0x7f080054;
		public static final int btn_submit = 0x7f08001a;

		public static final int btn_valid = 0x7f08001d;
		public static final int btn_valid_code = 0x7f080040;
		public static final int check_underline = 0x7f080024;
		public static final int contact_layout = 0x7f08005b;

		public static final int dialog_content = 0x7f08002e;
		public static final int dialog_message = 0x7f08002f;
		public static final int dialog_title = 0x7f08002d;
		public static final int et_barcode = 0x7f080015;
		public static final int et_barcode2 = 0x7f080016;
		public static final int et_barcode3 = 0x7f080017;

		public static final int et_barcode4 = 0x7f080018;
		public static final int et_barcode5 = 0x7f080019;
		public static final int et_mobile = 0x7f08003e;
		public static final int et_valid_code = 0x7f080041;
		public static final int footer_image = 0x7f080037;
		public static final int footer_layout = 0x7f080036;

		public static final int footer_view = 0x7f080038;
		public static final int guide_info_layout = 0x7f080045;
		public static final int idcard_underline = 0x7f080065;
		public static final int invalid_underline = 0x7f080020;

		public static final int item_touch_helper_previous_elevation = 0x7f080001;
		public static final int iv_head_image = 0x7f080046;
		public static final int iv_location = 0x7f08000e;

		public static final int iv_vip = 0x7f080047;
		public static final int loading_msg = 0x7f080033;
		public static final int login_layout = 0x7f08003d;

		public static final int recycler_view = 0x7f080022;
		public static final int refresh_layout = 0x7f080021;
		public static final int remark = 0x7f08002c;

		public static final int scan_barcode = 0x7f080056;
		public static final int scan_barcode2 = 0x7f080057;

		public static final int scan_barcode3 = 0x7f080058;
		public static final int scan_barcode4 = 0x7f080059;
		public static final int scan_barcode5 = 0x7f08005a;
		public static final int scan_barcode_layout = 0x7f08004b;
		public static final int search_guide_money = 0x7f08000b;
		public static final int search_withdraw = 0x7f08000c;
		public static final int setting_layout = 0x7f080051;
		public static final int show_bank_image = 0x7f080068;
		public static final int show_idcard_image = 0x7f080064;

		public static final int top_title = 0x7f080052;

		public static final int tv_version = 0x7f080043;
		public static final int update_progress = 0x7f080035;
		public static final int update_progress_tip = 0x7f080034;

		public static final int valid_code_layout = 0x7f08003f;
		public static final int valid_underline = 0x7f08001e;
		public static final int view_address = 0x7f080026;

		public static final int view_bank_name = 0x7f080066;
		public static final int view_bank_number = 0x7f080067;
		public static final int view_barcode = 0x7f080025;
		public static final int view_batch_number = 0x7f08002a;
		public static final int view_begin_date = 0x7f08001b;
		public static final int view_boxcode = 0x7f080028;

		public static final int view_copyright = 0x7f080004;
		public static final int view_create_time = 0x7f080027;
		public static final int view_current_month_money = 0x7f080005;
		public static final int view_cusotmer_name = 0x7f080044;
		public static final int view_customer_address = 0x7f080010;

		public static final int view_customer_name = 0x7f08000f;
		public static final int view_customer_type = 0x7f080012;
		public static final int view_date = 0x7f080039;
		public static final int view_distance = 0x7f080011;
		public static final int view_end_date = 0x7f08001c;

		public static final int view_extractable_money = 0x7f080006;
		public static final int view_extracted_money = 0x7f080007;
		public static final int view_gender = 0x7f080062;
		public static final int view_gudie_name = 0x7f080048;

		public static final int view_guide_name = 0x7f080060;
		public static final int view_guide_type = 0x7f080061;
		public static final int view_idcard = 0x7f080063;
		public static final int view_location = 0x7f08000d;
		public static final int view_mobile = 0x7f080049;
		public static final int view_money = 0x7f08003c;

		public static final int view_pay_date = 0x7f08006b;
		public static final int view_product_name = 0x7f080029;
		public static final int view_product_spec = 0x7f08003a;
		public static final int view_push_money = 0x7f080014;
		public static final int view_quantity = 0x7f08006d;
		public static final int view_repay_times = 0x7f08006c;
		public static final int view_status = 0x7f08002b;

		public static final int view_task_qty = 0x7f08003b;
		public static final int view_task_value = 0x7f080013;
		public static final int view_title = 0x7f08005f;
		public static final int view_total_money = 0x7f080009;
		public static final int view_unextractable_money = 0x7f080008;
		public static final int view_unique_id = 0x7f08006a;

		public static final int web_view = 0x7f08004a;
		public static final int zxing_view = 0x7f080053;
	}

	public static final class layout
	{
		public static final int about = 0x7f040000;
		public static final int account = 0x7f040001;
		public static final int add_barcode = 0x7f040002;
		public static final int barcode_history_list = 0x7f040003;
		public static final int barcode_list = 0x7f040004;
		public static final int barcode_list_item = 0x7f040005;
		public static final int boxcode_list_item = 0x7f040006;
		public static final int contact = 0x7f040007;

		public static final int dialog_normal = 0x7f040008;
		public static final int dialog_progress = 0x7f040009;
		public static final int dialog_soft_update_progress = 0x7f04000a;
		public static final int footer_recycler_layout = 0x7f04000b;
		public static final int guide_money_list = 0x7f04000c;
		public static final int guide_money_list_item = 0x7f04000d;
		public static final int login = 0x7f04000e;
		public static final int main = 0x7f04000f;
		public static final int qrcode = 0x7f040010;
		public static final int scan_barcode = 0x7f040011;
		public static final int setting = 0x7f040012;
		public static final int top_bar = 0x7f040013;
		public static final int view_guide = 0x7f040014;
		public static final int welcome = 0x7f040015;
		public static final int withdraw_list = 0x7f040016;
		public static final int withdraw_list_item = 0x7f040017;
	}

	public static final class mipmap
	{
		public static final int app_image = 0x7f030000;
		public static final int empty = 0x7f030001;
		public static final int head_image = 0x7f030002;
		public static final int ic_launcher = 0x7f030003;
		public static final int icon_acount = 0x7f030004;
		public static final int icon_barcode_histroy_list = 0x7f030005;
		public static final int icon_barcode_list = 0x7f030006;
		public static final int icon_boxcode_list = 0x7f030007;
		public static final int icon_location = 0x7f030008;
		public static final int icon_scan = 0x7f030009;
		public static final int icon_scan_barcode = 0x7f03000a;
		public static final int icon_setting = 0x7f03000b;
		public static final int icon_vip = 0x7f03000c;
		public static final int list_title_icon = 0x7f03000d;
		public static final int menu_income = 0x7f03000e;
		public static final int menu_withdraw = 0x7f03000f;
		public static final int no_picture = 0x7f030010;
		public static final int picture_loading = 0x7f030011;
		public static final int qrcode = 0x7f030012;
		public static final int qrcode_default_grid_scan_line = 0x7f030013;
		public static final int qrcode_default_scan_line = 0x7f030014;
		public static final int tip_icon = 0x7f030015;
		public static final int top_back = 0x7f030016;
		public static final int underline = 0x7f030017;
		public static final int welcome = 0x7f030018;
	}

	public static final class raw
	{
		public static final int beep = 0x7f050000;
	}

	public static final class string
	{
		public static final int app_name = 0x7f090000;

		public static final int app_version = 0x7f090001;
		public static final int asterisk = 0x7f090002;

		public static final int bank_image = 0x7f090003;
		public static final int bank_name = 0x7f090004;
		public static final int bank_number = 0x7f090005;
		public static final int btn_add = 0x7f090006;
		public static final int btn_back = 0x7f090007;
		public static final int btn_cancel = 0x7f090008;
		public static final int btn_delete = 0x7f090009;
		public static final int btn_edit = 0x7f09000a;
		public static final int btn_exit = 0x7f09000b;
		public static final int btn_login = 0x7f09000c;
		public static final int btn_ok = 0x7f09000d;
		public static final int btn_submit = 0x7f09000e;
		public static final int copyright = 0x7f09000f;
		public static final int current_distance = 0x7f090010;
		public static final int customer_distance = 0x7f090011;
		public static final int customer_name = 0x7f090012;
		public static final int customer_name2 = 0x7f090013;
		public static final int customer_push_money = 0x7f090014;
		public static final int customer_task_value = 0x7f090015;
		public static final int customer_type = 0x7f090016;
		public static final int dialog_title = 0x7f090017;
		public static final int empty = 0x7f090018;
		public static final int error_mobile_null = 0x7f090019;
		public static final int error_net_eacces = 0x7f09001a;
		public static final int error_net_time_out = 0x7f09001b;
		public static final int error_net_wrong = 0x7f09001c;
		public static final int error_valid_code_null = 0x7f09001d;
		public static final int gender = 0x7f09001e;
		public static final int guide_name = 0x7f09001f;
		public static final int guide_type = 0x7f090020;
		public static final int hint_add_barcode = 0x7f090021;
		public static final int hint_qccode = 0x7f090022;
		public static final int hint_scan_barcode = 0x7f090023;
		public static final int idcard = 0x7f090024;
		public static final int idcard_image = 0x7f090025;
		public static final int loading_more = 0x7f090026;
		public static final int loading_msg = 0x7f090027;
		public static final int mobile = 0x7f090028;
		public static final int no_data = 0x7f090029;
		public static final int no_more_data = 0x7f09002a;
		public static final int password = 0x7f09002b;
		public static final int pull_up_load_more = 0x7f09002c;
		public static final int settings = 0x7f09002d;
		public static final int soft_update_btn = 0x7f09002e;
		public static final int soft_update_info = 0x7f09002f;
		public static final int soft_update_later = 0x7f090030;
		public static final int soft_update_no = 0x7f090031;
		public static final int soft_update_progress = 0x7f090032;
		public static final int soft_update_title = 0x7f090033;
		public static final int soft_updating = 0x7f090034;
		public static final int status = 0x7f090035;
		public static final int umeng_appkey = 0x7f090036;
		public static final int umeng_channel = 0x7f090037;
		public static final int unique_id = 0x7f090038;
		public static final int update_at = 0x7f090039;
		public static final int username = 0x7f09003a;

		public static final int zero = 0x7f09003b;
	}

	public static final class style
	{
		public static final int AVLoadingIndicatorView = 0x7f0a0000;
		public static final int AVLoadingIndicatorView_Large = 0x7f0a0001;
		public static final int AVLoadingIndicatorView_Small = 0x7f0a0002;
		public static final int base_editview = 0x7f0a0003;
		public static final int dialog_negative_button = 0x7f0a0004;
		public static final int dialog_positive_button = 0x7f0a0005;
		public static final int dialog_progress_theme = 0x7f0a0006;
		public static final int dialog_theme = 0x7f0a0007;
		public static final int title_button = 0x7f0a0008;
	}

	public static final class styleable
	{
		public static final int[] AVLoadingIndicatorView = {
				0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
				0x7f010004, 0x7f010005
		};
		public static final int AVLoadingIndicatorView_indicatorColor = 5;
		public static final int AVLoadingIndicatorView_indicatorName = 4;
		public static final int AVLoadingIndicatorView_maxHeight = 3;
		public static final int AVLoadingIndicatorView_maxWidth = 1;
		public static final int AVLoadingIndicatorView_minHeight = 2;
		public static final int AVLoadingIndicatorView_minWidth = 0;
		public static final int[] QRCodeView = {
				0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009,
				0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
				0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
				0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015,
				0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019,
				0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d,
				0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021,
				0x7f010022, 0x7f010023, 0x7f010024
		};
		public static final int QRCodeView_qrcv_animTime = 14;
		public static final int QRCodeView_qrcv_barCodeTipText = 19;
		public static final int QRCodeView_qrcv_barcodeRectHeight = 5;
		public static final int QRCodeView_qrcv_borderColor = 13;
		public static final int QRCodeView_qrcv_borderSize = 12;
		public static final int QRCodeView_qrcv_cornerColor = 3;
		public static final int QRCodeView_qrcv_cornerLength = 2;
		public static final int QRCodeView_qrcv_cornerSize = 1;
		public static final int QRCodeView_qrcv_customGridScanLineDrawable = 29;
		public static final int QRCodeView_qrcv_customScanLineDrawable = 11;
		public static final int QRCodeView_qrcv_isBarcode = 17;
		public static final int QRCodeView_qrcv_isCenterVertical = 15;
		public static final int QRCodeView_qrcv_isOnlyDecodeScanBoxArea = 30;
		public static final int QRCodeView_qrcv_isScanLineReverse = 27;
		public static final int QRCodeView_qrcv_isShowDefaultGridScanLineDrawable = 28;
		public static final int QRCodeView_qrcv_isShowDefaultScanLineDrawable = 10;
		public static final int QRCodeView_qrcv_isShowTipBackground = 25;
		public static final int QRCodeView_qrcv_isShowTipTextAsSingleLine = 24;
		public static final int QRCodeView_qrcv_isTipTextBelowRect = 22;
		public static final int QRCodeView_qrcv_maskColor = 6;
		public static final int QRCodeView_qrcv_qrCodeTipText = 18;
		public static final int QRCodeView_qrcv_rectWidth = 4;
		public static final int QRCodeView_qrcv_scanLineColor = 8;
		public static final int QRCodeView_qrcv_scanLineMargin = 9;
		public static final int QRCodeView_qrcv_scanLineSize = 7;
		public static final int QRCodeView_qrcv_tipBackgroundColor = 26;
		public static final int QRCodeView_qrcv_tipTextColor = 21;
		public static final int QRCodeView_qrcv_tipTextMargin = 23;
		public static final int QRCodeView_qrcv_tipTextSize = 20;
		public static final int QRCodeView_qrcv_toolbarHeight = 16;
		public static final int QRCodeView_qrcv_topOffset = 0;
		public static final int[] RecyclerView = {
				0x010100c4, 0x010100f1, 0x7f010025, 0x7f010026,
				0x7f010027, 0x7f010028
		};
		public static final int RecyclerView_android_descendantFocusability = 1;

		public static final int RecyclerView_android_orientation = 0;
		public static final int RecyclerView_layoutManager = 2;
		public static final int RecyclerView_reverseLayout = 4;
		public static final int RecyclerView_spanCount = 3;
		public static final int RecyclerView_stackFromEnd = 5;
	}
}
