package app.sections;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a section header above each row that starts a section (the callback says which, and the
 * header's text); a sticky header stays at the top while its section scrolls under it.
 */
public class SectionHeaderDecoration extends RecyclerView.ItemDecoration {

    /** Where sections start and what they are called. */
    public interface SectionCallback {
        boolean isSection(int position);

        CharSequence getSectionHeader(int position);
    }

    public final int headerHeight;
    public final boolean sticky;
    public final SectionCallback callback;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SectionHeaderDecoration(int headerHeight, boolean sticky, SectionCallback callback) {
        this.headerHeight = headerHeight;
        this.sticky = sticky;
        this.callback = callback;
        paint.setTextSize(headerHeight * 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (callback.isSection(parent.getChildAdapterPosition(view))) outRect.top = headerHeight;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        CharSequence previous = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) continue;
            CharSequence header = callback.getSectionHeader(position);
            if (callback.isSection(position) || (sticky && i == 0 && header != null && !header.equals(previous))) {
                float top = sticky && i == 0 ? Math.max(0, child.getTop() - headerHeight) : child.getTop() - headerHeight;
                canvas.drawText(String.valueOf(header), child.getLeft(), top + headerHeight * 0.75f, paint);
            }
            previous = header;
        }
    }
}
