/*
 * Holds a menu entry's title, icon resource and target class. Equality, hashing and toString all
 * use these three fields, so equal entries behave as the same key in hash-based collections.
 */
package app.ui;

public final class StreamingItem {
    public final String title;
    public final int iconRes;
    public final Class<?> target;

    public StreamingItem(int iconRes, Class<?> target, String title) {
        this.title = title;
        this.iconRes = iconRes;
        this.target = target;
    }

    public final boolean equals(Object other) {
        // The same reference is equal at once; any other object must be a StreamingItem with
        // matching fields.
        if (this != other) {
            if (other instanceof StreamingItem) {
                StreamingItem otherObj = (StreamingItem)other;
                // title and target are dereferenced here and in hashCode, so both must be
                // non-null.
                if (!this.title.equals(otherObj.title) || this.iconRes != otherObj.iconRes || !this.target.equals(otherObj.target)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        // Combines the fields in the order title, iconRes, target with multiplier 31, matching the
        // fields compared in equals.
        return (this.title.hashCode() * 31 + this.iconRes) * 31 + this.target.hashCode();
    }

    public final String toString() {
        return "StreamingItem(title=" + this.title + ", iconRes=" + this.iconRes + ", target=" + this.target + ")";
    }
}
