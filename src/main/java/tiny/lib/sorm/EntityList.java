/*
 * Lazily builds persistent objects from the rows of an open query cursor. Each position is loaded
 * only once: getItem moves the cursor to that row, creates an empty instance through the class's
 * cached reflection info, fills it from the row, and keeps it in a position-keyed SparseArray. The
 * list owns the cursor: close shuts it, and items not yet cached can no longer be read after that.
 */
package tiny.lib.sorm;

import android.database.Cursor;
import android.util.SparseArray;

import tiny.lib.misc.util.EntityIterable;

public class EntityList<E extends PersistentDbObject> extends EntityIterable<E> {

    private SparseArray<E> cache;
    private final ReflectionUtils.TableInfo classInfo;

    private PersistentDbObject.RowMeta rowMeta;
    private Cursor cursor;

    public EntityList(Class<E> clazz, Cursor cursor) {
        this.cursor = cursor;
        this.cache = new SparseArray<E>(cursor.getCount());
        this.rowMeta = PersistentDbObject.getRowMeta(clazz, cursor);
        this.classInfo = ReflectionUtils.infoFor(clazz);
    }

    /**
     * A cache hit returns the same instance as before, so changes to an item stay visible. A miss
     * moves the shared cursor, so callers must not rely on the cursor's position.
     */
    public E getItem(int position) {
        int idx = cache.indexOfKey(position);
        E item;
        if (idx < 0) {
            item = (E) classInfo.create();
            cursor.moveToPosition(position);
            item.loadFrom(cursor, rowMeta);
            cache.put(position, item);
            return item;
        }
        else {
            return cache.valueAt(idx);
        }
    }

    @Override
    protected int count() {
        return cursor.getCount();
    }

    public void close() {
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    public E get(int position) {
        return getItem(position);
    }
}
