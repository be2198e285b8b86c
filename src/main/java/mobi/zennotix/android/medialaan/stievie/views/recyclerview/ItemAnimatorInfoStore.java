/*
 * Tracks each view holder's animation state across a layout pass, and also keeps holders by item
 * id. Each holder maps to a pooled AnimationInfo whose bit flags record what was set: 0x1
 * disappearing, 0x2, 0x4 pre and 0x8 post. The setters create an entry on first use and OR in
 * their bit. popInfo hands out pre or post info and clears that bit. processCallbacks then empties
 * the map, choosing at most one ProcessCallback method per holder from its flag combination, and
 * returns each entry to the shared pool.
 */
package mobi.zennotix.android.medialaan.stievie.views.recyclerview;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.core.util.Pools;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the pre- and post-layout animation info of view holders, and the holders that are
 * looked up by their item id.
 */
public final class ItemAnimatorInfoStore
{
  /**
   * ViewHolder -> AnimationInfo
   */
  final ArrayMap<RecyclerView.ViewHolder, AnimationInfo> infoMap = new ArrayMap<>();
  /**
   * Long -> ViewHolder
   */
  final LongSparseArray<RecyclerView.ViewHolder> holdersById = new LongSparseArray<>();
  ItemAnimatorInfoStore() {}
  
  final void clear()
  {
    infoMap.clear();
    holdersById.clear();
  }
  
  final void setPreLayoutInfo(RecyclerView.ViewHolder viewHolder, RecyclerView.ItemAnimator.ItemHolderInfo info)
  {
    // The lookup-or-create step is shared by every setter, so earlier bits survive; for example,
    // setDisappearing followed by this call leaves flags 0x5.
    AnimationInfo animationInfo = infoMap.get(viewHolder);
    if (animationInfo == null) {
      animationInfo = AnimationInfo.obtain();
      infoMap.put(viewHolder, animationInfo);
    }
    animationInfo.preInfo = info;
    // hasPreInfo and popInfo(holder, 4) test this bit.
    animationInfo.flags |= 0x4;
  }
  
  final boolean isDisappearing(RecyclerView.ViewHolder viewHolder)
  {
    AnimationInfo animationInfo = infoMap.get(viewHolder);
    return (animationInfo != null) && ((animationInfo.flags & 0x1) != 0);
  }
  
  final RecyclerView.ItemAnimator.ItemHolderInfo popInfo(RecyclerView.ViewHolder viewHolder, int flag)
  {
    // The index is kept so that removeAt below needs no second lookup.
    int index = infoMap.indexOfKey(viewHolder);
    if (index < 0)
    {
      return null;
    }
    AnimationInfo animationInfo = infoMap.valueAt(index);
    if ((animationInfo != null) && ((animationInfo.flags & flag) != 0))
    {
      // XOR with all ones equals ~flag, so only the requested bit is cleared; for example, flags
      // 0xC popped with 4 become 0x8.
      animationInfo.flags = (animationInfo.flags & (flag ^ 0xFFFFFFFF));
      RecyclerView.ItemAnimator.ItemHolderInfo itemHolderInfo;
      if (flag == 4) {
        itemHolderInfo = animationInfo.preInfo;
      } else if (flag == 8) {
        itemHolderInfo = animationInfo.postInfo;
      } else {
        throw new IllegalArgumentException("Must provide flag PRE or POST");
      }
      // The entry is freed only when both the pre and post bits are gone, because 0x1 and 0x2 do
      // not keep it. For example, flags 0x5 popped with 4 become 0x1, the entry is recycled, and
      // isDisappearing then returns false.
      if ((animationInfo.flags & 0xC) == 0)
      {
        infoMap.removeAt(index);
        AnimationInfo.recycle(animationInfo);
      }
      return itemHolderInfo;
    }
    else
    {
      return null;
    }
  }
  
  final void putHolderById(long id, RecyclerView.ViewHolder viewHolder)
  {
    // A holder already stored under the same id is replaced.
    holdersById.put(id, viewHolder);
  }
  
  final void setPostLayoutInfo(RecyclerView.ViewHolder viewHolder, RecyclerView.ItemAnimator.ItemHolderInfo info)
  {
    AnimationInfo animationInfo = infoMap.get(viewHolder);
    if (animationInfo == null)
    {
      animationInfo = AnimationInfo.obtain();
      infoMap.put(viewHolder, animationInfo);
    }
    // processCallbacks tests this bit together with 0x1, as 0x3, and within 0xE.
    animationInfo.flags |= 0x2;
    animationInfo.preInfo = info;
  }
  
  final boolean hasPreInfo(RecyclerView.ViewHolder viewHolder)
  {
    AnimationInfo animationInfo = infoMap.get(viewHolder);
    return (animationInfo != null) && ((animationInfo.flags & 0x4) != 0);
  }
  
  final RecyclerView.ViewHolder getHolderById(long id)
  {
    // Returns null when no holder is stored for the id.
    return holdersById.get(id, null);
  }
  
  final void setDisappearedInfo(RecyclerView.ViewHolder viewHolder, RecyclerView.ItemAnimator.ItemHolderInfo info)
  {
    AnimationInfo animationInfo = infoMap.get(viewHolder);
    if (animationInfo == null)
    {
      animationInfo = AnimationInfo.obtain();
      infoMap.put(viewHolder, animationInfo);
    }
    animationInfo.postInfo = info;
    // popInfo(holder, 8) tests this bit.
    animationInfo.flags |= 0x8;
  }
  
  final void setDisappearing(RecyclerView.ViewHolder viewHolder)
  {
    AnimationInfo animationInfo = infoMap.get(viewHolder);
    if (animationInfo == null)
    {
      animationInfo = AnimationInfo.obtain();
      infoMap.put(viewHolder, animationInfo);
    }
    // processCallbacks checks this bit before any pre or post combination, so it forces
    // processRemoved or processDisappeared.
    animationInfo.flags |= 0x1;
  }
  
  public final void removeDisappearing(RecyclerView.ViewHolder viewHolder)
  {
    AnimationInfo animationInfo = infoMap.get(viewHolder);
    if (animationInfo == null) {
      return;
    }
    // Only bit 0x1 is cleared, and the entry stays in the map; with flags 0x1 it drops to 0, gets
    // no callback and is just recycled.
    animationInfo.flags &= 0xFFFFFFFE;
  }
  
  final void processCallbacks(ProcessCallback callback)
  {
    // The loop walks backwards so that removeAt(i) shifts only entries already visited; the map
    // ends empty.
    for (int i = infoMap.size() - 1; i >= 0; i--)
    {
      RecyclerView.ViewHolder viewHolder = infoMap.keyAt(i);
      AnimationInfo animationInfo = infoMap.removeAt(i);
      // The order of the tests decides the outcome. 0x3 or 0x7 gives processRemoved; 0x5 with
      // preInfo gives processDisappeared; 0xE gives persistent; 0xC gives changed; 0x4 or 0x6
      // gives disappeared with a null post; 0x8 or 0xA gives persistent; 0x2 or 0 gives no
      // callback.
      if ((animationInfo.flags & 0x3) == 3)
      {
        callback.processRemoved(viewHolder);
      }
      else if ((animationInfo.flags & 0x1) != 0)
      {
        // A disappearing holder with no pre-layout info has no start state to animate from.
        if (animationInfo.preInfo == null)
        {
          callback.processRemoved(viewHolder);
        }
        else
        {
          callback.processDisappeared(viewHolder, animationInfo.preInfo, animationInfo.postInfo);
        }
      }
      else if ((animationInfo.flags & 0xE) == 14)
      {
        callback.processPersistent(viewHolder, animationInfo.preInfo, animationInfo.postInfo);
      }
      else if ((animationInfo.flags & 0xC) == 12)
      {
        callback.processChanged(viewHolder, animationInfo.preInfo, animationInfo.postInfo);
      }
      else if ((animationInfo.flags & 0x4) != 0)
      {
        callback.processDisappeared(viewHolder, animationInfo.preInfo, null);
      }
      else if ((animationInfo.flags & 0x8) != 0)
      {
        callback.processPersistent(viewHolder, animationInfo.preInfo, animationInfo.postInfo);
      }
      // recycle only nulls the fields, so the info objects passed to the callback remain usable.
      AnimationInfo.recycle(animationInfo);
    }
  }
  
  final void removeViewHolder(RecyclerView.ViewHolder viewHolder)
  {
    // holdersById is keyed by id, so finding a holder needs a linear scan; only the highest-index
    // match is removed.
    int i = holdersById.size();
    for (;;)
    {
      i--;
      if (i < 0) {
        break;
      }
      if (viewHolder == holdersById.valueAt(i))
      {
        holdersById.removeAt(i);
        break;
      }
    }
    // ArrayMap.remove returns null for an untracked holder, which makes this a no-op.
    AnimationInfo animationInfo = infoMap.remove(viewHolder);
    if (animationInfo != null) {
      AnimationInfo.recycle(animationInfo);
    }
  }
  
  interface ProcessCallback
  {
    void processRemoved(RecyclerView.ViewHolder viewHolder);
    void processDisappeared(RecyclerView.ViewHolder viewHolder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo);
    void processPersistent(RecyclerView.ViewHolder viewHolder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo);
    void processChanged(RecyclerView.ViewHolder viewHolder, RecyclerView.ItemAnimator.ItemHolderInfo pre, RecyclerView.ItemAnimator.ItemHolderInfo post);
  }

  static final class AnimationInfo
  {

    /**
     * SimplePool keeps at most 20 released instances and drops any extra; releasing an instance
     * that is already pooled throws IllegalStateException.
     */
    static Pools.Pool<AnimationInfo> pool = new Pools.SimplePool<>(20);
    int flags;
    RecyclerView.ItemAnimator.ItemHolderInfo preInfo;
    RecyclerView.ItemAnimator.ItemHolderInfo postInfo;
    private AnimationInfo() {}
    static AnimationInfo obtain()
    {
      AnimationInfo animationInfo = pool.acquire();
      if (animationInfo == null) {
        animationInfo = new AnimationInfo();
      }
      return animationInfo;
    }

    static void recycle(AnimationInfo info)
    {
      // Clearing before release lets obtain return an instance with no stale bits or infos.
      info.flags = 0;
      info.preInfo = null;
      info.postInfo = null;
      pool.release(info);
    }

    /**
     * Acquires until the pool returns null, leaving nothing pooled.
     */
    static void drainPool()
    {
      for (;;)
      {
        if (pool.acquire() == null) {
          return;
        }
      }
    }
  }
}
