package com.woozzu.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * Stand-in for the IndexableListView library (not served by any registry here): a ListView that
 * draws its adapter's SectionIndexer sections as a letter column on the right edge, spread over
 * its height and sized to their share of it; touching a letter scrolls to the first row of that
 * section.
 */
public class IndexableListView extends ListView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float indexWidth;
    private final float maxTextSize;

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        indexWidth = 28 * getResources().getDisplayMetrics().density;
        maxTextSize = 14 * getResources().getDisplayMetrics().scaledDensity;
    }

    private Object[] sections() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof SectionIndexer) {
            Object[] sections = ((SectionIndexer) adapter).getSections();
            if (sections != null) {
                return sections;
            }
        }
        return new Object[0];
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Object[] sections = sections();
        if (sections.length == 0) {
            return;
        }
        float step = (float) getHeight() / sections.length;
        paint.setTextSize(Math.min(maxTextSize, step * 0.8f));
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), getWidth() - indexWidth / 2f, step * i + step / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Object[] sections = sections();
        if (sections.length > 0 && event.getX() >= getWidth() - indexWidth) {
            int section = Math.min(sections.length - 1, Math.max(0, (int) (event.getY() * sections.length / Math.max(1, getHeight()))));
            setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
            return true;
        }
        return super.onTouchEvent(event);
    }
}
