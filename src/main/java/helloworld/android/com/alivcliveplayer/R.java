package helloworld.android.com.alivcliveplayer;

public final class R {
	public static final class string {
		public static final int app_name = 0x7f070040;
		public static final int aliv_err_download_invalid_save_path = 0x7f070001;
		public static final int alivc_download_mode_changed = 0x7f070002;
		public static final int alivc_err_auth_expried = 0x7f070003;
		public static final int alivc_err_data_error = 0x7f070004;
		public static final int alivc_err_decode_failed = 0x7f070005;
		public static final int alivc_err_download_already_added = 0x7f070006;
		public static final int alivc_err_download_get_key = 0x7f070007;
		public static final int alivc_err_download_invalid_inputfile = 0x7f070008;
		public static final int alivc_err_download_invalid_url = 0x7f070009;
		public static final int alivc_err_download_network_timeout = 0x7f07000a;
		public static final int alivc_err_download_no_encrypt_file = 0x7f07000b;
		public static final int alivc_err_download_no_match = 0x7f07000c;
		public static final int alivc_err_download_no_network = 0x7f07000d;
		public static final int alivc_err_download_no_permission = 0x7f07000e;
		public static final int alivc_err_download_no_space = 0x7f07000f;
		public static final int alivc_err_download_request_mts_serveer_error = 0x7f070010;
		public static final int alivc_err_download_request_saas_server_error = 0x7f070011;
		public static final int alivc_err_download_server_invalid_param = 0x7f070012;
		public static final int alivc_err_function_denied = 0x7f070013;
		public static final int alivc_err_illegalstatus = 0x7f070014;
		public static final int alivc_err_invalid_inutfile = 0x7f070015;
		public static final int alivc_err_invalid_param = 0x7f070016;
		public static final int alivc_err_loading_failed = 0x7f070017;
		public static final int alivc_err_loading_timeout = 0x7f070018;
		public static final int alivc_err_media_abort = 0x7f070019;
		public static final int alivc_err_media_unsopproted = 0x7f07001a;
		public static final int alivc_err_no_inputfile = 0x7f07001b;
		public static final int alivc_err_no_memory = 0x7f07001c;
		public static final int alivc_err_no_network = 0x7f07001d;
		public static final int alivc_err_no_storage_permission = 0x7f07001e;
		public static final int alivc_err_no_support_codec = 0x7f07001f;
		public static final int alivc_err_no_view = 0x7f070020;
		public static final int alivc_err_play_failed = 0x7f070021;
		public static final int alivc_err_playauth_parse_failed = 0x7f070022;
		public static final int alivc_err_read_data_failed = 0x7f070023;
		public static final int alivc_err_read_metadata_failed = 0x7f070024;
		public static final int alivc_err_request_data_error = 0x7f070025;
		public static final int alivc_err_request_error = 0x7f070026;
		public static final int alivc_err_request_mts_server_error = 0x7f070027;
		public static final int alivc_err_request_saas_server_error = 0x7f070028;
		public static final int alivc_err_server_invalid_param = 0x7f070029;
		public static final int alivc_err_unkown = 0x7f07002a;
		public static final int alivc_err_vencrypted_video_unsuported = 0x7f07002b;
		public static final int alivc_err_video_format_unsupported = 0x7f07002c;
		public static final int alivc_success = 0x7f07002d;
	}

}
