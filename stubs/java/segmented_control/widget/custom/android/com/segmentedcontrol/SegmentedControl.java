// Replacement of the SegmentedControl library (segmented_control.widget.custom.android.com
// .segmentedcontrol) for this app: a row of segments, at most one selected, with listeners told of
// each change. Segments come from code (addSegments) or from XML (app:segments, a string-array).
package segmented_control.widget.custom.android.com.segmentedcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.tortatia.android.R;

public class SegmentedControl<D> extends LinearLayout {

    /** Told of a segment that became selected ({@code isSelected} true; {@code isReselected} when it
     *  already was) or unselected ({@code isSelected} false). */
    public interface OnSegmentSelectedListener<D> {
        void onSegmentSelected(SegmentViewHolder<D> holder, boolean isSelected, boolean isReselected);
    }

    /** One segment: its data and its view. */
    public static class SegmentViewHolder<D> {
        private final D segmentData;
        private final TextView view;

        SegmentViewHolder(D segmentData, TextView view) {
            this.segmentData = segmentData;
            this.view = view;
        }

        public D getSegmentData() {
            return segmentData;
        }
    }

    private static final int SELECTED_BACKGROUND = Color.rgb(0x15, 0x65, 0xC0);
    private static final int UNSELECTED_BACKGROUND = Color.rgb(0xE0, 0xE0, 0xE0);

    private final List<SegmentViewHolder<D>> segments = new ArrayList<>();
    private final List<OnSegmentSelectedListener<D>> listeners = new ArrayList<>();
    private int lastSelectedAbsolutePosition = -1;

    public SegmentedControl(Context context) {
        this(context, null);
    }

    @SuppressWarnings("unchecked")
    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentedControl);
        int arrayId = a.getResourceId(R.styleable.SegmentedControl_segments, 0);
        a.recycle();
        if (arrayId != 0) {
            addSegments((List<D>) Arrays.asList(getResources().getStringArray(arrayId)));
        }
    }

    public void addSegments(List<D> data) {
        for (D item : data) {
            final int position = segments.size();
            TextView view = new TextView(getContext());
            view.setText(String.valueOf(item));
            view.setGravity(Gravity.CENTER);
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            view.setOnClickListener(v -> select(position));
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            segments.add(new SegmentViewHolder<>(item, view));
            paint(position);
        }
    }

    public void addOnSegmentSelectListener(OnSegmentSelectedListener<D> listener) {
        listeners.add(listener);
    }

    /** Selects the segment at {@code position} as a tap on it would; a position outside
     *  0 .. size() - 1 selects nothing and leaves the selection as it is. */
    public void setSelectedSegment(int position) {
        if (position >= 0 && position < segments.size()) select(position);
    }

    public boolean hasSelectedSegment() {
        return lastSelectedAbsolutePosition != -1;
    }

    /** The position of the selected segment, -1 when none is. */
    public int getLastSelectedAbsolutePosition() {
        return lastSelectedAbsolutePosition;
    }

    public int size() {
        return segments.size();
    }

    public void clearSelection() {
        int old = lastSelectedAbsolutePosition;
        if (old == -1) return;
        lastSelectedAbsolutePosition = -1;
        paint(old);
        notifyListeners(old, false, false);
    }

    private void select(int position) {
        if (lastSelectedAbsolutePosition == position) {
            notifyListeners(position, true, true);
            return;
        }
        clearSelection();
        lastSelectedAbsolutePosition = position;
        paint(position);
        notifyListeners(position, true, false);
    }

    private void paint(int position) {
        TextView view = segments.get(position).view;
        boolean selected = position == lastSelectedAbsolutePosition;
        view.setSelected(selected);
        view.setBackgroundColor(selected ? SELECTED_BACKGROUND : UNSELECTED_BACKGROUND);
        view.setTextColor(selected ? Color.WHITE : Color.BLACK);
    }

    private void notifyListeners(int position, boolean isSelected, boolean isReselected) {
        for (OnSegmentSelectedListener<D> listener : new ArrayList<>(listeners)) {
            listener.onSegmentSelected(segments.get(position), isSelected, isReselected);
        }
    }
}
