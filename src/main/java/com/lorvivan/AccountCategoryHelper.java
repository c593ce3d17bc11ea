package com.lorvivan;

/**
 * The built-in account categories: a first level (CATEG1) and, per first-level row, its second
 * level (CATEG2). An entry stores a built-in category as "one@#@two", the indices into these
 * tables (OUT for type 1 = 支出, IN otherwise).
 */
public class AccountCategoryHelper {

	public static final String[] OUT_CATEG1 = { "食品酒水", "衣服饰品", "居家物业",
			"行车交通", "交流通讯", "休闲娱乐", "学习进修", "人情往来", "医疗保健", "金融保险",
			"其他杂项" };

	public static final String[][] OUT_CATEG2 = {
			{ "早午晚餐", "烟酒茶", "水果零食" },
			{ "衣服裤子", "鞋帽包包", "化妆饰品" },
			{ "日常用品", "水电煤气", "房租", "物业管理", "维修保养" },
			{ "公共交通", "打车租车", "私家车费用" },
			{ "座机费", "手机费", "上网费", "邮寄费" },
			{ "运动健身", "聚会请客", "休闲玩乐", "宠物宝贝", "旅游度假" },
			{ "书报杂志", "培训进修", "数码装备" },
			{ "送礼请客", "孝敬家长", "还人钱物", "慈善捐助" },
			{ "药品费", "保健费", "美容费", "治疗费" },
			{ "银行手续", "投资亏损", "按揭还款", "消费税收", "利息支出", "赔偿罚款" },
			{ "其他支出", "意外丢失", "烂账损失" } };

	public static final String[] IN_CATEG1 = { "职业收入", "其他收入" };

	public static final String[][] IN_CATEG2 = {
			{ "工资收入", "利息收入", "加班收入", "奖金收入", "投资收入", "兼职收入" },
			{ "礼金收入", "中奖收入", "意外来钱", "经营所得" } };
}
