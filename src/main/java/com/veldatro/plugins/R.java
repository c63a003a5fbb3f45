package com.veldatro.plugins;

public final class R {
	
	private R() {}

	public static final class drawable {
        private drawable() {}
    	
        public static final int rg_push_large_icon=0x7f0801f8;
        public static final int rg_push_notification_image=0x7f0801f9;
        public static final int rg_push_small_icon=0x7f0801fa;
    }
    
    public static final class string {
        private string() {}
        
        public static final int app_settings_popup_message=0x7f12005c;
        public static final int app_settings_popup_title=0x7f12005d;
        public static final int build_piracy_popup_msg=0x7f120069;
        public static final int education_popup_message=0x7f120094;
        public static final int education_popup_title=0x7f120095;
        public static final int rg_app_settings=0x7f12011e;
        public static final int rg_cancel=0x7f12011f;
        public static final int rg_not_now=0x7f120122;
        public static final int rg_perm_desc_access_location=0x7f120123;
        public static final int rg_perm_desc_bluetooth=0x7f120124;
        public static final int rg_perm_desc_camera=0x7f120125;
        public static final int rg_perm_desc_get_accounts=0x7f120126;
        public static final int rg_perm_desc_read_phone_state=0x7f120127;
        public static final int rg_perm_desc_record_audio=0x7f120128;
        public static final int rg_perm_desc_write_external_storage=0x7f120129;
        public static final int rg_perm_name_access_location=0x7f12012a;
        public static final int rg_perm_name_bluetooth=0x7f12012b;
        public static final int rg_perm_name_camera=0x7f12012c;
        public static final int rg_perm_name_get_accounts=0x7f12012d;
        public static final int rg_perm_name_read_phone_state=0x7f12012e;
        public static final int rg_perm_name_record_audio=0x7f12012f;
        public static final int rg_perm_name_write_external_storage=0x7f120130;
        public static final int rg_proceed=0x7f120131;
        public static final int rg_quit=0x7f120132;
        public static final int rg_retry=0x7f120133;
    }

    public static final class xml {
        private xml() {}
    	
        public static final int provider_paths=0x7f150004;
    }
    
}
