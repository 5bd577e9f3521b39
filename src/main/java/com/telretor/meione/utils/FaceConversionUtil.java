package com.telretor.meione.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.telretor.meione.R;
import com.telretor.meione.entity.ChatEmoji;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换: a text keeps each emoji as its code, e.g. "[微笑]"; shown, the code becomes its picture.
 */
public class FaceConversionUtil {

	// 表情文字
	private static final String[] CHARACTERS = { "[微笑]", "[大笑]", "[害羞]", "[调皮]", "[亲亲]", "[流泪]", "[生气]", "[惊讶]" };
	// 表情图片, in the order of CHARACTERS
	private static final int[] FACES = { R.drawable.face_weixiao, R.drawable.face_daxiao, R.drawable.face_haixiu,
			R.drawable.face_tiaopi, R.drawable.face_qinqin, R.drawable.face_liulei, R.drawable.face_shengqi,
			R.drawable.face_jingya };
	// 表情的代码: "[" then anything but brackets then "]"
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static FaceConversionUtil mFaceConversionUtil;

	private final List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
	private final Map<String, Integer> emojiMap = new HashMap<String, Integer>();

	private FaceConversionUtil() {
		for (int i = 0; i < CHARACTERS.length; i++) {
			ChatEmoji emoji = new ChatEmoji();
			emoji.setId(FACES[i]);
			emoji.setCharacter(CHARACTERS[i]);
			emojis.add(emoji);
			emojiMap.put(CHARACTERS[i], FACES[i]);
		}
	}

	public static FaceConversionUtil getInstance() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/** 全部表情, in the order the face panel shows them. */
	public List<ChatEmoji> getEmojis() {
		return emojis;
	}

	/**
	 * 把文字中的表情代码换成图片; unknown codes stay as text.
	 */
	public SpannableString getExpressionString(Context context, String str) {
		SpannableString spannableString = new SpannableString(str);
		Matcher matcher = FACE_PATTERN.matcher(str);
		while (matcher.find()) {
			Integer resId = emojiMap.get(matcher.group());
			if (resId != null) {
				spannableString.setSpan(imageSpan(context, resId), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}

	/**
	 * 添加表情: the code spannableString shown as the picture imgId.
	 */
	public SpannableString addFace(Context context, int imgId, String spannableString) {
		SpannableString spannable = new SpannableString(spannableString);
		spannable.setSpan(imageSpan(context, imgId), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	// 表情图片, 20dp square
	private static ImageSpan imageSpan(Context context, int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		drawable.setBounds(0, 0, size, size);
		return new ImageSpan(drawable);
	}
}
