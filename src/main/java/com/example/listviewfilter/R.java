package com.example.listviewfilter;

public final class R {
	public static final class color {
		public static final int color_black = 0x7f0d0017;
		public static final int color_black_light = 0x7f0d0018;
		public static final int color_gray_light = 0x7f0d0019;
		public static final int color_white = 0x7f0d001a;
	}

	public static final class drawable {
		public static final int ic_arrow = 0x7f020062;
		public static final int ic_launcher = 0x7f020065;
		public static final int ic_search = 0x7f02006c;
		public static final int rounded_rectangle_shape = 0x7f02007e;
	}

	public static final class dimen {
		public static final int index_bar_view_margin = 0x7f090018;
		public static final int index_bar_view_text_size = 0x7f090019;
		public static final int index_bar_view_width = 0x7f09001a;
	}

	public static final class id {
		public static final int empty_view = 0x7f0f00bd;
		public static final int list_view = 0x7f0f00bf;
		public static final int loading_view = 0x7f0f00bc;
		public static final int preview_view = 0x7f0f00dd;
		public static final int row_title = 0x7f0f00e9;
		public static final int search_view = 0x7f0f00be;
	}

	public static final class layout {
		public static final int index_bar_view = 0x7f040037;
		public static final int loading_empty_view = 0x7f040038;
		public static final int main_act = 0x7f040039;
		public static final int preview_view = 0x7f04004d;
		public static final int row_view = 0x7f040052;
		public static final int section_row_view = 0x7f040053;
	}

	public static final class string {
		public static final int app_name = 0x7f080016;
		public static final int empty_list_msg = 0x7f080076;
		public static final int search_hint = 0x7f08007c;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f0a00a7;
		public static final int AppTheme = 0x7f0a00a8;
	}
}
