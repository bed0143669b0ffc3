package br.com.torvatix.babygram.Helpers;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

/**
 * Draws the spanned text in a font from the app's assets, assets/fonts/&lt;fontName&gt;. Each font is
 * loaded once and cached.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private static LruCache<String, Typeface> mTypefaceCache = new LruCache<>(12);

    private Typeface mTypeface;

    public TypefaceSpan(Context context, String fontName) {
        mTypeface = mTypefaceCache.get(fontName);

        if (mTypeface == null) {
            mTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format("fonts/%s", fontName));
            mTypefaceCache.put(fontName, mTypeface);
        }
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(mTypeface);
        // Needed for the font to render right.
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(mTypeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
