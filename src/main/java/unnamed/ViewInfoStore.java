/*
 * Records what happened to each view holder across the pre-layout and post-layout passes, then
 * replays those records as appear, disappear, persist or unused callbacks. Each holder maps to a
 * pooled InfoRecord whose bit flags say which steps saw it, and the record carries the pre and
 * post ItemHolderInfo. The add methods set bits, the pop and remove methods clear them, and
 * process consumes and recycles every record. A second map keyed by a long tracks old holders of
 * changed items, and onDetach drains the record pool that all instances share.
 */
package unnamed;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.Pools;
import android.support.v7.widget.RecyclerView;

public class ViewInfoStore {

    /**
     * The single-bit values are DISAPPEARED 1, APPEAR 2, PRE 4 and POST 8; the compound masks are
     * compared with equality, so every bit they contain must be set.
     */
    static final int FLAG_DISAPPEARED = 1;
    static final int FLAG_APPEAR = 1 << 1;
    static final int FLAG_PRE = 1 << 2;
    static final int FLAG_POST = 1 << 3;
    static final int FLAG_APPEAR_AND_DISAPPEAR = FLAG_APPEAR | FLAG_DISAPPEARED;
    static final int FLAG_PRE_AND_POST = FLAG_PRE | FLAG_POST;
    static final int FLAG_APPEAR_PRE_AND_POST = FLAG_APPEAR | FLAG_PRE | FLAG_POST;

    final ArrayMap<RecyclerView.ViewHolder, InfoRecord> mLayoutHolderMap =
            new ArrayMap<RecyclerView.ViewHolder, InfoRecord>();

    /**
     * Old holders by long key; removeViewHolder searches it linearly by identity.
     */
    final LongSparseArray<RecyclerView.ViewHolder> mOldChangedHolders = new LongSparseArray<>();

    /**
     * Returns and clears the PRE or POST info for a holder, or returns null if the holder has no
     * record or that bit is not set. Once neither PRE nor POST remains, the record is removed and
     * recycled, and any APPEAR or DISAPPEARED bit goes with it. Example: with flags PRE|POST,
     * popping PRE returns preInfo and leaves POST; popping POST then removes the record.
     */
    private RecyclerView.ItemAnimator.ItemHolderInfo popFromLayoutStep(RecyclerView.ViewHolder holder, int flag) {
        final int index = mLayoutHolderMap.indexOfKey(holder);
        if (index < 0) {
            return null;
        }
        final InfoRecord record = mLayoutHolderMap.valueAt(index);
        if (record != null && (record.flags & flag) != 0) {
            record.flags &= ~flag;
            final RecyclerView.ItemAnimator.ItemHolderInfo info;
            if (flag == FLAG_PRE) {
                info = record.preInfo;
            } else if (flag == FLAG_POST) {
                info = record.postInfo;
            } else {
                throw new IllegalArgumentException("Must provide flag PRE or POST");
            }
            // if not pre-post flag is left, clear.
            if ((record.flags & (FLAG_PRE | FLAG_POST)) == 0) {
                mLayoutHolderMap.removeAt(index);
                InfoRecord.recycle(record);
            }
            return info;
        }
        return null;
    }

    public RecyclerView.ViewHolder getFromOldChangeHolders(long key) {
        return mOldChangedHolders.get(key);
    }

    public void clear() {
        mLayoutHolderMap.clear();
        mOldChangedHolders.clear();
    }

    public void addToOldChangeHolders(long key, RecyclerView.ViewHolder holder) {
        mOldChangedHolders.put(key, holder);
    }

    /**
     * Creates a pooled record the first time a holder is seen; a repeat call overwrites preInfo.
     */
    public void addToPreLayout(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo info) {
        InfoRecord record = mLayoutHolderMap.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            mLayoutHolderMap.put(holder, record);
        }
        record.preInfo = info;
        record.flags |= FLAG_PRE;
    }

    public void process(ProcessCallback callback) {
        // Walks backwards because removeAt shifts later entries down, and a forward walk would
        // skip entries; the map is empty when the loop ends.
        for (int index = mLayoutHolderMap.size() - 1; index >= 0; index--) {
            final RecyclerView.ViewHolder viewHolder = mLayoutHolderMap.keyAt(index);
            final InfoRecord record = mLayoutHolderMap.removeAt(index);
            // Branch order matters. A holder both appeared and disappeared is unused, and any
            // other disappeared holder animates out only if it has pre info. PRE and POST
            // combinations are tested only after that. POST without PRE still calls
            // processAppeared with whatever preInfo addToAppearedInPreLayoutHolders stored, which
            // may be null. A record with only APPEAR, or with no bits, gets no callback.
            if ((record.flags & FLAG_APPEAR_AND_DISAPPEAR) == FLAG_APPEAR_AND_DISAPPEAR) {
                // appeared and disappeared within the same layout
                callback.unused(viewHolder);
            } else if ((record.flags & FLAG_DISAPPEARED) != 0) {
                if (record.preInfo == null) {
                    callback.unused(viewHolder);
                } else {
                    callback.processDisappeared(viewHolder, record.preInfo, record.postInfo);
                }
            } else if ((record.flags & FLAG_APPEAR_PRE_AND_POST) == FLAG_APPEAR_PRE_AND_POST) {
                callback.processAppeared(viewHolder, record.preInfo, record.postInfo);
            } else if ((record.flags & FLAG_PRE_AND_POST) == FLAG_PRE_AND_POST) {
                callback.processPersistent(viewHolder, record.preInfo, record.postInfo);
            } else if ((record.flags & FLAG_PRE) != 0) {
                callback.processDisappeared(viewHolder, record.preInfo, null);
            } else if ((record.flags & FLAG_POST) != 0) {
                callback.processAppeared(viewHolder, record.preInfo, record.postInfo);
            } else if ((record.flags & FLAG_APPEAR) != 0) {
                // nothing to do
            }
            // Recycling nulls the record's fields only after the callback has received the info
            // objects.
            InfoRecord.recycle(record);
        }
    }

    public boolean isDisappearing(RecyclerView.ViewHolder holder) {
        final InfoRecord record = mLayoutHolderMap.get(holder);
        return record != null && (record.flags & FLAG_DISAPPEARED) != 0;
    }

    public RecyclerView.ItemAnimator.ItemHolderInfo popFromPreLayout(RecyclerView.ViewHolder vh) {
        return popFromLayoutStep(vh, FLAG_PRE);
    }

    public void onDetach() {
        InfoRecord.drainCache();
    }

    /**
     * Sets APPEAR and preInfo but not PRE, so isInPreLayout stays false for this holder unless
     * addToPreLayout is also called.
     */
    public void addToAppearedInPreLayoutHolders(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo info) {
        InfoRecord record = mLayoutHolderMap.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            mLayoutHolderMap.put(holder, record);
        }
        record.flags |= FLAG_APPEAR;
        record.preInfo = info;
    }

    public RecyclerView.ItemAnimator.ItemHolderInfo popFromPostLayout(RecyclerView.ViewHolder vh) {
        return popFromLayoutStep(vh, FLAG_POST);
    }

    public void addToPostLayout(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo info) {
        InfoRecord record = mLayoutHolderMap.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            mLayoutHolderMap.put(holder, record);
        }
        record.postInfo = info;
        record.flags |= FLAG_POST;
    }

    public boolean isInPreLayout(RecyclerView.ViewHolder holder) {
        final InfoRecord record = mLayoutHolderMap.get(holder);
        return record != null && (record.flags & FLAG_PRE) != 0;
    }

    public void addToDisappearedInLayout(RecyclerView.ViewHolder holder) {
        InfoRecord record = mLayoutHolderMap.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            mLayoutHolderMap.put(holder, record);
        }
        record.flags |= FLAG_DISAPPEARED;
    }

    /**
     * If DISAPPEARED was the only bit, an empty record stays in the map; process then makes no
     * callback for it.
     */
    public void removeFromDisappearedInLayout(RecyclerView.ViewHolder holder) {
        InfoRecord record = mLayoutHolderMap.get(holder);
        if (record == null) {
            return;
        }
        record.flags &= ~FLAG_DISAPPEARED;
    }

    /**
     * Removes at most one old-holder entry, the highest index that matches by identity, then drops
     * and recycles the holder's record if it has one.
     */
    public void removeViewHolder(RecyclerView.ViewHolder holder) {
        for (int i = mOldChangedHolders.size() - 1; i >= 0; i--) {
            if (holder == mOldChangedHolders.valueAt(i)) {
                mOldChangedHolders.removeAt(i);
                break;
            }
        }
        final InfoRecord info = mLayoutHolderMap.remove(holder);
        if (info != null) {
            InfoRecord.recycle(info);
        }
    }

    public void onViewDetached(RecyclerView.ViewHolder viewHolder) {
        removeFromDisappearedInLayout(viewHolder);
    }

    static class InfoRecord {
        /**
         * Shared by every ViewInfoStore and holds up to 20 spare records; records released after
         * it is full are not kept.
         */
        static Pools.Pool<InfoRecord> sPool = new Pools.SimplePool<>(20);
        int flags;
        RecyclerView.ItemAnimator.ItemHolderInfo preInfo;
        RecyclerView.ItemAnimator.ItemHolderInfo postInfo;

        private InfoRecord() {
        }

        static InfoRecord obtain() {
            InfoRecord record = sPool.acquire();
            return record == null ? new InfoRecord() : record;
        }

        /**
         * Clears every field before pooling so a reused record starts with no flags or infos; the
         * caller must not use the record after this call.
         */
        static void recycle(InfoRecord record) {
            record.flags = 0;
            record.preInfo = null;
            record.postInfo = null;
            sPool.release(record);
        }

        static void drainCache() {
            // empty the pool
            while (sPool.acquire() != null) {
            }
        }
    }

    public interface ProcessCallback {
        void unused(RecyclerView.ViewHolder holder);

        void processDisappeared(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo,
                RecyclerView.ItemAnimator.ItemHolderInfo postInfo);

        void processAppeared(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo,
                RecyclerView.ItemAnimator.ItemHolderInfo postInfo);

        void processPersistent(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo,
                RecyclerView.ItemAnimator.ItemHolderInfo postInfo);
    }
}
