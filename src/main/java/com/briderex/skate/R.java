package com.briderex.skate;

public final class R {
	public static final class anim {
		public static final int bounce = 0x7f040000;
		public static final int progress_dialog_icon_drawable_animation = 0x7f040001;
	}
	public static final class attr {
	}
	public static final class color {
		public static final int black_text_color = 0x7f090000;
		public static final int red_text_color = 0x7f090001;
		public static final int white_text_color = 0x7f090002;
		public static final int yellow_text_color = 0x7f090003;
	}
	public static final class drawable {
		public static final int close = 0x7f020000;
		public static final int custom_progress_bar = 0x7f020001;
		public static final int facebook_icon = 0x7f020002;
		public static final int icon = 0x7f020003;
		public static final int rounded_corners = 0x7f020004;
		public static final int skater_frame1 = 0x7f020005;
		public static final int skater_frame2 = 0x7f020006;
		public static final int splashscreen = 0x7f020007;
	}
	public static final class id {
		public static final int dlg_bg = 0x7f0a0007;
		public static final int dlg_parent = 0x7f0a0006;
		public static final int dlg_text = 0x7f0a0008;
		public static final int frame_layout = 0x7f0a0000;
		public static final int modal_overlay_container = 0x7f0a0005;
		public static final int skate_activity_progress_bar = 0x7f0a0004;
		public static final int skate_view = 0x7f0a0001;
		public static final int splashscreen_svs = 0x7f0a0002;
		public static final int svs_image = 0x7f0a0003;
	}
	public static final class layout {
		public static final int endlessskater = 0x7f030000;
		public static final int modal_overlay_container = 0x7f030001;
		public static final int skate_progress_bar = 0x7f030002;
	}
	public static final class raw {
		public static final int amazon_gc_prototype = 0x7f060000;
		public static final int skate = 0x7f060001;
	}
	public static final class string {
		public static final int account = 0x7f080026;
		public static final int account_cancel = 0x7f08003e;
		public static final int account_settings = 0x7f080027;
		public static final int active_games = 0x7f080083;
		public static final int app_name = 0x7f080000;
		public static final int buy = 0x7f08005e;
		public static final int cancel = 0x7f080028;
		public static final int challenge_friend_header = 0x7f080086;
		public static final int challenge_friends = 0x7f080084;
		public static final int create_email_button = 0x7f080035;
		public static final int create_facebook_button = 0x7f080034;
		public static final int create_game = 0x7f080003;
		public static final int create_game_header = 0x7f080029;
		public static final int create_random_button = 0x7f080037;
		public static final int create_username_button = 0x7f080036;
		public static final int current_games = 0x7f080006;
		public static final int customize = 0x7f08004e;
		public static final int days = 0x7f080081;
		public static final int delete_game = 0x7f080004;
		public static final int disable_ads = 0x7f080062;
		public static final int email = 0x7f080039;
		public static final int email_button = 0x7f080033;
		public static final int email_login_hint = 0x7f080042;
		public static final int email_login_prompt = 0x7f080041;
		public static final int email_login_title = 0x7f080040;
		public static final int enter_email_address = 0x7f08002c;
		public static final int enter_username = 0x7f08002d;
		public static final int equip = 0x7f08004f;
		public static final int facebook_bribe = 0x7f08005a;
		public static final int facebook_button = 0x7f080032;
		public static final int facebook_post_action = 0x7f08002e;
		public static final int faq = 0x7f080023;
		public static final int find_friends = 0x7f080007;
		public static final int follow_title = 0x7f080050;
		public static final int forgot_password = 0x7f080048;
		public static final int free = 0x7f08006c;
		public static final int free_stars = 0x7f08008d;
		public static final int free_tokens = 0x7f08000d;
		public static final int friends = 0x7f080076;
		public static final int ftw_purchases = 0x7f08005d;
		public static final int get_free_coins = 0x7f080061;
		public static final int get_more_tokens = 0x7f08006a;
		public static final int get_password_hint = 0x7f08004c;
		public static final int get_password_prompt = 0x7f08004b;
		public static final int get_password_title = 0x7f08004a;
		public static final int global = 0x7f080077;
		public static final int go = 0x7f08005f;
		public static final int has_sent_you_a_gift = 0x7f080090;
		public static final int how_to_play = 0x7f080052;
		public static final int iap_header_coins = 0x7f080089;
		public static final int iap_header_hats = 0x7f080087;
		public static final int iap_header_stars = 0x7f080088;
		public static final int iap_price_0 = 0x7f08006d;
		public static final int iap_price_1 = 0x7f08006e;
		public static final int iap_price_2 = 0x7f08006f;
		public static final int iap_price_3 = 0x7f080070;
		public static final int iap_price_4 = 0x7f080071;
		public static final int iap_price_5 = 0x7f080072;
		public static final int iap_price_6 = 0x7f080073;
		public static final int inbox_accept = 0x7f08007c;
		public static final int inbox_accept_all = 0x7f08007d;
		public static final int inbox_header = 0x7f08007b;
		public static final int insufficient_tokens = 0x7f080069;
		public static final int invitation_tease2 = 0x7f08002b;
		public static final int invitation_text_body = 0x7f08002a;
		public static final int invite = 0x7f080015;
		public static final int invite_error_game_quota_exceeded = 0x7f080091;
		public static final int invite_error_sender_quota_exceeded = 0x7f080093;
		public static final int invite_error_sender_receiver_quota_exceeded = 0x7f080092;
		public static final int invite_friend_header = 0x7f080005;
		public static final int invite_friend_text = 0x7f08007a;
		public static final int invite_friends = 0x7f080079;
		public static final int invite_friends_bribe = 0x7f08008a;
		public static final int kakao_login_error = 0x7f08008c;
		public static final int kakao_logout = 0x7f080025;
		public static final int leaderboards = 0x7f080075;
		public static final int link = 0x7f08001b;
		public static final int loading = 0x7f080060;
		public static final int login = 0x7f080049;
		public static final int login_failed = 0x7f08008f;
		public static final int logout = 0x7f08003f;
		public static final int match_history = 0x7f080074;
		public static final int messageblocked = 0x7f08008e;
		public static final int msg_received = 0x7f080082;
		public static final int music_off = 0x7f08001f;
		public static final int music_on = 0x7f08001e;
		public static final int new_challenge = 0x7f080014;
		public static final int new_password_hint = 0x7f08003b;
		public static final int no = 0x7f080019;
		public static final int no_score = 0x7f08008b;
		public static final int nudge = 0x7f080013;
		public static final int offers = 0x7f08000f;
		public static final int ok = 0x7f08001a;
		public static final int on_facebook = 0x7f080008;
		public static final int password = 0x7f08003a;
		public static final int password_hint = 0x7f080047;
		public static final int password_prompt = 0x7f080046;
		public static final int personal = 0x7f080078;
		public static final int pinterest_bribe = 0x7f08005c;
		public static final int play = 0x7f080011;
		public static final int play_button = 0x7f080012;
		public static final int play_title = 0x7f080051;
		public static final int pull_to_refresh_pull_label = 0x7f080056;
		public static final int pull_to_refresh_refreshing_label = 0x7f080058;
		public static final int pull_to_refresh_release_label = 0x7f080057;
		public static final int pull_to_refresh_tap_label = 0x7f080059;
		public static final int quit_app = 0x7f080054;
		public static final int quit_game = 0x7f080053;
		public static final int random_match = 0x7f080085;
		public static final int rate_us = 0x7f080055;
		public static final int refresh_prompt_pull = 0x7f08002f;
		public static final int refresh_prompt_refreshing = 0x7f080031;
		public static final int refresh_prompt_release = 0x7f080030;
		public static final int reset_time = 0x7f080080;
		public static final int retype_password_hint = 0x7f08003c;
		public static final int round_title = 0x7f080010;
		public static final int save_and_close = 0x7f08003d;
		public static final int sent_gift_notification = 0x7f08007e;
		public static final int sent_gift_time = 0x7f08007f;
		public static final int serial = 0x7f080021;
		public static final int settings = 0x7f08000c;
		public static final int shop = 0x7f080009;
		public static final int sound_off = 0x7f08001d;
		public static final int sound_on = 0x7f08001c;
		public static final int submit = 0x7f08004d;
		public static final int submit_turn = 0x7f080016;
		public static final int tap_to_comment = 0x7f080017;
		public static final int tap_to_copy = 0x7f080022;
		public static final int their_move = 0x7f08000b;
		public static final int token_pack_1 = 0x7f080063;
		public static final int token_pack_2 = 0x7f080064;
		public static final int token_pack_3 = 0x7f080065;
		public static final int token_pack_4 = 0x7f080066;
		public static final int token_pack_5 = 0x7f080067;
		public static final int token_pack_6 = 0x7f080068;
		public static final int tutorial = 0x7f080020;
		public static final int twitter_bribe = 0x7f08005b;
		public static final int use_facebook = 0x7f080045;
		public static final int user_not_accepting_gifts = 0x7f080094;
		public static final int username = 0x7f080038;
		public static final int username_login_hint = 0x7f080044;
		public static final int username_login_prompt = 0x7f080043;
		public static final int watch_video_option = 0x7f08006b;
		public static final int watch_videos = 0x7f08000e;
		public static final int welcome_text = 0x7f080002;
		public static final int welcome_title = 0x7f080001;
		public static final int withdraw = 0x7f080024;
		public static final int yes = 0x7f080018;
		public static final int your_move = 0x7f08000a;
	}
	public static final class style {
		public static final int GCAlert = 0x7f070001;
		public static final int GCOverlay = 0x7f070000;
		public static final int SkateDialog = 0x7f070003;
		public static final int Theme_Transparent = 0x7f070002;
	}
	public static final class xml {
		public static final int whisperplay = 0x7f050000;
	}
}
