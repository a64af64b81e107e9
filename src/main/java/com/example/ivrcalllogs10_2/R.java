package com.example.ivrcalllogs10_2;

/** Application-specific resources class
 * By using this class you can reference resources
 * in your application by type and name
 *      R.type.name 
 */  
public final class R {

	private R() {}

	public static final class string {

		private string() {}
		public static final int app_name=0x7f0f001c;
		public static final int hello_blank_fragment=0x7f0f002d;
		public static final int hello_blank_fragment_bulk=0x7f0f002e;
		public static final int hello_blank_fragment_missed=0x7f0f002f;
	}

	public static final class drawable {

		private drawable() {}
		public static final int ic_launcher_background=0x7f070083;
		public static final int ic_launcher_foreground=0x7f070084;
	}

	public static final class layout {

		private layout() {}
		public static final int activity_main=0x7f0b001c;
		public static final int fragment_bulk=0x7f0b002d;
		public static final int fragment_i_v_r=0x7f0b002e;
		public static final int fragment_missed=0x7f0b002f;
		public static final int row=0x7f0b0066;
	}

	public static final class mipmap {

		private mipmap() {}
		public static final int ic_launcher=0x7f0d0000;
		public static final int ic_launcher_adaptive_back=0x7f0d0001;
		public static final int ic_launcher_adaptive_fore=0x7f0d0002;
		public static final int ic_launcher_round=0x7f0d0003;
	}

	public static final class color {

		private color() {}
		public static final int purple_200=0x7f05024e;
		public static final int purple_500=0x7f05024f;
		public static final int purple_700=0x7f050250;
		public static final int teal_200=0x7f05025d;
		public static final int teal_700=0x7f05025e;
		public static final int black=0x7f050021;
		public static final int white=0x7f050261;
	}

	public static final class style {

		private style() {}
		public static final int Theme_IVRCallLogs10_2=0x7f100201;
	}

	public static final class xml {

		private xml() {}
		public static final int backup_rules=0x7f120000;
		public static final int data_extraction_rules=0x7f120001;
		public static final int network_security_config=0x7f120002;
	}

	public static final class id {

		private id() {}
		public static final int tab=0x7f08019a;
		public static final int textView1=0x7f0801b0;
		public static final int textView2=0x7f0801b1;
		public static final int textView3=0x7f0801b2;
		public static final int textView4=0x7f0801b3;
		public static final int viewPager=0x7f0801d3;
		public static final int listViewMissed=0x7f0800ef;
		public static final int listViewBulk=0x7f0800ed;
		public static final int listViewIvr=0x7f0800ee;
	}
}
