/*
 * Sorts streams newest first. Mode 0 compares Series by their parsed timestamps, and every other
 * mode compares VodStream items by their parsed "added" values. Each comparison passes the second
 * argument first, which reverses the natural order. For example, items with timestamps 100 and 200
 * give compare(100-item, 200-item) = Long.compare(200, 100) > 0, so the 200 item sorts first.
 */
package app.ui;

import com.example.unitv.activities.MainActivity;
import com.example.unitv.models.Series;
import com.example.unitv.models.VodStream;

import java.util.Comparator;

public final class StreamComparator implements Comparator {
    public final MainActivity activity;
    public final int mode;

    public StreamComparator(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                Series series = (Series) obj2;
                return Long.compare(MainActivity.parseSeriesTimestamp(series), MainActivity.parseSeriesTimestamp((Series) obj));
            default:
                String added = ((VodStream) obj2).getAdded();
                return Long.compare(MainActivity.parseTimestamp(added), MainActivity.parseTimestamp(((VodStream) obj).getAdded()));
        }
    }
}
