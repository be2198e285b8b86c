package mobi.zennotix.android.medialaan.stievie.views.recyclerview;

import androidx.b.a_2;
import androidx.b.d_2;

/**
 * Keeps the pre- and post-layout animation info of view holders, and the holders that are
 * looked up by their item id.
 */
public final class ItemAnimatorInfoStore
{
  /**
   * ViewHolder -> AnimationInfo
   */
  final a_2<RecyclerView.t, AnimationInfo> infoMap = new a_2<>();
  /**
   * Long -> ViewHolder
   */
  final d_2<RecyclerView.t> holdersById = new d_2<>();
  ItemAnimatorInfoStore() {}
  
  /**
   * Both maps are emptied, but the dropped AnimationInfo entries are not handed back to the pool.
   */
  final void clear()
  {
    infoMap.clear();
    holdersById.c();
  }
  
  /**
   * The entry is created on first use, and a second call replaces the earlier pre info.
   */
  final void setPreLayoutInfo(RecyclerView.t paramViewHolder, RecyclerView.e.b_2 paramItemHolderInfo)
  {
    AnimationInfo localAnimationInfo2 = infoMap.get(paramViewHolder);
    AnimationInfo localAnimationInfo1 = localAnimationInfo2;
    if (localAnimationInfo2 == null) {
      localAnimationInfo1 = AnimationInfo.obtain();
      infoMap.put(paramViewHolder, localAnimationInfo1);
    }
    localAnimationInfo1.preInfo = paramItemHolderInfo;
    localAnimationInfo1.flags |= 0x4;
  }
  
  final boolean isDisappearing(RecyclerView.t viewHolder)
  {
    AnimationInfo localAnimationInfo = infoMap.get(viewHolder);
    return (localAnimationInfo != null) && ((localAnimationInfo.flags & 0x1) != 0);
  }
  
  /**
   * flag must be 4 (pre) or 8 (post). Returns null when the holder has no entry or the bit is not
   * set.
   */
  final RecyclerView.e.b_2 popInfo(RecyclerView.t paramViewHolder, int flag)
  {
    int index = infoMap.a(paramViewHolder);
    if (index < 0)
    {
      return null;
    }
    AnimationInfo localAnimationInfo = infoMap.c(index);
    if ((localAnimationInfo != null) && ((localAnimationInfo.flags & flag) != 0))
    {
      // flag ^ 0xFFFFFFFF equals ~flag, so only the requested bit is cleared; flags 0xC with flag
      // 4 leaves 0x8.
      localAnimationInfo.flags = (localAnimationInfo.flags & (flag ^ 0xFFFFFFFF));
      RecyclerView.e.b_2 localItemHolderInfo;
      if (flag == 4) {
        localItemHolderInfo = localAnimationInfo.preInfo;
      } else if (flag == 8) {
        localItemHolderInfo = localAnimationInfo.postInfo;
      } else {
        throw new IllegalArgumentException("Must provide flag PRE or POST");
      }
      // Once neither 0x4 nor 0x8 remains, the entry is recycled; the info was read out before, so
      // it is still returned.
      if ((localAnimationInfo.flags & 0xC) == 0)
      {
        infoMap.d(index);
        AnimationInfo.recycle(localAnimationInfo);
      }
      return localItemHolderInfo;
    }
    else
    {
      return null;
    }
  }
  
  final void putHolderById(long paramLong, RecyclerView.t paramViewHolder)
  {
    holdersById.b(paramLong, paramViewHolder);
  }
  
  final void setPostLayoutInfo(RecyclerView.t paramViewHolder, RecyclerView.e.b_2 paramItemHolderInfo)
  {
    AnimationInfo localAnimationInfo2 = infoMap.get(paramViewHolder);
    AnimationInfo localAnimationInfo1 = localAnimationInfo2;
    if (localAnimationInfo2 == null)
    {
      localAnimationInfo1 = AnimationInfo.obtain();
      infoMap.put(paramViewHolder, localAnimationInfo1);
    }
    localAnimationInfo1.flags |= 0x2;
    localAnimationInfo1.preInfo = paramItemHolderInfo;
  }
  
  final boolean hasPreInfo(RecyclerView.t viewHolder)
  {
    AnimationInfo localAnimationInfo = infoMap.get(viewHolder);
    return (localAnimationInfo != null) && ((localAnimationInfo.flags & 0x4) != 0);
  }
  
  final RecyclerView.t getHolderById(long paramLong)
  {
    return holdersById.a(paramLong, null);
  }
  
  final void setDisappearedInfo(RecyclerView.t paramViewHolder, RecyclerView.e.b_2 paramItemHolderInfo)
  {
    AnimationInfo localAnimationInfo2 = infoMap.get(paramViewHolder);
    AnimationInfo localAnimationInfo1 = localAnimationInfo2;
    if (localAnimationInfo2 == null)
    {
      localAnimationInfo1 = AnimationInfo.obtain();
      infoMap.put(paramViewHolder, localAnimationInfo1);
    }
    localAnimationInfo1.postInfo = paramItemHolderInfo;
    localAnimationInfo1.flags |= 0x8;
  }
  
  final void setDisappearing(RecyclerView.t paramViewHolder)
  {
    AnimationInfo localAnimationInfo2 = infoMap.get(paramViewHolder);
    AnimationInfo localAnimationInfo1 = localAnimationInfo2;
    if (localAnimationInfo2 == null)
    {
      localAnimationInfo1 = AnimationInfo.obtain();
      infoMap.put(paramViewHolder, localAnimationInfo1);
    }
    localAnimationInfo1.flags |= 0x1;
  }
  
  /**
   * Only bit 0x1 is cleared; the entry and its other bits stay. A holder with no entry is ignored.
   */
  public final void removeDisappearing(RecyclerView.t paramViewHolder)
  {
    AnimationInfo localAnimationInfo = infoMap.get(paramViewHolder);
    if (localAnimationInfo == null) {
      return;
    }
    localAnimationInfo.flags &= 0xFFFFFFFE;
  }
  
  /**
   * Walks from the last index down and recycles each AnimationInfo after its callback, so
   * callbacks may keep the infos but not the entry. Test order matters: 0xE must come before 0xC
   * because every 0xE entry also matches 0xC.
   */
  final void processCallbacks(ProcessCallback paramProcessCallback)
  {
    for (int i = infoMap.size() - 1; i >= 0; i--)
    {
      RecyclerView.t localViewHolder = infoMap.b(i);
      AnimationInfo localAnimationInfo = infoMap.d(i);
      RecyclerView.e.b_2 localItemHolderInfo;
      // Disappearing together with 0x2 counts as removed, ahead of the plain disappearing case.
      if ((localAnimationInfo.flags & 0x3) == 3)
      {
        paramProcessCallback.processRemoved(localViewHolder);
      }
      else if ((localAnimationInfo.flags & 0x1) != 0)
      {
        // A disappearing holder without pre info has no start state, so it is reported as removed.
        if (localAnimationInfo.preInfo == null)
        {
          paramProcessCallback.processRemoved(localViewHolder);
        }
        else
        {
          localItemHolderInfo = localAnimationInfo.preInfo;
          paramProcessCallback.processDisappeared(localViewHolder, localItemHolderInfo, localAnimationInfo.postInfo);
        }
      }
      else if ((localAnimationInfo.flags & 0xE) == 14)
      {
        paramProcessCallback.processPersistent(localViewHolder, localAnimationInfo.preInfo, localAnimationInfo.postInfo);
      }
      else if ((localAnimationInfo.flags & 0xC) == 12)
      {
        paramProcessCallback.processChanged(localViewHolder, localAnimationInfo.preInfo, localAnimationInfo.postInfo);
      }
      else if ((localAnimationInfo.flags & 0x4) != 0)
      {
        localItemHolderInfo = localAnimationInfo.preInfo;
        paramProcessCallback.processDisappeared(localViewHolder, localItemHolderInfo, null);
      }
      else if ((localAnimationInfo.flags & 0x8) != 0)
      {
        paramProcessCallback.processPersistent(localViewHolder, localAnimationInfo.preInfo, localAnimationInfo.postInfo);
      }
      AnimationInfo.recycle(localAnimationInfo);
    }
  }
  
  /**
   * Holders are compared by identity, scanning from the end; only the first match is removed.
   */
  final void removeViewHolder(RecyclerView.t viewHolder)
  {
    int i = holdersById.b();
    for (;;)
    {
      i--;
      if (i < 0) {
        break;
      }
      if (viewHolder == holdersById.c(i))
      {
        holdersById.a(i);
        break;
      }
    }
    AnimationInfo localAnimationInfo = infoMap.remove(viewHolder);
    if (localAnimationInfo != null) {
      AnimationInfo.recycle(localAnimationInfo);
    }
  }
  
  interface ProcessCallback
  {
    void processRemoved(RecyclerView.t paramViewHolder);
    void processDisappeared(RecyclerView.t paramViewHolder, RecyclerView.e.b_2 paramItemHolderInfo1, RecyclerView.e.b_2 paramItemHolderInfo2);
    void processPersistent(RecyclerView.t paramViewHolder, RecyclerView.e.b_2 paramItemHolderInfo1, RecyclerView.e.b_2 paramItemHolderInfo2);
    void processChanged(RecyclerView.t paramViewHolder, RecyclerView.e.b_2 pre, RecyclerView.e.b_2 post);
  }

  static final class AnimationInfo
  {

    static k.a_2<AnimationInfo> pool = new k.b_2<>(20);
    int flags;
    RecyclerView.e.b_2 preInfo;
    RecyclerView.e.b_2 postInfo;
    private AnimationInfo() {}
    /**
     * A pooled instance is reused when one is available, otherwise a new one is allocated.
     */
    static AnimationInfo obtain()
    {
      AnimationInfo localInfo = pool.a();
      if (localInfo == null) {
        localInfo = new AnimationInfo();
      }
      return localInfo;
    }

    /**
     * Every field is reset before pooling, so a reused instance starts with no flags and no infos.
     */
    static void recycle(AnimationInfo info)
    {
      info.flags = 0;
      info.preInfo = null;
      info.postInfo = null;
      pool.a(info);
    }

    /**
     * Takes instances until the pool yields null, which leaves it empty.
     */
    static void drainPool()
    {
      for (;;)
      {
        if (pool.a() == null) {
          return;
        }
      }
    }
  }
}
