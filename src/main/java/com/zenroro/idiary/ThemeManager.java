/*
 * Holds theme-dependent resource ids in static fields, filled by init from the "_theme" int in the
 * "sf_diary" preferences. getTheme runs init the first time it is called and returns the style id,
 * which activities apply before inflating views. Other classes read the static fields directly, so
 * the fields stay 0 until init has run. A stored 1 selects the day resources and 2 the night ones;
 * any other value, a missing key or a read failure falls back to 1.
 */
package com.zenroro.idiary;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * 主题管理
 * 
 * 不同主题的一些信息放在这里
 * 
 *
 */
public class ThemeManager {
	
	/** 主题样式 1 day 2 night*/
	public static int THEME_CODE;

	/** 内置纸张*/
	public static int FIRST_PAPER=R.drawable.paper0;
	/**
	 * Both paper ids are fixed initializers and init does not touch them.
	 */
	public static int FIRST_PAPER_NIGHT=R.drawable.paper0_night;
	
	/**
	 * -1 means init has not run yet. Afterwards it always holds a style id, because THEME_CODE is
	 * clamped to 1 or 2.
	 */
	private static int THEME=-1;
	
	/**
	 * This field and the themed fields after it hold R.color or R.drawable ids, not resolved
	 * colours or drawables, and stay 0 until init runs.
	 */
	public static int TEXT_COLOR_BASE;
	
	public static int BG_COLOR_DRAK;
	
	public static int BOTTOM_PATTERN_IMG;
	
	public static int BOOK_ITEM_DEAFULT_BG;
	
	public static int BOOK_ITEM_NAME_BG;
	
	public static int CUSTOM_STAR_NORMAL;
	
	//1背景
	public static int CALENDAR_BG_COLOR;
	public static int CALENDAR_TEXT_COLOR;
	public static int CALENDAR_OTHER_TEXT_COLOR;
	public static int CALENDAR_BORDER_COLOR;
	public static int CALENDAR_TODAY_COLOR;
	public static int CALENDAR_CELLDOWN_COLOR;
	public static int CALENDAR_CELLSELECTED_COLOR;
	public static int CALENDAR_HOLIDAY_ON_COLOR;//正常假期
	public static int CALENDAR_HOLIDAY_OFF_COLOR;//假期调休
	public static int CALENDAR_EVENT_COLOR;
	
	//2图标
	public static int CALENDAR_ICON_DIARY;
	public static int CALENDAR_ICON_EVENT;
	public static int CALENDAR_ICON_MEMORIAL;
	
	//3事件重要程度颜色
	public static int EVENT_EM_RED_COLOR;
	public static int EVENT_EM_YELLOW_COLOR;
	public static int EVENT_EM_GREEN_COLOR;
	
	public static int TAG_L_NOR;
	public static int TAG_L_PRE;
	
	public static int TAG_R_NOR;
	public static int TAG_R_PRE;
	
	public static int ACCOUNT_IN_COLOR;
	public static int ACCOUNT_OUT_COLOR;
	
	public static int BTN_SWITCH;
	public static int BTN_CREATE_DIARY;
	public static int BTN_SERACH;
	
	public static int DIARY_PIC_BG;
	
	public static int BTN_DIARY_NOR,BTN_DIARY_PRE;
	
	/**
	 * Points to STA_COLOR or STA_COLOR_NIGHT itself rather than a copy, so it has the same 11
	 * entries, indexed 0 to 10.
	 */
	public static int[] STATIS_COLORS;
	
	public static int [] STA_COLOR;
	
	public static int [] STA_COLOR_NIGHT;
	
	/**
	 * Later calls return the cached style even if the preference has changed; a theme switch needs
	 * init to run again.
	 */
	public static int getTheme(Context context){
		if(THEME==-1){
			init(context);
		}
			
		return THEME;
	}
	
	/**初始化主题管理器*/
	public static void init(Context context){
		try {
			SharedPreferences prf=context.getSharedPreferences("sf_diary", Context.MODE_PRIVATE);
			// Falls back to 1 (day) when the key has never been written.
			THEME_CODE=prf.getInt("_theme", 1);
			if(THEME_CODE!=1&&THEME_CODE!=2){
				THEME_CODE=1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			THEME_CODE=1;
		}
		
		// Both statistic colour arrays are rebuilt on every init, whichever theme is chosen, so
		// either can be read directly.
		STA_COLOR=new int[] {
			R.color.account_statis_0,
			R.color.account_statis_1,
			R.color.account_statis_2,
			R.color.account_statis_3,
			R.color.account_statis_4,
			R.color.account_statis_5,
			R.color.account_statis_6,
			R.color.account_statis_7,
			R.color.account_statis_8,
			R.color.account_statis_9,
			R.color.account_statis_10
			};
		
		STA_COLOR_NIGHT=new int[] {
				R.color.account_statis_0_night,
				R.color.account_statis_1_night,
				R.color.account_statis_2_night,
				R.color.account_statis_3_night,
				R.color.account_statis_4_night,
				R.color.account_statis_5_night,
				R.color.account_statis_6_night,
				R.color.account_statis_7_night,
				R.color.account_statis_8_night,
				R.color.account_statis_9_night,
				R.color.account_statis_10_night
				};
				
		// Both cases assign the same set of fields. The default branch is never reached, since
		// THEME_CODE is clamped above.
		switch (THEME_CODE) {
			case 1:
				THEME=R.style.theme_default;
				TEXT_COLOR_BASE=R.color.text_color_base;
				BOTTOM_PATTERN_IMG=R.drawable.diary_bottom_pattern;
				BOOK_ITEM_DEAFULT_BG=R.drawable.book_item_bg_default;
				BOOK_ITEM_NAME_BG=R.drawable.item_book_name_dash_bg;
				CUSTOM_STAR_NORMAL=R.drawable.star_custome;
				
				BG_COLOR_DRAK=R.color.bg_color_dark;
				
				CALENDAR_BG_COLOR=R.color.calendar_bg;
				CALENDAR_TEXT_COLOR=R.color.calendar_text;
				CALENDAR_OTHER_TEXT_COLOR=R.color.calendar_other_text;
				CALENDAR_BORDER_COLOR=R.color.calendar_border;
				CALENDAR_TODAY_COLOR=R.color.calendar_today;
				CALENDAR_CELLDOWN_COLOR=R.color.calendar_cellDown;
				CALENDAR_CELLSELECTED_COLOR=R.color.calendar_cellSelected;
				CALENDAR_HOLIDAY_ON_COLOR=R.color.calendar_holiday_on;
				CALENDAR_HOLIDAY_OFF_COLOR=R.color.calendar_holiday_off;
				CALENDAR_EVENT_COLOR=R.color.calendar_event;
				
				CALENDAR_ICON_DIARY=R.drawable.calendar_icon_diary;
				CALENDAR_ICON_EVENT=R.drawable.calendar_icon_event;
				CALENDAR_ICON_MEMORIAL=R.drawable.calendar_icon_memorial;
				
				EVENT_EM_RED_COLOR=R.color.event_em_red;
				EVENT_EM_YELLOW_COLOR=R.color.event_em_yellow;
				EVENT_EM_GREEN_COLOR=R.color.event_em_green;
				
				TAG_L_NOR=R.drawable.title_l_normal;
				TAG_L_PRE=R.drawable.title_l_press;
				TAG_R_NOR=R.drawable.title_r_normal;
				TAG_R_PRE=R.drawable.title_r_press;
				
				ACCOUNT_IN_COLOR=R.color.account_in;
				ACCOUNT_OUT_COLOR=R.color.account_out;
				BTN_SWITCH=R.drawable.btn_switch;
				BTN_CREATE_DIARY=R.drawable.btn_create_diary;
				BTN_SERACH=R.drawable.btn_search;
				

				DIARY_PIC_BG=R.drawable.diary_pic_bg;
				
				BTN_DIARY_NOR=R.drawable.btn_diary_normal;
				BTN_DIARY_PRE=R.drawable.btn_diary_pressed;
				// Day statistics use the day palette.
				STATIS_COLORS=STA_COLOR;
				break;
			case 2:
				THEME=R.style.theme_night;
				TEXT_COLOR_BASE=R.color.text_color_base_night;
				BG_COLOR_DRAK=R.color.bg_color_dark_night;
				BOTTOM_PATTERN_IMG=R.drawable.diary_bottom_pattern_night;
				BOOK_ITEM_DEAFULT_BG=R.drawable.book_item_bg_default_night;
				BOOK_ITEM_NAME_BG=R.drawable.item_book_name_dash_bg_night;
				CUSTOM_STAR_NORMAL=R.drawable.star_custome_night;
				
				CALENDAR_BG_COLOR=R.color.calendar_bg_night;
				CALENDAR_TEXT_COLOR=R.color.calendar_text_night;
				CALENDAR_OTHER_TEXT_COLOR=R.color.calendar_other_text_night;
				CALENDAR_BORDER_COLOR=R.color.calendar_border_night;
				CALENDAR_TODAY_COLOR=R.color.calendar_today_night;
				CALENDAR_CELLDOWN_COLOR=R.color.calendar_cellDown_night;
				CALENDAR_CELLSELECTED_COLOR=R.color.calendar_cellSelected_night;
				CALENDAR_HOLIDAY_ON_COLOR=R.color.calendar_holiday_on_night;
				CALENDAR_HOLIDAY_OFF_COLOR=R.color.calendar_holiday_off_night;
				CALENDAR_EVENT_COLOR=R.color.calendar_event_night;
				
				CALENDAR_ICON_DIARY=R.drawable.calendar_icon_diary_night;
				CALENDAR_ICON_EVENT=R.drawable.calendar_icon_event_night;
				CALENDAR_ICON_MEMORIAL=R.drawable.calendar_icon_memorial_night;
				
				EVENT_EM_RED_COLOR=R.color.event_em_red_night;
				EVENT_EM_YELLOW_COLOR=R.color.event_em_yellow_night;
				EVENT_EM_GREEN_COLOR=R.color.event_em_green_night;
				
				TAG_L_NOR=R.drawable.title_l_normal_night;
				TAG_L_PRE=R.drawable.title_l_press_night;
				TAG_R_NOR=R.drawable.title_r_normal_night;
				TAG_R_PRE=R.drawable.title_r_press_night;
				
				ACCOUNT_IN_COLOR=R.color.account_in_night;
				ACCOUNT_OUT_COLOR=R.color.account_out_night;
				BTN_SWITCH=R.drawable.btn_switch_night;
				BTN_CREATE_DIARY=R.drawable.btn_create_diary_night;
				BTN_SERACH=R.drawable.btn_search_night;
				
				DIARY_PIC_BG=R.drawable.diary_pic_bg_night;
				
				BTN_DIARY_NOR=R.drawable.btn_diary_normal_night;
				BTN_DIARY_PRE=R.drawable.btn_diary_pressed_night;
				// Night statistics use the night palette.
				STATIS_COLORS=STA_COLOR_NIGHT;
				break;
				
			default:
				break;
		}
		
		

	}

}
