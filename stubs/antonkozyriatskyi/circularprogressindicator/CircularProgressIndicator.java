// Stand-in for the circular progress indicator library, which no registry here serves. A small
// view of our own: a grey ring, an arc for progress/max, and the text from the ProgressTextAdapter
// (the progress value itself when none is set) in the centre.
package antonkozyriatskyi.circularprogressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressIndicator extends View {

    public interface ProgressTextAdapter {
        String formatText(double currentProgress);
    }

    private double mProgress;
    private double mMax = 100;
    private ProgressTextAdapter mAdapter;
    private final Paint mRing = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    /**
     * Ring width, colours and text size are fixed in this stub and no XML attributes are read,
     * unlike the library, which takes them from layout attributes.
     */
    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        mRing.setStyle(Paint.Style.STROKE);
        mRing.setStrokeWidth(8 * dp);
        mRing.setStrokeCap(Paint.Cap.ROUND);
        mText.setTextAlign(Paint.Align.CENTER);
        mText.setTextSize(24 * dp);
        mText.setColor(Color.DKGRAY);
    }

    public void setProgress(double current, double max) {
        mProgress = current;
        mMax = max;
        invalidate();
    }

    public void setProgressTextAdapter(ProgressTextAdapter adapter) {
        mAdapter = adapter;
        invalidate();
    }

    private String getProgressText() {
        return mAdapter != null ? mAdapter.formatText(mProgress) : String.valueOf((int) mProgress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pad = mRing.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        mOval.set((getWidth() - size) / 2 + pad, (getHeight() - size) / 2 + pad,
                (getWidth() + size) / 2 - pad, (getHeight() + size) / 2 - pad);
        mRing.setColor(Color.LTGRAY);
        canvas.drawArc(mOval, 0, 360, false, mRing);
        mRing.setColor(0xFF1E88E5);
        canvas.drawArc(mOval, -90, mMax > 0 ? (float) (360 * Math.min(1, mProgress / mMax)) : 0, false, mRing);
        canvas.drawText(getProgressText(), getWidth() / 2f, getHeight() / 2f - (mText.descent() + mText.ascent()) / 2, mText);
    }
}
