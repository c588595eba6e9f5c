// Stand-in for the SimpleTooltip library (not served): a PopupWindow holding the given content layout on a coloured
// background with an arrow at its anchor's centre, shown above the anchor (Gravity.TOP) or below it; a touch outside
// dismisses it and the dismiss listener is told.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class SimpleTooltip {
    public interface OnDismissListener {
        void onDismiss(SimpleTooltip tooltip);
    }

    private final Builder b;
    private final PopupWindow popup;
    private final View content, arrow;
    private final int maxWidth;

    private SimpleTooltip(Builder b) {
        this.b = b;
        Context c = b.context;
        content = LayoutInflater.from(c).inflate(b.contentLayout, null);
        int pad = b.paddingRes == 0 ? 0 : c.getResources().getDimensionPixelSize(b.paddingRes);
        content.setPadding(pad, pad, pad, pad);
        content.setBackgroundColor(b.backgroundColor);

        float density = c.getResources().getDisplayMetrics().density;
        int aw = (int) (16 * density), ah = (int) (8 * density);
        boolean above = b.gravity == Gravity.TOP;
        Path path = new Path();
        path.moveTo(0, above ? 0 : ah);
        path.lineTo(aw, above ? 0 : ah);
        path.lineTo(aw / 2f, above ? ah : 0);
        path.close();
        ShapeDrawable arrowShape = new ShapeDrawable(new PathShape(path, aw, ah));
        arrowShape.getPaint().setColor(b.arrowColor);
        arrow = new View(c);
        arrow.setBackground(arrowShape);

        LinearLayout box = new LinearLayout(c);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(aw, ah);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        box.addView(arrow, above ? 1 : 0, lp);
        maxWidth = b.maxWidthRes == 0 ? c.getResources().getDisplayMetrics().widthPixels
                : c.getResources().getDimensionPixelSize(b.maxWidthRes);
        popup = new PopupWindow(box, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(b.animated ? android.R.style.Animation_Dialog : 0);
        popup.setOnDismissListener(() -> {
            if (b.onDismissListener != null) b.onDismissListener.onDismiss(this);
        });
    }

    public View findViewById(int id) {
        return content.findViewById(id);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void show() {
        // Measured now: the caller fills the content's texts after build().
        View box = popup.getContentView();
        box.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        popup.setWidth(box.getMeasuredWidth());
        int x = (b.anchorView.getWidth() - box.getMeasuredWidth()) / 2;
        int y = b.gravity == Gravity.TOP ? -(b.anchorView.getHeight() + box.getMeasuredHeight()) : 0;
        popup.showAsDropDown(b.anchorView, x, y);
        // The window may push the box in from the screen's edge: once its left edge is known, the arrow goes
        // under (or over) the anchor's centre.
        box.post(() -> {
            int[] anchorAt = new int[2], boxAt = new int[2];
            b.anchorView.getLocationOnScreen(anchorAt);
            box.getLocationOnScreen(boxAt);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) arrow.getLayoutParams();
            lp.gravity = Gravity.START;
            lp.leftMargin = anchorAt[0] + b.anchorView.getWidth() / 2 - boxAt[0] - lp.width / 2;
            arrow.setLayoutParams(lp);
        });
    }

    public void dismiss() {
        popup.dismiss();
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private int contentLayout, gravity = Gravity.BOTTOM, backgroundColor, arrowColor, paddingRes, maxWidthRes;
        private boolean animated;
        private OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View v) {
            anchorView = v;
            return this;
        }

        public Builder contentView(int layoutRes) {
            contentLayout = layoutRes;
            return this;
        }

        public Builder gravity(int g) {
            gravity = g;
            return this;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder arrowColor(int color) {
            arrowColor = color;
            return this;
        }

        public Builder animated(boolean a) {
            animated = a;
            return this;
        }

        public Builder onDismissListener(OnDismissListener l) {
            onDismissListener = l;
            return this;
        }

        public Builder padding(int dimenRes) {
            paddingRes = dimenRes;
            return this;
        }

        public Builder maxWidth(int dimenRes) {
            maxWidthRes = dimenRes;
            return this;
        }

        // The app always asks for a transparent overlay, which is what a PopupWindow gives.
        public Builder transparentOverlay(boolean t) {
            return this;
        }

        /**
         * build() checks nothing in this stub, so an anchor view that was never set fails only
         * when show() reads it, with a NullPointerException; the library's build() checks that the
         * context and the anchor view were given and throws IllegalArgumentException when either
         * is missing.
         */
        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
