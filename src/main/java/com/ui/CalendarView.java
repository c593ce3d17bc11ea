/*
 * Draws a month grid of six rows by seven columns, Sunday first, with day numbers, lunar labels or
 * festivals, rest/work tags from a "holidays" asset, event names and stacked content icons per
 * day. init sets the dates and loads the holiday JSON, onMeasure fixes the size, onLayout builds
 * the paints and grid geometry in Surface, and onDraw rebuilds the day arrays through
 * calculateDate before painting backgrounds, text and icons. A touch down maps the point to a cell
 * and a pending press date. The matching touch up either reports a horizontal swipe to the fling
 * listener or selects a current-month day and reports it to the click listener. clickLeftMonth and
 * clickRightMonth move the shown month and the selection together and reload the holiday entries.
 * The single calendar field is shared by most methods, so each one calls setTime before reading
 * it.
 */
package com.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lorvivan.CalendarEventInfo;
import com.zenroro.idiary.ThemeManager;
import com.tool.LunarCalendar;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class CalendarView extends View implements View.OnTouchListener {
	private static final String TAG = "anCalendar";
	private Surface surface;
	private Calendar calendar;
	/**
	 * 展示的几月的
	 */
	private Date curDate;
	/**
	 * now
	 */
	private Date today;
	/**
	 * the date userd by selected
	 */
	private Date selectedStartDate, selectedEndDate;
	/**
	 * Grid index (0 to 41) of the cell under the last press; downDate being non-null marks that
	 * press as pending, and onDraw fills it with cellDownColor.
	 */
	private int downIndex;
	private Date downDate;
	/**
	 * date array<br>
	 * The size is 42
	 */
	private int[] date = new int[42];
	/**
	 * Label under each day number, rebuilt by calculateDate; it stays empty for cells past the
	 * lunar cutoff or with nothing to show.
	 */
	private String[] date_lunar = new String[42];
	/**
	 * start index (inclusive) and end index (exclusive) of the current month
	 */
	private int curStartIndex, curEndIndex;
	/**
	 * 上个月的第一天 和 下个月的最后一天
	 */
	private Date showFirstDate, showLastDate;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CalendarView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// All four fields start as the same Date object; later code replaces them instead of
		// mutating them.
		selectedEndDate = today = selectedStartDate = curDate = new Date();
		calendar = Calendar.getInstance();
		calendar.setTime(curDate);
		// Must run after curDate is set, because findHolidayStrings picks the year from curDate.
		readyHolidayStrings();
		surface = new Surface();
		// density is needed before Surface.init runs from onLayout, which uses it for the border
		// width.
		surface.density = getResources().getDisplayMetrics().density;
		setBackgroundColor(getResources().getColor(ThemeManager.CALENDAR_BG_COLOR));
		setOnTouchListener(this);
		// 加载图标
		content_icon_diary = BitmapFactory
				.decodeResource(getResources(),ThemeManager.CALENDAR_ICON_DIARY);
		content_icon_memorial = BitmapFactory
				.decodeResource(getResources(),ThemeManager.CALENDAR_ICON_MEMORIAL);
		content_icon_event = BitmapFactory
				.decodeResource(getResources(),ThemeManager.CALENDAR_ICON_EVENT);
		// 获得icon大小
		icon_size = content_icon_diary.getWidth();
		// 日历左右滑动基准x
		reference_x = getResources().getDisplayMetrics().widthPixels / 6;
	}

	/**
	 * Holds colors, paints and cell geometry; its fields are filled by init, which onLayout calls
	 * when the size changes, and every draw method reads them.
	 */
	private class Surface {
		public int bgColor;
		private int textColor;
		private int ohterTextColor;
		private int borderColor;
		public int todayNumberColor;
		public int cellSelectedColor;
		public int cellDownColor;
		public int height;
		public int width;
		/**
		 * dp
		 */
		public float density;
		/**
		 * the border width
		 */
		public float borderWidth;
		public float monthHeight;
		public float weekHeight;
		public float cellHeight;
		public float cellWidth;
		public Paint borderPaint;
		public Paint monthPaint;
		public Paint weekPaint;
		public Paint datePaint;
		public Paint lunarPaint;
		public Paint holidayPain;

		private int holidayOn_color;
		private int holidayOff_color;
		private int event_color;

		public Path boxPath;
		public Paint cellBgPaint;

		public String[] weekText = new String[] { "周日", "周一", "周二", "周三", "周四",
				"周五", "周六" };
		public String[] monthText = new String[] { "1", "2", "3", "4", "5", "6",
				"7", "8", "9", "10", "11", "12" };

		public void init() {

			bgColor = getContext().getResources().getColor(
					ThemeManager.CALENDAR_BG_COLOR);
			textColor = getContext().getResources().getColor(
					ThemeManager.CALENDAR_TEXT_COLOR);
			ohterTextColor = getContext().getResources().getColor(
					ThemeManager.CALENDAR_OTHER_TEXT_COLOR);
			borderColor = getContext().getResources().getColor(
					ThemeManager.CALENDAR_BORDER_COLOR);
			todayNumberColor = getContext().getResources().getColor(
					ThemeManager.CALENDAR_TODAY_COLOR);
			cellDownColor = getContext().getResources().getColor(
					ThemeManager.CALENDAR_CELLDOWN_COLOR);
			cellSelectedColor = getContext().getResources().getColor(
					ThemeManager.CALENDAR_CELLSELECTED_COLOR);
			holidayOn_color = getContext().getResources().getColor(
					ThemeManager.CALENDAR_HOLIDAY_ON_COLOR);
			holidayOff_color = getContext().getResources().getColor(
					ThemeManager.CALENDAR_HOLIDAY_OFF_COLOR);
			event_color = getContext().getResources().getColor(
					ThemeManager.CALENDAR_EVENT_COLOR);

			// here determined the width and height for cell.
			float rowHeight = height / 7f;
			// Zero, so the week header sits at the top, but the value is still added into every
			// vertical offset.
			monthHeight = 0;
			weekHeight = (rowHeight + rowHeight * 0.3f) * 0.5f;
			cellHeight = (height - monthHeight - weekHeight) / 6f;
			cellWidth = width / 7f;

			borderPaint = new Paint();
			borderPaint.setColor(borderColor);
			borderPaint.setStyle(Paint.Style.STROKE);
			// Half a dp, but never under 1 px: density 3 gives 1.5, density 1.5 gives 0.75, which
			// is raised to 1.
			borderWidth = 0.5f * density;
			if (borderWidth < 1) {
				borderWidth = 1;
			}
			borderPaint.setStrokeWidth(borderWidth);

			monthPaint = new Paint();
			monthPaint.setColor(textColor);
			monthPaint.setAntiAlias(true);
			// Text sizes scale with the cell height, so they follow the view height set in
			// onMeasure.
			float textSize = cellHeight * 0.4f;
			Log.d(TAG, "text size:" + textSize);
			monthPaint.setTextSize(textSize);

			weekPaint = new Paint();
			weekPaint.setColor(textColor);
			weekPaint.setAntiAlias(true);
			textSize = weekHeight * 0.4f;
			weekPaint.setTextSize(textSize);

			datePaint = new Paint();
			datePaint.setColor(textColor);
			datePaint.setAntiAlias(true);
			textSize = cellHeight * 0.3f;
			datePaint.setTextSize(textSize);

			lunarPaint = new Paint();
			lunarPaint.setColor(textColor);
			lunarPaint.setAntiAlias(true);
			textSize = cellHeight * 0.2f;
			lunarPaint.setTextSize(textSize);
			
			holidayPain = new Paint();
			holidayPain.setAntiAlias(true);
			textSize = cellHeight * 0.2f;
			holidayPain.setTextSize(textSize);

			// Starts at the origin, so the first segment is the top edge; the next one runs under
			// the week header.
			boxPath = new Path();
			boxPath.rLineTo(width, 0);
			boxPath.moveTo(0, monthHeight + weekHeight);
			boxPath.rLineTo(width, 0);

			// Adds the five lines between the six rows and the vertical dividers for columns 1 to
			// 5; the sixth divider is added after the loop, and no line is drawn at either outer
			// edge.
			for (int i = 1; i < 6; i++) {
				boxPath.moveTo(0, monthHeight + weekHeight + cellHeight * i);
				boxPath.rLineTo(width, 0);
				boxPath.moveTo(cellWidth * i, monthHeight);
				boxPath.rLineTo(0, height - monthHeight);
			}
			boxPath.moveTo(cellWidth * 6, monthHeight);
			boxPath.rLineTo(0, height - monthHeight);

			cellBgPaint = new Paint();
			cellBgPaint.setAntiAlias(true);
			cellBgPaint.setStyle(Paint.Style.FILL);
			cellBgPaint.setColor(cellSelectedColor);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs: the width is the full screen width and the height is half
		// the screen height, so 1920 px tall gives 960.
		surface.width = getResources().getDisplayMetrics().widthPixels;
		surface.height = (int) (2.5 * getResources().getDisplayMetrics().heightPixels / 5);
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(surface.width,
				MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(surface.height,
				MeasureSpec.EXACTLY);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		// Surface width and height are set here so that init, which runs later from onLayout, can
		// build the geometry from them.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		Log.d(TAG, "[onLayout] changed:" + (changed ? "new size" : "not change")
				+ " left:" + left + " top:" + top + " right:" + right
				+ " bottom:" + bottom);
		// Paints and paths are rebuilt only when the bounds change.
		if (changed) {
			surface.init();
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Log.d(TAG, "onDraw");
		canvas.drawPath(surface.boxPath, surface.borderPaint);
		// Week labels sit on a baseline at three quarters of the header height, each one centered
		// in its column.
		float baseLine = surface.monthHeight + surface.weekHeight * 3 / 4f;
		for (int i = 0; i < surface.weekText.length; i++) {
			float x = surface.cellWidth * i
					+ (surface.cellWidth - surface.weekPaint
							.measureText(surface.weekText[i])) / 2f;
			canvas.drawText(surface.weekText[i], x, baseLine, surface.weekPaint);
		}
		// Recomputed on every draw so the grid follows curDate after a month change; it must come
		// first because the background step reads curStartIndex, showFirstDate and showLastDate.
		calculateDate();
		drawDownOrSelectedBg(canvas);
		calendar.setTime(curDate);
		// The key joins the year and the zero-based month; today is marked only when it falls in
		// the shown month.
		String shownMonthKey = "" + calendar.get(Calendar.YEAR)
				+ calendar.get(Calendar.MONTH);
		int showMonth= calendar.get(Calendar.MONTH)+1;
		calendar.setTime(today);
		String todayMonthKey = "" + calendar.get(Calendar.YEAR)
				+ calendar.get(Calendar.MONTH);
		int todayIndex = -1;
		if (shownMonthKey.equals(todayMonthKey)) {
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// With the 1st at index 3, day 10 lands at index 3 + 10 - 1 = 12.
			todayIndex = curStartIndex + day - 1;
		}
		String holiday="";
		// Takes the first entry that contains the 1-based month followed by a dot; inside it,
		// "<d>" marks a rest day and "(d)" marks a work day.
		if(holidayStrs!=null&&holidayStrs.length!=0){
			for(int i=0;i<holidayStrs.length;i++){
				if(holidayStrs[i].contains(showMonth+".")){
					holiday=holidayStrs[i];
					break;
				}
			}
		}
		for (int i = 0; i < 42; i++) {
			int textColor = surface.textColor;
			int holidayType=0;
			String event=null;
			if (isLastMonth(i)) {
				textColor = surface.ohterTextColor;
			} else if (isNextMonth(i)) {
				textColor = surface.ohterTextColor;
			} else {
				// 获得日周事件
				if (calendarEventList != null && calendarEventList.size() > 0) {
					// 遍历日事件
					for (CalendarEventInfo entiy : calendarEventList) {
						// Events are matched by day of month within the shown month; the first
						// match sets type 2 and supplies the name.
						if (entiy.getDay() == i - curStartIndex + 1) {
							holidayType = 2;
							event=entiy.getName();
							break;
						}
					}
				}
				// Checked after events, so a holiday marker replaces type 2, but a found event
				// name is still passed on and shown in place of the rest/work tag.
				if(holiday.contains("<"+date[i]+">")){
					holidayType=1;
				}else if(holiday.contains("("+date[i]+")")){
					holidayType=-1;
				}
			}
			// The today color overrides every other color for that cell.
			if (todayIndex != -1 && i == todayIndex) {
				textColor = surface.todayNumberColor;
			}

			drawCellText(canvas, i, "" + date[i], date_lunar[i], textColor,holidayType,event);
		}
		//每个日期,显示几条内容
		for (int i = 0; i < contentIndexTemp.length; i++) {
			// Per-cell icon counters restart on each draw, so icons stack from the top again.
			contentIndexTemp[i]=0;
		}
		// 有记事，显示图标
		if(content_diary_index!=null&&content_diary_index.length!=0){
			for(int cell_index:content_diary_index){
				// The seat is the number of icons already drawn in this cell, so diary icons come
				// first and memorial icons go below them; each index must lie between 0 and 41.
				int i=contentIndexTemp[cell_index];
				drawHaveContent(canvas, cell_index, i, content_icon_diary);
				contentIndexTemp[cell_index]++;
			}
		}
		if(content_memorial_index!=null&&content_memorial_index.length!=0){
			for(int cell_index:content_memorial_index){
				int i=contentIndexTemp[cell_index];
				drawHaveContent(canvas, cell_index, i, content_icon_memorial);
				contentIndexTemp[cell_index]++;
			}
		}
		if(content_event_index!=null&&content_event_index.length!=0){
			for(int cell_index:content_event_index){
				int i=contentIndexTemp[cell_index];
				drawHaveContent(canvas, cell_index, i, content_icon_event);
			}
		}
		super.onDraw(canvas);
	}

	/**
	 * Calculating the array of date
	 */
	private void calculateDate() {
		// Moves to the 1st of the shown month to find its weekday; DAY_OF_WEEK runs from 1
		// (Sunday) to 7 (Saturday).
		calendar.setTime(curDate);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int dayInWeek = calendar.get(Calendar.DAY_OF_WEEK);
		Log.d(TAG, "day in week:" + dayInWeek);
		// Sunday becomes 8 and then 7, so a month starting on Sunday begins in the second row; a
		// Monday start gives index 1.
		if (dayInWeek == 1) {
			dayInWeek = 8;
		}
		dayInWeek -= 1;
		curStartIndex = dayInWeek;
		date[dayInWeek] = 1;

		// last month
		int day;
		if (dayInWeek > 0) {
			// Day 0 rolls back to the last day of the previous month, and the loop counts down
			// from there into the leading cells.
			calendar.set(Calendar.DAY_OF_MONTH, 0);
			day = calendar.get(Calendar.DAY_OF_MONTH);
			for (int i = dayInWeek - 1; i >= 0; i--) {
				date[i] = day--;
			}
			// Moves the calendar to the date of cell 0 so that showFirstDate is read from it.
			calendar.set(Calendar.DAY_OF_MONTH, date[0]);
		}
		showFirstDate = calendar.getTime();

		// this month
		calendar.setTime(curDate);
		// Adding a month and setting day 0 lands on the last day of the shown month, which gives
		// its length; for example, 31 days starting at index 1 gives curEndIndex 32.
		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, 0);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		for (int i = 1; i < day; i++) {
			date[dayInWeek + i] = i + 1;
		}
		dayInWeek += day;
		curEndIndex = dayInWeek;

		// next month
		for (int i = dayInWeek; i < 42; i++) {
			date[i] = i - dayInWeek + 1;
		}
		// The calendar sits on the shown month's last day; one more day reaches the next month,
		// and setting date[41] gives the last visible date.
		if (curEndIndex < 42)
			calendar.add(Calendar.DATE, 1);
		calendar.set(Calendar.DAY_OF_MONTH, date[41]);
		showLastDate = calendar.getTime();
		//计算日历农历
		int years,months;
		Calendar curCalendar=Calendar.getInstance();
		curCalendar.setTime(curDate);
		years = curCalendar.get(Calendar.YEAR);
		months = curCalendar.get(Calendar.MONTH);
		int f_months,f_years,n_months,n_years;
		//计算上个月
		f_months=months-1;
		f_years=years;
		if(months==0){
			f_years=years-1;
			f_months=11;
		}
		//计算下个月
		n_months = months+1;
		n_years = years;
		if(n_months==12){
			n_years=years+1;
			n_months=0;
		}
		Calendar cal_temp=null;
		for(int i=0;i<42;i++){
			// A new Calendar keeps the current time of day, and set changes only the year, month
			// and day before the time is compared with the cutoff.
			cal_temp=Calendar.getInstance();
			if(i<curStartIndex){
				cal_temp.set(f_years, f_months, date[i]);
			}else if(i>=curEndIndex){
				cal_temp.set(n_years, n_months, date[i]);
			}else{
				cal_temp.set(years, months, date[i]);
			}
			String nongliStr="";
			long cellTime = cal_temp.getTimeInMillis();
			long lunarCutoff =2524579200000L; // 2050-01-01 00:00 (UTC+8)
			if (cellTime <= lunarCutoff) {
				LunarCalendar lu = LunarCalendar.getInstance();
				lu.set(cal_temp);
				// With no festival or solar term, lunar day 1 shows the lunar month name and every
				// other day shows the lunar day. Otherwise the order is solar festival, then lunar
				// festival, then solar term.
				if(lu.solarFestival.equals("") && lu.lunarFestival.equals("") && lu.solarTerms.equals("")) {
					if(lu.getLday()==1)
						nongliStr=lu.getLunarMonthString();
					else
						nongliStr=lu.getLunarDayString();
				} else {
					// 如果同时存在多个节日，默认先阳历，再阴历，最后二十四节气
					if (!lu.solarFestival.equals("") && !lu.lunarFestival.equals("") && !lu.solarTerms.equals(""))
						nongliStr=lu.solarFestival+"("+lu.lunarFestival+" "+lu.solarTerms+")";
					else if(!lu.solarFestival.equals("") && !lu.lunarFestival.equals(""))
						nongliStr=lu.solarFestival+"("+lu.lunarFestival+")";
					else if(!lu.solarFestival.equals("") && !lu.solarTerms.equals(""))
						nongliStr=lu.solarFestival+"("+lu.solarTerms+")";
					else if(!lu.solarFestival.equals(""))
						nongliStr=lu.solarFestival;
					else if(!lu.lunarFestival.equals(""))
						nongliStr=lu.lunarFestival;
					else if (!lu.solarTerms.equals(""))
						nongliStr=lu.solarTerms;
				}
			}
			date_lunar[i]=nongliStr;
		}
	}

	private void drawCellText(Canvas canvas, int i, String date,String lunar, int textColor,int holidayValue,String eventName) {
		int x = getXByIndex(i);
		int y = getYByIndex(i);
		// The paints are shared by all cells, so the color has to be set on every call.
		surface.datePaint.setColor(textColor);
		surface.lunarPaint.setColor(textColor);
		// The baseline is at three quarters of the cell. With cellHeight 120 and row top T, the
		// date goes at T+70, the lunar label at T+105 and the tag at T+30.
		float baseLine = surface.monthHeight + surface.weekHeight + (y - 1)
				* surface.cellHeight + surface.cellHeight * 3 / 4f;
		// getXByIndex is 1-based, so one is subtracted to get the column's left edge, and the text
		// is centered in that column.
		float dateX = surface.cellWidth
				* (x - 1)
				+ (surface.cellWidth - surface.datePaint.measureText(date)) / 2f;
		float lunarX = surface.cellWidth
				* (x - 1)
				+ (surface.cellWidth - surface.lunarPaint.measureText(lunar)) / 2f;
		float holidayX=0f;
		canvas.drawText(date, dateX, baseLine - surface.cellHeight / 6f,
				surface.datePaint);
		canvas.drawText(lunar, lunarX, baseLine+ surface.cellHeight / 8f,
				surface.lunarPaint);
   
		//绘制节日或休班
		if(holidayValue!=0)
		{
			String holidayTag="";
			//休
			if(holidayValue==1){
				//画笔颜色
				surface.holidayPain.setColor(surface.holidayOn_color);
				holidayTag="休";
			}else if(holidayValue==-1){
				//画笔颜色
				surface.holidayPain.setColor(surface.holidayOff_color);
				holidayTag="班";
			}else if(holidayValue==2){
				//画笔颜色
				surface.holidayPain.setColor(surface.event_color);
				holidayTag="";
			}
			// An event name replaces the rest/work character but keeps the color chosen for the
			// type.
			if(eventName!=null)
				holidayTag=eventName;
			holidayX=surface.cellWidth*(x-1)+(surface.cellWidth - surface.holidayPain.measureText(holidayTag)) / 2f;
			canvas.drawText(holidayTag, holidayX, baseLine - surface.cellHeight / 2f,
					surface.holidayPain);
		}
	}

	/**
	 * draw background&selectedBackground
	 * 
	 * @param canvas
	 * @param i
	 * @param color
	 */
	private void drawCellBg(Canvas canvas, int i, int color) {
		int x = getXByIndex(i);
		int y = getYByIndex(i);
		surface.cellBgPaint.setColor(color);
		// The top and left edges are inset by the border width so the fill does not paint over the
		// grid lines.
		float cellLeft = surface.cellWidth * (x - 1) + surface.borderWidth;
		float cellTop = surface.monthHeight + surface.weekHeight + (y - 1)
				* surface.cellHeight + surface.borderWidth;
		canvas.drawRect(cellLeft, cellTop, cellLeft + surface.cellWidth
				- surface.borderWidth, cellTop + surface.cellHeight
				- surface.borderWidth, surface.cellBgPaint);
	}

	private void drawDownOrSelectedBg(Canvas canvas) {
		if (downDate != null) {
			drawCellBg(canvas, downIndex, surface.cellDownColor);
		}
		// Draws only when the selected range overlaps the visible dates, from showFirstDate to
		// showLastDate.
		if (!selectedEndDate.before(showFirstDate)
				&& !selectedStartDate.after(showLastDate)) {
			// Slot 0 holds the start cell and slot 1 the end cell. Previous-month, current-month
			// and next-month cells are searched in that order until an end is found.
			int[] selectedIndexs = new int[] { -1, -1 };
			// last month
			calendar.setTime(curDate);
			calendar.add(Calendar.MONTH, -1);
			findSelectedIndex(0, curStartIndex, calendar, selectedIndexs);
			// cur month
			if (selectedIndexs[1] == -1) {
				calendar.setTime(curDate);
				findSelectedIndex(curStartIndex, curEndIndex, calendar,
						selectedIndexs);
			}
			// next month
			if (selectedIndexs[1] == -1) {
				calendar.setTime(curDate);
				calendar.add(Calendar.MONTH, 1);
				findSelectedIndex(curEndIndex, 42, calendar, selectedIndexs);
			}
			// A start before the grid becomes cell 0 and an end after it becomes cell 41, so a
			// range reaching past the grid fills to its edge.
			if (selectedIndexs[0] == -1) {
				selectedIndexs[0] = 0;
			}
			if (selectedIndexs[1] == -1) {
				selectedIndexs[1] = 6 * 7 - 1;
			}
			for (int i = selectedIndexs[0]; i <= selectedIndexs[1]; i++) {
				drawCellBg(canvas, i, surface.cellSelectedColor);
			}
		}
	}

	private void findSelectedIndex(int start, int end, Calendar cal,
			int[] selectedIndexs) {
		Date temp;
		for (int i = start; i < end; i++) {
			// Only the day field changes, so cal keeps curDate's time of day, and a match needs
			// exact millisecond equality with the selected date.
			cal.set(Calendar.DAY_OF_MONTH, date[i]);
			temp = cal.getTime();
			if (temp.compareTo(selectedStartDate) == 0) {
				selectedIndexs[0] = i;
			}
			if (temp.compareTo(selectedEndDate) == 0) {
				selectedIndexs[1] = i;
				break;
			}
		}
	}

	public Date getSelectedStartDate() {
		return selectedStartDate;
	}

	public Date getSelectedEndDate() {
		return selectedEndDate;
	}

	/**
	 * Whether the lastMonth
	 * 
	 * @param i
	 *            index
	 * @return true for this position month is a lastMonth <br>
	 *         false for this position month is not a lastMonth
	 */
	private boolean isLastMonth(int i) {
		return i < curStartIndex;
	}

	private boolean isNextMonth(int i) {
		return i >= curEndIndex;
	}

	private int getXByIndex(int index) {
		return index % 7 + 1;
	}

	/**
	 * Calculating Y coordinate method by index
	 * 
	 * @param index
	 * @return Range of values :[1 ~ 6]
	 */
	private int getYByIndex(int index) {
		return index / 7 + 1;
	}

	public String getYearAndmonth() {
		calendar.setTime(curDate);
		int y = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH);
		// Month indices map to unpadded 1-based text, so index 0 gives "-1".
		return y + "-" + surface.monthText[m];
	}

	public Date getCurDate() {
		return curDate;
	}

	public String clickLeftMonth() {
		// The selection moves one month along with the shown month and collapses to one day;
		// Calendar.add clamps the day, so the 31st becomes the last day of a shorter month.
		calendar.setTime(selectedStartDate);
		calendar.add(Calendar.MONTH, -1);
		selectedStartDate = calendar.getTime();
		selectedEndDate = selectedStartDate;
		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, -1);
		curDate = calendar.getTime();// change the current displayed
		// 切换日历更新节日字符串
		findHolidayStrings();
		invalidate();
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		calendar.setTime(selectedStartDate);
		calendar.add(Calendar.MONTH, 1);
		selectedStartDate = calendar.getTime();
		selectedEndDate = selectedStartDate;
		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, 1);
		curDate = calendar.getTime();
		// 切换日历更新节日字符串
		findHolidayStrings();
		invalidate();
		return getYearAndmonth();
	}
	// 读取节日
	private String holidayPureStr;
	private String[] holidayStrs = null;
	private void readyHolidayStrings() {
		AssetManager assetManager = getContext().getAssets();
		holidayStrs = null;
		try {
			// Reads the whole "holidays" asset as UTF-8 text; any failure prints a stack trace and
			// leaves holidayStrs null, so no tags are drawn.
			InputStream is = assetManager.open("holidays");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			String json = new String(buffer, "utf-8");
			is.close();
			holidayPureStr = json;
			findHolidayStrings();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isHaveHoliday = false;

	private void findHolidayStrings() {

		Calendar nowCal = Calendar.getInstance();
		nowCal.setTime(curDate);
		int nowYear = nowCal.get(Calendar.YEAR);

		try {
			JSONObject obj = new JSONObject(holidayPureStr);
			// The JSON is keyed by the year as text, with a comma-separated list of month entries;
			// a missing year throws, which is caught and clears the list.
			String result = obj.getString(nowYear + "");
			if (result != null && result != "") {
				holidayStrs = result.split(",");
			} else {
				holidayStrs = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			holidayStrs = null;
		}
	}

	private void setSelectedDateByCoor(float x, float y) {
		// Touches in the week header only trigger a redraw and leave downIndex unchanged.
		if (y > surface.monthHeight + surface.weekHeight) {
			int a, b;
			// Column and row are 1-based. With cellWidth 154, x 250 gives column 2; with
			// cellHeight 120 and 300 px below the header, the row is 3, so the index is 2*7 + 1 =
			// 15.
			a = (int) (Math.floor(x / surface.cellWidth) + 1);
			b = (int) (Math
					.floor((y - surface.monthHeight - surface.weekHeight)
							/ Float.valueOf(surface.cellHeight)) + 1);
			downIndex = (b - 1) * 7 + a - 1;
			Log.d(TAG, "downIndex:" + downIndex);
			calendar.setTime(curDate);
			// Leading and trailing cells take the date from the neighboring month.
			if (isLastMonth(downIndex)) {
				calendar.add(Calendar.MONTH, -1);
			} else if (isNextMonth(downIndex)) {
				calendar.add(Calendar.MONTH, 1);
			}
			calendar.set(Calendar.DAY_OF_MONTH, date[downIndex]);
			downDate = calendar.getTime();
		}
		invalidate();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down x is stored so the up event can measure the horizontal travel.
			touchDow_x=(int)event.getX();
			setSelectedDateByCoor(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			
			break;
		case MotionEvent.ACTION_UP:
			//判断左右滑动
			int px=(int)event.getX()-touchDow_x;
			// Travel beyond reference_x reports 1 for a rightward swipe and -1 for a leftward one,
			// clears the press and ends without selecting.
			if(mFlingListener!=null&&Math.abs(px)>reference_x){
				if(px>0)
					mFlingListener.onFling(1);
				else
					mFlingListener.onFling(-1);
				if(downDate!=null){
					downDate=null;
				}
				break;
			}
			//单击
			if (downDate != null) {
				//只响应当月日期的点击
				Calendar mCalendar=Calendar.getInstance();
				mCalendar.setTime(curDate);
				int curMonth=mCalendar.get(Calendar.MONTH);
				mCalendar.setTime(downDate);
				int downMonth=mCalendar.get(Calendar.MONTH);
				// Only a press in the shown month's month index selects; any other press is
				// dropped and the event returns false.
				if(curMonth!=downMonth){
					downDate=null;
					invalidate();
					return false;
				}
				selectedEndDate = downDate;
				selectedStartDate = downDate;
				onItemClickListener.OnItemClick(downDate);
				downDate = null;
				invalidate();
			}
			break;
		}
		// Returning true keeps the move and up events arriving for this gesture.
		return true;
	}

	/**
	 * Returns the array itself, so callers see every later change made by calculateDate.
	 */
	public int[] getDate() {
		return date;
	}

	/**
	 * Grid cell indices that get a diary, memorial or event icon, one entry per icon; repeated
	 * indices stack icons in one cell.
	 */
	int[] content_diary_index;
	int[] content_memorial_index;
	int[] content_event_index;
	/**
	 * Number of icons already placed in each cell during the current draw.
	 */
	int[] contentIndexTemp=new int[42];
	Bitmap content_icon_diary;
	Bitmap content_icon_memorial;
	Bitmap content_icon_event;
	/**
	 * Icons sit 5 px in from the cell's right edge; seat 0 is 7 px below the top, and each later
	 * seat is icon_size + 8 lower, so a 40 px icon gives 7, 55 and 103.
	 */
	private void drawHaveContent(Canvas canvas,int cell_index,int seat_index,Bitmap icon) {
		int x = getXByIndex(cell_index);
		int y = getYByIndex(cell_index);
		float cellLeft = surface.cellWidth * (x - 1) + surface.borderWidth;
		float cellTop = surface.monthHeight + surface.weekHeight + (y - 1)
				* surface.cellHeight + surface.borderWidth;
		canvas.drawBitmap(icon, 
				cellLeft + surface.cellWidth-icon_size-5,
				cellTop + 7+(icon_size+8)*seat_index, null);
	}
	/**
	 * Receives the date of a tapped current-month cell, which is also stored as the new single-day
	 * selection.
	 */
	public interface OnItemClickListener {
		public void OnItemClick(Date date);
	}
	private OnItemClickListener onItemClickListener;
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	public void setContent_diary_index(int[] contentIndex) {
		this.content_diary_index = contentIndex;
	}
	public void setContent_memorial_index(int[] contentIndex) {
		this.content_memorial_index = contentIndex;
	}
	public void setContent_event_index(int[] contentIndex) {
		this.content_event_index = contentIndex;
	}
	
	private OnTirggerFlingListener mFlingListener;
	int reference_x;
	int touchDow_x;
	/**
	 * onFling gets 1 for a rightward swipe and -1 for a leftward one.
	 */
	public interface OnTirggerFlingListener{
		public void onFling(int value);
	}
	public void setOnTirggerFlingListener(OnTirggerFlingListener flingListener){
		this.mFlingListener=flingListener;
	}
	/**
	 * 日历数据
	 */
	public ArrayList<CalendarEventInfo> calendarEventList;
	int icon_size;
}
