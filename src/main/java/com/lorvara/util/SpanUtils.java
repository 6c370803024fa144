package com.lorvara.util;

import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds styled texts: coloured parts, a big value with a small unit, dates.
 */
public class SpanUtils {

	/** Colours the first place of part in text; the text stays plain when part is not in it. */
	public static SpannableString createColorSpanAt(String text, String part, int color) {
		SpannableString ss = new SpannableString(text);
		int start = part == null ? -1 : text.indexOf(part);
		if (start >= 0) {
			ss.setSpan(new ForegroundColorSpan(color), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	public static SpannableString createColorSpan(String text, int color) {
		return createColorSpanAt(text, text, color);
	}

	/** text in color at size sp, followed by the plain suffix. */
	public static SpannableString createLinkSpan(String text, int color, int sizeSp, String suffix) {
		SpannableString ss = new SpannableString(text + (suffix == null ? "" : suffix));
		ss.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(sizeSp, true), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/** The parts one after the other, each in its colour and size (sp). */
	public static SpannableString createLinkSpans(String[] parts, int[] colors, int[] sizesSp) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			sb.append(p);
		}
		SpannableString ss = new SpannableString(sb);
		int start = 0;
		for (int i = 0; i < parts.length; i++) {
			int end = start + parts[i].length();
			ss.setSpan(new ForegroundColorSpan(colors[i]), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(sizesSp[i], true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			start = end;
		}
		return ss;
	}

	/** main as it is, then small at half size. */
	public static SpannableString createSmallSpan(String main, String small) {
		SpannableString ss = new SpannableString(main + small);
		ss.setSpan(new RelativeSizeSpan(0.5f), main.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/** As createSmallSpan, with the small part in color. */
	public static SpannableString createSmallLinkSpan(String main, String small, int color) {
		SpannableString ss = createSmallSpan(main, small);
		ss.setSpan(new ForegroundColorSpan(color), main.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/** Day of month big over the month, e.g. "05" over "03月". */
	public static SpannableString createDateSpan(long millis) {
		Date date = new Date(millis);
		return createSmallSpan(new SimpleDateFormat("dd", Locale.CHINA).format(date),
				"\n" + new SimpleDateFormat("MM月", Locale.CHINA).format(date));
	}

	/** Date big over the weekday small, for the head of a day's feed items. */
	public static SpannableString createDateTimeSpan(Date date) {
		return createSmallSpan(new SimpleDateFormat("MM-dd", Locale.CHINA).format(date),
				"\n" + new SimpleDateFormat("EEEE", Locale.CHINA).format(date));
	}

	/**
	 * The html with each image made a ClickableImageSpan that reports its tap to listener with its
	 * position among the images.
	 */
	public static Spanned fromHtmlWithClickableImages(ClickableImageSpan.OnSpanClickListener listener, String html,
			Html.ImageGetter imageGetter) {
		Spanned spanned = Html.fromHtml(html, imageGetter, null);
		SpannableStringBuilder sb = new SpannableStringBuilder(spanned);
		ImageSpan[] images = sb.getSpans(0, sb.length(), ImageSpan.class);
		for (int i = 0; i < images.length; i++) {
			ImageSpan span = images[i];
			int start = sb.getSpanStart(span), end = sb.getSpanEnd(span);
			ClickableImageSpan click = new ClickableImageSpan(span.getDrawable(), span.getSource());
			click.setPosition(i);
			click.setOnSpanClickListener(listener);
			sb.removeSpan(span);
			sb.setSpan(click, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}
}
