/*
 * Holds the app's fixed lookup tables as static fields: color palettes, music category labels, and
 * parallel arrays that pair each display name with a drawable resource and, for the effect and
 * filter lists, an effect type string. Entries at the same index across the name, drawable and
 * type arrays describe one option, so the arrays in a group must stay the same length and order.
 * FXSL_ID translates some of those type strings into the integer FXSL constants. It is filled only
 * by buildFxSLID, which must run before any lookup.
 */
package com.cysaza.banban.util;

import com.cysaza.banban.R;

import java.util.HashMap;
import java.util.Map;

public class CommonData {
	/**
	 * Integer ids for named effects, used as the values in FXSL_ID. FXSL_DEFAULT (0) is never put
	 * into the map.
	 */
	public static final int FXSL_DEFAULT = 0;
	public static final int FXSL_charcoal = 1;
	public static final int FXSL_frei0r_sharpness = 2;
	public static final int FXSL_milkcandy = 3;
	public static final int FXSL_bluelake = 4;
	public static final int FXSL_funkypop = 5;
	public static final int FXSL_lemontea = 6;
	public static final int FXSL_hazeinut = 7;
	public static final int FXSL_latte = 8;
	public static final int FXSL_juice = 9;
	public static final int FXSL_afternoontea = 10;
	public static final int FXSL_cacao = 11;
	public static final int FXSL_vintage = 12;

	/**
	 * Empty until buildFxSLID runs. A get on a type string that was never registered, such as
	 * "tcolor", returns null rather than FXSL_DEFAULT.
	 */
	public static Map<String, Integer> FXSL_ID = new HashMap<String, Integer>();

	/**
	 * Each entry is a #RRGGBB hex string. The top and middle rows hold seven colors each and the
	 * bottom row holds six.
	 */
	public static String[] top_colors = { "#000000", "#FF001E", "#FF6C02", "#08A02B", "#0046d1", "#771FB9", "#402C11" };
	public static String[] middle_colors = { "#7C7C7C", "#FB6493", "#FFEF03", "#52DA3E", "#00AED9", "#BC33BA", "#9A816A" };
	public static String[] bottom_colors = { "#FFFFFF", "#F9C5C7", "#FFFF94", "#C1FF43", "#3DE5C1", "#E5CEFF" };

	public static String[] music_names = new String[] { "爱情", "故事", "怀旧", "欢快", "活泼", "旅游", "梦想", "派对", "青春", "伤感", "童年", "休闲", "摇滚" };
	
	// 对话框
	public static String[] talk_names = new String[] { "无", "可爱小熊", "蓝色斑点", "水晶话框", "椭圆话框" ,"小黑板"};
	/**
	 * Index-aligned with talk_names (six entries each). Index 0, the "无" entry, reuses the
	 * fx_yuantu drawable, and animes and frames do the same at their index 0.
	 */
	public static int[] talks = new int[] { R.drawable.fx_yuantu, R.drawable.talk_kaxx,  R.drawable.talk_lsbd, R.drawable.talk_sjhk, R.drawable.talk_tyhk, R.drawable.talk_xiaoheiban};
	

	// 蒙版
	public static String[] picture_names = new String[] { "顶", "太阳镜", "心", "呀", "箭头", "凌乱", "手绘心", "五角星" };
	/**
	 * Eight drawables, one for each entry of picture_names in the same order. Unlike the other
	 * groups, this group has no "无" entry at index 0.
	 */
	public static int[] pictures = new int[] { R.drawable.picture_ding, R.drawable.picture_taiyangjing, R.drawable.picture_xin, R.drawable.picture_ya, R.drawable.picture_jiantou, R.drawable.picture_lingluan, R.drawable.picture_shouhuixing, R.drawable.picture_wujiaoxing };

	// 动画
	public static String[] anime_names = new String[] { "无", "梦幻白色光", "花瓣灵动","绿叶随风","彩点","梦幻五角星","闪亮","心动","雪花纷飞" };
	public static int[] animes = new int[] { R.drawable.fx_yuantu, R.drawable.anime_baiseguang, R.drawable.anim_huabanlingdong, R.drawable.anim_lvyesuifeng, R.drawable.anime_caidian, R.drawable.anime_mhwjx, R.drawable.anime_shanliang, R.drawable.anime_xindong, R.drawable.anime_xhff };

	// 相框
	public static String[] frame_names = new String[] { "无", "爱心", "花朵", "圆点", "白色框", "插画", "璀璨星光", "粉色留念",
			"黑横条", "简洁相框", "胶卷", "经典lomo", "九宫格", "蓝卷角", "绿色清新", "玫瑰花", "木黑板", "水珠", "透明相框", "斜纹框" };
	public static int[] frames = new int[] { R.drawable.fx_yuantu, R.drawable.frame_aixin, R.drawable.frame_huaduo,
			R.drawable.frame_yuandian, R.drawable.frame_baise, R.drawable.frame_chahua,
			R.drawable.frame_cuicanxingguang, R.drawable.frame_fenseliunian, R.drawable.frame_heihengtiao,
			R.drawable.frame_jianjie, R.drawable.frame_jiaojuan, R.drawable.frame_jingdianlomo,
			R.drawable.frame_jiugong, R.drawable.frame_lanjuanjiao, R.drawable.frame_lvseqingxin,
			R.drawable.frame_meigui, R.drawable.frame_muheiban, R.drawable.frame_shuizhu,
			R.drawable.frame_toumingxiangkuang, R.drawable.frame_xiewenkuang };

	/**
	 * Parallel to fx_names and fxs (six entries each). The null at index 0 goes with the "无"
	 * entry, so a null type marks the no-effect choice.
	 */
	public static String[] fx_types = new String[] { null, "frei0r.dither", "charcoal",
			"grain", "oldfilm", "frei0r.hueshift0r" };
	public static String[] fx_names = new String[] { "无", "十字绣", "炭画", "电视雪花",
			"放映机", "万圣节" };
	public static int[] fxs = new int[] { R.drawable.fx_yuantu, R.drawable.fx_dise, R.drawable.fx_tanhuabi,
			R.drawable.fx_keli, R.drawable.fx_fangyingji, R.drawable.fx_lengsediao };
	public static String[] lvjing_names = new String[] { "无", "奶糖", "湖蓝", "街舞", "柠檬茶",
			"榛子", "拿铁", "果汁", "下午茶", "可可", "时光", "色彩", "古典", "怀旧", "黑白", "老电影",
			"LOMO", "美肤", "光晕", "复古", "幽兰", "暖阳", "炫彩" };
	public static int[] lvjings = new int[] { R.drawable.fx_yuantu,
			R.drawable.fx_milkcandy, R.drawable.fx_bluelake,
			R.drawable.fx_funkypop, R.drawable.fx_lemontea,
			R.drawable.fx_hazeinut, R.drawable.fx_latte, R.drawable.fx_juice,
			R.drawable.fx_afternoontea, R.drawable.fx_cacao,
			R.drawable.fx_duibidu, R.drawable.fx_laosedianying,
			R.drawable.fx_vintage, R.drawable.fx_jiuzhaopian,
			R.drawable.fx_chouqugse, R.drawable.fx_laobaozhi,
			R.drawable.fx_lomo, R.drawable.fx_jialiang, R.drawable.fx_guangmang,
			R.drawable.fx_huanghun, R.drawable.fx_xiaowenyi,
			R.drawable.fx_nuandong, R.drawable.fx_huayangnianhua };
	/**
	 * Aligned with lvjing_names and lvjings (23 entries each). For example, index 1 gives "奶糖",
	 * fx_milkcandy and "milkcandy", and FXSL_ID maps "milkcandy" to 3. Index 10 gives
	 * "frei0r.contrast0r", which has no FXSL_ID key.
	 */
	public static String[] lvjing_types = new String[] { null, "milkcandy", "bluelake", "funkypop", "lemontea",
			"hazeinut", "latte", "juice", "afternoontea", "cacao", "frei0r.contrast0r", "tcolor", "vintage",
			"sepia", "frei0r.G", "frei0r.sigmoidaltransfer", "frei0r.vignette", "frei0r.gamma", "guangmang",
			"huanghun", "xiaowenyi", "nuandong", "huayangnianhua" };

	/**
	 * Registers eleven type strings under their FXSL ids. HashMap.put replaces existing keys, so
	 * calling this more than once leaves the same contents.
	 */
	public static void buildFxSLID() {
		FXSL_ID.put("charcoal", FXSL_charcoal);
		FXSL_ID.put("frei0r.sharpness", FXSL_frei0r_sharpness);

		FXSL_ID.put("milkcandy", FXSL_milkcandy);
		FXSL_ID.put("bluelake", FXSL_bluelake);
		FXSL_ID.put("funkypop", FXSL_funkypop);
		FXSL_ID.put("lemontea", FXSL_lemontea);
		FXSL_ID.put("hazeinut", FXSL_hazeinut);
		FXSL_ID.put("latte", FXSL_latte);
		FXSL_ID.put("juice", FXSL_juice);
		FXSL_ID.put("afternoontea", FXSL_afternoontea);
		FXSL_ID.put("cacao", FXSL_cacao);
		FXSL_ID.put("vintage", FXSL_vintage);
	}
	
	

}
