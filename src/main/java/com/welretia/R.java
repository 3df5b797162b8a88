package com.welretia;

/** 自动生成的文件，请勿修改。所有资源访问通过下面的类使用@see */
public final class R {
	public static final class anim {
		public static final int pull_arrow_down = 0x7f040001;
		public static final int pull_arrow_up = 0x7f040002;
		public static final int scale = 0x7f040003;
		public static final int slide_in = 0x7f040004;
		public static final int slide_out = 0x7f040005;
		public static final int update_loading_progressbar_anim = 0x7f040006;
		public static final int zoom_in = 0x7f040007;
		public static final int zoom_out = 0x7f040008;
	}
	public static final class dimen {
		/**  ViewPager之间的间隙 
         */
        public static final int pciture_view_pager_margin = 0x7f050000;
        /**  ActionBar按钮的边距大小 
         */
        public static final int picture_action_bar_button_margin = 0x7f050001;
        /**  ActionBar的高度 
         */
        public static final int picture_action_bar_height = 0x7f050002;
        /**  ActionBar中部张数以及速度文字的字体大小 
         */
        public static final int picture_action_bar_page_index_text_size = 0x7f05000c;
        public static final int picture_album_column_margin = 0x7f050009;
        public static final int picture_album_item_title_height = 0x7f05000b;
        /**  相册上下的一些间的间距 
         */
        public static final int picture_album_text_margin = 0x7f050008;
        /**  相册的标题文字的大小 
         */
        public static final int picture_album_title_text_size = 0x7f050004;
        /**  相册上下的一些间的间距 
         */
        public static final int picture_album_top_margin = 0x7f05000a;
        /**  相册的上下边距 
         */
        public static final int picture_album_view_margin = 0x7f050006;
        /**  大小通常与上面一致 
         */
        public static final int picture_album_view_margin_bottom = 0x7f050007;
        /**  ActionBar中部文字的字体大小 
         */
        public static final int picture_count_text_size = 0x7f050005;
        /**  重新加载按钮的文字大小 
         */
        public static final int picture_reload_text_size = 0x7f050003;
        /**  加载图片时显示加载转圈的间隙 和文字的间隙 
         */
        public static final int picture_loading_text_top_margin = 0x7f05000e;
        /**  使用指南上下的间隙和字体大小不得大于list中的Item的高度 
         */
        public static final int picture_user_guide_margin = 0x7f05000d;
        /**  加载更多的context高度 
         */
        public static final int picture_pull_to_refresh_footer_height = 0x7f050012;
        /**  三个文字中第二个的文字大小 
         */
        public static final int picture_pull_to_refresh_last_update_time_text_size = 0x7f050010;
        /**  更新数据的时间上下间距 
         */
        public static final int picture_pull_to_refresh_last_update_time_top_margin = 0x7f050011;
        /**  三个文字中第一个的文字大小 
         */
        public static final int picture_pull_to_refresh_loading_text_size = 0x7f05000f;

	}
	public static final class drawable {
		public static final int default_ptr_rotate = 0x7f020012;
		public static final int ic_empty = 0x7f02003e;
		public static final int ic_launcher = 0x7f02003f;
		public static final int pictures_no = 0x7f020062;
		public static final int xsearch_loading = 0x7f020073;
		public static final int xsearch_msg_pull_arrow_down = 0x7f020074;
	}
	public static final class id {
		/**底部加载区域布局
         */
        public static final int pull_to_load_footer_content = 0x7f0a0132;
        /**底部加载区域正在加载提示*/
        public static final int pull_to_load_footer_hint_textview = 0x7f0a0134;
        /**底部加载区域加载进度条*/
        public static final int pull_to_load_footer_progressbar = 0x7f0a0133;
        public static final int pull_to_refresh_header_arrow = 0x7f0a013a;
        /**头部刷新容器
           下拉刷新最顶部布局*/
        public static final int pull_to_refresh_header_content = 0x7f0a0135;
        /**头部刷新提示
           下拉结束刷新*/
        public static final int pull_to_refresh_header_hint_textview = 0x7f0a0137;
        /**头部刷新        加载提示：正在加载...
        加载进度条*/
        public static final int pull_to_refresh_header_progressbar = 0x7f0a013b;
        /**头部刷新时间*/
        public static final int pull_to_refresh_header_time = 0x7f0a0139;
        /**上次更新时间*/
        public static final int pull_to_refresh_last_update_time_text = 0x7f0a0138;
        public static final int pull_to_refresh_header_text = 0x7f0a0136;

	}
	public static final class layout {
		/**底部上拉加载更多导航视图*/
        public static final int pull_to_load_footer = 0x7f03002c;
        /**头部下拉刷新视图*/
        public static final int pull_to_refresh_header = 0x7f03002d;

	}
	public static final class string {
		
		
		/**提示文字
        头部刷新*/
		public static final int pull_to_refresh_header_hint_loading = 0x7f07000c;
		
		/**加载到最底部
		底部加载*/
        public static final int pushmsg_center_no_more_msg = 0x7f070000;
        public static final int pull_to_refresh_header_hint_normal = 0x7f070009;
        /**下拉刷新*/
        public static final int pull_to_refresh_header_hint_normal2 = 0x7f07000a;
        /**头部刷新*/
        public static final int pull_to_refresh_header_hint_ready = 0x7f07000b;
        
        public static final int pushmsg_center_pull_up_text = 0x7f070001;
        public static final int pushmsg_center_pull_down_text = 0x7f070002;
        public static final int pushmsg_center_pull_release_text = 0x7f070003;
        public static final int pushmsg_center_pull_down_update_time = 0x7f070004;
        public static final int pushmsg_center_load_more_ongoing_text = 0x7f070005;

        
        
        
        public static final int picture_load_image_failed = 0x7f070007;
        public static final int picture_image_loading = 0x7f070008;
        public static final int xsearch_loading = 0x7f070006;
		public static final int app_name = 0x7f070016;		public static final int pull_to_refresh_header_last_time = 0x7f07000d;
		public static final int pull_to_refresh_footer_hint_ready = 0x7f07000e;
        public static final int pull_to_refresh_refreshing_label = 0x7f07000f;
        public static final int pull_to_refresh_no_more_data = 0x7f070010;
        public static final int pull_to_refresh_network_error = 0x7f070011;
        public static final int picture_save_succeed = 0x7f070012;
        public static final int picture_save_fail = 0x7f070013;
        public static final int picture_previous_album = 0x7f070015;
        public static final int picture_next_album = 0x7f070014;

	}
	public static final class style {
		
		public static final int AppBaseTheme = 0x7f080000;
		public static final int AppTheme = 0x7f080001;
	}
}
