// Stand-in for ShowMoreTextView (com.skyhope): a TextView that shows a set number of lines with "more"/"less" links.
package com.skyhope.showmoretextview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ShowMoreTextView extends TextView {
    private int showingLine;
    private String showMoreText = "Show more";
    private String showLessText = "Show less";
    private int showMoreColor = Color.BLUE;
    private int showLessColor = Color.BLUE;
    private CharSequence fullText;
    private boolean expanded;
    private boolean internal;

    public ShowMoreTextView(Context context) {
        this(context, null);
    }

    public ShowMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setShowingLine(int lines) {
        showingLine = lines;
        refresh();
    }

    public void addShowMoreText(String text) {
        showMoreText = text;
        refresh();
    }

    public void addShowLessText(String text) {
        showLessText = text;
        refresh();
    }

    public void setShowMoreColor(int color) {
        showMoreColor = color;
        refresh();
    }

    public void setShowLessTextColor(int color) {
        showLessColor = color;
        refresh();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (internal) return;
        fullText = text;
        expanded = false;
        refresh();
    }

    private void refresh() {
        if (fullText != null && showingLine > 0) post(this::apply);
    }

    /** Cuts the text after showingLine lines and adds the "more" link, or shows all of it with the "less" link. */
    private void apply() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (fullText == null || showingLine <= 0 || width <= 0) return;
        StaticLayout layout = StaticLayout.Builder.obtain(fullText, 0, fullText.length(), getPaint(), width).build();
        SpannableStringBuilder shown = new SpannableStringBuilder();
        if (layout.getLineCount() <= showingLine) {
            shown.append(fullText);
        } else if (expanded) {
            shown.append(fullText).append(" ");
            link(shown, showLessText, showLessColor);
        } else {
            int end = Math.max(0, layout.getLineEnd(showingLine - 1) - showMoreText.length() - 4);
            shown.append(fullText.subSequence(0, end)).append("... ");
            link(shown, showMoreText, showMoreColor);
        }
        internal = true;
        super.setText(shown, BufferType.SPANNABLE);
        internal = false;
    }

    private void link(SpannableStringBuilder text, String label, final int color) {
        int start = text.length();
        text.append(label);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                expanded = !expanded;
                apply();
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(color);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
