package com.meldabex.moodly;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int black = 2131099713;
        public static int moodly_background = 2131099791;
        public static int moodly_border = 2131099792;
        public static int moodly_bubble_other = 2131099793;
        public static int moodly_disabled = 2131099794;
        public static int moodly_primary = 2131099795;
        public static int moodly_primary_gradient_end = 2131099796;
        public static int moodly_primary_gradient_start = 2131099797;
        public static int moodly_status_available = 2131099798;
        public static int moodly_status_away = 2131099799;
        public static int moodly_status_busy = 2131099800;
        public static int moodly_status_sleeping = 2131099801;
        public static int moodly_surface = 2131099802;
        public static int moodly_tag_background = 2131099803;
        public static int moodly_tag_text = 2131099804;
        public static int moodly_text_primary = 2131099805;
        public static int moodly_text_secondary = 2131099806;
        public static int white = 2131099861;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int about_us_icon = 2131230803;
        public static int app_rating_icon = 2131230843;
        public static int back_left_icon = 2131230863;
        public static int chat_input_emoji_icon = 2131231028;
        public static int checkin_back_icon = 2131231029;
        public static int checkin_copy_icon = 2131231030;
        public static int checkin_fill_invite_icon = 2131231031;
        public static int checkin_reward_hero = 2131231032;
        public static int checkin_share_banner = 2131231033;
        public static int checkin_tick_icon = 2131231034;
        public static int coin_balance_hero_bg = 2131231073;
        public static int coin_balance_icon = 2131231074;
        public static int coin_bill_item_expend = 2131231075;
        public static int coin_bill_item_income = 2131231076;
        public static int coin_option_item_card_icon = 2131231077;
        public static int custom_role_gender_female = 2131231099;
        public static int custom_role_gender_male = 2131231100;
        public static int custom_role_icon = 2131231101;
        public static int def_avatar_img = 2131231102;
        public static int feedback_icon = 2131231104;
        public static int figma_candy_card_icon = 2131231105;
        public static int figma_candy_empty_send = 2131231106;
        public static int figma_candy_empty_unlock = 2131231107;
        public static int figma_discover_empty = 2131231108;
        public static int figma_inner_os_thinking = 2131231109;
        public static int figma_membership_benefit_pro_memory = 2131231110;
        public static int figma_membership_benefit_pro_os = 2131231111;
        public static int figma_membership_benefit_pro_smart = 2131231112;
        public static int figma_membership_benefit_vip_ads = 2131231113;
        public static int figma_membership_benefit_vip_deep = 2131231114;
        public static int figma_membership_benefit_vip_memory = 2131231115;
        public static int figma_membership_benefit_vip_review = 2131231116;
        public static int figma_membership_benefit_vip_unlimited = 2131231117;
        public static int figma_profile_member_icon = 2131231118;
        public static int figma_share_moodly_logo = 2131231119;
        public static int home_checkin_icon = 2131231139;
        public static int home_empty_illustration = 2131231140;
        public static int home_meet_new_icon = 2131231141;
        public static int ic_about_agreement = 2131231142;
        public static int ic_about_privacy = 2131231143;
        public static int ic_calendar = 2131231144;
        public static int ic_chat_bubble = 2131231151;
        public static int ic_chat_panel_send_photo = 2131231152;
        public static int ic_chevron_right = 2131231153;
        public static int ic_figma_chat_back = 2131231154;
        public static int ic_figma_chat_emoji = 2131231155;
        public static int ic_figma_chat_keyboard = 2131231156;
        public static int ic_figma_chat_mic = 2131231157;
        public static int ic_figma_chat_more = 2131231158;
        public static int ic_figma_chat_panel_delivery = 2131231159;
        public static int ic_figma_chat_panel_refresh = 2131231160;
        public static int ic_figma_chat_panel_transfer = 2131231161;
        public static int ic_figma_chat_phone = 2131231162;
        public static int ic_figma_chat_voice = 2131231163;
        public static int ic_figma_chat_wechat = 2131231164;
        public static int ic_figma_create_chevron = 2131231165;
        public static int ic_figma_create_upload = 2131231166;
        public static int ic_figma_delivery_default_logo = 2131231167;
        public static int ic_figma_delivery_detail_icon = 2131231168;
        public static int ic_figma_delivery_image = 2131231169;
        public static int ic_figma_delivery_remark = 2131231170;
        public static int ic_figma_dialog_close = 2131231171;
        public static int ic_figma_discover_custom = 2131231172;
        public static int ic_figma_discover_empty_plus = 2131231173;
        public static int ic_figma_discover_import = 2131231174;
        public static int ic_figma_inner_os_arrow_down = 2131231175;
        public static int ic_figma_inner_os_arrow_up = 2131231176;
        public static int ic_figma_inner_os_lock = 2131231177;
        public static int ic_figma_inner_os_unlocked = 2131231178;
        public static int ic_figma_profile_candy = 2131231179;
        public static int ic_figma_profile_edit = 2131231180;
        public static int ic_figma_profile_setting = 2131231181;
        public static int ic_figma_profile_voice = 2131231182;
        public static int ic_figma_profile_wechat = 2131231183;
        public static int ic_figma_role_detail_back = 2131231184;
        public static int ic_figma_role_detail_chat = 2131231185;
        public static int ic_figma_role_detail_edit = 2131231186;
        public static int ic_figma_role_detail_share = 2131231187;
        public static int ic_figma_settings_delete = 2131231188;
        public static int ic_figma_settings_logout = 2131231189;
        public static int ic_figma_share_back = 2131231190;
        public static int ic_figma_share_copy = 2131231191;
        public static int ic_figma_share_save = 2131231192;
        public static int ic_figma_sticker_heart_fill = 2131231193;
        public static int ic_figma_sticker_heart_outline = 2131231194;
        public static int ic_figma_unlock_candy = 2131231195;
        public static int ic_gift = 2131231196;
        public static int ic_launcher_adaptive_foreground = 2131231197;
        public static int ic_launcher_background = 2131231198;
        public static int ic_launcher_foreground = 2131231199;
        public static int ic_launcher_foreground_image = 2131231200;
        public static int ic_mic = 2131231201;
        public static int ic_moment_add_photo = 2131231202;
        public static int ic_moment_bell = 2131231203;
        public static int ic_moment_bell_empty = 2131231204;
        public static int ic_moment_bubble = 2131231205;
        public static int ic_moment_check_on = 2131231206;
        public static int ic_moment_chevron = 2131231207;
        public static int ic_moment_circle_off = 2131231208;
        public static int ic_moment_heart = 2131231209;
        public static int ic_moment_heart_filled = 2131231210;
        public static int ic_moment_more = 2131231211;
        public static int ic_moment_plus = 2131231212;
        public static int ic_moment_radio_on = 2131231213;
        public static int ic_moment_send = 2131231214;
        public static int ic_moments_empty = 2131231215;
        public static int ic_moodly_logo = 2131231216;
        public static int ic_phone_inspect = 2131231217;
        public static int ic_photo = 2131231218;
        public static int ic_profile_outline = 2131231219;
        public static int ic_reply_delay = 2131231220;
        public static int ic_tab_discover = 2131231222;
        public static int ic_tab_discover_selected = 2131231223;
        public static int ic_tab_messages = 2131231224;
        public static int ic_tab_messages_selected = 2131231225;
        public static int ic_tab_moments = 2131231226;
        public static int ic_tab_moments_selected = 2131231227;
        public static int ic_tab_profile = 2131231228;
        public static int ic_tab_profile_selected = 2131231229;
        public static int ic_taskcenter_douyin_logo = 2131231230;
        public static int ic_taskcenter_xiaohongshu_logo = 2131231231;
        public static int ic_youth_clock = 2131231232;
        public static int ic_youth_keypad_delete = 2131231233;
        public static int ic_youth_moon = 2131231234;
        public static int ic_youth_shield = 2131231235;
        public static int icon_candy = 2131231237;
        public static int icon_wchat = 2131231238;
        public static int img_logo = 2131231239;
        public static int login_logo_card = 2131231259;
        public static int login_mascot = 2131231260;
        public static int login_phone_icon = 2131231261;
        public static int login_wechat_icon = 2131231262;
        public static int more_dot_icon = 2131231273;
        public static int role_def_avatar = 2131231352;
        public static int role_list_title_left_icon = 2131231353;
        public static int role_to_chat_bubble_icon = 2131231354;
        public static int up_member_icon = 2131231506;
        public static int youth_role_avatar_1 = 2131231507;
        public static int youth_role_avatar_2 = 2131231508;
        public static int youth_role_avatar_3 = 2131231509;
    }

    public static final class font {
        private font() {
        }

        public static int moodly_sans_bold = 2131296256;
        public static int moodly_sans_regular = 2131296257;
        public static int moodly_sans_semibold = 2131296258;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131623961;
        public static int ic_launcher_round = 2131623962;
    }

    public static final class string {
        private string() {
        }

        public static int about = 2131755035;
        public static int account = 2131755036;
        public static int agc_02CAC09AC82718922B7A47188A3EF7CB928CA8D0EBE456FE3A763223DC25E33E = 2131755058;
        public static int agc_039385256A8E064A3FBA0E5DC382B8F03961789D7A12A9D0BB248FFEDD6D1470 = 2131755059;
        public static int agc_0692DAD5D21427E7CCE627E8DC1ED71FDB307EBDC4DFB3A554BC60FCCE38E034 = 2131755060;
        public static int agc_0DC3A56C1AC03D404A409264B0AED075A38F9EB082F5057704EA33D4B5B9B9C9 = 2131755061;
        public static int agc_109B7B0344C0EDE50A1F3332C0015C78281E801719F522B4F20FDF815A5BCC3F = 2131755062;
        public static int agc_1DAF2070F644F3B6CEA88178D5DA98CE4A7A380B545F415B1A228519B1E134C8 = 2131755063;
        public static int agc_1F79ACBA9BD8A7666759524C3052C88689CBB5873811854517CBBE65DC268EAA = 2131755064;
        public static int agc_2CF9BE2236D08368B0649449A8546AA52B2038D467F630312C146F9EA821AC2E = 2131755065;
        public static int agc_346F273384FE025F17324187A93E7E3BFB08DD081290E00F942EE066625A31DD = 2131755066;
        public static int agc_35623988AD86DCDA34F1257D6E93F34177702C6302115D897E60D38E0816CD35 = 2131755067;
        public static int agc_3C5E7223FA10AEB1FFA081C86F85F3C23A0526877FBC6A3A77C4D36A7BA9AAB3 = 2131755068;
        public static int agc_3D7A0A63AA0374539D58FF4B3034CF00D2353E3A780A0F85C35566E329358934 = 2131755069;
        public static int agc_3FC6CD8093B4922272D7E36E11F6576A13C3767B8DFE7E7C806E0B096B233E18 = 2131755070;
        public static int agc_42CFA4FE0F87541B3B3F9793F5D829BE381703BB99853CCC25D018996F251536 = 2131755071;
        public static int agc_432BA784B7D2E3A6C73AB69659D3300DC6258E318543A10B50EA4B770C67DAB3 = 2131755072;
        public static int agc_4A1001369614B0D938752C6AB4967DE352A3ADD13CAE741A7DF78EE728F74136 = 2131755073;
        public static int agc_4D79CE1E9E81D44FFC3CBFEC80D073F18409AAC96E2DAFB11951005E99B02EDB = 2131755074;
        public static int agc_4E59F3D37D339A997CACA4A0C457DAA94A1F044555D950F1F9835B0B6F600D38 = 2131755075;
        public static int agc_52C6C717F2BEA9936D7DEDC27E412B9E7AC9A6642A6D0AEE353B2B14737100F5 = 2131755076;
        public static int agc_55A14C88686718883C90D427958F540EC05210E430ED915D772D8F34C350D08B = 2131755077;
        public static int agc_56BB9FCDF7DAFDC12F18BE8BF765769B14E090D615353A1FF24238CC17EF2F2F = 2131755078;
        public static int agc_5B1EF301F6E8D26793B9699E972C1FE3B4563543360C2A380F9C42CED9967B7B = 2131755079;
        public static int agc_5B5AF298A58B98DB86A04DB0E3B1924F7EAC7A14CA781F042E5F999BD413CC9E = 2131755080;
        public static int agc_63F3255D837430EC4C799B2B5A8091A554A101C6FAC114907463E723AF33B544 = 2131755081;
        public static int agc_66412D70318648FA3BDD00A3CB2E73EE439F788EBA8010232B3B145A1ADE18F4 = 2131755082;
        public static int agc_69589FA8E5257AA8E3C477503B5586F4B4981C77F69B612318E3FC7AF1B00890 = 2131755083;
        public static int agc_6D239E4C2FF1354F6DBB62ED715B0B2A4058A2C1B368EB9F5FAF8B457ED28FA6 = 2131755084;
        public static int agc_6DC2F1E7B3508CE97B8A34B184EAD19FADAAC83160422DE0BA2F78B0438C6A98 = 2131755085;
        public static int agc_7946AE46AB6C7F8CBDCAF61B99109C7C5309E95125FEA7458FBF603EC34F79F0 = 2131755086;
        public static int agc_7AE336DAB422A03E8E8A5A88C60ACA96939FAAC47AFC07F2870F0CAD9FB9C952 = 2131755087;
        public static int agc_82EF8D63B2BE36159522C21C4D086D73D713FEEEE73A9F1FAF569DFCE12A4EAD = 2131755088;
        public static int agc_836CE23119A6E21FA622B66B25341D1D32735FAA2839B33D60C4D59B7AD62151 = 2131755089;
        public static int agc_840FE2348B9312C51373EFB2E2F030D10C43688DDE98467C8DD63AC7DC1855AB = 2131755090;
        public static int agc_864E57EAF6D5DB70BE861700AFF6C17A93A9D202732BCB4048B0CDBB6EBF578F = 2131755091;
        public static int agc_8CBEB54DD45F5D2D07C517A93D2C07AC37E088876F07FDDF2D74CEFF5500AE68 = 2131755092;
        public static int agc_8EC943399EB9730C69A7B8E4E46D24911E8F900AC2F52A3DF251327694CD8EFA = 2131755093;
        public static int agc_921057513A7C8EA60A9AB168E9BE65F5A2A40F47A2725FF4CDDC8793353BD4D3 = 2131755094;
        public static int agc_943F28EFD067BBA193A2BABED8B2DCC2AB346B483A7A7FFE4EEF97B6A6E8E95B = 2131755095;
        public static int agc_9DC49C8F80976A4BBF66BAEB9E45411D48B9FF330496D999644E7835EBBC949C = 2131755096;
        public static int agc_A957AA80726AF0C438189B1E3703E5FF6FE072D7AEA1E90C98FC5AD863C11F19 = 2131755097;
        public static int agc_B1D468BFE76734080F76B2B7AFCD4E74561AE0CB6D3E48BC35857EFB95EA0BA0 = 2131755098;
        public static int agc_B27AF20A9C5C1AF5C9321B038A090D4201968080E00BC532C796B6B908962865 = 2131755099;
        public static int agc_B306EDA810E24A85B9E96B29457CBA22E7AB7624F9F2D241D325EAA1B74DAB4B = 2131755100;
        public static int agc_B67855847386884DB0CC7F366F0BDBE5590016B80BB3F5DD82FCAB6DA71B308E = 2131755101;
        public static int agc_B9EAB77AB7FDFB9A9577EEAC5B15C13D00CD198883FD8D2BCF6CD048B1DB8EAC = 2131755102;
        public static int agc_BBDF9F0726A01601D4E4BF9E72773A433618FB3F7514B54A33FF474E7DAB506D = 2131755103;
        public static int agc_BC901C8B36CDC03EBB04723478E129DF780D638FD72D54B370EA8D3B66E0F004 = 2131755104;
        public static int agc_C3DED0D7C90067F30C634C6CDEFFC61344FA2694CC52ECE824A3F70C8CDFA666 = 2131755105;
        public static int agc_C4330BAE8FC09BD4A959CF04DAEE8EFE115C9EDA57BA69F3289EE86FD4D9202E = 2131755106;
        public static int agc_C5B898FED8EB426373F5B7236223347292A472BFE8B3AF180298BA6A87272CB5 = 2131755107;
        public static int agc_C614C7C98C4CAB19398311B2C2FE838A2E7F3C715B230710A5E58E3E578F45BB = 2131755108;
        public static int agc_C84FA3884427F8CBBA6C61F1A49F27195E388EEB48D06EBE4BF55B847BA24A19 = 2131755109;
        public static int agc_D96112F0F656550C8068DE16CF313478D253DDAF4E18EEE01F6D94CA6DD5013F = 2131755110;
        public static int agc_E0F2A5F770721323CD9E494601CD2DD641D0544D4AD53BF2F693C48164005168 = 2131755111;
        public static int agc_EB3381D0A0BF05A68A3A3BB3A0A5F32CA98503EC69D0CA217FC3A1403801B633 = 2131755112;
        public static int agc_EE001E9D3CDF6CA23C0A5C2EBFBC2CBC03C17F2BF79DC1B5241B449FE461874D = 2131755113;
        public static int agc_F56D9E20C47154729D3F411FD73FA2BDDF0330EB0A9873ACC352CC371FC5A767 = 2131755114;
        public static int agc_F8EBEB2E04C248348C1BA7F1864FC2965663846860E09D6B39E6EA5DE4E88862 = 2131755115;
        public static int agc_FD0DD1D94F57432D9B43A79F2E139F3DEFAF32FD2DEAB955F17285863E78F8A5 = 2131755116;
        public static int agc_plugin_02CAC09AC82718922B7A47188A3EF7CB928CA8D0EBE456FE3A763223DC25E33E = 2131755117;
        public static int agc_plugin_039385256A8E064A3FBA0E5DC382B8F03961789D7A12A9D0BB248FFEDD6D1470 = 2131755118;
        public static int agc_plugin_0692DAD5D21427E7CCE627E8DC1ED71FDB307EBDC4DFB3A554BC60FCCE38E034 = 2131755119;
        public static int agc_plugin_0DC3A56C1AC03D404A409264B0AED075A38F9EB082F5057704EA33D4B5B9B9C9 = 2131755120;
        public static int agc_plugin_109B7B0344C0EDE50A1F3332C0015C78281E801719F522B4F20FDF815A5BCC3F = 2131755121;
        public static int agc_plugin_1DAF2070F644F3B6CEA88178D5DA98CE4A7A380B545F415B1A228519B1E134C8 = 2131755122;
        public static int agc_plugin_20C39C427C0DC45EDDE623F1961B39EF8692D82E13D5C53E83B87FE9C2545BE3 = 2131755123;
        public static int agc_plugin_2CF9BE2236D08368B0649449A8546AA52B2038D467F630312C146F9EA821AC2E = 2131755124;
        public static int agc_plugin_346F273384FE025F17324187A93E7E3BFB08DD081290E00F942EE066625A31DD = 2131755125;
        public static int agc_plugin_35623988AD86DCDA34F1257D6E93F34177702C6302115D897E60D38E0816CD35 = 2131755126;
        public static int agc_plugin_3C5E7223FA10AEB1FFA081C86F85F3C23A0526877FBC6A3A77C4D36A7BA9AAB3 = 2131755127;
        public static int agc_plugin_3D7A0A63AA0374539D58FF4B3034CF00D2353E3A780A0F85C35566E329358934 = 2131755128;
        public static int agc_plugin_3FC6CD8093B4922272D7E36E11F6576A13C3767B8DFE7E7C806E0B096B233E18 = 2131755129;
        public static int agc_plugin_42CFA4FE0F87541B3B3F9793F5D829BE381703BB99853CCC25D018996F251536 = 2131755130;
        public static int agc_plugin_432BA784B7D2E3A6C73AB69659D3300DC6258E318543A10B50EA4B770C67DAB3 = 2131755131;
        public static int agc_plugin_4A1001369614B0D938752C6AB4967DE352A3ADD13CAE741A7DF78EE728F74136 = 2131755132;
        public static int agc_plugin_4D79CE1E9E81D44FFC3CBFEC80D073F18409AAC96E2DAFB11951005E99B02EDB = 2131755133;
        public static int agc_plugin_4E59F3D37D339A997CACA4A0C457DAA94A1F044555D950F1F9835B0B6F600D38 = 2131755134;
        public static int agc_plugin_52C6C717F2BEA9936D7DEDC27E412B9E7AC9A6642A6D0AEE353B2B14737100F5 = 2131755135;
        public static int agc_plugin_55A14C88686718883C90D427958F540EC05210E430ED915D772D8F34C350D08B = 2131755136;
        public static int agc_plugin_56BB9FCDF7DAFDC12F18BE8BF765769B14E090D615353A1FF24238CC17EF2F2F = 2131755137;
        public static int agc_plugin_5B1EF301F6E8D26793B9699E972C1FE3B4563543360C2A380F9C42CED9967B7B = 2131755138;
        public static int agc_plugin_5B5AF298A58B98DB86A04DB0E3B1924F7EAC7A14CA781F042E5F999BD413CC9E = 2131755139;
        public static int agc_plugin_63F3255D837430EC4C799B2B5A8091A554A101C6FAC114907463E723AF33B544 = 2131755140;
        public static int agc_plugin_66412D70318648FA3BDD00A3CB2E73EE439F788EBA8010232B3B145A1ADE18F4 = 2131755141;
        public static int agc_plugin_69589FA8E5257AA8E3C477503B5586F4B4981C77F69B612318E3FC7AF1B00890 = 2131755142;
        public static int agc_plugin_6D239E4C2FF1354F6DBB62ED715B0B2A4058A2C1B368EB9F5FAF8B457ED28FA6 = 2131755143;
        public static int agc_plugin_6DC2F1E7B3508CE97B8A34B184EAD19FADAAC83160422DE0BA2F78B0438C6A98 = 2131755144;
        public static int agc_plugin_7946AE46AB6C7F8CBDCAF61B99109C7C5309E95125FEA7458FBF603EC34F79F0 = 2131755145;
        public static int agc_plugin_7AE336DAB422A03E8E8A5A88C60ACA96939FAAC47AFC07F2870F0CAD9FB9C952 = 2131755146;
        public static int agc_plugin_82EF8D63B2BE36159522C21C4D086D73D713FEEEE73A9F1FAF569DFCE12A4EAD = 2131755147;
        public static int agc_plugin_836CE23119A6E21FA622B66B25341D1D32735FAA2839B33D60C4D59B7AD62151 = 2131755148;
        public static int agc_plugin_840FE2348B9312C51373EFB2E2F030D10C43688DDE98467C8DD63AC7DC1855AB = 2131755149;
        public static int agc_plugin_864E57EAF6D5DB70BE861700AFF6C17A93A9D202732BCB4048B0CDBB6EBF578F = 2131755150;
        public static int agc_plugin_8CBEB54DD45F5D2D07C517A93D2C07AC37E088876F07FDDF2D74CEFF5500AE68 = 2131755151;
        public static int agc_plugin_8EC943399EB9730C69A7B8E4E46D24911E8F900AC2F52A3DF251327694CD8EFA = 2131755152;
        public static int agc_plugin_921057513A7C8EA60A9AB168E9BE65F5A2A40F47A2725FF4CDDC8793353BD4D3 = 2131755153;
        public static int agc_plugin_943F28EFD067BBA193A2BABED8B2DCC2AB346B483A7A7FFE4EEF97B6A6E8E95B = 2131755154;
        public static int agc_plugin_9DC49C8F80976A4BBF66BAEB9E45411D48B9FF330496D999644E7835EBBC949C = 2131755155;
        public static int agc_plugin_A957AA80726AF0C438189B1E3703E5FF6FE072D7AEA1E90C98FC5AD863C11F19 = 2131755156;
        public static int agc_plugin_B1D468BFE76734080F76B2B7AFCD4E74561AE0CB6D3E48BC35857EFB95EA0BA0 = 2131755157;
        public static int agc_plugin_B27AF20A9C5C1AF5C9321B038A090D4201968080E00BC532C796B6B908962865 = 2131755158;
        public static int agc_plugin_B306EDA810E24A85B9E96B29457CBA22E7AB7624F9F2D241D325EAA1B74DAB4B = 2131755159;
        public static int agc_plugin_B67855847386884DB0CC7F366F0BDBE5590016B80BB3F5DD82FCAB6DA71B308E = 2131755160;
        public static int agc_plugin_BBDF9F0726A01601D4E4BF9E72773A433618FB3F7514B54A33FF474E7DAB506D = 2131755161;
        public static int agc_plugin_BC901C8B36CDC03EBB04723478E129DF780D638FD72D54B370EA8D3B66E0F004 = 2131755162;
        public static int agc_plugin_C3DED0D7C90067F30C634C6CDEFFC61344FA2694CC52ECE824A3F70C8CDFA666 = 2131755163;
        public static int agc_plugin_C4330BAE8FC09BD4A959CF04DAEE8EFE115C9EDA57BA69F3289EE86FD4D9202E = 2131755164;
        public static int agc_plugin_C5B898FED8EB426373F5B7236223347292A472BFE8B3AF180298BA6A87272CB5 = 2131755165;
        public static int agc_plugin_C614C7C98C4CAB19398311B2C2FE838A2E7F3C715B230710A5E58E3E578F45BB = 2131755166;
        public static int agc_plugin_C84FA3884427F8CBBA6C61F1A49F27195E388EEB48D06EBE4BF55B847BA24A19 = 2131755167;
        public static int agc_plugin_DA2F073E06F78938166F247273729DFE465BF7E46105C13CE7CC651047BF0CA4 = 2131755168;
        public static int agc_plugin_E0F2A5F770721323CD9E494601CD2DD641D0544D4AD53BF2F693C48164005168 = 2131755169;
        public static int agc_plugin_EB3381D0A0BF05A68A3A3BB3A0A5F32CA98503EC69D0CA217FC3A1403801B633 = 2131755170;
        public static int agc_plugin_EE001E9D3CDF6CA23C0A5C2EBFBC2CBC03C17F2BF79DC1B5241B449FE461874D = 2131755171;
        public static int agc_plugin_F8EBEB2E04C248348C1BA7F1864FC2965663846860E09D6B39E6EA5DE4E88862 = 2131755172;
        public static int agc_plugin_FD0DD1D94F57432D9B43A79F2E139F3DEFAF32FD2DEAB955F17285863E78F8A5 = 2131755173;
        public static int ai_disclaimer = 2131755174;
        public static int ai_typing = 2131755175;
        public static int app_name = 2131755211;
        public static int app_tagline = 2131755212;
        public static int app_version = 2131755213;
        public static int best_value_tag = 2131755233;
        public static int character_settings = 2131755241;
        public static int chat_error_message = 2131755242;
        public static int chat_preferences = 2131755243;
        public static int code_invalid_error = 2131755267;
        public static int coin_name = 2131755268;
        public static int coin_symbol = 2131755269;
        public static int countdown_seconds = 2131755288;
        public static int discover_placeholder = 2131755292;
        public static int discover_tab = 2131755293;
        public static int enter_phone_hint = 2131755295;
        public static int enter_verification_code_hint = 2131755296;
        public static int free_moly_gift = 2131755297;
        public static int gift_label = 2131755298;
        public static int load_more_messages = 2131755314;
        public static int loading_more_messages = 2131755315;
        public static int location_pin = 2131755316;
        public static int login = 2131755317;
        public static int login_failed_error = 2131755318;
        public static int logout = 2131755319;
        public static int lovemo_account = 2131755320;
        public static int messages_placeholder = 2131755378;
        public static int messages_tab = 2131755379;
        public static int moment_comment_count = 2131755380;
        public static int moment_from = 2131755381;
        public static int moment_like_count = 2131755382;
        public static int moment_share_action = 2131755383;
        public static int moments_feed_subtitle = 2131755384;
        public static int moments_feed_title = 2131755385;
        public static int moments_tab = 2131755386;
        public static int no_transactions = 2131755395;
        public static int official_character_note = 2131755397;
        public static int phone_invalid_error = 2131755398;
        public static int pinned_tag = 2131755399;
        public static int privacy_policy = 2131755400;
        public static int profile_placeholder = 2131755401;
        public static int profile_tab = 2131755402;
        public static int read_status = 2131755407;
        public static int recharge_note = 2131755408;
        public static int recharge_now = 2131755409;
        public static int resend_code = 2131755410;
        public static int resend_code_with_countdown = 2131755411;
        public static int resting_message = 2131755412;
        public static int reward_description = 2131755413;
        public static int schedule_note = 2131755414;
        public static int schedule_title = 2131755415;
        public static int security = 2131755588;
        public static int send = 2131755590;
        public static int send_code = 2131755591;
        public static int settings_title = 2131755592;
        public static int share_action = 2131755593;
        public static int sparkle = 2131755594;
        public static int start_chat = 2131755595;
        public static int status_available = 2131755599;
        public static int status_away = 2131755600;
        public static int status_busy = 2131755602;
        public static int status_resting_notice = 2131755603;
        public static int status_sleeping = 2131755604;
        public static int teen_mode = 2131755608;
        public static int transaction_detail = 2131755612;
        public static int type_message_hint = 2131755613;
        public static int user_agreement = 2131755614;
        public static int verification_subtitle = 2131755615;
        public static int vip_agreement = 2131755616;
        public static int vip_benefits = 2131755617;
        public static int vip_label = 2131755618;
        public static int vip_open_now = 2131755619;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_Moodly_android = 2131820862;
    }

    public static final class xml {
        private xml() {
        }

        public static int anythink_bk_gdt_file_path = 2131951616;
        public static int anythink_bk_tt_file_path = 2131951618;
        public static int backup_rules = 2131951619;
        public static int data_extraction_rules = 2131951626;
        public static int network_security_config = 2131951633;
    }
}
